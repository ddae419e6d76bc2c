/*
 * Runs the app under Robolectric as a single test that walks through its screens, with the stub
 * backend up for the whole run and stopped in a finally block. start chooses the intents. run
 * builds each activity, lets settle advance the looper until that activity starts another, prints
 * and saves the screen through show, and follows the started intent for up to eight screens. The
 * shot counter is shared by every show call in the run, so numbering continues across both
 * launcher starts and old screenshots are cleared only once.
 */
package com.lormevio.stock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirex.android.app_engine.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: does the host's part and no more. Android creates the application from the manifest
 * (Robolectric does that before this runs), then starts the LAUNCHER activity, or the activity named
 * by -Dactivity=... by its intent. The main looper runs as time passes; each screen that shows is
 * printed (its class and the texts on it) and saved as target/screens/NN-Class.png. A screen started
 * by the one before is then started the same way. The launcher is started twice: a first start and
 * a later one. -Dclick=id[,id...] taps those views, as a user would, where a screen or a dialog over
 * it shows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {EngineHost.SystemDownloads.class, EngineHost.QueuedRequest.class})
public class Start {
    // Screenshots saved so far in this test. At 0 the next show empties target/screens first; it
    // is incremented before the file is named, so names start at 01.
    private int shot;

    @Test
    public void start() throws Exception {
        stubs.backend.BackendServer.start();
        EngineHost.prepareHost(); // host gaps of Robolectric for child activities
        EngineHost.mountStorage(); // a device's external storage
        try {
            String name = System.getProperty("activity", "");
            // An unset property and a value beginning with $ both take the launcher path; any
            // other value must be a fully qualified activity class name for Class.forName.
            if (name.isEmpty() || name.startsWith("$")) {
                System.out.println("== first start");
                run(launcherIntent());
                System.out.println("== later start");
                run(launcherIntent());
            } else {
                // A named activity is started once, with a plain explicit intent.
                run(new Intent(RuntimeEnvironment.getApplication(), Class.forName(name)));
            }
        } finally {
            stubs.backend.BackendServer.stop();
        }
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity found; with none declared, get(0) throws.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    private void run(Intent intent) throws Exception {
        // An unset property splits into one empty string, which the loop below turns into id 0 and
        // skips.
        String[] clicks = System.getProperty("click", "").split(",");
        // The cap of eight screens per run keeps two screens that start each other from looping
        // forever.
        for (int screen = 0; intent != null && screen < 8; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = settle(activity);
            show(activity);
            for (String click : clicks) {
                // A name that is not an id resource gets 0 from getIdentifier and is skipped.
                int id = click.isEmpty() ? 0 : activity.getResources().getIdentifier(click, "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                if (view == null && id != 0 && ShadowDialog.getLatestDialog() != null) {
                    view = ShadowDialog.getLatestDialog().findViewById(id); // a dialog that shows over the screen
                }
                // A tap happens only while no next activity is known. Once the screen or a tap
                // starts one, the remaining ids are ignored for this screen; views that are not
                // shown are never tapped.
                if (next == null && view != null && view.isShown()) {
                    System.out.println("   tap " + click);
                    view.performClick();
                    next = settle(activity);
                }
            }
            // An intent with no component only gets printed. It ends the walk, because there is no
            // class to build from it.
            if (next != null && next.getComponent() == null) {
                System.out.println("   started " + next);
            }
            intent = next != null && next.getComponent() != null ? next : null;
        }
    }

    /** Lets the main looper run for up to 5 s of app time; returns the next activity started, if any. */
    private Intent settle(Activity activity) throws InterruptedException {
        // 25 rounds of 200 ms make the 5 s. The check after each round returns as soon as
        // something starts, so a screen that moves on quickly ends early.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40); // background work (image loads, requests) runs in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("-- " + activity.getClass().getName() + texts);
        // A root that has not been laid out has zero size, which createBitmap rejects, so both
        // sides are kept at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        if (shot == 0) {
            File[] old = dir.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        dir.mkdirs();
        // The two-digit number keeps files in start order when sorted by name; the third screen of
        // the run, for example, becomes 03-Class.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // Only views actually on screen are printed. A hidden view, or one with no visible
        // rectangle (such as one scrolled out), is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Texts are gathered depth-first through the view tree, one per printed line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
