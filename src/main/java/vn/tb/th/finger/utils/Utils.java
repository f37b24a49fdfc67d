/*
 * Static helpers shared by the app's screens and services. They fall into three groups: typed
 * reads and writes of settings kept in a Tray AppPreferences store, queries about the device
 * (fingerprint hardware, call and ringer state, navigation bar, default launcher, enabled
 * accessibility service, device-admin state), and launchers for external intents such as
 * uninstall, store, share and mail. Every settings helper builds a fresh AppPreferences from the
 * given Context, so the store is the only state they share, and each read site supplies its own
 * default. Many platform calls are wrapped so that a failure ends in a default return value or no
 * action instead of an exception.
 */
package vn.tb.th.finger.utils;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.grandcentrix.tray.AppPreferences;

import vn.tb.th.finger.R;
import vn.tb.th.finger.db.AppItem;
import vn.tb.th.finger.db.DataBase;
import vn.tb.th.finger.service.AdminReceiver;

public class Utils {
	/**
	 * Tag used only by log, so filtering logcat on it shows every message that log writes.
	 */
	private static final String TAG = "BV_HOME";

	/**
	 * REVIEW and PREMIUM_VERSION are int flags read by isReviewed and isPremium, where only the
	 * value 1 means on.
	 */
	public static final String REVIEW = "REVIEW";
	public static final String PREMIUM_VERSION = "PREMIUM_VERSION";

	/**
	 * The saved key is the literal string, not the constant's name, so editing the literal would
	 * orphan values already stored under it.
	 */
	public static final String WORKING = "WOKRING";
	public static final String VIBRATE = "VIBRATE";
	public static final String FIRST_OPEN = "FIRST_OPEN";
	public static final String TOUCH = "TOUCH";
	/**
	 * Keys for eight app slots, reached only through the getAppN and setAppN pairs, each holding
	 * one string.
	 */
	private static final String APP1 = "APP1";
	private static final String APP2 = "APP2";
	private static final String APP3 = "APP3";
	private static final String APP4 = "APP4";
	private static final String APP5 = "APP5";
	private static final String APP6 = "APP6";
	private static final String APP7 = "APP7";
	private static final String APP8 = "APP8";
	public static final String TOUCH_HOME = "TOUCH_HOME";
	public static final String ACTION_SETTINGS = "vn.tb.th.finger.actions_settings";
	/**
	 * Matched as a substring against enabled accessibility service ids in isServiceRunning.
	 */
	public static final String SERVICE_ID = "vn.tb.th.finger/.service.FingerService";
	public static final String REQUEST_FINGER = "vn.tb.th.finger.action_requestfinger";
	public static final String ENABLE = "ENABLE";
	public static final String LOCK_TYPE = "LOCK_TYPE";
	public static final String TOUCH_HOME_APP = "TOUCH_HOME_APP";
	public static final String TOUCH_APP = "TOUCH_APP";

	/**
	 * A slot that was never set reads as the empty string, not null.
	 */
	public static String getApp1(Context context) {
		return getData(context, APP1, "");
	}

	public static String getApp2(Context context) {
		return getData(context, APP2, "");
	}

	public static String getApp3(Context context) {
		return getData(context, APP3, "");
	}

	public static String getApp4(Context context) {
		return getData(context, APP4, "");
	}

	public static String getApp5(Context context) {
		return getData(context, APP5, "");
	}

	public static String getApp6(Context context) {
		return getData(context, APP6, "");
	}

	public static String getApp7(Context context) {
		return getData(context, APP7, "");
	}

	public static String getApp8(Context context) {
		return getData(context, APP8, "");
	}

	public static void setApp1(Context context, String content) {
		setData(context, APP1, content);
	}

	public static void setApp2(Context context, String content) {
		setData(context, APP2, content);
	}

	public static void setApp3(Context context, String content) {
		setData(context, APP3, content);
	}

	public static void setApp4(Context context, String content) {
		setData(context, APP4, content);
	}

