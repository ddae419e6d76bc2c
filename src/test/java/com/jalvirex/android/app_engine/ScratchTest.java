package com.jalvirex.android.app_engine;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    public static class Child extends Activity {
        static Child last;
        @Override protected void onCreate(Bundle b) { super.onCreate(b); last = this; TextView t = new TextView(this); t.setText("child"); setContentView(t); }
    }
    public static class Group extends ActivityGroup {
        Window w;
        @Override protected void onCreate(Bundle b) { super.onCreate(b); w = getLocalActivityManager().startActivity("c", new Intent(this, Child.class)); setContentView(w.getDecorView()); }
    }
    @Test public void lam() {
        android.content.pm.ActivityInfo ai = new android.content.pm.ActivityInfo();
        ai.name = Child.class.getName(); ai.packageName = "com.lormevio.stock";
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(ai);
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl f = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(new com.android.sdksandbox.flags.FeatureFlagsImpl());
        f.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", f);
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity a, Bundle b) { if (a.isChild()) org.robolectric.Shadows.shadowOf(a).setParent((Activity) org.robolectric.util.ReflectionHelpers.getField(a, "mParent")); }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        Group g = Robolectric.buildActivity(Group.class).setup().get();
        assertNotNull(g.w);
        assertNotNull(Child.last);
        assertSame(g, Child.last.getParent());
        System.out.println("child resumed? " + Child.last.getWindow());
    }
}
