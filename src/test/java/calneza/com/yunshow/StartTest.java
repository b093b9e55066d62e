/*
 * Robolectric tests drive the launcher, the main frame and the measurement parser through their
 * real layouts. Whether the launcher shows the three-page guide or the timed splash depends only
 * on whether a user was saved first with AppRun.loggedIn, so each test seeds or skips that state
 * before building the activity. The guide test reads the indicator dots through the dot helper and
 * checks which screen each button starts. The main-frame test walks the tabs, the create popup and
 * the two-step exit. The last test checks the measurement data parsed at start against a
 * whitespace-stripped reparse of the same asset.
 */
package calneza.com.yunshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calneza.com.yunshow.activity.ContactActivity;
import calneza.com.yunshow.activity.Create3DmodeActivity;
import calneza.com.yunshow.activity.CreatePKModeActivity;
import calneza.com.yunshow.activity.CreatePostActivity;
import calneza.com.yunshow.activity.FrameworkActivity;
import calneza.com.yunshow.activity.LogInActivity;
import calneza.com.yunshow.activity.RegiestIncActivity;
import calneza.com.yunshow.bean.MeasureData;
import calneza.com.yunshow.tools.PullMeasureParser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The guide, the splash, the main frame, the measurement system. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the drawable resource id that the i-th indicator child was inflated from, read
     * through Robolectric's shadow; every child of the indicator must be an ImageView or the cast
     * throws.
     */
    private static int dot(LinearLayout dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsThreeGuidePagesAndTheLastOneLogsInOrRegisters() {
        // No user is saved here, so the launcher builds the guide: three pages, three dots, the
        // first dot current and the login/register row not yet visible.
        LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        LinearLayout dots = guide.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.inc_indicators_now, dot(dots, 0));
        assertNotEquals(View.VISIBLE, guide.findViewById(R.id.login_li).getVisibility());

        // Paging goes through the page-change listener; idling the main looper lets it swap the
        // dot drawables and reveal the row before the checks run.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.inc_indicators_now, dot(dots, 2));
        assertEquals(R.drawable.inc_indicators_default, dot(dots, 0));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.login_li).getVisibility());

        AppRun.click(guide, R.id.splash_login);
        // getNextStartedActivity removes the intent it returns, so the register check after the
        // second click sees only the register intent.
        assertEquals(LogInActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        AppRun.click(guide, R.id.splash_regist);
        assertEquals(RegiestIncActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartShowsTheSplashThenTheMainFrameAfterThreeSeconds() {
        // With a saved user the launcher takes the splash layout, which has no pager at all.
        AppRun.loggedIn("13800000009", "abc123", "nine");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(splash.findViewById(R.id.pager));
        // The two waits bracket the three-second delay: nothing has started after 2000 ms, and the
        // main frame has started after 3100 ms.
        AppRun.idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppRun.idleFor(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FrameworkActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainFrameSwitchesTabsOpensTheCreateMenuAndContactsAndExitsOnTheSecondBack() {
        AppRun.loggedIn("13800000009", "abc123", "nine");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        TextView title = frame.findViewById(R.id.main_title_name);
        // The session tab is the one selected when the frame opens, and going back to it restores
        // the same title.
        assertEquals(frame.getString(R.string.inc_session_title), title.getText().toString());
        AppRun.click(frame, R.id.plan);
        assertNotNull(frame.findViewById(R.id.tab2_listview));
        assertTrue(frame.findViewById(R.id.action_right_text).isShown());
        AppRun.click(frame, R.id.action_right_text);
        assertEquals(ContactActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
        AppRun.click(frame, R.id.forum);
        assertNotNull(frame.findViewById(R.id.tab3_listview));
        AppRun.click(frame, R.id.more);
        assertTrue(frame.findViewById(R.id.tab4_logout).isShown());
        AppRun.click(frame, R.id.session);
        assertEquals(frame.getString(R.string.inc_session_title), title.getText().toString());

        int[] entries = {R.id.more_create_post, R.id.more_create_3dmodel, R.id.more_create_pk};
        Class<?>[] screens = {CreatePostActivity.class, Create3DmodeActivity.class, CreatePKModeActivity.class};
        // The menu is reopened on every pass because picking an entry dismisses it; entries and
        // screens are matched by index.
        for (int i = 0; i < entries.length; i++) {
            AppRun.click(frame, R.id.add_meiyan);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(entries[i]).performClick();
            // Idling runs the work posted by the click, both the activity start and the popup
            // dismissal, before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
            assertFalse(menu.isShowing());
        }

        // The first finish() is held back: the activity keeps running and shows the finish_massege
        // toast, and only the second call really finishes it.
        frame.finish();
        assertFalse(frame.isFinishing());
        assertEquals(frame.getString(R.string.finish_massege), ShadowToast.getTextOfLatestToast());
        frame.finish();
        assertTrue(frame.isFinishing());
    }

    @Test
    public void theMeasurementSystemIsParsedAtTheStart() throws Exception {
        // The application controller has already parsed the measurement asset at start, with 26
        // points in it.
        MeasureData data = AppController.getInstance().getMeasureData();
        assertNotNull(data);
        assertEquals(26, data.getPointDatas().size());
        assertFalse(data.getMeasurementDatas().isEmpty());

        // the same file with no white space between its tags reads the same
        java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("measurement_system.xml");
        // The "\A" delimiter makes Scanner return the whole stream as one token; the replace then
        // drops whitespace between tags, e.g. "</a>\n  <b>" becomes "</a><b>", so the counts must
        // not rely on whitespace text events.
        String xml = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll(">\\s+<", "><");
        in.close();
        MeasureData compact = new PullMeasureParser().parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(26, compact.getPointDatas().size());
        assertEquals(data.getMeasurementDatas().size(), compact.getMeasurementDatas().size());
        // A null entry would mean the parser added an element it never filled in.
        assertFalse(compact.getPointDatas().contains(null));
        assertFalse(compact.getMeasurementDatas().contains(null));
    }
}
