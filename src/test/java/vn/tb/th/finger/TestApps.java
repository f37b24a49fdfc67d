package vn.tb.th.finger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: installs launcher apps, clicks preferences, sends broadcasts and waits on work. */
public final class TestApps {
    private TestApps() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sensor: with hardware and a registered fingerprint unless a test says otherwise. */
    public static ShadowFingerprintManager fingerprints(boolean hardware, boolean registered) {
        ShadowFingerprintManager shadow = Shadow.extract(context().getSystemService(FingerprintManager.class));
        shadow.setIsHardwareDetected(hardware);
        shadow.setHasEnrolledFingerprints(registered);
        return shadow;
    }

    /** Installs a package with an icon and one launcher activity, "packageName.Main", labelled label. */
    public static ComponentName install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        ApplicationInfo app = pm.getInternalMutablePackageInfo(packageName).applicationInfo;
        app.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return component;
    }

    /** Clicks the preference under key through its listener, as the screen does, and runs what it posts. */
    public static void clickPreference(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the broadcast and delivers it to the app's registered receivers. */
    public static void broadcast(Intent intent) {
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last broadcast the app sent, or null when it sent none. */
    public static Intent lastBroadcast() {
        List<Intent> sent = shadowOf((Application) context()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Runs the main looper until the condition holds, for work finished on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
