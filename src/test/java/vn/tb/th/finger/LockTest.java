package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import vn.tb.th.finger.activity.LockActivity;
import vn.tb.th.finger.service.AdminReceiver;
import vn.tb.th.finger.service.ScreenService;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = (Application) TestApps.context();
    private final ContentResolver resolver = app.getContentResolver();

    private Activity lock(int type) {
        Utils.setInt(app, Utils.LOCK_TYPE, type);
        return Robolectric.buildActivity(LockActivity.class).setup().get();
    }

    @Test
    public void lockTypeZeroStartsTheOverlay() {
        Activity activity = lock(0);
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockTypeOneAsksForDeviceAdminThenLocks() {
        Intent request = shadowOf(lock(1)).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(app, AdminReceiver.class), admin);
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        assertNull(shadowOf(lock(1)).getNextStartedActivity());
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void overlayShowsTheTimeAndScreenOffStopsIt() throws Exception {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0);
        ServiceController<ScreenService> controller = Robolectric.buildService(ScreenService.class).create();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(0);
        assertEquals(Utils.getTime(), ((TextView) overlay.findViewById(R.id.time)).getText().toString());

        TestApps.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(windows.getViews().isEmpty());
        assertNull(ScreenService.getInstance());
    }

    @Test
    public void onlyAHomePressClosesTheOverlayAndTheKeyLightComesBack() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, "button_key_light", 1500);
        ServiceController<ScreenService> controller = Robolectric.buildService(ScreenService.class).create();
        assertEquals(0, Utils.getLight(app));

        TestApps.broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        TestApps.broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1500, Utils.getLight(app));
    }

    @Test
    public void aCallClosesTheOverlay() {
        ServiceController<ScreenService> controller = Robolectric.buildService(ScreenService.class).create();
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_RINGTONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
