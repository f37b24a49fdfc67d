/*
 * Robolectric tests for the floating menu that MenuPanelService draws as a window. Each test
 * starts the service with an Intent whose "type" extra picks the first menu shown, then reads the
 * window's views back from the shadow WindowManager. The tests press buttons, then check which
 * menu is visible, which activity or broadcast was sent and whether the service stopped itself.
 * panel() replaces the shared controller on each call, so later checks always look at the newest
 * service.
 */
package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import vn.tb.th.finger.activity.LockActivity;
import vn.tb.th.finger.activity.OpenAppActivity;
import vn.tb.th.finger.activity.SelectAppActivity;
import vn.tb.th.finger.service.MenuPanelService;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {
    /**
     * shadowOf(app) records every activity started through the application, which is how the tests
     * see what a button launched.
     */
    private final Application app = (Application) TestApps.context();
    private ServiceController<MenuPanelService> controller;

    /**
     * Type 1 opens on the main menu and type 2 on the favourites menu, as the tests assert; the
     * service's window is taken to be the last view added.
     */
    private View panel(int type) {
        controller = Robolectric.buildService(MenuPanelService.class, new Intent().putExtra("type", type))
                .create().startCommand(0, 1);
        List<View> views = windows();
        return views.get(views.size() - 1);
    }

    private List<View> windows() {
        // ShadowWindowManagerImpl keeps every view added through this WindowManager and not yet
        // removed.
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, so stopSelf calls and started
        // activities show up before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void mainMenuOpensFavouritesAndBackAndATapOutsideCloses() {
        View root = panel(1);
        assertEquals(View.VISIBLE, visibility(root, R.id.mainMenu));
        assertEquals(View.GONE, visibility(root, R.id.favoriteMenu));
        click(root, R.id.favorite);
        assertEquals(View.VISIBLE, visibility(root, R.id.favoriteMenu));
        click(root, R.id.backFavorite);
        assertEquals(View.VISIBLE, visibility(root, R.id.mainMenu));
        assertEquals(View.GONE, visibility(root, R.id.favoriteMenu));
        // Moving between the two menus leaves the service running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // ACTION_OUTSIDE is the event a window gets for a touch that lands outside it; here it has
        // to stop the service.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aSecondStartKeepsOneWindowAndStoppingRemovesIt() {
        View root = panel(1);
        int shown = windows().size();
        // Restarts the same service with type 2 and start id 2; the window count stays the same
        // and the old root now shows favourites, so the existing window is reused rather than a
        // second one added.
        controller.withIntent(new Intent().putExtra("type", 2)).startCommand(0, 2);
        assertEquals(shown, windows().size());
        assertEquals(View.VISIBLE, visibility(root, R.id.favoriteMenu));
        controller.destroy();
        // Moves the looper clock on by 200 ms so work posted with a delay up to that runs before
        // the window list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(windows().contains(root));
    }

    @Test
    public void lockAndScreenshotStartTheirScreensAsNewTasksAndClose() {
        // Lock type 1 is the "Lock the device" choice in settings, which leads this button to
        // LockActivity.
        Utils.setInt(app, Utils.LOCK_TYPE, 1);
        click(panel(1), R.id.lock);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // A new panel replaces controller, so the next stop check is about this second service.
        click(panel(1), R.id.screenShot);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAppActivity.class.getName(), capture.getComponent().getClassName());
        // SET_APP 2 is the value OpenAppActivity turns into the screen capture screen.
        assertEquals(2, capture.getIntExtra("SET_APP", 0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The AND is non-zero only when both intents carry FLAG_ACTIVITY_NEW_TASK, which a start
        // from a service context needs.
        assertNotEquals(0, lock.getFlags() & capture.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void anEmptySlotPicksAnAppAndAFilledSlotLaunchesIt() {
        // Slot 5 gets an installed launcher app; slot 3 stays empty.
        TestApps.install("com.example.maps", "Maps");
        Utils.setApp5(app, "com.example.maps");
        View root = panel(2);
        assertEquals(View.VISIBLE, visibility(root, R.id.favoriteMenu));
        assertEquals(View.GONE, visibility(root, R.id.mainMenu));
        assertEquals("Maps", ((TextView) root.findViewById(R.id.name5)).getText().toString());

        // An empty slot opens the app picker with "from" set to the slot number, here 3.
        click(root, R.id.item3);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectAppActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("from", 0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        click(panel(2), R.id.item5);
        assertEquals("com.example.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void audioButtonShowsTheRealModeAndCyclesToVibrate() {
        // The ringer mode is set before the panel is built, so the label must come from the
        // AudioManager and not from a default.
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        View root = panel(1);
        TextView label = (TextView) root.findViewById(R.id.audioModeText);
        assertEquals(app.getString(R.string.silent), label.getText().toString());
        // Each press moves the mode on: silent goes to normal, then normal to vibrate.
        click(root, R.id.audioMode);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        click(root, R.id.audioMode);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(app.getString(R.string.vibrate), label.getText().toString());
        // Audio presses leave the panel open.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void homeSendsComeBackHomeAndClosesThePanel() {
        click(panel(1), R.id.home);
        assertEquals(Cons.COME_BACK_HOME, TestApps.lastBroadcast().getAction());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
