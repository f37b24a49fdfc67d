/*
 * Covers the screen with a full-screen overlay that shows the current time. While the service
 * runs, it sets the system screen-off timeout to 0, and on Samsung devices it sets the light level
 * to 0. onCreate saves the old values, changes the settings, attaches the overlay view, registers
 * the broadcast receiver and starts a 500 ms handler poll. A screen-off broadcast, a Home press or
 * a poll that finds an incoming call each call stopSelf. onDestroy undoes each step in turn and
 * clears the static instance set in onCreate.
 */
package vn.tb.th.finger.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.tb.th.finger.R;
import vn.tb.th.finger.utils.Utils;

/**
 * Shows a full-screen overlay while the service runs. It forces the screen-off timeout to 0 and,
 * on devices where Utils.isSamsung() is true, the light level to 0. onDestroy restores both. The
 * service stops on screen off, on a Home press or on an incoming call.
 */
public class ScreenService extends Service
{
    private static ScreenService service;

    /**
     * Returns the instance set in onCreate. It is null before onCreate and after onDestroy, so
     * callers must check for null.
     */
    public static ScreenService getInstance()
    {
        return service;
    }

    private Context mContext;
    private WindowManager mWindowManager;
    private RelativeLayout mNavigation;
    /**
     * Guards addView and removeView so the overlay is added at most once and is removed only while
     * it is attached.
     */
    private boolean mIsFloatingViewAttached = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private WindowManager.LayoutParams createLayoutParams()
    {
        // MATCH_PARENT on both axes with the opaque RGB_565 format covers the whole screen.
        // FLAG_LAYOUT_IN_SCREEN lets the window lay out over the status bar area too.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.RGB_565);

        // Sets this window's brightness to the lowest level while it is shown, regardless of the
        // system brightness setting.
        params.screenBrightness = 0f;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        return params;
    }

    /**
     * These hold the saved values that onDestroy writes back. If reading a setting throws, the
     * default stays in place, so 30000 ms or 1500 is what gets restored.
     */
    private int timeout = 30000;
    private int light = 1500;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        service = this;
        try
        {
            // The setting is read before it is written so onDestroy can put the user's value back;
            // 30000 is used when the setting is absent. Writing system settings can throw without
            // the needed permission, and the empty catch lets the overlay still be shown in that
            // case.
            timeout = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
            if(Utils.isSamsung())
            {
                light = Utils.getLight(this);
                Utils.setLight(this, 0);
            }

        }
        catch (Exception e)
        {
        }
        mWindowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        mNavigation = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.service_screen, null);
        TextView tv=(TextView)mNavigation.findViewById(R.id.time);
        tv.setText(Utils.getTime());
        mNavigation.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        addView();


        IntentFilter filterScreen = new IntentFilter();
        filterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        filterScreen.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // isRegistered lets onDestroy unregister only a receiver that was actually registered,
        // because unregistering an unknown receiver throws.
        if(notifyEnableReceiver != null && filterScreen != null){
                registerReceiver(notifyEnableReceiver, filterScreen);
                isRegistered = true;

        }
        // mHandler is created at construction, before onCreate, so it is non-null here. Any
        // pending check is removed first so that only one chain of polls runs.
        if(mHandler!=null)
        {
            if (mHandler.hasMessages(CHECK_CALL)) {
                mHandler.removeMessages(CHECK_CALL);
            }
            mHandler.sendEmptyMessageDelayed(CHECK_CALL, CHECK_CALL_TIME);
        }

    }
    /**
     * Each CHECK_CALL message either stops the service when a call is incoming or queues the next
     * check 500 ms later. The chain therefore ends only here or when onDestroy removes the queued
     * message.
     */
    private  Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_CALL:
                    if (Utils.isIncomingCall(mContext)) {
                        stopSelf();
                    } else {
                        sendEmptyMessageDelayed(CHECK_CALL, CHECK_CALL_TIME);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private static final int CHECK_CALL = 4;
    private static final int CHECK_CALL_TIME = 500;

    private void addView()
    {
        if (!mIsFloatingViewAttached && mNavigation != null && mWindowManager != null)
        {
            mWindowManager.addView(mNavigation, createLayoutParams());
            mIsFloatingViewAttached = true;
        }
    }

    private void removeView()
    {
        if (mIsFloatingViewAttached && mNavigation != null && mWindowManager != null)
        {
            mWindowManager.removeView(mNavigation);
            mIsFloatingViewAttached = false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver is unregistered first so that late broadcasts cannot call stopSelf during
        // teardown.
        if(notifyEnableReceiver != null&isRegistered){
                unregisterReceiver(notifyEnableReceiver);
                isRegistered = false;

        }
        if(mHandler!=null)
        {
            if (mHandler.hasMessages(CHECK_CALL)) {
                mHandler.removeMessages(CHECK_CALL);
            }
           // The queued message is removed before the handler is cleared, which ends the poll
           // chain. The handler is never rebuilt, so this instance cannot poll again.
           mHandler=null;

        }
        // A saved value of 0 would leave the timeout at the 0 written in onCreate, so it is
        // replaced with 30000 ms.
        if(timeout==0)
        {
            timeout=30000;
        }
        try
        {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            if(Utils.isSamsung()) {
                Utils.setLight(this, light);
            }
        }
        catch (Exception e)
        {
        }
        // The overlay is removed after the settings are restored. The attached flag makes this a
        // no-op if the view was never added.
        removeView();
        service = null;
    }

    private boolean isRegistered = false;

    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    /**
     * Stops the service when the screen turns off, or when system dialogs close with the reason
     * "homekey", which is sent on a Home press. Any other reason is ignored.
     */
    private BroadcastReceiver notifyEnableReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(context != null && intent != null && intent.getAction() != null){
                String action = intent.getAction();
                if(action.equals(Intent.ACTION_SCREEN_OFF))
                {
                    stopSelf();
                }
                else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){

                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null && SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        stopSelf();
                    }

                }
            }
        }
    };
}
