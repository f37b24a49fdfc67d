package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.tb.th.finger.activity.FingerActivity;
import vn.tb.th.finger.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestApps.fingerprints(true, true);
    }

    private PreferenceFragment startLauncher() {
        Intent launch = TestApps.context().getPackageManager().getLaunchIntentForPackage("vn.tb.th.finger");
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
}
