/*
 * Tests of the main frame's tabs against the AppRun test server, using the app's shared Volley
 * queue to know when requests have finished. setUp adds a listener that records the URL of every
 * finished request, and answeredPage() searches those URLs, so a test can wait for a given feed
 * page before checking the list. frameAs seeds a logged-in user and builds the frame; other
 * helpers drag a finger, end the swipe spinner's animation by hand and read posts out of the
 * adapter. The listener is removed in tearDown because the queue belongs to the application
 * singleton and would otherwise keep recording into a finished test.
 */
package calneza.com.yunshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.AppRun;
import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.view.refreshview.LoadMoreListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main frame's tabs on the server's data: the feed, the update check, the chats, the products, the me tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /** The URLs of the app's requests whose answers were delivered. */
    private final List<String> answered = new CopyOnWriteArrayList<String>();
    /**
     * Volley notifies this for every finished request, a failed one included, which is why the
     * offline reload below still counts as answered; the copy-on-write list lets it add while a
     * test iterates.
     */
    private final RequestQueue.RequestFinishedListener<Object> recorder = new RequestQueue.RequestFinishedListener<Object>() {
        @Override
        public void onRequestFinished(Request<Object> request) {
            answered.add(request.getUrl());
        }
    };

    @Before
    public void setUp() {
        AppRun.server();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(recorder);
    }

    @After
    public void tearDown() {
        AppController.getInstance().getRequestQueue().removeRequestFinishedListener(recorder);
    }

    private FrameworkActivity frameAs(String phone, String password, String nickname) {
        AppRun.loggedIn(phone, password, nickname);
        return Robolectric.buildActivity(FrameworkActivity.class).setup().get();
    }

    private boolean answeredPage(int page) {
        for (String url : answered) {
            // Matching "?page=N&" with the trailing "&" keeps page 1 from matching page 10 and
            // later pages.
            if (url.contains("/V2.0/article/?page=" + page + "&")) return true;
        }
        return false;
    }

    /** A finger drag from one height to another over the view. */
    private static void drag(View view, float fromY, float toY) {
        // The drag goes down the middle of the view: ten moves 30 ms apart, then the up at 330 ms;
        // from 20 to 700 each step moves 68 px. The one-second idle lets the list or refresh
        // layout react.
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, toY, 0));
        AppRun.idleFor(1000);
    }

    /**
     * Robolectric runs a view's animation but never calls the view's own onAnimationEnd(), which on a device
     * the drawing of the frame calls when the animation is over; the swipe spinner waits for it to notify.
     */
    private static void spinnerAnimationEnded(ViewGroup swipe) throws Exception {
        // onAnimationEnd is protected on View, so it is reached by reflection and opened first.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            // The spinner child is found by its simple class name, not by type.
            if (child.getClass().getSimpleName().equals("CircleImageView")) end.invoke(child);
        }
    }

    private static List<VHotTopic> posts(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<VHotTopic> out = new ArrayList<VHotTopic>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not posts, such as header or footer entries, are skipped.
            if (adapter.getItem(i) instanceof VHotTopic) out.add((VHotTopic) adapter.getItem(i));
        }
        return out;
    }

    private static List<String> ids(List<VHotTopic> posts) {
        List<String> ids = new ArrayList<String>();
        for (VHotTopic p : posts) ids.add(String.valueOf(p.getId()));
        return ids;
    }

    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded to skip the feed's loading
            // dialog.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean loaded(ImageView image) {
        return image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
    }

    @Test
    public void feedShowsTheBannersAndThePostsNewestFirstRefreshesOnPullAndLoadsTheNextPageAtTheEnd() throws Exception {
        FrameworkActivity frame = frameAs("13800000002", "abc456", "小红");
        final LoadMoreListView list = frame.findViewById(R.id.mySessionGridView);
        final ViewPager banners = frame.findViewById(R.id.auto_skip_viewpager);
        // Both page 0 and the banner adapter must be ready before anything is counted.
        assertTrue(AppRun.waitFor(() -> answeredPage(0) && banners.getAdapter() != null, 10000));

        assertEquals(2, banners.getAdapter().getCount());
        assertTrue(AppRun.waitFor(() -> loaded((ImageView) banners.getChildAt(0).findViewById(R.id.banner_image)), 10000));

        List<VHotTopic> posts = posts(list);
        List<String> ids = ids(posts);
        for (int i = 1; i < posts.size(); i++) {
            // Posts must be in non-increasing ctime order; equal times pass.
            assertTrue(posts.get(i - 1).getCtime().compareTo(posts.get(i).getCtime()) >= 0);
        }
        assertFalse(ids.contains("2004")); // private
        assertTrue(ids.indexOf("2005") >= 0);
        assertTrue(ids.indexOf("2005") < ids.indexOf("2003"));
        assertTrue(ids.indexOf("2003") < ids.indexOf("2002"));
        assertTrue(ids.indexOf("2002") < ids.indexOf("2001"));
        // Adapter positions count the header views first, so the index in the post list is shifted
        // by their number.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + ids.indexOf("2001"), null, list);
        assertEquals("小红", text(row, R.id.yulequan_uname));
        assertEquals("2016-03-01 10:20:00", text(row, R.id.yulequan_send_time));
        assertEquals("周末去做了3D面部扫描，效果很惊艳！", text(row, R.id.yulequan_content));
        assertEquals("2", text(row, R.id.yulequan_comment));
        assertEquals(View.VISIBLE, row.findViewById(R.id.yulequan_attch_image2).getVisibility());

        // scrolling to the end asks for the next page, which adds what it holds (nothing more here)
        for (int i = 0; i < 10 && !answeredPage(1); i++) {
            drag(list, list.getHeight() - 20, 20);
            AppRun.waitFor(() -> answeredPage(1), 200);
        }
        assertTrue(AppRun.waitFor(() -> answeredPage(1), 10000));
        // Page 1 holds nothing new, so the list keeps exactly the same ids.
        assertEquals(ids, ids(posts(list)));

        // the banner is half as high as it is wide; a tap on the load-more footer opens nothing
        ViewGroup.LayoutParams banner = frame.findViewById(R.id.pager_layout).getLayoutParams();
        // A one-pixel tolerance allows for rounding, e.g. width 480 gives height 240.
        assertEquals(banner.width / 2.0, banner.height, 1.0);
        // The last adapter position is the load-more footer, whose tap must not open a post.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertNull(shadowOf(frame).getNextStartedActivity());

        // pulling down at the top reloads the first page in place of the list
        list.setSelection(0);
        AppRun.idleFor(100);
        // Clearing the record makes the next wait see only the reload's request, not the first
        // load.
        answered.clear();
        SwipeRefreshLayout swipe = frame.findViewById(R.id.swipe_layout);
        drag(swipe, 20, 700);
        // Without this the spinner never reports the end of its animation under Robolectric and
        // the refresh never starts.
        spinnerAnimationEnded(swipe);
        assertTrue(AppRun.waitFor(() -> answeredPage(0), 10000));
        assertFalse(swipe.isRefreshing());
        assertEquals(ids, ids(posts(list)));

        // with the network down the reload fails, and the spinner stops all the same
        AppRun.offline(() -> {
            answered.clear();
            drag(swipe, 20, 700);
            // The lambda cannot throw the checked reflection exceptions, so they are rethrown as
            // an assertion failure.
            try {
                spinnerAnimationEnded(swipe);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            assertTrue(AppRun.waitFor(() -> answeredPage(0), 10000));
            assertTrue(AppRun.waitFor(() -> !swipe.isRefreshing(), 2000));
        });
        // The failed reload leaves the list it had as it was.
        assertEquals(ids, ids(posts(list)));
    }

    @Test
    public void theMainFrameKeepsOneFragmentATabAndOneRegisteredInstanceWhenVisitedAgainOrRecreated() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
        // The me tab is visited twice, and there must still be only one Tab4Fragment.
        for (int id : new int[] {R.id.more, R.id.session, R.id.more, R.id.plan, R.id.forum}) AppRun.click(controller.get(), id);
        assertEquals(1, tabs(controller.get(), Tab4Fragment.class));
        FrameworkActivity before = controller.get();
        // recreate destroys the activity and builds a new instance, which must reuse the restored
        // fragments rather than add a second set.
        controller.recreate();
        FrameworkActivity again = controller.get();
        AppRun.click(again, R.id.session);
        for (Class<?> tab : new Class<?>[] {Tab1Fragment.class, Tab2Fragment.class, Tab3Fragment.class, Tab4Fragment.class}) {
            assertEquals(tab.getSimpleName(), 1, tabs(again, tab));
        }
        // The frame keeps a list under its name; the destroyed instance must be gone from it and
        // the new one present.
        assertFalse(again.getBufferedActivity("FrameworkActivity").contains(before));
        assertTrue(again.getBufferedActivity("FrameworkActivity").contains(again));
    }

    private static int tabs(FrameworkActivity frame, Class<?> type) {
        int n = 0;
        for (Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) n++;
        }
        return n;
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialogWhoseUpdateNowOpensItsUrl() {
        FrameworkActivity frame = frameAs("13800000002", "abc456", "小红");
        // The wait uses updateDialog(), which skips ProgressDialog, because the feed's loading
        // dialog may show first.
        assertTrue(AppRun.waitFor(() -> updateDialog() != null, 10000));   // not the feed's loading dialog
        AlertDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRun.sentTo("https://open2.api.example/version.json"));   // the download URL comes over TLS
        assertEquals(frame.getString(R.string.app_name) + " 1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 新增模型PK\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        assertEquals(frame.getString(R.string.upload_atonce), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button carries "update now", and tapping it opens the download address in a
        // viewer intent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idleFor(100);
        Intent open = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://www.appsite.example/download"), open.getData());
    }

    @Test
    public void chatsTabListsTheSessionsWithTheOtherUsersNameAndARowOpensTheChat() {
        FrameworkActivity frame = frameAs("13800000001", "abc123", "小明");
        // Visiting the me tab first leaves its edit icon in the title bar, so the contacts text
        // must sit to the left of it.
        AppRun.click(frame, R.id.more);   // the me tab's edit icon stays in the title bar
        AppRun.click(frame, R.id.plan);
        View contacts = frame.findViewById(R.id.action_right_text);
        assertTrue(contacts.isShown() && contacts.getRight() <= frame.findViewById(R.id.action_right_image).getLeft());
        final ListView list = frame.findViewById(R.id.tab2_listview);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row is found by the other user's name because the session order is not fixed;
            // the last match wins.
            if ("小红".equals(text(row, R.id.chat_session_name))) at = i;
        }
        assertTrue(at >= 0);
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("2016-03-02 09:12:00", text(row, R.id.chat_session_time));
        list.performItemClick(row, at, at);
        // peek leaves the intent queued for AppRun.follow to open the chat.
        Intent chat = shadowOf(frame).peekNextStartedActivity();
        assertEquals("3001", chat.getStringExtra("sessionID"));
        assertTrue(AppRun.follow(frame) instanceof ChatActivity);
    }

    @Test
    public void productsTabShowsEachProductsImageNameBookingsAndBothPrices() {
        FrameworkActivity frame = frameAs("13800000003", "abc789", "阿强");
        AppRun.click(frame, R.id.forum);
        final ListView list = frame.findViewById(R.id.tab3_listview);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
        // The idle lets the list lay out its rows so that getChildAt(0) returns the first row.
        AppRun.idleFor(100);
        final View row = list.getChildAt(0);
        assertEquals("3D面部扫描", text(row, R.id.hos_name));
        assertEquals("预约数：128", text(row, R.id.hos_fnumber));
        assertEquals("¥299", text(row, R.id.hos_oprice));
        assertEquals("¥199", text(row, R.id.hos_cprice));
        assertTrue(AppRun.waitFor(() -> loaded((ImageView) row.findViewById(R.id.hos_iocn)), 10000));
        // The third row is built straight from the adapter because it may not be laid out as a
        // child.
        assertEquals("三庭五眼测量", text(list.getAdapter().getView(2, null, list), R.id.hos_name));
    }
}
