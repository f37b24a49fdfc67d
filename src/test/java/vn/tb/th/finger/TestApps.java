package vn.tb.th.finger;

import static org.robolectric.Shadows.shadowOf;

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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/** Test helpers: installs launcher apps and waits on work that other threads hand back. */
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
