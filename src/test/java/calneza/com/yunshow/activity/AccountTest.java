/*
 * Robolectric tests of the account flows against the test server started by AppRun.server() before
 * every test. Small helpers fill and submit the register and login forms, and asynchronous answers
 * are awaited with AppRun.waitFor while started activities are entered with AppRun.follow.
 * registered() and openEditInfo() chain into ready starting points, so the profile tests begin
 * from a freshly registered user whose profile is loaded from the server. Refusals are checked by
 * the latest toast and by no activity being started; successes by the next activity and by what
 * was stored. Native graphics mode makes bitmaps real, which the avatar cropping and byte
 * comparisons depend on.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import calneza.com.yunshow.AppRun;
import calneza.com.yunshow.LoadingActivity;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.ModelUserInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, edit profile with avatar, log out, about, and their refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    private static String freshPhone() {
        // Builds an 11-digit mobile from "139" and a random number below 100000000, zero-padded to
        // eight digits, e.g. 42 gives "13900000042", so each run most likely registers a mobile
        // the server does not know yet.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static String toast() {
        // Only the newest toast is read, so every refusal check must follow the submit that caused
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the register form and taps the title bar's confirm. */
    private static void submitRegister(Activity reg, String nickname, String mobile, String password) {
        AppRun.type(reg, R.id.edit_reg_nikel, nickname);
        AppRun.type(reg, R.id.edit_reg_phone, mobile);
        AppRun.type(reg, R.id.edit_login_pass, password);
        // The 600 ms idle runs any delayed main-thread work queued by the typing before the
        // confirm is tapped.
        AppRun.idleFor(600);
        AppRun.click(reg, R.id.action_right_pre);
    }

    private static void submitLogin(Activity login, String mobile, String password) {
        AppRun.type(login, R.id.edit_login_email, mobile);
        AppRun.type(login, R.id.edit_login_pass, password);
        AppRun.idleFor(600);
        AppRun.click(login, R.id.inc_btn_login);
    }

    /** A new user registered through the register screen; returns the main frame it opens. */
    private static FrameworkActivity registered(String phone, String nickname) {
        final Activity reg = Robolectric.buildActivity(RegiestIncActivity.class).setup().get();
        submitRegister(reg, nickname, phone, "pass1234");
        // peek leaves the intent queued so that AppRun.follow can still consume it on the next
        // line.
        assertTrue(AppRun.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null, 10000));
        // The cast holds only because a successful registration opens the main frame.
        return (FrameworkActivity) AppRun.follow(reg);
    }

    /** The main frame's me tab -> edit info, with the profile loaded from the server. */
    private static EditInfoActivity openEditInfo(FrameworkActivity frame, final String phone) {
        AppRun.click(frame, R.id.more);
        AppRun.click(frame, R.id.my_info);
        final EditInfoActivity edit = (EditInfoActivity) AppRun.follow(frame);
        // The phone field gets the mobile only once the server's profile has been filled in, so
        // waiting on it means the form is loaded.
        assertTrue(AppRun.waitFor(() -> phone.equals(text(edit, R.id.edit_phone)), 10000));
        return edit;
    }

    // ------------------------------------------------------------------ register

    @Test
    public void registerRefusesAnEmptyNicknameABadMobileAndABadPassword() {
        Activity reg = Robolectric.buildActivity(RegiestIncActivity.class).setup().get();
        // Each submit breaks one rule: an empty nickname, a mobile starting with 2, a 10-digit
        // mobile, a 3-character password, and a password with a space and "!".
        submitRegister(reg, "", "13912345678", "pass1234");
        assertEquals(reg.getString(R.string.inc_err_nike_null), toast());
        submitRegister(reg, "新人", "23912345678", "pass1234");
        assertEquals(reg.getString(R.string.inc_err_login_email_null_format), toast());
        submitRegister(reg, "新人", "1391234567", "pass1234");
        assertEquals(reg.getString(R.string.inc_err_login_email_null_format), toast());
        submitRegister(reg, "新人", "13912345678", "abc");
        assertEquals(reg.getString(R.string.inc_regiest_pass_num_err_format), toast());
        submitRegister(reg, "新人", "13912345678", "abc 123!");
        assertEquals(reg.getString(R.string.inc_regiest_pass_nomath), toast());
        // After a full second of idle nothing has started, so none of the refused forms went on to
        // the next screen.
        AppRun.idleFor(1000);
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void registerFromTheGuideCreatesTheUserAndOpensTheMainFrameAndTheSameMobileIsThenRefused() {
        String phone = freshPhone();
        LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppRun.click(guide, R.id.splash_regist);
        final Activity reg = AppRun.follow(guide);
        assertTrue(reg instanceof RegiestIncActivity);
        submitRegister(reg, "新人", phone, "pass1234");
        assertTrue(AppRun.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null, 10000));
        assertTrue(AppRun.follow(reg) instanceof FrameworkActivity);
        // Registering finishes the register screen, so back from the main frame does not return to
        // the form.
        assertTrue(reg.isFinishing());
        // ModelUserInfo reads the user saved on the device, which the register flow has filled
        // with the typed nickname.
        assertEquals("新人", new ModelUserInfo(RuntimeEnvironment.getApplication()).getData().getNickname());
        assertTrue(AppRun.sentTo("https://api.example/V2.0/user/create/"));   // the password goes over TLS

        final Activity again = Robolectric.buildActivity(RegiestIncActivity.class).setup().get();
        submitRegister(again, "又一个", phone, "pass5678");
        // The server refuses the second registration of the same mobile and its message is shown
        // as the toast.
        assertTrue(AppRun.waitFor(() -> "该手机号已注册".equals(toast()), 10000));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void loginRefusesABadMobileABadPasswordAndAWrongPasswordWithTheServersDesc() {
        final Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // An empty mobile has its own message, distinct from the badly formatted one that follows
        // for a 10-digit mobile starting with 2.
        submitLogin(login, "", "abc789");
        assertEquals(login.getString(R.string.inc_err_login_email_null), toast());
        submitLogin(login, "2380000003", "abc789");
        assertEquals(login.getString(R.string.inc_err_login_email_null_format), toast());
        submitLogin(login, "13800000003", "ab12");
        assertEquals(login.getString(R.string.inc_regiest_pass_num_err_format), toast());
        submitLogin(login, "13800000003", "abc-789");
        assertEquals(login.getString(R.string.inc_regiest_pass_nomath), toast());
        // This password passes the local checks, so the request reaches the server and its refusal
        // text becomes the toast.
        submitLogin(login, "13800000003", "wrong789");
        assertTrue(AppRun.waitFor(() -> "密码错误".equals(toast()), 10000));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginFromTheGuideSavesTheUserSoTheNextStartKnowsThemAndOpensTheMainFrame() {
        LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppRun.click(guide, R.id.splash_login);
        final Activity login = AppRun.follow(guide);
        assertTrue(login instanceof LogInActivity);
        submitLogin(login, "13800000003", "abc789");
        assertTrue(AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        assertTrue(AppRun.follow(login) instanceof FrameworkActivity);
        assertTrue(login.isFinishing());
        assertTrue(AppRun.sentTo("https://open2.service.example/V2.0/user/authentication/"));   // over TLS

        // The login saved the server's user locally, including the nickname the form never asked
        // for.
        ModelUser stored = new ModelUserInfo(RuntimeEnvironment.getApplication()).getData();
        assertEquals("13800000003", stored.getPhone());
        assertEquals("阿强", stored.getNickname());
        // Because the user is saved, the next launch skips the guide and opens the main frame
        // after its delay.
        LoadingActivity next = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(next.findViewById(R.id.pager));
        AppRun.idleFor(3100);
        assertEquals(FrameworkActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ edit profile

    /** A real 120x80 PNG, as a gallery picture. */
    private static File galleryPicture() throws Exception {
        // The picture is deliberately 120x80, not square, so the square result below proves that
        // cropping happened.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 144, 255));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void editInfoLoadsTheProfileSavesItsFieldsAndACroppedUploadedAvatar() throws Exception {
        final String phone = freshPhone();
        FrameworkActivity frame = registered(phone, "编辑前");
        final EditInfoActivity edit = openEditInfo(frame, phone);
        assertEquals("编辑前", text(edit, R.id.user_name));

        AppRun.type(edit, R.id.user_name, "编辑后");
        // Tapping is_female selects the female gender that is checked after the reload.
        AppRun.click(edit, R.id.is_female);
        AppRun.type(edit, R.id.edit_birthday, "26");
        AppRun.type(edit, R.id.edit_city, "江苏 南京");
        AppRun.type(edit, R.id.edit_singtrue, "今天也很好");

        // avatar: from the gallery, cropped square by android-crop, uploaded through the OSS stand-in
        AppRun.click(edit, R.id.user_icons);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.take_phone_li).getVisibility());
        AppRun.click(edit, R.id.select_from_sd);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        // Delivering the picked file as the gallery's result makes the edit screen start the
        // cropper for it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(galleryPicture())));

        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The cropper is built from the intent the edit screen sent, so it crops the picked file
        // to the output it was given.
        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The done tap is repeated on every poll until the cropper finishes, so the test does not
        // depend on when it is ready to save.
        assertTrue(AppRun.waitFor(() -> {
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        }, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        // The cropped bytes are kept to compare with what the server later serves at the avatar
        // URL.
        byte[] croppedBytes = Files.readAllBytes(new File(Crop.getOutput(cropped).getPath()).toPath());
        Bitmap square = BitmapFactory.decodeByteArray(croppedBytes, 0, croppedBytes.length);
        assertEquals(square.getWidth(), square.getHeight());
        // The result goes back under the crop request, which makes the edit screen upload the
        // picture and show it.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        final ImageView avatar = edit.findViewById(R.id.user_icons);
        // The avatar counts as shown once the image loader has displayed it through its rounded
        // displayer.
        assertTrue(AppRun.waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000));

        // Saving finishes the screen and shows the profile toast; the nickname toast comes from a
        // separate request, so it is awaited on its own.
        AppRun.click(edit, R.id.action_right_pre);
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.upload_profile_success)));
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(edit.getString(R.string.upload_nike_success)), 10000));

        EditInfoActivity again = openEditInfo(frame, phone);
        assertEquals("编辑后", text(again, R.id.user_name));
        assertEquals("26", text(again, R.id.edit_birthday));
        assertEquals("江苏 南京", text(again, R.id.edit_city));
        assertEquals("今天也很好", text(again, R.id.edit_singtrue));
        assertEquals(R.drawable.is_female_background,
                shadowOf(again.findViewById(R.id.is_female).getBackground()).getCreatedFromResId());
        // VData holds the current user as last loaded; the uploaded icon must point to the image
        // host and serve exactly the cropped bytes.
        String icon = VData.getUserData().getIcon();
        assertTrue(icon, icon.startsWith("http://resource1.app-host.example/img1/"));
        assertTrue(Arrays.equals(croppedBytes, fetch(icon)));

        // saving again without touching the gender keeps it
        AppRun.click(again, R.id.action_right_pre);
        assertTrue(AppRun.waitFor(again::isFinishing, 10000));
        EditInfoActivity third = openEditInfo(frame, phone);
        assertEquals("女", VData.getUserData().getGender());
        assertEquals(R.drawable.is_female_background,
                shadowOf(third.findViewById(R.id.is_female).getBackground()).getCreatedFromResId());
    }

    @Test
    public void editInfoRefusesAnEmptyNicknameButSavesTheRestAndRefusesTheCameraWithoutStorage() {
        String phone = freshPhone();
        FrameworkActivity frame = registered(phone, "留着");
        final EditInfoActivity edit = openEditInfo(frame, phone);
        // External storage is reported removed before the camera is chosen, which the screen needs
        // in order to refuse it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppRun.click(edit, R.id.user_icons);
        AppRun.click(edit, R.id.take_phone);
        assertEquals(edit.getString(R.string.insert_sdcard), toast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        // With the nickname empty after stripping, saving shows err_c_nike yet still saves the
        // other fields and closes.
        AppRun.type(edit, R.id.user_name, "\uD83D\uDE00"); // an emoji only: stripped, so empty
        AppRun.type(edit, R.id.edit_singtrue, "照样保存");
        AppRun.click(edit, R.id.action_right_pre);
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.err_c_nike)));
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));

        EditInfoActivity again = openEditInfo(frame, phone);
        // The old nickname stays while the new signature is kept, proving the refusal applied to
        // the nickname only.
        assertEquals("留着", text(again, R.id.user_name));
        assertEquals("照样保存", text(again, R.id.edit_singtrue));
    }

    // ------------------------------------------------------------------ log out, about

    @Test
    public void logoutFromTheMeTabShowsTheGuideWithLogInAndRegister() {
        AppRun.loggedIn("13800000003", "abc789", "阿强");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.more);
        // Logging out finishes the frame and starts the launcher, which with no saved user shows
        // the guide.
        AppRun.click(frame, R.id.tab4_logout);
        assertTrue(frame.isFinishing());
        Activity guide = AppRun.follow(frame);
        assertTrue(guide instanceof LoadingActivity);
        ViewPager pager = guide.findViewById(R.id.pager);
        // The login and register buttons appear only on the last guide page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppRun.idleFor(100);
        assertTrue(guide.findViewById(R.id.splash_login).isShown());
        assertTrue(guide.findViewById(R.id.splash_regist).isShown());
    }

    @Test
    public void aboutOpensTheAboutUsPageWhoseAndroidBridgeClosesIt() throws Exception {
        AppRun.loggedIn("13800000003", "abc789", "阿强");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.more);
        AppRun.click(frame, R.id.tab4_about);
        Activity about = AppRun.follow(frame);
        assertTrue(about instanceof AboutActivity);
        assertEquals(about.getString(R.string.tab4_text7), text(about, R.id.main_title_name));
        // Each bridge call closes the page, so the about page is reopened for every call.
        for (String call : new String[]{"showToast", "goBack"}) {
            AppRun.click(about, R.id.about_home);
            Activity page = AppRun.follow(about);
            assertTrue(page instanceof AboutMeActivity);
            WebView web = page.findViewById(R.id.htm_webview);
            assertEquals("http://www.appsite.example", shadowOf(web).getLastLoadedUrl());
            assertEquals("关于我们", text(page, R.id.main_title_name));
            Object bridge = shadowOf(web).getJavascriptInterface("Android");
            // goBack takes a String and showToast takes nothing, so each is looked up with its own
            // parameter list.
            Method m = call.equals("goBack") ? bridge.getClass().getMethod(call, String.class)
                    : bridge.getClass().getMethod(call);
            // Without this, invoking a public method of a class that is not public from another
            // package throws IllegalAccessException.
            m.setAccessible(true);
            if (call.equals("goBack")) m.invoke(bridge, "back");
            else m.invoke(bridge);
            assertTrue(call, page.isFinishing());
        }
    }
}