	public static void setApp5(Context context, String content) {
		setData(context, APP5, content);
	}

	public static void setApp6(Context context, String content) {
		setData(context, APP6, content);
	}

	public static void setApp7(Context context, String content) {
		setData(context, APP7, content);
	}

	public static void setApp8(Context context, String content) {
		setData(context, APP8, content);
	}

	/**
	 * An absent key falls back to 0, so the flag is false until something stores exactly 1; any
	 * other stored int also reads as false.
	 */
	public static boolean isReviewed(Context context) {
		return getInt(context, REVIEW, 0) == 1;
	}

	public static boolean isEnable(Context context) {
		return getInt(context, ENABLE, 0) == 1;
	}

	public static boolean isPremium(Context context) {
		return getInt(context, PREMIUM_VERSION, 0) == 1;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		// A new AppPreferences is built on each call, with nothing cached here, so each read sees
		// whatever the store currently holds.
		return new AppPreferences(context).getInt(key, defaultValue);
	}

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	public static boolean isIncomingCall(Context context) {
		final AudioManager audioMngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// True while a call is active or the phone is ringing; a missing AudioManager gives false.
		return audioMngr != null && (audioMngr.getMode() == AudioManager.MODE_IN_CALL || audioMngr.getMode() == AudioManager.MODE_RINGTONE);

	}

