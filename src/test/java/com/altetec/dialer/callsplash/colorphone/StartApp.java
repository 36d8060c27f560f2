package com.altetec.dialer.callsplash.colorphone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: Surefire's default run skips this name). Run it with
 * {@code mvn -B test -Dtest=StartApp}. It opens the app from its launcher intent with the real Application,
 * grants the manifest's permissions as a user would, follows each activity started, prints each screen's
 * visible texts and saves a PNG of it under target/screens/. It opens the app twice: the first run as a new
 * user, the second as a returning one. The app's hosts are served by the local server replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @BeforeClass
    public static void server() throws Exception {
        // Set in @BeforeClass so it is in place before the test's Application is created.
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Everything is granted up front, so no permission request stops the flow.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        new File("target/screens").mkdirs();
        // The second run keeps the same Application and preferences, so the app sees a returning
        // user.
        for (int run = 1; run <= 2; run++) {
            System.out.println("=== the user opens the app (" + (run == 1 ? "first time" : "again") + ")");
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // At most 4 screens per run, so activities that keep starting each other cannot loop
            // forever.
            for (int screens = 0; intent != null && screens < 4; screens++) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
                Activity activity = controller.get();
                Intent next = null;
                // Up to 10 simulated seconds per screen. It stops early once another activity
                // starts or this one finishes.
                for (int second = 0; second < 10 && next == null && !activity.isFinishing(); second++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    next = shadowOf(app).getNextStartedActivity();
                }
                show(activity);
                // Picks up an activity started in the last idle before the loop ended on
                // finishing.
                if (next == null) next = shadowOf(app).getNextStartedActivity();
                if (activity.isFinishing()) {
                    // Only finishing activities are torn down. The others stay alive, as on a back
                    // stack.
                    controller.pause().stop().destroy();
                    Thread.sleep(200); // lets the background work of onDestroy finish, as a user's pause would
                }
                intent = next;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (Class<? extends Activity>) Class.forName(name);
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("--- screen " + name + ":" + texts);
        // A window that was never laid out has no size, so no PNG is saved for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The running shot number keeps the files of both runs in screen order.
            try (FileOutputStream out = new FileOutputStream("target/screens/" + (++shot) + "-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden and invisible views are skipped along with their children, so only visible text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
