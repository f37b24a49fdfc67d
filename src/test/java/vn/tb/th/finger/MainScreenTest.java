package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.billing.StoreBilling;
import vn.tb.th.finger.activity.AboutActivity;
import vn.tb.th.finger.activity.FingerActivity;
import vn.tb.th.finger.service.FingerController;
import vn.tb.th.finger.service.FingerService;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = (Application) TestApps.context();

    @Before
    public void setUp() {
        TestApps.fingerprints(true, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @After
    public void tearDown() {
        StoreBilling.answerBoughtForTest(false);
    }

    private PreferenceFragment startLauncher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("vn.tb.th.finger");
        assertEquals(FingerActivity.class.getName(), launch.getComponent().getClassName());
        FingerActivity activity = Robolectric.buildActivity(FingerActivity.class, launch).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void launcherShowsItsEntries() {
        PreferenceFragment fragment = startLauncher();
        for (String key : new String[]{"enable", "settings", "buy_pro", "review", "uninstall", "about"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        assertNull(fragment.findPreference("screenshot_re"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutSensorTheNotSupportedDialogShows() {
        TestApps.fingerprints(false, false);
        startLauncher();
        AppCompatDialog dialog = (AppCompatDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.not_support_sum), message.getText().toString());

        dialog.dismiss();
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        base.removeSystemService(Context.FINGERPRINT_SERVICE);
        startLauncher();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void enableWithRegisteredFingerprintStoresAndBroadcasts() {
        PreferenceFragment fragment = startLauncher();
        TestApps.clickPreference(fragment, "enable");
        assertTrue(Utils.isEnable(app));
        assertEquals(Utils.ACTION_SETTINGS, TestApps.lastBroadcast().getAction());
        assertEquals(app.getString(R.string.disable), fragment.findPreference("enable").getTitle());
    }

    @Test
    public void enableWithoutFingerprintAsksToRegisterFirst() {
        TestApps.fingerprints(true, false);
        PreferenceFragment fragment = startLauncher();
        TestApps.clickPreference(fragment, "enable");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.isEnable(app));
        assertNull(TestApps.lastBroadcast());

        TestApps.clickPreference(fragment, "enable");
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(Utils.isEnable(app));
    }

    @Test
    public void disableCancelsTheServicesPendingFingerprintRequest() {
        Robolectric.buildService(FingerService.class).create();
        Utils.setInt(app, Utils.ENABLE, 1);
        TestApps.broadcast(new Intent(Utils.ACTION_SETTINGS));
        assertTrue(FingerController.getController().isRegistered());

        TestApps.clickPreference(startLauncher(), "enable");
        assertFalse(Utils.isEnable(app));
        assertFalse(FingerController.getController().isRegistered());
    }

    @Test
    public void buyProStoresPremiumOnlyWhenTheStoreAnswersBought() {
        PreferenceFragment fragment = startLauncher();
        TestApps.clickPreference(fragment, "buy_pro");
        assertFalse(Utils.isPremium(app));

        StoreBilling.answerBoughtForTest(true);
        TestApps.clickPreference(fragment, "buy_pro");
        assertTrue(Utils.isPremium(app));
        TestApps.clickPreference(fragment, "buy_pro");
        assertEquals(app.getString(R.string.thanks_donation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewAndUninstallHandOverToTheSystem() {
        PreferenceFragment fragment = startLauncher();
        TestApps.clickPreference(fragment, "review");
        assertEquals("market://details?id=vn.tb.th.finger", shadowOf(app).getNextStartedActivity().getDataString());
        TestApps.clickPreference(fragment, "uninstall");
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:vn.tb.th.finger", uninstall.getDataString());
    }

    @Test
    public void aboutShowsVersionSupportAndPrivacy() {
        PreferenceFragment main = startLauncher();
        main.findPreference("about").performClick(main.getPreferenceScreen());
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("1.2.4", fragment.findPreference("version").getSummary());
        TestApps.clickPreference(fragment, "support");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.support), shadowOf(dialog).getTitle());
        TestApps.clickPreference(fragment, "privacy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
