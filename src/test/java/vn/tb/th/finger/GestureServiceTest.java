package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import vn.tb.th.finger.activity.LockActivity;
import vn.tb.th.finger.activity.OpenAppActivity;
import vn.tb.th.finger.db.AppItem;
import vn.tb.th.finger.db.DataBase;
import vn.tb.th.finger.service.FingerController;
import vn.tb.th.finger.service.FingerService;
import vn.tb.th.finger.service.MenuPanelService;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class GestureServiceTest {
    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";
    private final Application app = (Application) TestApps.context();
    private ShadowFingerprintManager sensor;
    private FingerService service;

    @Before
    public void setUp() {
        sensor = TestApps.fingerprints(true, true);
        service = Robolectric.buildService(FingerService.class).create().get();
        Utils.setInt(app, Utils.ENABLE, 1);
        TestApps.broadcast(new Intent(Utils.ACTION_SETTINGS));
        assertTrue(FingerController.getController().isRegistered());
    }

    @Test
    public void touchAndSwipeRunTheirOwnActionsAndTheSensorIsArmedAgain() {
        Utils.setInt(app, Utils.TOUCH, 2);
        Utils.setInt(app, Utils.TOUCH_HOME, 1);
        sensor.authenticationFails();
        FingerController.getController().onAuthenticationHelp(5, "moved too fast");
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
        assertFalse(FingerController.getController().isRegistered());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(FingerController.getController().isRegistered());
    }

    @Test
    public void touchSetToOpenAnAppOpensTheTouchsOwnApp() {
        TestApps.install(MAPS, "Maps");
        TestApps.install(NOTES, "Notes");
        Utils.setInt(app, Utils.TOUCH, 8);
        Utils.setData(app, Utils.TOUCH_APP, MAPS);
        Utils.setInt(app, Utils.TOUCH_HOME, 8);
        Utils.setData(app, Utils.TOUCH_HOME_APP, NOTES);
        sensor.authenticationSucceeds();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAppActivity.class.getName(), open.getComponent().getClassName());
        assertNotEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity opener = Robolectric.buildActivity(OpenAppActivity.class, open).setup().get();
        assertEquals(MAPS, shadowOf(opener).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(opener.isFinishing());
    }

    @Test
    public void lockAndCaptureStartTheirScreensAsNewTasks() {
        Utils.setInt(app, Utils.LOCK_TYPE, 1);
        Utils.setInt(app, Utils.TOUCH, 6);
        Utils.setInt(app, Utils.TOUCH_HOME, 7);
        sensor.authenticationFails();
        FingerController.getController().onAuthenticationHelp(5, "moved too fast");
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAppActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(2, capture.getIntExtra("SET_APP", 0));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertNotEquals(0, lock.getFlags() & capture.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void withoutAFingerprintServiceNothingIsArmed() {
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        base.removeSystemService(Context.FINGERPRINT_SERVICE);
        Robolectric.buildService(FingerService.class).create();
        TestApps.broadcast(new Intent(Utils.ACTION_SETTINGS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(FingerController.getController().isRegistered());
    }

    @Test
    public void touchInABlacklistedAppOrDuringACallDoesNothing() {
        TestApps.install(MAPS, "Maps");
        new DataBase(app).insert(new AppItem("Maps", MAPS));
        Utils.setInt(app, Utils.TOUCH, 2);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(MAPS);
        event.setClassName(MAPS + ".Main");
        service.onAccessibilityEvent(event);
        assertFalse(FingerController.getController().isRegistered());

        FingerController.getController().onAuthenticationFailed();
        assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());

        event.setPackageName("com.example.other");
        service.onAccessibilityEvent(event);
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        FingerController.getController().onAuthenticationFailed();
        assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void showPanelStartsTheMenuPanelWithItsType() {
        TestApps.broadcast(new Intent(Cons.SHOW_PANEL).putExtra("type", 2));
        Intent panel = shadowOf(app).getNextStartedService();
        assertEquals(MenuPanelService.class.getName(), panel.getComponent().getClassName());
        assertEquals(2, panel.getIntExtra("type", 0));
    }

    @Test
    public void offFromTheNotificationTurnsTheGesturesOff() {
        TestApps.broadcast(new Intent("vn.tb.th.doubletap.OFF"));
        assertFalse(Utils.isEnable(app));
        assertFalse(FingerController.getController().isRegistered());
    }

    @Test
    public void homeAndQuickSettingsBroadcastsAndTheFirstConnection() {
        TestApps.broadcast(new Intent(Cons.COME_BACK_HOME));
        TestApps.broadcast(new Intent(Cons.SHOW_NOTI));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS),
                shadowOf(service).getGlobalActionsPerformed());

        Utils.setInt(app, Utils.ENABLE, 0);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        assertTrue(Utils.isEnable(app));
        assertFalse(Utils.isFirstOpen(app));
    }
}
