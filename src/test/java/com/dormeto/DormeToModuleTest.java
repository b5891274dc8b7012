/*
 * Checks the module as Host loads it: its name, and the permission calls made against an activity
 * that records requests instead of prompting. The permission test asks once with nothing granted,
 * then grants location and overlay and asks again, checking the answers in order.
 */
package com.dormeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;

import com.dormeto.example.Host;
import com.dormeto.utils.Permissions;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DormeToModuleTest {

    /**
     * Plays the React Native activity: it keeps the permissions and listener it is asked with, so
     * the test can read what the module requested.
     */
    public static class JsActivity extends Activity implements PermissionAwareActivity {
        String[] requested;
        PermissionListener listener;

        @Override
        public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
            this.requested = permissions;
            this.listener = listener;
        }
    }

    @Test
    public void hostLoadsTheModuleUnderItsName() {
        Host host = new Host();

        assertEquals("DormeTo", host.module.getName());
    }

    @Test
    public void permissionsAreCheckedAndAskedFor() {
        Host host = new Host();
        JsActivity activity = Robolectric.buildActivity(JsActivity.class).setup().get();
        // Makes this activity the context's current activity, which the permission requests go
        // through.
        host.reactContext.onHostResume(activity);
        List<Object> answers = new ArrayList<>();

        // Resolve and reject both append their first argument, so answers collects each outcome in
        // call order whichever way the promise settles.
        host.module.hasPermission(new PromiseImpl(args -> answers.add(args[0]), args -> answers.add(args[0])));
        host.module.requestLocationPermission();
        host.module.requestOverlayPermission();

        assertEquals(false, answers.get(0));
        // Location is asked from the activity with the module as listener; overlay goes to the
        // system settings screen with the OVERLAY request code.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, activity.requested[0]);
        assertSame(host.module, activity.listener);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(Permissions.OVERLAY, settings.requestCode);

        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        host.module.hasPermission(new PromiseImpl(args -> answers.add(args[0]), args -> answers.add(args[0])));
        host.module.requestOverlayPermission();

        assertEquals(true, answers.get(1));
        // With overlays already allowed, asking again starts no settings screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
