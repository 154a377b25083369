/*
 * Drives DormeToModule through the Host helper under Robolectric and checks how its promises
 * settle and which intents it starts. The permission tests first resume the React context with a
 * HostActivity so the module has an activity to ask. They then answer through the
 * PermissionListener that activity captured, and through onActivityResult on the context. The
 * bubble and openApp tests do not run anything: they read the started services and activities back
 * from the shadow application.
 */
package com.dormeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.dormeto.model.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DormeToModuleTest {
    private final Host host = new Host();
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity with
     * no listener stored yet.
     */
    private final Host.HostActivity activity = Robolectric.buildActivity(Host.HostActivity.class).setup().get();

    @Test
    public void requestPermissionResolvesFalseWhenLocationIsRefused() throws Exception {
        // Resuming the context with this activity makes it the current activity that
        // requestPermission asks; without this step the activity's permissionListener would stay
        // null.
        host.context.onHostResume(activity);
        Host.Result result = new Host.Result();
        host.call("requestPermission", result);

        // A grant result of -1 is PackageManager.PERMISSION_DENIED, so the promise settles false
        // without going on to the overlay step.
        activity.permissionListener.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});

        assertEquals(false, result.value);
    }

    @Test
    public void requestPermissionResolvesTrueWhenLocationThenOverlayAreGranted() throws Exception {
        host.context.onHostResume(activity);
        // Overlays are off, so once location is granted the module has to open the overlay
        // settings screen before it can settle.
        ShadowSettings.setCanDrawOverlays(false);
        Host.Result result = new Host.Result();
        host.call("requestPermission", result);

        // Location is granted on the shadow app as well as reported as 0 (PERMISSION_GRANTED), so
        // the later checkPermission sees the same answer the listener got.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.permissionListener.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The promise stays unsettled while the overlay screen is open.
        assertNull(result.value);

        ShadowSettings.setCanDrawOverlays(true);
        // The overlay screen's result comes back with request code 8888 and RESULT_OK after
        // overlays were switched on, and the promise then resolves true.
        host.context.onActivityResult(activity, 8888, Activity.RESULT_OK, null);
        assertEquals(true, result.value);

        Host.Result check = new Host.Result();
        host.call("checkPermission", check);
        assertEquals(true, check.value);
    }

    @Test
    public void checkPermissionIsFalseWithoutTheOverlay() throws Exception {
        // Only location is granted, so the false answer comes from the overlay check.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(false);
        Host.Result check = new Host.Result();
        host.call("checkPermission", check);
        assertEquals(false, check.value);
    }

    @Test
    public void showAndHideFloatingBubbleStartBubbleServiceWithTheirActions() throws Exception {
        Host.Result shown = new Host.Result();
        host.call("showFloatingBubble", "{\"driverId\": \"7\", \"soundUrl\": \"http://127.0.0.1/alerta.mp3\"}", shown);
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals(BubbleService.class.getName(), start.getComponent().getClassName());
        // The show intent carries action "0" and the hide intent below carries "1"; both target
        // BubbleService.
        assertEquals("0", start.getAction());
        assertEquals("7", ((Config) start.getSerializableExtra("config")).driverId);
        // Each call resolves with an empty string once its intent is sent.
        assertEquals("", shown.value);

        Host.Result hidden = new Host.Result();
        host.call("hideFloatingBubble", hidden);
        assertEquals("1", shadowOf(host.app).getNextStartedService().getAction());
        assertEquals("", hidden.value);
    }

    @Test
    public void showFloatingBubbleRejectsBadJson() throws Exception {
        Host.Result result = new Host.Result();
        // Malformed JSON must reject the promise and leave no started service behind.
        host.call("showFloatingBubble", "{driverId: [", result);
        assertNotNull(result.error);
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void openAppStartsTheLaunchActivity() throws Exception {
        host.call("openApp");
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Host.HostActivity.class.getName(), started.getComponent().getClassName());
        // The mask tests only the NEW_TASK bit, which is needed when an activity is started
        // outside an activity; other flags may be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
