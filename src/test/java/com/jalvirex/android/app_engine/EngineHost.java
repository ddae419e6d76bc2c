/*
 * Robolectric support for tests that start AppEngine. startEngine calls prepareHost first and then
 * builds and sets up the activity. prepareHost swaps the sandbox feature flags and registers a
 * lifecycle callback that hands child activities their parent. SystemDownloads and QueuedRequest
 * shadow DownloadManager and its Request: enqueue copies the URL's content to the request's
 * destination on a new thread and then, on the main looper, records the result and broadcasts
 * completion. mountStorage points external storage and every public directory at one app
 * directory. waitFor pumps the main looper until a condition holds, which is how download results
 * get delivered.
 */
package com.jalvirex.android.app_engine;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.jalvirex.android.app_engine.engine.AppEngine;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts AppEngine on Robolectric as Android starts it. Two host gaps are closed here: the SDK
 * sandbox check in ActivityThread.startActivityNow (used by LocalActivityManager) needs a system
 * context Robolectric lacks, and Robolectric's shadow getParent() ignores the parent that
 * LocalActivityManager gives a child activity. SystemDownloads and QueuedRequest play the system
 * download service; the start and the tests that need it name them in their shadows.
 */
public class EngineHost {

    /**
     * The system download service: a queued request is fetched from its URL into its destination,
     * then ACTION_DOWNLOAD_COMPLETE is sent with its id (status successful or failed).
     */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(final DownloadManager.Request request) {
            // The parent shadow records the request and assigns its id. That id is returned to the
            // caller and also sent in the completion broadcast.
            final long id = super.enqueue(request);
            // The handler is bound to the main looper here, so the worker thread can post its
            // result there.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The destination is read from the request's shadow, so it must already have
                    // been set, for example by setDestinationInExternalPublicDir.
                    File file = new File(shadowOf(request).getDestination().getPath());
                    int status = DownloadManager.STATUS_SUCCESSFUL;
                    file.getParentFile().mkdirs();
                    // Any exception while opening or copying, such as an unreachable host, marks
                    // the download as failed; bytes already written stay in the file.
                    try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        status = DownloadManager.STATUS_FAILED;
                    }
                    // Copied into a final variable so the posted Runnable can capture it.
                    final int done = status;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Bytes so far and total size are both the file's length, so after
                            // success a query reports a complete download whose size matches what
                            // was written.
                            shadowOf(request).setBytesSoFar(file.length());
                            shadowOf(request).setTotalSize(file.length());
                            // Status and sizes are set before the broadcast, so a receiver that
                            // queries this id sees the final state.
                            shadowOf(request).setStatus(done);
                            // The broadcast is only delivered when the main looper runs, for
                            // example inside waitFor.
                            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                        }
                    });
                }
            }).start();
            return id;
        }
    }

    /**
     * A request as an app that targets SDK 28 sees it: a queued request is pending, and with
     * legacy storage any public folder is a destination (Robolectric allows only the standard
     * ones, as for apps that target 29 and later).
     */
    @Implements(DownloadManager.Request.class)
    public static class QueuedRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Override
        public int getStatus() {
            // A shadow status of 0 means none has been set yet and is reported as STATUS_PENDING.
            // Any other status passes through unchanged.
            return super.getStatus() == 0 ? DownloadManager.STATUS_PENDING : super.getStatus();
        }

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // After mountStorage, every dirType resolves to the one shared root, and mkdirs
            // creates it if it is missing.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the real request so that calls chain as they do on the platform.
            return request;
        }
    }

    public static ActivityController<AppEngine> startEngine() {
        prepareHost();
        // prepareHost runs before the build, so the flags and the callback are in place when setup
        // creates the activity.
        return Robolectric.buildActivity(AppEngine.class).setup();
    }

    /** Closes the two host gaps; the start calls it too. */
    public static void prepareHost() {
        // The real flags are wrapped in a fake so that only the sandbox-context flag is
        // overridden. Setting it to false takes startActivityNow off the path that needs a system
        // context.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Flags reads the static FEATURE_FLAGS field, so replacing it redirects every later check.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // Each call registers another callback on the application, so repeated calls add
        // duplicates; each one sets the same parent.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // isChild() is true only when the activity has a parent. That parent is read from
                // mParent by reflection and given to the shadow. Doing this before creation lets
                // getParent() work inside the child's onCreate.
                if (activity.isChild()) {
                    shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(activity, "mParent"));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Mounts external storage with one root for the storage directory and the public directories,
     * as on a device.
     */
    public static void mountStorage() {
        // getDir creates the directory if it is missing, and mode 0 keeps it private to the app.
        java.nio.file.Path root = RuntimeEnvironment.getApplication().getDir("sdcard", 0).toPath();
        ShadowEnvironment.setExternalStorageDirectory(root);
        // Every public directory type resolves to the same root as external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        // Code that checks the storage state before writing finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs the main looper until the condition holds (background work posts its results there).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is real time. Each pass sleeps 50 ms so worker threads can run, then runs
        // what is queued on the main looper without advancing its clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails the test with "timed out" when the deadline has passed and the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
