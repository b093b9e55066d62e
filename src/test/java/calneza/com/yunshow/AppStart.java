/*
 * Single Robolectric test that launches the app and walks its screens, printing and capturing each
 * one: it takes the starting activity from the launcher intent or a VIEW intent, then repeats a
 * fixed wait, shows the screen, and moves on either to the next started activity or to the next
 * scripted step.
 */
package calneza.com.yunshow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the server stand-in, then the app in its host, Robolectric. Not a test: run it with
 * mvn test -Dtest=AppStart. It builds the manifest's launcher activity from the launcher intent, follows each
 * activity the app starts, prints the texts on each screen and saves a screenshot of it in target/screens/.
 * Optional: -Dstart.uri=3dmodel://show?id=... (a VIEW intent), -Dstart.user=PHONE:PASSWORD (a stored log-in),
 * -Dstart.steps=id,id=text,... (on the current screen: click the view with that id name, or type the text into it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        String user = System.getProperty("start.user", "");
        // Split on every ':', so only the part between the first and second colon becomes the
        // password: "P:ab:c" stores "ab".
        if (user.contains(":")) AppRun.loggedIn(user.split(":")[0], user.split(":")[1], "");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) launcher = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The first matching activity is used; with no match, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = AppRun.launch(launcher);
        String[] steps = System.getProperty("start.steps", "").split(",");
        int step = 0;
        // At most 20 rounds, so a loop of screens still ends.
        for (int n = 0; n < 20; n++) {
            // 2.5 s of real time for network callbacks, then 3.5 s of looper time for delayed
            // work, then 0.5 s more for whatever that set off.
            AppRun.waitFor(() -> false, 2500);
            AppRun.idleFor(3500);
            AppRun.waitFor(() -> false, 500);
            show(screen, n);
            Activity next = AppRun.follow(screen);
            // A newly started activity comes first; a step is used only when the screen has not
            // changed.
            if (next != null) {
                screen = next;
            } else if (step < steps.length && !steps[step].isEmpty()) {
                // A limit of 2 keeps any later '=' in the text: "name=a=b" types "a=b".
                String[] s = steps[step++].split("=", 2);
                // An unknown id name gives 0, which makes a click fail with an AssertionError.
                int id = screen.getResources().getIdentifier(s[0], "id", screen.getPackageName());
                if (s.length == 2) AppRun.type(screen, id, s[1]);
                else AppRun.click(screen, id);
            } else {
                break;
            }
        }
    }

    private static void show(Activity screen, int n) throws Exception {
        System.out.println("=== " + screen.getClass().getSimpleName());
        System.out.println(AppRun.texts(screen.getWindow().getDecorView()));
        File file = AppRun.screenshot(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("(screenshot " + file.getPath() + ")");
    }
}