	public static boolean isSoundMode(Context context) {
		AudioManager audioMngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only RINGER_MODE_NORMAL counts, so both silent and vibrate-only modes return false.
		return audioMngr != null && audioMngr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public static int getWidth(Context context) {
		// Get width of the screen
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Pixel width from the resources' display metrics, which follow the current orientation.
		return displayMetrics.widthPixels;
	}

	public static void setInt(Context context, String key, int value) {
		new AppPreferences(context).put(key, value);
	}

	public static void setData(Context context, String key, String value) {
		new AppPreferences(context).put(key, value);
	}

	/**
	 * Any failure, such as an uninstalled package or a null item, yields null, so callers must
	 * accept a null icon.
	 */
	public static Drawable getAppIcon(Context context, AppItem item) {
		Drawable result = null;
		try {
			String packageName = item.getPackageName();
			PackageManager mPackageManager = context.getPackageManager();

			result = mPackageManager.getApplicationIcon(packageName);

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * FINGERPRINT_SERVICE exists only from Android M, so older devices always report false, and so
	 * do devices where the lookup returns no manager.
	 */
	public static boolean supportFingerprint(Context context) {
		boolean supported = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			supported = fingerprintManager != null && fingerprintManager.isHardwareDetected();
		}
		return supported;
	}

	/**
	 * Reaches the window manager service through reflection on classes outside the public SDK; a
	 * missing class or method, or a failed call, leaves the result false.
	 */
	public static boolean hasNavigationBar() {
		boolean result = false;
		try {
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService", String.class);
			// getService is static, so the receiver passed to invoke is ignored.
			Object windowManagerService = getService.invoke(serviceManagerClass, "window");
			Class stubClass = Class.forName("android.view.IWindowManager$Stub");
			Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
			Object windowManagerObject = asInterface.invoke(stubClass, windowManagerService);
			Method hasNavigationBar = windowManagerObject.getClass().getMethod("hasNavigationBar");
			// The reflective call returns a boxed Boolean, which the cast unboxes.
			result = (boolean) hasNavigationBar.invoke(windowManagerObject);
		} catch (
				Exception e) {
		}

		return result;
	}

	public static Drawable getAppIcon(Context context, String packageName) {
		Drawable result = null;
		try {
			PackageManager mPackageManager = context.getPackageManager();
			result = mPackageManager.getApplicationIcon(packageName);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * True only on M or later, with USE_FINGERPRINT granted and at least one fingerprint enrolled;
	 * any exception from the service call yields false.
	 */
	public static boolean hasRegisteredFinger(Context context) {
		boolean result = false;
		int sdkInt = Build.VERSION.SDK_INT;
		try {
			if (sdkInt >= Build.VERSION_CODES.M) {
				FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
					result = fingerprintManager.hasEnrolledFingerprints();
				}
			}
		} catch (Exception e) {

		}

		return result;
	}

	public static void vibrate(Context mContext, int time) {
		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			// Duration is in milliseconds; nothing happens when the device has no vibrator
			// service.
			v.vibrate(time);
		}
	}

	/**
	 * Each getter supplies its own default: touch home 0, touch 1, vibrate 25, lock type 0.
	 */
	public static int getTouchHome(Context context) {
		return getInt(context, TOUCH_HOME, 0);
	}

	public static int getTouch(Context context) {
		return getInt(context, TOUCH, 1);
	}

	public static int getVibrate(Context context) {
		return getInt(context, VIBRATE, 25);
	}

	public static String getData(Context context, String key, String defaultValue) {
		return new AppPreferences(context).getString(key, defaultValue);

	}

	public static void log(String message) {
		// Adds a fixed prefix so these messages can be told apart under the shared tag.
		Log.d(TAG, "dev.user : " + message);
	}

	/**
	 * Check whether the given package is the default home app
	 *
	 * @param context
	 * @param packageName
	 * @return true if the package is the default home
	 */
	public static boolean isHomeScreen(Context context, String packageName) {
		// MATCH_DEFAULT_ONLY resolves to the user's default launcher; a null resolve result throws
		// inside the try and is caught, returning false.
		boolean result = false;
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			result = resolveInfo.activityInfo.packageName.equals(packageName);
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isExceptionApp(Context context, String packageName) {
		// Opens a DataBase on each call and closes it on both the normal and the error path; on
		// error the throwable is rethrown after closing.
		DataBase mDataBase = new DataBase(context);
		boolean result = false;
		if (mDataBase != null) {
			try {
				result = mDataBase.isItemExisted(packageName);
			} catch (Throwable e) {
				if (mDataBase != null)
					mDataBase.close();
				throw e;
			}
		}
		if (mDataBase != null)
			mDataBase.close();
		return result;

	}

	public static boolean isFirstOpen(Context context) {
		// The default 1 makes a missing key read as a first open, until something stores a
		// different value.
		return getInt(context, FIRST_OPEN, 1) == 1;
	}

	public static boolean isGrantActivity(String packageName) {
		// False below M, and false for a null or empty name; otherwise a substring test against
		// the package installer's name.
		return getSdkInt() >= Build.VERSION_CODES.M && !TextUtils.isEmpty(packageName) && packageName.contains("com.google.android.packageinstaller");
	}

	public static String getTime() {
		// Current local time in 24-hour form, e.g. 9:05 pm gives "21:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return dateFormat.format(new Date());
	}

	public static boolean isServiceRunning(Context context) {
		boolean isEnabled = false;
		AccessibilityManager accessibilityManager =
				(AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// FEEDBACK_ALL_MASK asks for enabled services of every feedback type; the loop stops at
		// the first id that contains SERVICE_ID.
		List<AccessibilityServiceInfo> runningServices = accessibilityManager
				.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		for (AccessibilityServiceInfo service : runningServices) {
			if (service.getId().contains(SERVICE_ID)) {
				isEnabled = true;
				break;
			}
		}

		return isEnabled;
	}

	/**
	 * True only when AdminReceiver is an active device admin; a null context or a missing
	 * DevicePolicyManager gives false.
	 */
	public static boolean isRegisterAdmin(Context context) {
		boolean result = false;
		if (context != null) {
			DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (mDevicePolicyManager != null) {
				ComponentName mComponentName = new ComponentName(context, AdminReceiver.class);
				if (mComponentName != null) {
					result = mDevicePolicyManager.isAdminActive(mComponentName);
				}
			}

		}

		return result;
	}

	public static void lockDevice(Context context) {
		if (context != null) {
			DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (mDevicePolicyManager != null) {
				ComponentName mComponentName = new ComponentName(context, AdminReceiver.class);
				if (mComponentName != null) {
					// lockNow needs the app to be an active device admin (see isRegisterAdmin), or
					// the platform rejects the call with a SecurityException.
					mDevicePolicyManager.lockNow();
				}
			}

		}

	}

	/**
	 * Deactivates the admin component only when it is active, so calling it twice is harmless.
	 */
	private static void removeAdmin(Context context) {
		if (context != null) {
			DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName mComponentName = new ComponentName(context, AdminReceiver.class);
			if (mDevicePolicyManager.isAdminActive(mComponentName)) {
				mDevicePolicyManager.removeActiveAdmin(mComponentName);
			}
		}
	}


	public static void uninstall(Context context) {
		// Admin removal comes first because the platform will not uninstall a package that is
		// still an active device admin.
		removeAdmin(context);
		try {
			String packageName = "package:" + context.getApplicationContext().getPackageName();
			Uri packageURI = Uri.parse(packageName);
			Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
			// NEW_TASK lets this start from a non-Activity context such as a service.
			uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstall);
		} catch (Exception e) {

		}

	}


	public static void launchMarket(Context context) {
		// Opens the store page for this app's own package id; when no app handles the market
		// scheme, the ActivityNotFoundException is dropped and nothing opens.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void launchMarketQuickSettings(Context context) {
		Uri uri = Uri.parse("market://details?id=bivi.quicksettings");
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void shareApp(Context context) {
		try {
			// The subject comes from the label resource in ApplicationInfo, and the body is the
			// app_name string followed by a store link built from the package name.
			final int appNameId = context.getApplicationInfo().labelRes;
			final String appPackageName = context.getPackageName();
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, context.getString(appNameId));
			String sAux = context.getString(R.string.app_name);
			sAux += " https://play.google.com/store/apps/details?id=" + appPackageName;
			i.putExtra(Intent.EXTRA_TEXT, sAux);
			context.startActivity(Intent.createChooser(i, "Share link : "));
		} catch (Exception e) {
		}

	}

	public static void sendBroadcast(Context context) {
		// Broadcasts Constant.ACTION_SETUP with no extras; send failures are swallowed, as in the
		// Intent overload below.
		Intent intent = new Intent(Constant.ACTION_SETUP);
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}

	}

	public static void sendBroadcast(Context context, Intent intent) {
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {

		}

	}


	/**
	 * The page opens in whatever app handles the URI; if the start fails, nothing happens.
	 */
	public static void launchPrivacy(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/finger-scanner-gestures.html")));
		} catch (Exception e) {

		}

	}


	public static void sendEmail(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		// EXTRA_EMAIL takes an array of recipients, here a single address.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		try {
			context.startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (Exception e) {

		}

	}

	public static void launchMoreApp(Context context) {
		try {
			// Opens a store search for the publisher's apps; failures are swallowed.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Developer")));
		} catch (Exception e) {

		}

	}


	public static int getLockType(Context context) {
		return getInt(context, LOCK_TYPE, 0);
	}

	public static boolean isSamsung() {
		// Case-insensitive substring test on Build.MANUFACTURER.
		return (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG"));
	}


	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static void setLight(Context context, int value) {
		try {
			// Writes a system setting, which needs the write-settings grant checked by canWrite;
			// failures are ignored.
			Settings.System.putInt(context.getContentResolver(), "button_key_light", value);
		} catch (Exception e) {

		}

	}

	public static int getLight(Context context) {
		int result = 0;
		try {
			// Reads 0 both when the setting is absent and when the read fails.
			result = Settings.System.getInt(context.getContentResolver(), "button_key_light", 0);
		} catch (Exception e) {

		}
		return result;
	}

	public static boolean canWrite(Context context) {
		// Below M the write-settings grant comes at install time, so only M and later ask
		// Settings.System.canWrite.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context));
	}

	public static int getSDK(Context context) {
		// The context is unused; the result is the same as getSdkInt.
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns an empty string when the package is not installed.
	 */
	public static String getAppName(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		String name = "";
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			name = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return name;

	}


}
