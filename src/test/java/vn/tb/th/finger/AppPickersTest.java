package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vn.tb.th.finger.activity.AppActivity;
import vn.tb.th.finger.activity.BlacklistActivity;
import vn.tb.th.finger.activity.SelectAppActivity;
import vn.tb.th.finger.db.AppItem;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppPickersTest {
    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";
    private final Application app = (Application) TestApps.context();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApps.install(NOTES, "Notes");
        TestApps.install(MAPS, "Maps");
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, int from) {
        Intent intent = new Intent(app, type).putExtra("from", from);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.addListNumber);
    }

    private static void tap(Activity activity, int position) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    private static String label(Activity activity, int position) {
        return ((AppItem) list(activity).getAdapter().getItem(position)).getAppLabel();
    }

    @Test
    public void appActivityStoresTheTouchOrTheSwipePair() {
        Activity touch = start(AppActivity.class, 0).get();
        assertEquals(2, list(touch).getAdapter().getCount());
        assertEquals("Maps", label(touch, 0));
        tap(touch, 1);
        assertEquals(NOTES, Utils.getData(app, Utils.TOUCH_APP, ""));
        assertEquals(8, Utils.getTouch(app));
        assertEquals(0, Utils.getTouchHome(app));
        assertTrue(touch.isFinishing());

        tap(start(AppActivity.class, 1).get(), 0);
        assertEquals(MAPS, Utils.getData(app, Utils.TOUCH_HOME_APP, ""));
        assertEquals(8, Utils.getTouchHome(app));
        assertEquals(NOTES, Utils.getData(app, Utils.TOUCH_APP, ""));
    }

    @Test
    public void selectAppActivityFillsThePanelSlotAndShowsThePanel() {
        tap(start(SelectAppActivity.class, 3).get(), 1);
        assertEquals(NOTES, Utils.getApp3(app));
        assertEquals("", Utils.getApp2(app));
        Intent panel = TestApps.lastBroadcast();
        assertEquals(Cons.SHOW_PANEL, panel.getAction());
        assertEquals(2, panel.getIntExtra("type", 0));
    }

    @Test
    public void blacklistKeepsTickedAppsAcrossVisits() {
        ActivityController<BlacklistActivity> first = start(BlacklistActivity.class, 0);
        tap(first.get(), 0);
        tap(first.get(), 1);
        first.pause().stop().destroy();
        assertTrue(Utils.isExceptionApp(app, MAPS));
        assertTrue(Utils.isExceptionApp(app, NOTES));

        ActivityController<BlacklistActivity> second = start(BlacklistActivity.class, 0);
        ListView list = list(second.get());
        for (int i = 0; i < 2; i++) {
            CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox);
            assertTrue(box.isChecked());
        }
        tap(second.get(), 0);
        second.pause();
        assertFalse(Utils.isExceptionApp(app, MAPS));
        assertTrue(Utils.isExceptionApp(app, NOTES));
    }

    @Test
    public void blacklistTickedWhileSearchingStoresTheShownApp() {
        ActivityController<BlacklistActivity> controller = start(BlacklistActivity.class, 0);
        BlacklistActivity activity = controller.get();
        final ListView list = list(activity);
        ((TextView) activity.findViewById(R.id.search_src_text)).setText("notes");
        TestApps.waitFor(() -> list.getAdapter().getCount() == 1);
        tap(activity, 0);
        controller.pause();
        assertTrue(Utils.isExceptionApp(app, NOTES));
        assertFalse(Utils.isExceptionApp(app, MAPS));
    }

    @Test
    public void searchIgnoresAccentsAndEmptiesTheListOnNoMatch() {
        TestApps.install("vn.example.danang", "Đà Nẵng");
        Activity activity = start(AppActivity.class, 0).get();
        final ListView list = list(activity);
        TextView search = (TextView) activity.findViewById(R.id.search_src_text);
        search.setText("da");
        TestApps.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Đà Nẵng", label(activity, 0));
        search.setText("zzz");
        TestApps.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
