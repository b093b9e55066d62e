/*
 * Robolectric tests that drive the model screens end to end against the server prepared by
 * AppRun.server(): the model list, the viewer that downloads a model file into
 * AppController.srcFileDir and fills four tabs, a view link through the splash screen, sharing to
 * another number, posting a picked model, and the two-step PK flow. One test builds MyGLRenderer
 * by hand and reads its private fields by reflection, comparing them with an independent parse of
 * the same seed file. Because loading is asynchronous, the helpers click through the UI, idle the
 * main looper and poll with AppRun.waitFor. Server-side results are checked by fetching articles
 * and images over HttpURLConnection.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.AppRun;
import calneza.com.yunshow.LoadingActivity;
import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.glview.MyGLRenderer;
import calneza.com.yunshow.glview.MyGLSurfaceView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My models and the viewer, the deep link, share, the 3D-model post, PK; the renderer's loading. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /** The model files the server stand-in serves from its seed (bucket calneza-model). */
    private static final File SEED_MODELS = new File(System.getProperty("stub.seed", "stubs/seed"), "oss/calneza-model");

    /**
     * Runs before every test, so each starts with the server and the same logged-in account;
     * freshUser and later loggedIn calls switch accounts within a single test.
     */
    @Before
    public void setUp() {
        AppRun.server();
        AppRun.loggedIn("13800000001", "abc123", "小明");
    }

    @Test
    public void myModelsOpenTheViewerWhichDownloadsTheFileOnceAndFillsTheTabs() throws Exception {
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.more);
        AppRun.click(frame, R.id.my_model);
        My3DmodeActivity list = (My3DmodeActivity) AppRun.follow(frame);
        GridView grid = list.findViewById(R.id.my_model_list);
        // Waits up to 10 s for both cells to be laid out and for the first cell's icon to have
        // replaced the default placeholder with a downloaded picture (see showsPicture).
        assertTrue(AppRun.waitFor(() -> grid.getChildCount() == 2 && showsPicture(cell(grid, 0).findViewById(R.id.a_u_icon)), 10000));
        assertEquals("我的正面模型", ((TextView) cell(grid, 0).findViewById(R.id.a_u_name)).getText().toString());
        assertEquals("我的微笑模型", ((TextView) cell(grid, 1).findViewById(R.id.a_u_name)).getText().toString());

        // The first open has no local copy, so the downloading toast appears and the file lands
        // under AppController.srcFileDir with exactly the bytes of the seed copy.
        Show3DmodelActivity viewer = openCell(list, grid, 0);
        assertEquals(list.getString(R.string.downlaoding_3d), ShadowToast.getTextOfLatestToast());
        MyGLSurfaceView gl = glView(viewer);
        File file = new File(AppController.srcFileDir + "3dmodel/face_a.dat");
        // The renderer's path is the local file, so the GL view reads the downloaded copy.
        assertEquals(file.getPath(), renderer(gl).getDataFilePath());
        assertArrayEquals(Files.readAllBytes(new File(SEED_MODELS, "3dmodel/face_a.dat").toPath()), Files.readAllBytes(file.toPath()));
        // Each tab shows one value from the model's data; these are the values the seed holds for
        // model face_a.
        assertEquals("78", text(viewer.tab1Fragment, R.id.face_value_tx));
        assertEquals("34", text(viewer.tab2Fragment, R.id.up_proportion_tx));
        assertEquals("210", text(viewer.tab3Fragment, R.id.vertical_amount_tx));
        assertEquals("150", text(viewer.tab4Fragment, R.id.width_head_tx));

        // Expected getShowFunction value for tabs 0 to 3; the loop walks from 3 down to 0, so each
        // click moves to a different tab from the one before and the last click returns to tab 0.
        int[] overlays = {100, 2, 4, 3};
        MyGLRenderer renderer = renderer(gl);
        for (int tab = 3; tab >= 0; tab--) {
            chooseTab(viewer, tab);
            int overlay = overlays[tab];
            assertTrue(AppRun.waitFor(() -> renderer.getShowFunction() == overlay, 5000));
        }

        // a second open uses the file already there
        file.setLastModified(1000000000000L);
        // The toast count is taken before the second open; if it is unchanged at the end, no
        // downloading toast was shown. Together with the fixed modification time surviving the
        // open, this shows the file was neither fetched nor rewritten.
        int toasts = ShadowToast.shownToastCount();
        viewer.finish();
        Show3DmodelActivity again = openCell(list, grid, 0);
        assertEquals(file.getPath(), renderer(glView(again)).getDataFilePath());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1000000000000L, file.lastModified());
    }

    @Test
    public void theRendererLoadsTheModelFileWhenGlCreatesItsSurface() throws Exception {
        File file = new File(SEED_MODELS, "3dmodel/face_a.dat");
        // The renderer is built outside any activity and its GL callbacks are driven by hand with
        // null GL objects; all three calls, in GL order, must run before the fields below are
        // read.
        MyGLRenderer renderer = new MyGLRenderer(RuntimeEnvironment.getApplication(), file.getAbsolutePath());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);

        // landmarks parses the same file on its own, so the renderer's points can be compared
        // exactly, with a tolerance of 0.
        float[] p = landmarks(file);
        // The chain mface.oMeshData.MeshData reaches private fields, so it goes through the
        // reflective field helper.
        Object data = field(field(field(renderer, "mface"), "oMeshData"), "MeshData");
        assertArrayEquals(p, (float[]) field(data, "pMeadPnt"), 0f);
        Object io = field(field(renderer, "mface"), "oMeshData");
        // Both formatters are called with a null array, and the expected strings depend only on
        // the loaded points: distances between landmark pairs 0–1, 1–5 and 5–9, then x gaps along
        // landmarks 18, 12, 14, 15, 13 and 19, each with one decimal.
        assertArrayEquals(new String[]{dist(p, 0, 1), dist(p, 1, 5), dist(p, 5, 9)}, call(io, "SantingToString"));
        assertArrayEquals(new String[]{dx(p, 18, 12), dx(p, 12, 14), dx(p, 14, 15), dx(p, 15, 13), dx(p, 13, 19)},
                call(io, "WuYanToString"));
        // the overlays' lines sit on those points: three courts at the y of 0, 1, 5, 9; five eyes at the x of 18, 12, 14, 15, 13, 19
        float[] level = (float[]) field(field(renderer, "mLevelRect"), "Position");
        int[] courts = {0, 1, 5, 9};
        // Each overlay line takes 6 floats (two x, y, z points), so line i starts at i*6 and its
        // first y is at i*6+1. For example, court 1 is landmark 1, so p[4] must equal level[7].
        for (int i = 0; i < courts.length; i++) assertEquals(p[courts[i] * 3 + 1], level[i * 6 + 1], 0f);
        float[] cut = (float[]) field(field(renderer, "mCutRect"), "Position");
        int[] eyes = {18, 12, 14, 15, 13, 19};
        // The x of line i is at i*6. For example, eye entry 2 is landmark 14, so p[42] must equal
        // cut[12].
        for (int i = 0; i < eyes.length; i++) assertEquals(p[eyes[i] * 3], cut[i * 6], 0f);
    }

    @Test
    public void aViewLinkWithAnIdOpensTheViewerOnThatModelAfterTheSplash() throws Exception {
        // The link carries id 1002 and goes through LoadingActivity; idleFor(3100) advances the
        // clock so the splash's delayed start has run.
        LoadingActivity splash = (LoadingActivity) AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("3dmodel://show?id=1002")));
        AppRun.idleFor(3100);
        Show3DmodelActivity viewer = null;
        // The splash may start more than one activity; the loop drains all of them and launches
        // only the viewer.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(Show3DmodelActivity.class.getName())) {
                viewer = (Show3DmodelActivity) AppRun.launch(next);
            }
        }
        assertNotNull(viewer);
        Show3DmodelActivity shown = viewer;
        assertTrue(AppRun.waitFor(() -> glShown(shown), 10000));
        // Model 1002's file is face_b.dat, which shows that the id from the link chose the model.
        assertEquals(AppController.srcFileDir + "3dmodel/face_b.dat", renderer(glView(viewer)).getDataFilePath());
        assertEquals("74", text(viewer.tab1Fragment, R.id.face_value_tx));
    }

    @Test
    public void shareRefusesAnEmptyOrNonMobileNumberAndGivesTheModelToAGoodOne() throws Exception {
        // freshUser gives a number nobody has shared to, so the new account's list can be expected
        // to hold exactly one model.
        String phone = freshUser();
        Show3DmodelActivity viewer = (Show3DmodelActivity) AppRun.launch(
                new Intent(RuntimeEnvironment.getApplication(), Show3DmodelActivity.class).putExtra("data", "1002"));
        assertTrue(AppRun.waitFor(() -> glShown(viewer), 10000));
        // The empty input and the five-digit input each go through the whole dialog and get the
        // same refusal toast.
        for (String bad : new String[]{"", "12345"}) {
            share(viewer, bad);
            assertEquals("手机号不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        }
        share(viewer, phone);
        assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Logging in as the recipient and loading the list proves the share reached the server,
        // not just that a toast appeared.
        AppRun.loggedIn(phone, "abc123", "新人");
        My3DmodeActivity list = Robolectric.buildActivity(My3DmodeActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.my_model_list);
        assertTrue(AppRun.waitFor(() -> grid.getCount() == 1, 10000));
        assertEquals("1002", ((ModelData) grid.getItemAtPosition(0)).getId());
    }

    @Test
    public void createModelPostRefusesWhenNoModelIsPicked() {
        Create3DmodeActivity create = Robolectric.buildActivity(Create3DmodeActivity.class).setup().get();
        GridView grid = create.findViewById(R.id.my_model_list);
        // Both seeded models must be laid out before the tap, so the refusal is about the missing
        // pick and not about an empty list.
        assertTrue(AppRun.waitFor(() -> grid.getChildCount() == 2, 10000));
        AppRun.click(create, R.id.action_right_pre);
        assertEquals(create.getString(R.string.err_select_model_frist), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal so a model can still be picked.
        assertFalse(create.isFinishing());
    }

    @Test
    public void aPickedModelIsPostedAsA3dModelArticleThatTheFeedShows() throws Exception {
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        Create3DmodeActivity create = (Create3DmodeActivity) fromMenu(frame, R.id.more_create_3dmodel);
        GridView grid = create.findViewById(R.id.my_model_list);
        assertTrue(AppRun.waitFor(() -> grid.getChildCount() == 2, 10000));
        pick(grid, "我的微笑模型");
        AppRun.click(create, R.id.action_right_pre);
        // The screen finishing is the sign that the post went through; the success toast is
        // checked right after.
        assertTrue(AppRun.waitFor(create::isFinishing, 10000));
        assertEquals("创建3D模型成功", ShadowToast.getTextOfLatestToast());

        VHotTopic post = newestPost();
        // The post's only picture is the picked model's image, and the server copy ties the
        // article to model 1002 with type 3dmodel.
        assertEquals(Arrays.asList("http://resource1.api.example/seed/model_b.png"), post.getArrayList());
        assertEquals("3dmodel", serverArticle(post).getString("type"));
        assertEquals("1002", serverArticle(post).getJSONObject("data").getJSONArray("model_data").getJSONObject(0).getString("id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pkComparesAnOpponentWithMyModelAndPostsThePublicVerdict() throws Exception {
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        CreatePKModeActivity opponents = (CreatePKModeActivity) fromMenu(frame, R.id.more_create_pk);
        GridView grid = opponents.findViewById(R.id.my_model_list);
        // The opponent list holds at least three models, more than the two of my own.
        assertTrue(AppRun.waitFor(() -> grid.getChildCount() >= 3, 10000));
        // Tapping next with nothing picked gets the same refusal as the create screen.
        AppRun.click(opponents, R.id.action_right_pre);
        assertEquals(opponents.getString(R.string.err_select_model_frist), ShadowToast.getTextOfLatestToast());
        pick(grid, "小红的模型");
        AppRun.click(opponents, R.id.action_right_pre);
        CreatePKModeMyActivity mine = (CreatePKModeMyActivity) AppRun.follow(opponents);
        GridView myGrid = mine.findViewById(R.id.my_model_list);
        assertTrue(AppRun.waitFor(() -> myGrid.getChildCount() == 2, 10000));
        pick(myGrid, "我的正面模型");
        AppRun.click(mine, R.id.action_right_pre);
        ShowPKResultActivity pk = (ShowPKResultActivity) AppRun.follow(mine);

        // Tab 4's result text and both user icons together signal that the comparison is finished;
        // the other three tabs are then read directly.
        assertTrue(AppRun.waitFor(() -> pk.tab4Fragment.result_value.length() > 0
                && showsPicture(pk.findViewById(R.id.y_u_icon)) && showsPicture(pk.findViewById(R.id.pk_u_icon)), 10000));
        assertEquals("PK结果：败局! 85 78", verdict(pk.tab1Fragment.result_value, pk.tab1Fragment.p_result_value, pk.tab1Fragment.m_result_value));
        assertEquals("PK结果：大胜! 219 229", verdict(pk.tab2Fragment.result_value, pk.tab2Fragment.p_result_value, pk.tab2Fragment.m_result_value));
        assertEquals("PK结果：大胜! 548 560", verdict(pk.tab3Fragment.result_value, pk.tab3Fragment.p_result_value, pk.tab3Fragment.m_result_value));
        assertEquals("PK结果：大胜! 504 542", verdict(pk.tab4Fragment.result_value, pk.tab4Fragment.p_result_value, pk.tab4Fragment.m_result_value));
        for (Fragment tab : new Fragment[] {pk.tab1Fragment, pk.tab2Fragment, pk.tab3Fragment, pk.tab4Fragment}) {
            // A row still showing the empty-value string would mean one column never got its
            // value.
            assertFalse("a row shows no value", shows(tab.getView(), pk.getString(R.string.bc_value_empty)));
        }

        // The post is made from the last tab; dialog item index 1 is the choice whose outcome is
        // checked below: RESULT_OK, a finished screen and a new public article.
        chooseTab(pk, 3);
        AppRun.click(pk, R.id.action_right_pre);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppRun.waitFor(pk::isFinishing, 15000));
        assertEquals("创建PK成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pk).getResultCode());

        VHotTopic post = newestPost();
        assertEquals("祝贺小明 ，你的美貌无与伦比，小红的模型是你的手下败将~", post.getContent());
        assertEquals("3dmodel_pk", serverArticle(post).getString("type"));
        // The first picture is an uploaded capture. NATIVE graphics mode gives it real pixels, and
        // it must download with status 200, exceed 1000 bytes and start with the JPEG marker 0xFF
        // 0xD8.
        String shot = post.getArrayList().get(0);
        assertTrue(shot, shot.startsWith("http://resource1.service.example/img1/"));
        byte[] jpeg = get(shot);
        assertTrue(jpeg.length > 1000 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void pkGivesASmallWinWhenMyModelLeadsByLessThanTen() {
        ModelData mine = new ModelData(), theirs = new ModelData();
        mine.setId("1001");
        theirs.setId("1002");
        theirs.setName("我的微笑模型");
        // The result screen is started directly: "data" is my model 1001 and "info" is the
        // opponent 1002, with only ids and one name set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPKResultActivity.class)
                .putExtra("data", mine).putExtra("info", theirs);
        ShowPKResultActivity pk = (ShowPKResultActivity) AppRun.launch(intent);
        assertTrue(AppRun.waitFor(() -> pk.tab1Fragment.result_value.length() > 0, 10000));
        // 78 − 74 = 4, under ten, so the verdict is the small win; compare the 10-point lead
        // above, which is a big win.
        assertEquals("PK结果：小胜! 74 78", verdict(pk.tab1Fragment.result_value, pk.tab1Fragment.p_result_value, pk.tab1Fragment.m_result_value));
    }

    @Test
    public void theViewerRecreatedFillsTheTabsItShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Show3DmodelActivity.class).putExtra("data", "1001");
        // The controller is kept so recreate() can destroy and rebuild the activity in place.
        ActivityController<Show3DmodelActivity> controller = Robolectric.buildActivity(Show3DmodelActivity.class, intent).setup();
        assertTrue(AppRun.waitFor(() -> "78".equals(text(controller.get().tab1Fragment, R.id.face_value_tx)), 10000));
        controller.recreate();
        Show3DmodelActivity again = controller.get();
        // The rebuilt instance must fill its tab fragments again, both tab 1 and tab 3, rather
        // than keep empty views.
        assertTrue(AppRun.waitFor(() -> "78".equals(text(again.tab1Fragment, R.id.face_value_tx))
                && "210".equals(text(again.tab3Fragment, R.id.vertical_amount_tx)), 10000));
    }

    /** Shapes of a model list that the server stand-in never sends: one model as an object, no list at all. */
    @Test
    public void aModelListReadFromASingleObjectOrFromNone() throws Exception {
        // A single JSON object is wrapped as a one-element list, and a string that holds no list
        // gives an empty list instead of an exception.
        ArrayList<ModelData> one = ModelData.parseBannerDatas(new JSONObject("{\"id\":\"1001\",\"name\":\"我的正面模型\"}"));
        assertEquals(1, one.size());
        assertEquals("我的正面模型", one.get(0).getName());
        assertTrue(ModelData.parseBannerDatas("none").isEmpty());
    }

    // ---- helpers

    private static Show3DmodelActivity openCell(Activity list, GridView grid, int i) {
        // Position and id are both i; cell() turns the position into the visible child index.
        grid.performItemClick(cell(grid, i), i, i);
        Show3DmodelActivity viewer = (Show3DmodelActivity) AppRun.follow(list);
        assertTrue(AppRun.waitFor(() -> glShown(viewer), 10000));
        return viewer;
    }

    private static boolean glShown(Activity viewer) {
        // The viewer adds its GL surface view as the only child of the mysurfaceview layout, so
        // one child means the view is in place; glView reads that child.
        return ((LinearLayout) viewer.findViewById(R.id.mysurfaceview)).getChildCount() == 1;
    }

    /** Taps the tab's title in the tab strip. */
    private static void chooseTab(Activity screen, int tab) {
        // The tab strip's first child holds one title view per tab, so the tab index is the child
        // index.
        ViewGroup titles = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        titles.getChildAt(tab).performClick();
        // Idling lets the pager switch run before its current item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }

    private static void share(Activity viewer, String phone) {
        AppRun.click(viewer, R.id.action_right_pre);
        // The share button opens a dialog whose R.id.message field takes the number; idling
        // afterwards lets the toast or request start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity fromMenu(FrameworkActivity frame, int entry) {
        AppRun.click(frame, R.id.add_meiyan);
        // The plus menu is a PopupWindow, reached as the latest popup recorded for the
        // application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AppRun.follow(frame);
    }

    /** Ticks the cell's mark of the model with that name. */
    private static void pick(GridView grid, String name) {
        // Only laid-out children are scanned, so the named model must be visible; otherwise the
        // test fails.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.a_u_name)).getText().toString())) {
                cell.findViewById(R.id.img_selector).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no model " + name);
    }

    /** Whether a text in the view's tree reads so: both columns of a PK tab are filled once both values came. */
    private static boolean shows(View view, String text) {
        // contentEquals compares against the CharSequence text directly; the search is depth-first
        // through every ViewGroup.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String verdict(TextView result, TextView theirs, TextView mine) {
        // Joins the three texts with single spaces, for example a verdict, then 85, then 78.
        return result.getText() + " " + theirs.getText() + " " + mine.getText();
    }

    /** The first post of the feed tab, as a later start shows it. */
    private static VHotTopic newestPost() {
        // A fresh FrameworkActivity loads the feed from the server after the post; the last
        // Tab1Fragment among its fragments is used, and index 0 of its list is the newest post.
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        Tab1Fragment feed = null;
        for (Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab1Fragment) feed = (Tab1Fragment) f;
        }
        Tab1Fragment tab = feed;
        assertTrue(AppRun.waitFor(() -> !tab.hotTopicsDatas.isEmpty(), 10000));
        return tab.hotTopicsDatas.get(0);
    }

    /** The article as the server keeps it among 13800000001's own (the feed's bean has no type). */
    private static JSONObject serverArticle(VHotTopic post) throws Exception {
        // Fetches the account's own articles, takes the "data" array and matches on id; if nothing
        // matches, it throws AssertionError.
        JSONArray all = new JSONObject(new String(get("http://open2.api.example/V2.0/article/13800000001"), "UTF-8"))
                .getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(post.getId())) return all.getJSONObject(i);
        }
        throw new AssertionError("no article " + post.getId());
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The status must be 200 before the body is read; reading then goes in 8192-byte chunks
        // until read signals the end.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** A user no other test knows, registered with the server. */
    private static String freshUser() throws Exception {
        // "139" plus eight zero-padded digits gives an 11-digit number; for example, nextInt 42
        // gives 13900000042.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        HttpURLConnection c = (HttpURLConnection) new URL("http://open2.api.example/V1.0/user/create").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(("{\"phone\":\"" + phone + "\",\"password\":\"abc123\",\"nickname\":\"新人\"}").getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter reads the whole reply as one token, and error 0 means the account
            // was created.
            assertEquals(0, new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("error"));
        }
        return phone;
    }

    /** The 26 landmark points of a model file, y and z swapped as the app reads them (notes C 4b). */
    private static float[] landmarks(File file) throws Exception {
        // Little-endian layout: after 5 header bytes comes a vertex count, then 15 bytes per
        // vertex, then a cell count and 12 bytes per cell, then the landmark count, which must be
        // 26. For example, 1000 vertices skip 15000 bytes.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        b.position(5);
        int vertices = b.getInt();
        b.position(b.position() + vertices * 15);
        int cells = b.getInt();
        b.position(b.position() + cells * 12);
        assertEquals(26, b.getInt());
        float[] p = new float[78];
        // Each landmark is stored as three floats; the second stored goes to the z slot and the
        // third to the y slot, which gives the swap the app applies.
        for (int i = 0; i < 26; i++) {
            p[i * 3] = b.getFloat();
            p[i * 3 + 2] = b.getFloat();
            p[i * 3 + 1] = b.getFloat();
        }
        return p;
    }

    private static String dist(float[] p, int a, int b) {
        double s = 0;
        for (int k = 0; k < 3; k++) s += (p[a * 3 + k] - p[b * 3 + k]) * (p[a * 3 + k] - p[b * 3 + k]);
        // DecimalFormat "0.0" keeps one decimal; for example, points (0,0,0) and (3,4,0) give
        // "5.0".
        return new DecimalFormat("0.0").format(Math.sqrt(s));
    }

    private static String dx(float[] p, int a, int b) {
        // Only the x difference counts; for example, x values 1.25 and 3.0 give "1.8".
        return new DecimalFormat("0.0").format(Math.abs(p[a * 3] - p[b * 3]));
    }

    private static String[] call(Object o, String method) throws Exception {
        // getDeclaredMethod finds only methods declared on the object's own class, unlike field,
        // which walks superclasses.
        Method m = o.getClass().getDeclaredMethod(method, float[].class);
        m.setAccessible(true);
        return (String[]) m.invoke(o, (Object) null);
    }

    private static MyGLSurfaceView glView(Activity viewer) {
        return (MyGLSurfaceView) ((LinearLayout) viewer.findViewById(R.id.mysurfaceview)).getChildAt(0);
    }

    private static View cell(GridView grid, int i) {
        // getChildAt takes a visible index, so the first visible position is subtracted; for
        // example, position 5 with 3 first visible is child 2.
        return grid.getChildAt(i - grid.getFirstVisiblePosition());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static boolean showsPicture(ImageView view) {
        Drawable d = view.getDrawable();
        // A drawable made from the default placeholder resource means nothing has downloaded yet;
        // any other drawable counts as a picture.
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.inc_default_fang_icon;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees one class only, so the loop climbs superclasses and throws
        // NoSuchFieldException once past the top.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static MyGLRenderer renderer(MyGLSurfaceView gl) throws Exception {
        // The renderer is read from the GL view's private mRenderer field.
        return (MyGLRenderer) field(gl, "mRenderer");
    }
}
