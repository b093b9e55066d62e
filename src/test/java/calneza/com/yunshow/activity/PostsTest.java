/*
 * Robolectric tests for posts: liking and unliking in the feed and in an author's space, with
 * persistence proven by a refresh or a relaunch; opening a post's detail from either list; the
 * own-space list; and creating posts with nine pictures, a vanished picture, no pictures, or too
 * little text. Most tests register a fresh random user over HTTP so likes and posts start clean.
 * The helpers scroll rows into view before reading them, poll with AppRun.waitFor, and pass
 * finished child activities' results to their parents explicitly.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

import calneza.com.yunshow.AppRun;
import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.tools.RecyclingBitmapDrawable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Like / unlike, post detail, a user's space, create a post (and its too-short text). */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Before
    public void setUp() throws Exception {
        // Only the server is prepared here; each test logs in its own account.
        AppRun.server();
    }

    // ---- like / unlike

    @Test
    public void likeAndUnlikeOnAFeedRowAndOnASpaceRowAndTheServerKeepsThem() throws Exception {
        // A new account has not liked post 2002, which the check below relies on.
        newUser("点赞的人");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        ListView feed = frame.findViewById(R.id.mySessionGridView);
        Tab1Fragment tab1 = (Tab1Fragment) frame.getSupportFragmentManager().getFragments().get(0);
        // position waits until the post has loaded into the list.
        int pos = position(feed, "2002");
        int before = likes(feed, pos);
        assertEquals(0, post(feed, pos).getIsliked());

        tapLike(feed, pos);
        assertTrue(AppRun.waitFor(() -> likes(feed, pos) == before + 1, 10000));
        assertEquals(1, post(feed, pos).getIsliked());
        VHotTopic old = post(feed, pos);
        // After a refresh the list holds new objects; waiting until the item is replaced ensures
        // the count and the liked flag come from the server.
        tab1.onRefresh();   // what pulling the list down does
        assertTrue(AppRun.waitFor(() -> feed.getItemAtPosition(pos) != old, 10000));
        assertEquals(before + 1, likes(feed, pos));
        assertEquals(1, post(feed, pos).getIsliked());

        // Advances the clock 600 ms before the second tap on the same button.
        AppRun.idleFor(600);
        tapLike(feed, pos);
        assertTrue(AppRun.waitFor(() -> likes(feed, pos) == before, 10000));
        assertEquals(0, post(feed, pos).getIsliked());

        // the same post in its author's space (as a follow's row opens it)
        MySpacePageActivity space = space("13800000003");
        ListView rows = space.findViewById(R.id.space_listview);
        int at = position(rows, "2002");
        // The space shows the count after the unlike, which is the original count.
        assertEquals(before, likes(rows, at));
        tapLike(rows, at);
        assertTrue(AppRun.waitFor(() -> likes(rows, at) == before + 1, 10000));
        assertEquals(1, post(rows, at).getIsliked());
        // A newly launched space shows the raised count, so the server kept the like.
        ListView again = space("13800000003").findViewById(R.id.space_listview);
        assertEquals(before + 1, likes(again, position(again, "2002")));
        assertEquals(1, post(again, position(again, "2002")).getIsliked());
        AppRun.idleFor(600);
        tapLike(rows, at);
        assertTrue(AppRun.waitFor(() -> likes(rows, at) == before, 10000));
        assertEquals(0, post(rows, at).getIsliked());
    }

    // ---- post detail

    @Test
    public void aFeedRowAndASpaceRowOpenThePostWithItsPicturesCountsAndComments() {
        // The likes text is read from the row before opening, so the detail header can be expected
        // to show the same number.
        AppRun.loggedIn("13800000003", "abc789", "阿强");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        ListView feed = frame.findViewById(R.id.mySessionGridView);
        int pos = position(feed, "2001");
        String likes = text(row(feed, pos), R.id.yulequan_like);
        feed.performItemClick(row(feed, pos), pos, feed.getItemIdAtPosition(pos));
        Activity detail = AppRun.follow(frame);
        assertTrue(detail instanceof TopicDetailsActivity);
        // showsPost2001 checks the header and returns it fetched again after scrolling to the top.
        View header = showsPost2001(detail);
        assertEquals("赞 " + likes, text(header, R.id.topic_like_count));
        LinearLayout pictures = header.findViewById(R.id.topic_images);
        // Both of the post's pictures must finish downloading.
        assertTrue(AppRun.waitFor(() -> loaded((ImageView) pictures.getChildAt(0))
                && loaded((ImageView) pictures.getChildAt(1)), 10000));

        MySpacePageActivity space = space("13800000002");
        ListView rows = space.findViewById(R.id.space_listview);
        int at = position(rows, "2001");
        rows.performItemClick(row(rows, at), at, rows.getItemIdAtPosition(at));
        Activity fromSpace = AppRun.follow(space);
        assertTrue(fromSpace instanceof TopicDetailsActivity);
        showsPost2001(fromSpace);
    }

    private static View showsPost2001(Activity detail) {
        ListView list = detail.findViewById(R.id.topic_comment_listview);
        // The header is child 0 of the comment list and the two comments follow, so the adapter
        // counts 3.
        View header = list.getChildAt(0);
        assertEquals("小红", text(header, R.id.topic_author_name));
        assertEquals("2016-03-01 10:20:00", text(header, R.id.topic_time));
        assertEquals(View.GONE, header.findViewById(R.id.topic_title).getVisibility());   // it has none
        assertEquals("周末去做了3D面部扫描，效果很惊艳！", text(header, R.id.topic_content));
        assertEquals(2, ((LinearLayout) header.findViewById(R.id.topic_images)).getChildCount());
        assertEquals("评论 2", text(header, R.id.topic_comment_count));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("小明", text(row(list, 1), R.id.reply_u_name));
        assertEquals("好看！", text(row(list, 1), R.id.reply_centent));
        assertEquals("阿强", text(row(list, 2), R.id.reply_u_name));
        assertEquals("在哪里做的？求地址", text(row(list, 2), R.id.reply_centent));
        // The row lookups above may have scrolled the list, so it is scrolled back and the header
        // is fetched again before being returned.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /** Shapes of an article that the server stand-in never sends: images as the text "[]", one comment as an object. */
    @Test
    public void anArticleWithImagesSentAsTextAndASingleCommentObject() throws Exception {
        VHotTopic t = VHotTopic.parseHotTopicInfo(new JSONObject("{\"id\":\"1\",\"data\":{\"content\":\"x\",\"images\":\"[]\"},"
                + "\"comments\":{\"user\":\"1\",\"nickename\":\"n\",\"text\":\"t\"}}"));
        // Images sent as the text "[]" give an empty list, and a single comment object gives a
        // one-item list.
        assertTrue(t.getArrayList().isEmpty());
        assertEquals("x", t.getContent());
        assertEquals(1, t.getComments().size());
        assertEquals("n", t.getComments().get(0).getNickename());
    }

    // ---- a user's space

    @Test
    public void meMySpaceShowsTheUsersOwnPublicPosts() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.more);
        AppRun.click(frame, R.id.my_space);
        Activity space = AppRun.follow(frame);
        assertTrue(space instanceof MySpacePageActivity);
        ListView rows = space.findViewById(R.id.space_listview);
        // Waiting for post 2003 ensures the loop runs over a loaded list; every row must belong to
        // the owner.
        position(rows, "2003");
        for (int i = 0; i < rows.getCount(); i++) {
            VHotTopic post = post(rows, i);
            assertEquals("小明", post.getNickname());
            assertNotEquals("2004", post.getId());   // private
        }
    }

    // ---- create a post

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start draws: the pictures' own pixels
    public void aPostWithPicturesUploadsThemAndHeadsTheFeed() throws Exception {
        String nickname = "发图的人";
        newUser(nickname);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Ten 40×30 single-colour PNGs; picture i gets 0xff0000 + i*20, so pic3 is 0xff003c, and
        // shownFile maps a shown picture back to that colour.
        for (int i = 0; i < 10; i++) png(new File(folder, "pic" + i + ".png"), 0xff0000 + i * 20);
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        CreatePostActivity create = openCreatePost(frame);
        GridView selected = create.findViewById(R.id.selected_gridview);
        assertEquals(1, selected.getCount());   // only "add"

        selected.performItemClick(cell(selected, 0), 0, 0);
        Activity select = AppRun.follow(create);
        assertTrue(select instanceof SelectImagesActivity);
        GridView all = select.findViewById(R.id.select_images_gridview);
        assertEquals(10, all.getCount());
        // Tapping all ten allows nine; the tenth gets the maximum-9 toast.
        for (int i = 0; i < 10; i++) all.performItemClick(cell(all, i), i, i);
        assertEquals(select.getString(R.string.select_images_max, 9), ShadowToast.getTextOfLatestToast());
        AppRun.click(select, R.id.action_right_pre);
        returnResult(create, select);
        assertEquals(9, selected.getCount());   // nine pictures, no "add" left
        for (int i = 0; i < 9; i++) {
            final int n = i;
            assertTrue(AppRun.waitFor(() -> shownFile((ImageView) cell(selected, n).findViewById(R.id.img_item)) >= 0, 10000));
        }
        // The first picture's colour is remembered so its removal can be checked.
        int firstColour = shownFile((ImageView) cell(selected, 0).findViewById(R.id.img_item));

        selected.performItemClick(cell(selected, 0), 0, 0);
        Activity picture = AppRun.follow(create);
        assertTrue(picture instanceof ShowPictureActivity);
        assertTrue(AppRun.waitFor(() -> shownFile((ImageView) picture.findViewById(R.id.show_picture)) == firstColour, 10000));
        // The title's right action in the picture screen removes the picture: afterwards eight
        // pictures plus the add cell remain, and none has the removed colour.
        picture.findViewById(R.id.show_picture_title).findViewById(R.id.action_right_pre).performClick();
        returnResult(create, picture);
        assertEquals(9, selected.getCount());   // eight pictures and "add"
        for (int i = 0; i < 8; i++) {
            final int n = i;
            assertTrue(AppRun.waitFor(() -> shownFile((ImageView) cell(selected, n).findViewById(R.id.img_item)) >= 0, 10000));
            assertNotEquals(firstColour, shownFile((ImageView) cell(selected, n).findViewById(R.id.img_item)));
        }

        // nanoTime makes the text unique, so the feed's newest post can be matched by its content.
        String text = "八张图 " + System.nanoTime();
        AppRun.type(create, R.id.post_content, text);
        AppRun.idleFor(600);
        AppRun.click(create, R.id.action_right_pre);
        assertTrue(AppRun.waitFor(create::isFinishing, 20000));

        VHotTopic first = refreshedFirstPost(frame);
        assertEquals(text, first.getContent());
        assertEquals(nickname, first.getNickname());
        assertEquals(8, first.getArrayList().size());
        for (String url : first.getArrayList()) assertTrue(url, url.startsWith("http://resource1."));
        ListView feed = frame.findViewById(R.id.mySessionGridView);
        // Feed rows label their picture count; eight uploads give the eight-picture label.
        assertEquals("共8张", text(row(feed, 1), R.id.yulequan_image_count));
        assertTrue(AppRun.waitFor(() -> loaded((ImageView) row(feed, 1).findViewById(R.id.yulequan_attch_image1)), 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureGoneBeforeItsUploadFailsItAndThePostGoesOutWithoutIt() throws Exception {
        newUser("图没了的人");
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.png");
        png(pic, 0xff0000);
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        CreatePostActivity create = openCreatePost(frame);
        GridView selected = create.findViewById(R.id.selected_gridview);
        selected.performItemClick(cell(selected, 0), 0, 0);
        Activity select = AppRun.follow(create);
        GridView all = select.findViewById(R.id.select_images_gridview);
        all.performItemClick(cell(all, 0), 0, 0);
        AppRun.click(select, R.id.action_right_pre);
        returnResult(create, select);
        assertEquals(2, selected.getCount());   // the picture and "add"

        // Deleting the file after it was picked makes its upload fail; the screen shows the upload
        // error and stays open.
        assertTrue(pic.delete());
        String text = "图没了 " + System.nanoTime();
        AppRun.type(create, R.id.post_content, text);
        AppRun.idleFor(600);
        AppRun.click(create, R.id.action_right_pre);
        assertTrue(AppRun.waitFor(() -> create.getString(R.string.upload_img_exception_hint1).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(create.isFinishing());

        // The failed picture is removed through the picture screen, and the second submit goes out
        // with text only.
        selected.performItemClick(cell(selected, 0), 0, 0);
        Activity picture = AppRun.follow(create);
        picture.findViewById(R.id.show_picture_title).findViewById(R.id.action_right_pre).performClick();
        returnResult(create, picture);
        assertEquals(1, selected.getCount());   // only "add"
        AppRun.idleFor(600);
        AppRun.click(create, R.id.action_right_pre);
        assertTrue(AppRun.waitFor(create::isFinishing, 10000));
        assertEquals(text, refreshedFirstPost(frame).getContent());
    }

    @Test
    public void aPostWithoutPicturesHeadsTheFeedToo() throws Exception {
        newUser("只写字的人");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        CreatePostActivity create = openCreatePost(frame);
        String text = "只有文字 " + System.nanoTime();
        AppRun.type(create, R.id.post_content, text);
        AppRun.idleFor(600);
        AppRun.click(create, R.id.action_right_pre);
        assertTrue(AppRun.waitFor(create::isFinishing, 10000));
        VHotTopic first = refreshedFirstPost(frame);
        assertEquals(text, first.getContent());
        assertTrue(first.getArrayList().isEmpty());
    }

    @Test
    public void aTextShorterThanTwoCharactersIsRefused() throws Exception {
        String phone = newUser("话少的人");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        CreatePostActivity create = openCreatePost(frame);
        // " a " is three characters long with its spaces but one without, and it is refused, so
        // the length check ignores the surrounding spaces.
        AppRun.type(create, R.id.post_content, " a ");
        AppRun.idleFor(600);
        AppRun.click(create, R.id.action_right_pre);
        assertEquals(create.getString(R.string.err_c_content), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ListView mine = space(phone).findViewById(R.id.space_listview);
        // The empty-data toast is the sign that the space finished loading before its count is
        // checked.
        assertTrue(AppRun.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, mine.getAdapter().getCount());   // nothing was posted
    }

    // ---- helpers

    /** Registers a fresh user with the server and logs them in; returns the mobile. */
    private static String newUser(String nickname) throws Exception {
        // Numbers follow the same scheme as in freshUser; a reply containing "error":0 means the
        // account was created, and the new user is then logged in.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/V2.0/user/create/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + phone + "\",\"phone\":\"" + phone + "\",\"password\":\"abc123\",\"nickname\":\""
                    + nickname + "\"}").getBytes("UTF-8"));
        }
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"error\":0"));
        AppRun.loggedIn(phone, "abc123", nickname);
        return phone;
    }

    private static CreatePostActivity openCreatePost(FrameworkActivity frame) {
        AppRun.click(frame, R.id.add_meiyan);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.more_create_post).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (CreatePostActivity) AppRun.follow(frame);
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MySpacePageActivity space(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySpacePageActivity.class).putExtra("uid", uid);
        return (MySpacePageActivity) AppRun.launch(intent);
    }

    /** Pulls the feed down and returns its first post once the new list is in. */
    private static VHotTopic refreshedFirstPost(FrameworkActivity frame) {
        ListView feed = frame.findViewById(R.id.mySessionGridView);
        // Position 1 is taken as the newest post, and a count above 2 as a loaded list; the wait
        // ends only when a different item is at position 1, or, if the list was short, as soon as
        // it has loaded.
        Object before = feed.getCount() > 2 ? feed.getItemAtPosition(1) : null;
        ((Tab1Fragment) frame.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        assertTrue(AppRun.waitFor(() -> feed.getCount() > 2 && feed.getItemAtPosition(1) != before, 10000));
        return post(feed, 1);
    }

    /** The list position of the post with that id, once the list has it. */
    private static int position(ListView list, String id) {
        // The one-element array lets the lambda record the position; -1 remains only when the wait
        // failed, and the assertion then has already failed.
        int[] at = {-1};
        assertTrue("post " + id, AppRun.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof VHotTopic && id.equals(((VHotTopic) item).getId())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        return at[0];
    }

    private static VHotTopic post(ListView list, int pos) {
        return (VHotTopic) list.getItemAtPosition(pos);
    }

    /** The row shown for that list position, scrolled into view. */
    private static View row(AbsListView list, int pos) {
        // Scrolls only when the position is outside the visible range, then converts the position
        // to a child index; for example, position 7 with 4 first visible is child 3.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull("row " + pos, v);
        return v;
    }

    private static View cell(GridView grid, int pos) {
        return row(grid, pos);
    }

    private static void tapLike(ListView list, int pos) {
        row(list, pos).findViewById(R.id.v_like_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int likes(ListView list, int pos) {
        return Integer.parseInt(text(row(list, pos), R.id.yulequan_like));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Universal Image Loader has put a downloaded picture in (its placeholders are resources). */
    private static boolean loaded(ImageView v) {
        // Downloaded pictures arrive as RoundedDrawable from the displayer, so any other drawable
        // means the picture has not loaded.
        return v.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
    }

    /** The colour of the picked file that the picture loaders (YogaImageLoader, SdcardImageLoader) have put in, or -1. */
    private static int shownFile(ImageView v) {
        // Returns -1 without a RecyclingBitmapDrawable or its bitmap; the centre pixel, masked to
        // RGB, counts only if it is one of the ten seeded colours. For example, 0xff0028 passes
        // because 0x28 is 40, a multiple of 20 no greater than 180.
        if (!(v.getDrawable() instanceof RecyclingBitmapDrawable)) return -1;
        Bitmap bitmap = ((RecyclingBitmapDrawable) v.getDrawable()).getBitmap();
        if (bitmap == null) return -1;
        int rgb = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
        return rgb >= 0xff0000 && rgb <= 0xff0000 + 9 * 20 && (rgb - 0xff0000) % 20 == 0 ? rgb : -1;
    }

    private static void png(File file, int rgb) throws Exception {
        // Creates the pictures folder first, since ImageIO.write needs an existing directory.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
    }
}
