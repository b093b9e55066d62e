/*
 * Checks that ShowModelActivity and Show3DmodelActivityBack are still declared, and that
 * ShowModelActivity starts with its title and finishes from the left action.
 */
package calneza.com.yunshow.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calneza.com.yunshow.AppRun;
import calneza.com.yunshow.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older copies stay registered; ShowModelActivity opens and goes back. */
@RunWith(RobolectricTestRunner.class)
public class OlderCopiesTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @Test
    public void showModelActivityOpensAndGoesBack() throws Exception {
        ShowModelActivity screen = Robolectric.buildActivity(ShowModelActivity.class).setup().get();
        PackageManager pm = screen.getPackageManager();
        for (Class<?> copy : new Class<?>[]{ShowModelActivity.class, Show3DmodelActivityBack.class}) {
            // getActivityInfo throws NameNotFoundException for an undeclared component, so the
            // loop passes only if both classes are registered.
            pm.getActivityInfo(new ComponentName(screen, copy), 0);
        }
        assertEquals(screen.getString(R.string.tab4_text7),
                ((TextView) screen.findViewById(R.id.main_title_name)).getText().toString());
        AppRun.click(screen, R.id.action_left);
        assertTrue(screen.isFinishing());
    }
}
