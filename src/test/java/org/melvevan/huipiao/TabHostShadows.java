/*
 * Shadow classes that ShellTest installs through @Config; each one applies only to the class it
 * names, and only while that test class runs.
 */
package org.melvevan.huipiao;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets MainActivity's tabs start their activities under Robolectric as on a device. Robolectric's
 * own TabHost, TabSpec, TabActivity and ActivityGroup shadows keep tabs in a list and never start a
 * tab's Activity; these empty shadows leave the framework's code in place. The launch path then asks
 * whether the intent is an SDK-sandbox activity, which Robolectric's package manager cannot answer:
 * it is not. A tab's getParent() is the TabActivity the framework attached it to.
 */
public class TabHostShadows {
    @Implements(Activity.class)
    public static class Child extends ShadowActivity {
        @RealObject
        Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            // mParent is the field the framework sets when a TabActivity or ActivityGroup embeds
            // the activity, so the answer follows the framework's own bookkeeping.
            return ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * Extends Child because, for a TabActivity, this shadow takes the place of the Activity one
     * and must keep ShadowActivity's behaviour and the getParent override.
     */
    @Implements(TabActivity.class)
    public static class Tabs extends Child {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Child {
    }

    /**
     * The class is not in the public SDK, so it is named as a string and isInAndroidSdk is false.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
