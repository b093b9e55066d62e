/*
 * Static helpers that a Robolectric run uses to drive the app: server() starts StubServer and
 * records the URL of each finished Volley request in sent; waitFor and idleFor pump the main
 * looper; launch and follow build activities; loggedIn seeds the stored user; click, type, texts
 * and screenshot act on or read a screen. Call server() first, because offline restores the proxy
 * port it set.
 */
package calneza.com.yunshow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.ModelUserInfo;
import calneza.com.yunshow.tools.PreferenceUitl;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests and the start: the server stand-in, the main looper, started activities, the screen. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts the server stand-in (once per JVM) and points the JVM's http and https proxies at it. Each test is a
     * new start of the app, so the double-click guard keeps no click from an earlier test's clock.
     */
    public static void server() {
        StubServer.startForApp();
        // Emptied so sentTo sees only this run's requests.
        sent.clear();
        // Fires for each request Volley finishes; the copy-on-write list can be read while more
        // requests keep finishing.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                sent.add(request.getUrl());
            }
        });
        try {
            // Resets CommonUtil's private static lastClickTime through reflection; if the field is
            // renamed, the lookup fails and server() throws IllegalStateException rather than
            // keeping stale state.
            java.lang.reflect.Field last = calneza.com.yunshow.tools.CommonUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URLs of the app's requests that came back (answered or failed) since the test's server(). */
    public static final List<String> sent = new CopyOnWriteArrayList<String>();

    public static boolean sentTo(String urlStart) {
        for (String url : sent) {
            // Prefix match: a prefix ending in /user matches a request to /user/info?id=2.
            if (url.startsWith(urlStart)) return true;
        }
        return false;
    }

    /** Runs the body with the network down: both proxies point at a port where nothing listens. */
    public static void offline(Runnable body) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 takes a free port from the system, and closing it right away leaves a
        // port where connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            body.run();
        } finally {
            // Restores the port saved at the start; it must have been set, e.g. by server(),
            // because System.setProperty rejects null.
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", port);
        }
    }

    /** Runs the main looper until the condition holds; the network runs on its own threads meanwhile. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each round runs every task that is due on the main looper, so callbacks posted by
            // network threads are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // An exception from the condition counts as not yet true.
                if (Boolean.TRUE.equals(condition.call())) return true;
            } catch (Exception ignored) {
            }
            // The deadline is checked after the condition, so the condition is tried at least
            // once; a timeout returns false rather than throwing, and an always-false condition
            // just pumps for the whole time.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app's delayed work (splash, polling) come due. */
    public static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due, with no real
        // waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The next activity the given one started, built and shown as the framework would, or null. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Activities started through the application context are queued on the application, not on
        // the activity.
        if (intent == null) intent = shadowOf(from.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved to a component through the package manager, and the
            // result is written back into it.
            component = intent.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
            intent.setComponent(component);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup() takes the activity through create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the user as a successful log-in does, so the next start knows them. */
    public static void loggedIn(String phone, String password, String nickname) {
        ModelUser user = new ModelUser();
        user.setPhone(phone);
        user.setUsername(phone);
        user.setNickname(nickname);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ModelUserInfo.savePreferentceUser(app, user);
        VData.setUserData(user);
        PreferenceUitl.setSharedPre(app, "password", password);
        PreferenceUitl.setSharedPreBoolean(app, "isFirstStart", false);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // A wrong id fails with the id and the activity named, not with a NullPointerException.
        if (v == null) throw new AssertionError("no view " + id + " in " + activity);
        v.performClick();
        // Work the click posted runs before this returns; type does no such idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the shown views, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with all its children. The order is
        // depth-first, one line per non-empty text: a title "Sign in" above a button "OK" gives
        // "Sign in\nOK\n".
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 480 by 800 when the window has not been laid out yet.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
