/*
 * Replaces NativeActivity's onCreate, onDestroy, onPause and onResume with direct calls to
 * Activity's own versions. An activity extending NativeActivity thus goes through Activity's
 * lifecycle bookkeeping but none of NativeActivity's own steps. ShadowActivity remains the base,
 * so the rest of Activity keeps Robolectric's usual behaviour.
 */
package com.alrarex.baozoulianmeng.uc;

/* Test-side shadow: plays the host part of android.app.NativeActivity (the game's native library a device
 * would load), whose onCreate casts the class loader in a way that fails under Robolectric. */
import android.app.NativeActivity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import static org.robolectric.util.reflector.Reflector.reflector;
import org.robolectric.annotation.RealObject;
import android.app.Activity;
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    /**
     * The activity instance this shadow belongs to.
     */
    @RealObject NativeActivity real;
    @Implementation protected void onCreate(Bundle b) {
        // @Direct invokes the real Activity.onCreate and bypasses shadow dispatch, so the call
        // does not route back into this shadow.
        reflector(ActivityReflector.class, real).onCreate(b);
    }
    @Implementation protected void onDestroy() { reflector(ActivityReflector.class, real).onDestroy(); }
    @Implementation protected void onPause() { reflector(ActivityReflector.class, real).onPause(); }
    @Implementation protected void onResume() { reflector(ActivityReflector.class, real).onResume(); }
    /**
     * ForType(Activity.class) binds these calls to Activity's methods rather than
     * NativeActivity's.
     */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct void onCreate(Bundle b);
        @Direct void onDestroy();
        @Direct void onPause();
        @Direct void onResume();
    }
}
