/*
 * Tests SettingsActivity's preference screen by calling each preference's listeners directly, the
 * way the screen does. Each test then checks what was stored through Utils, the summary shown, the
 * activity started or the dialog and toast. start() builds a fully set-up activity and takes the
 * fragment placed in android.R.id.content. change() passes a string value, as a list preference
 * sends it, then idles the main looper so posted work runs.
 */
package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tb.th.finger.activity.AppActivity;
import vn.tb.th.finger.activity.BlacklistActivity;
import vn.tb.th.finger.activity.SettingsActivity;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = (Application) TestApps.context();

    private PreferenceFragment start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void change(PreferenceFragment fragment, String key, String value) {
        Preference preference = fragment.findPreference(key);
        // Only the listener runs, not the Preference's own saving, so every stored value checked
        // here comes from the listener.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixedTouchActionStoresTouchAndClearsTheApp() {
        // Touch starts at 8 with an app saved, so the test can see the app being cleared.
        Utils.setInt(app, Utils.TOUCH, 8);
        Utils.setData(app, Utils.TOUCH_APP, "com.example.maps");
        PreferenceFragment fragment = start();
        change(fragment, "touch", "2");
        assertEquals(2, Utils.getTouch(app));
        // The default "none" would be returned for a missing key, so getting "" shows the app was
        // overwritten with an empty string and not removed.
        assertEquals("", Utils.getData(app, Utils.TOUCH_APP, "none"));
        assertEquals("Back", fragment.findPreference("touch").getSummary());
    }

    @Test
    public void openAnAppStartsThePickerAndThenShowsTheChosenAppsIcon() {
        // Choosing 8 for swipe up opens the app picker, with "from" 1 marking where the pick came
        // from.
        change(start(), "swipe_up", "8");
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("from", -1));

        TestApps.install("com.example.maps", "Maps");
        Utils.setInt(app, Utils.TOUCH, 8);
        Utils.setData(app, Utils.TOUCH_APP, "com.example.maps");
        Preference touch = start().findPreference("touch");
        // Builds the row with no view to reuse and a throwaway parent; iconSecond has to show the
        // icon set by TestApps.install.
        View row = touch.getView(null, new FrameLayout(app));
        ImageView icon = (ImageView) row.findViewById(R.id.iconSecond);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void lockTypeZeroNeedsTheWriteSettingsPermission() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies WRITE_SETTINGS to this app's uid and package, so choosing lock type
        // 0 has to open the system page for that permission.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PreferenceFragment fragment = start();
        change(fragment, "lock_type", "0");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:vn.tb.th.finger", page.getDataString());
        // The refused change leaves lock type at 1 and keeps the summary for that choice.
        assertEquals(1, Utils.getLockType(app));
        assertEquals("Lock the device", fragment.findPreference("lock_type").getSummary());

        // Once the op is allowed, the same choice stores 0 and opens no page.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        change(fragment, "lock_type", "0");
        assertEquals(0, Utils.getLockType(app));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void vibrationDialogOkStoresTheSeekBarsValue() {
        TestApps.clickPreference(start(), "vibrate");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
        // OK stores the seek bar's progress, here 0, and shows the vibration_sum toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Utils.getVibrate(app));
        assertEquals(app.getString(R.string.vibration_sum), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blacklistEntryOpensTheBlacklist() {
        TestApps.clickPreference(start(), "blacklist");
        assertEquals(BlacklistActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
