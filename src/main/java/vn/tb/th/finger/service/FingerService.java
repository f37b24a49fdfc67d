/*
 * Runs as an accessibility service that turns fingerprint sensor contact into global actions.
 * onCreate builds the handler, a FingerController bound to this service as its listener, a
 * broadcast receiver for screen, settings and panel actions, and an ongoing notification.
 * Window-state events, screen-on broadcasts and delayed MSG_AUTH messages all lead to
 * requestFingerprint or register, which start a sensor session while the screen is unlocked and
 * the current activity passes the exclusion checks. Each sensor result comes back through onTouch
 * or onSwipe, which schedule the next session after the given delay and run the action configured
 * for that gesture through doAction.
 */
package vn.tb.th.finger.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

import vn.tb.th.finger.R;
import vn.tb.th.finger.activity.FingerActivity;
import vn.tb.th.finger.activity.LockActivity;
import vn.tb.th.finger.activity.OpenAppActivity;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FingerService extends AccessibilityService implements Handler.Callback,
        FingerController.FingerInterface {
    /**
     * Created in onCreate and nulled in onDestroy; MSG_AUTH messages on it drive delayed
     * re-registration.
     */
    private Handler mHandler;
    private final static int MSG_AUTH = 1000;
    private final static int MSG_CANCEL = 1003;
    private Context mContext;
    /**
     * Package and class from the last window event that named an activity; both are empty until
     * the first one and are checked against the exclusion rules before sessions and actions.
     */
    private String currentPackage = "";
    private String currentActivity = "";
    private Notification notification;
    private FingerController controller;
    /**
     * Dispatches screen, settings, panel and off broadcasts; each branch checks the enable setting
     * itself, except the screen-off, panel and off branches.
     */
    private BroadcastReceiver notifyEnableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null
                    || intent.getAction() == null)
                return;
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off drops any pending MSG_AUTH, cancels the session and clears the
                // controller's flag.
                cancelFingerprint();
                if (controller != null)
                    controller.setRegister(false);
            } else if (action.equals(Intent.ACTION_SCREEN_ON) || Intent.ACTION_USER_PRESENT.equals(action)) {
                // On screen on or unlock, one MSG_AUTH is posted 200 ms later, replacing any
                // pending one, but only when unlocked, enabled and isNeedRegister passes;
                // isNeedRegister itself rejects a pending MSG_AUTH.
                if (isLock())
                    return;
                if (!Utils.isEnable(context))
                    return;
                if (!isNeedRegister())
                    return;
                if (mHandler.hasMessages(MSG_AUTH))
                    mHandler.removeMessages(MSG_AUTH);
                mHandler.sendEmptyMessageDelayed(MSG_AUTH, 200);
            } else if (Utils.ACTION_SETTINGS.equals(action)) {
                // A settings change starts a session if enabled and none is active; otherwise it
                // cancels.
                if (Utils.isEnable(mContext)) {
                    if (!isRegisterFingered())
                        requestFingerprint();
                } else
                    cancelFingerprint();
            } else if (Utils.REQUEST_FINGER.equals(action)) {
                if (!Utils.isEnable(mContext))
                    return;
                if (!isNeedRegister())
                    return;
                // Unlike the other paths, this calls register directly, without the foreground
                // notification around it.
                if (controller != null)
                    controller.register();
            } else if (Cons.COME_BACK_HOME.equals(action)) {
                if (!Utils.isEnable(mContext))
                    return;
                performGlobalAction(GLOBAL_ACTION_HOME);
            } else if (Cons.SHOW_NOTI.equals(action)) {
                if (!Utils.isEnable(mContext))
                    return;
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            } else if (Cons.SHOW_PANEL.equals(action)) {
                Intent panel = new Intent(mContext, MenuPanelService.class);
                // Forwards the sender's type extra, which defaults to 1.
                panel.putExtra("type", intent.getIntExtra("type", 1));
                startService(panel);
            } else if ("vn.tb.th.doubletap.OFF".equals(action)) {
                // Sent by the off button on the notification built in onCreate.
                enableApp(false);
            }
        }
    };
    /**
     * Records whether notifyEnableReceiver is registered, so onDestroy unregisters it only once.
     */
    private boolean isRegistered = false;
    /**
     * Vibrate choice from the latest sensor callback, read by doAction.
     */
    boolean needVibrate = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (mContext == null || event == null || event.getPackageName() == null || event.getClassName() == null)
            return;
        final String packageName = event.getPackageName().toString();
        final String className = event.getClassName().toString();
        // Events from windows whose class is not a declared activity are dropped before they can
        // overwrite the current package and activity.
        if (!isActivity(new ComponentName(packageName, className)))
            return;

        currentPackage = event.getPackageName().toString();
        currentActivity = event.getClassName().toString();
        if (!Utils.isEnable(mContext))
            return;
        if (isLock())
            return;
        // An isExceptionApp package, a system fingerprint screen, a running ScreenService, or
        // isIncomingCall during an active session cancels the session instead of starting one.
        if (Utils.isExceptionApp(mContext, currentPackage) || currentActivity.contains("BiometricsAuthenticationActivity")
                || currentActivity.contains("fingerprint.RegisterFingerprint")
                || ScreenService.getInstance() != null
                || (Utils.isIncomingCall(mContext) && controller != null && controller.isRegistered())) {
            cancelFingerprint();
            return;
        }
        if (controller != null && !controller.isRegistered()) {
            // Skipped while MSG_AUTH is pending, so a delayed request is not duplicated.
            if (mHandler != null && !mHandler.hasMessages(MSG_AUTH))
                requestFingerprint();
        }
    }


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Limits events to window-state changes, which is all that onAccessibilityEvent reads.
        setServiceInfo(new AccessibilityServiceInfo() {{
            eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            feedbackType = FEEDBACK_GENERIC;
            flags = FLAG_REQUEST_FINGERPRINT_GESTURES | FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        }});
        boolean isFirstOpen = Utils.isFirstOpen(mContext);
        // On the first connection the feature is switched on and a session started; the first-open
        // flag is then cleared so this runs once.
        if (isFirstOpen) {
            Utils.setInt(mContext, Utils.ENABLE, 1);
            // register event
            if (Utils.isEnable(mContext) && !isLock() && Utils.hasRegisteredFinger(mContext))
                requestFingerprint();
            Utils.setInt(mContext, Utils.FIRST_OPEN, 0);
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH:
                if (!isLock())
                    requestFingerprint();
                break;
            case MSG_CANCEL:
                cancelFingerprint();
                break;
        }
        // Returns true for every message, including unknown ones.
        return true;
    }

    public void requestFingerprint() {
        // The service is in the foreground only while register runs; stopForeground(true) also
        // removes the notification.
        showNoti(true);
        if (controller != null)
            controller.register();
        showNoti(false);
    }

    public void cancelFingerprint() {
        // Removes the pending re-arm first, so a delayed MSG_AUTH cannot restart the session that
        // was just cancelled.
        if (mHandler != null && mHandler.hasMessages(MSG_AUTH))
            mHandler.removeMessages(MSG_AUTH);
        if (controller != null)
            controller.cancel();
    }

    /**
     * Gate for the screen-on and request broadcasts. Unlike onAccessibilityEvent, it also honours
     * the lockout window through needRequest and rejects any isIncomingCall, not only one during
     * an active session.
     */
    private boolean isNeedRegister() {
        if (isLock())
            return false;
        if (isRegisterFingered())
            return false;
        if (controller == null || !controller.needRequest())
            return false;
        if (mHandler == null || mHandler.hasMessages(MSG_AUTH))
            return false;
        if (Utils.isExceptionApp(mContext, currentPackage)
                || currentActivity.contains("BiometricsAuthenticationActivity")
                || currentActivity.contains("fingerprint.RegisterFingerprint")
                || ScreenService.getInstance() != null
                || Utils.isIncomingCall(mContext)) {
            return false;
        }
        return true;
    }

    public boolean isRegisterFingered() {
        return controller != null && controller.isRegistered();
    }

    public void enableApp(boolean enable) {
        if (enable) {
            Utils.setInt(mContext, Utils.ENABLE, 1);
            // Enabling starts a session at once; disabling stores 0, drops any re-arm and cancels.
            requestFingerprint();
        } else {
            Utils.setInt(mContext, Utils.ENABLE, 0);
            if (mHandler != null && mHandler.hasMessages(MSG_AUTH))
                mHandler.removeMessages(MSG_AUTH);
            cancelFingerprint();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mHandler = new Handler(this);
        // Passes this service as the listener; FingerController casts the context to
        // FingerInterface.
        controller = new FingerController(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Cons.COME_BACK_HOME);
        filter.addAction(Cons.SHOW_NOTI);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Utils.ACTION_SETTINGS);
        filter.addAction(Utils.REQUEST_FINGER);
        filter.addAction(Cons.SHOW_PANEL);
        filter.addAction("vn.tb.th.doubletap.OFF");
        if (notifyEnableReceiver != null
                && filter != null) {
            registerReceiver(notifyEnableReceiver, filter);
            isRegistered = true;
        }


        // This custom expanded layout carries the off button that is wired below.
        RemoteViews expandedView = new RemoteViews(this.getPackageName(), R.layout.notification);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setCustomBigContentView(expandedView)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("adb");


        Intent notificationIntent = new Intent(this, FingerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        Intent intentClick = new Intent("notification");
        // The action set here replaces the one given to the constructor, so the broadcast matches
        // the receiver's off filter.
        intentClick.setAction("vn.tb.th.doubletap.OFF");
        PendingIntent intentPendingClick = PendingIntent.getBroadcast(this, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.off, intentPendingClick);

        notification = builder.build();
        // Shown only while requestFingerprint holds the service in the foreground.
        notification.priority = Notification.PRIORITY_MIN;
    }

    public void showNoti(boolean show) {
        if (show) {
            // Uses notification id 1111 and does nothing if onCreate has not built the
            // notification.
            if (notification != null)
                startForeground(1111, notification);
        } else
            stopForeground(true);
    }

    private void lockScreen() {
        // Lock type 0 uses ScreenService when canWrite passes; otherwise a device-admin lock is
        // used if isRegisterAdmin holds, and LockActivity if not.
        if (Utils.getLockType(mContext) == 0) {
            // start Service

            Intent intent = new Intent(mContext, ScreenService.class);
            if (Utils.canWrite(mContext))
                startService(intent);
        } else if (Utils.isRegisterAdmin(mContext)) {
            Utils.lockDevice(mContext);
        } else {
            startActivity(new Intent(this, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private boolean isActivity(ComponentName componentName) {
        boolean result = false;
        try {
            // getActivityInfo throws for a component that is not a declared activity, and the
            // catch turns that into false.
            if (getPackageManager().getActivityInfo(componentName, 0) != null)
                result = true;
        } catch (Exception e) {
        }
        return result;
    }

    private boolean isLock() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.isKeyguardLocked();
    }

    private void doAction(int action, int type) {
        if (mContext == null) return;
        // Action 0 means none: no vibration, no WORKING flag, and no switch case matches.
        if (action != 0) {
            if (needVibrate)
                Utils.vibrate(mContext, Utils.getVibrate(mContext));
            Utils.setInt(mContext, Utils.WORKING, 1);
        }
        switch (action) {
            case 1:                     // HOME
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 2:                     // BACK
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case 4:
                showVolumePanel();
                break;
            case 5:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 6:
                lockScreen();
                break;
            case 7:
                captureScreen();
                break;
            case 8:
                // type is 0 from onTouch and 1 from onSwipe, so OpenAppActivity receives which
                // gesture fired.
                Intent intent = new Intent(mContext, OpenAppActivity.class);
                intent.putExtra(Cons.SET_APP, type);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    private void captureScreen() {
        Intent intent = new Intent(mContext, OpenAppActivity.class);
        // Reuses OpenAppActivity with a SET_APP value of 2.
        intent.putExtra(Cons.SET_APP, 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openRecent() {
        try {
            // Reaches the status bar service through reflection on ServiceManager, taking the stub
            // as the first nested class of the binder's interface; any failure is printed and
            // ignored.
            Class ServiceManager
                    = Class.forName("android.os.ServiceManager");
            // Get pointer to getService() method
            Method getService = ServiceManager.
                    getMethod("getService", String.class);
            // Using getService() find the StatusBar service.
            IBinder retbinder = (IBinder) getService.invoke(ServiceManager,
                    "statusbar");
            // Get the status bar service interface class
            Class statusBarClass
                    = Class.forName(retbinder.getInterfaceDescriptor());
            // Get stub class
            Class statusBarStub = statusBarClass.getClasses()[0];
            // Get asInterface method so that we can call toggleRecentApps() method.
            Method asInterface = statusBarStub.getMethod("asInterface", IBinder.class);
            // Get toggleRecentApps() method
            Method clearAll = statusBarClass.getMethod("toggleRecentApps");
            clearAll.setAccessible(true);
            Object statusBarObject = asInterface.invoke(null, retbinder);
            // Finally invoke the toggleRecentApps().
            clearAll.invoke(statusBarObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void openQuickSettings() {
        try {
            // Calls expandSettingsPanel on the status bar service by reflection; failures are only
            // logged.
            Object service = this.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusbarManager.getMethod("expandSettingsPanel");
            expand.invoke(service);
        } catch (Exception ce) {
            Utils.log(ce.toString());
        }
    }

    private void openNotification() {

        try {
            // Calls expandNotificationsPanel by reflection in the same way; failures are only
            // logged.
            Object sbservice = this.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method showsb = statusbarManager.getMethod("expandNotificationsPanel");
            showsb.invoke(sbservice);
        } catch (Exception ce) {
            Utils.log(ce.toString());
        }
    }

    private void closeQuickSettings() {
        try {
            // Calls collapsePanels by reflection; failures are ignored without logging.
            Object service = this.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusbarManager.getMethod("collapsePanels");
            expand.invoke(service);
        } catch (Exception ce) {
        }
    }

    private void showVolumePanel() {
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // ADJUST_SAME with FLAG_SHOW_UI shows the music volume panel without changing the level.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    private void comebackHome() {
        // Starts the home activity; NEW_TASK is needed to start an activity from a service
        // context.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop broadcasts, drop pending re-arms, post a cancel, cancel directly,
        // then release the handler and the static controller.
        if (notifyEnableReceiver != null & isRegistered) {
            unregisterReceiver(notifyEnableReceiver);
            isRegistered = false;
        }
        if (mHandler != null)
            mHandler.removeMessages(MSG_AUTH);
        if (mHandler != null)
            mHandler.sendEmptyMessage(MSG_CANCEL);
        cancelFingerprint();
        // Callbacks that arrive later see a null handler and skip scheduling.
        mHandler = null;
        if (controller != null)
            controller.destroy();
        super.onDestroy();
    }

    @Override
    public void onSwipe(int time, boolean doAction, boolean vibrate) {
        if (mContext == null) return;
        // Stored before the checks, so doAction sees the vibrate choice of this callback.
        needVibrate = vibrate;
        if (!Utils.isEnable(mContext) || Utils.isExceptionApp(mContext, currentPackage) || currentActivity.contains("BiometricsAuthenticationActivity")
                || currentActivity.contains("RegisterFingerprint"))
            return;
        // Re-arms after time ms only when no session is active; a later call replaces the pending
        // message.
        if (time > 0 && mHandler != null && !isRegisterFingered()) {
            if (mHandler.hasMessages(MSG_AUTH)) mHandler.removeMessages(MSG_AUTH);
            mHandler.sendEmptyMessageDelayed(MSG_AUTH, time);
        }
        // Actions are suppressed while ScreenService runs or isIncomingCall holds, though the
        // re-arm above still happens.
        if (mContext != null && ScreenService.getInstance() == null && !Utils.isIncomingCall(mContext)) {
            if (doAction && Utils.isEnable(mContext)) {
                // A swipe runs the action stored under getTouchHome and passes type 1.
                doAction(Utils.getTouchHome(mContext), 1);
            }
        }
    }

    @Override
    public void onTouch(int time, boolean doAction, boolean vibrate) {
        if (mContext == null) return;
        needVibrate = vibrate;
        if (!Utils.isEnable(mContext) || Utils.isExceptionApp(mContext, currentPackage) || currentActivity.contains("BiometricsAuthenticationActivity")
                || currentActivity.contains("RegisterFingerprint"))
            return;
        if (time > 0 && mHandler != null && !isRegisterFingered()) {
            if (mHandler.hasMessages(MSG_AUTH)) mHandler.removeMessages(MSG_AUTH);
            mHandler.sendEmptyMessageDelayed(MSG_AUTH, time);
        }
        if (mContext != null && ScreenService.getInstance() == null && !Utils.isIncomingCall(mContext))
            if (doAction && Utils.isEnable(mContext)) {
                // A touch runs the action stored under getTouch and passes type 0.
                doAction(Utils.getTouch(mContext), 0);
            }
    }
}
