/*
 * Shows a square floating panel above other apps as a window added through WindowManager, with a
 * main page of actions and a second page of eight app shortcut slots. onCreate inflates the view
 * once, attaches this service as the listener for every button and fills the slots from stored
 * package names. Each start command then picks a page from the "type" extra and attaches the
 * window if it is not attached yet. Most actions do their work and call stopSelf, and onDestroy
 * plays a shrink animation whose end removes the window. A static reference to the running
 * instance lets other code reach it through getInstance while it lives.
 */
package vn.tb.th.finger.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.tb.th.finger.R;
import vn.tb.th.finger.activity.LockActivity;
import vn.tb.th.finger.activity.OpenAppActivity;
import vn.tb.th.finger.activity.SelectAppActivity;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.Utils;

/**
 * Acts as its own click and long-click listener for every panel button, so both handlers dispatch
 * only on view id; a new clickable view needs a listener registration in createView and a case in
 * the matching handler.
 */
public class MenuPanelService extends Service implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first create and after
     * destruction; the end-of-animation callback compares against it to tell whether this instance
     * has been destroyed.
     */
    private static MenuPanelService service;
    private WindowManager mWindowManager;
    /**
     * Child of float_window_menu holding the action buttons; it and favoriteMenu are switched
     * between VISIBLE and GONE so that one page shows at a time.
     */
    private RelativeLayout mainMenu;
    private RelativeLayout favoriteMenu;
    /**
     * Root view of the floating window, created once per service instance and reused by every
     * start command that instance receives.
     */
    private RelativeLayout float_window_menu;
    /**
     * Rebuilt on every createWindowMenu call; only the instance built while the view has no parent
     * is passed to addView.
     */
    private WindowManager.LayoutParams menuParams;
    /**
     * Ringer indicator views kept as fields because updateAudioMode rewrites them after each
     * toggle.
     */
    private ImageView audioModeIcon;
    private TextView audioModeText;

    /**
     * Returns the instance that last ran onCreate, or null once onDestroy has run, so callers must
     * handle null.
     */
    public static MenuPanelService getInstance() {
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The view tree must exist before onStartCommand, because createWindowMenu and
        // showMenuAnimation read float_window_menu and the page fields without creating them.
        createView();
    }

    private void createView() {
        // Inflated with a null parent because the window manager, not a view hierarchy, becomes
        // its parent in createWindowMenu.
        float_window_menu = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.menu_panel_service, null);
        audioModeIcon = (ImageView) float_window_menu.findViewById(R.id.audioModeIcon);
        audioModeText = (TextView) float_window_menu.findViewById(R.id.audioModeText);
        mainMenu = (RelativeLayout) float_window_menu.findViewById(R.id.mainMenu);
        favoriteMenu = (RelativeLayout) float_window_menu.findViewById(R.id.favoriteMenu);
        // These main-menu buttons and the audio toggle get click listeners only, so onLongClick
        // only ever receives the eight item slots.
        mainMenu.findViewById(R.id.favorite).setOnClickListener(this);
        mainMenu.findViewById(R.id.screenShot).setOnClickListener(this);
        mainMenu.findViewById(R.id.lock).setOnClickListener(this);
        mainMenu.findViewById(R.id.notification).setOnClickListener(this);
        mainMenu.findViewById(R.id.home).setOnClickListener(this);
        float_window_menu.findViewById(R.id.audioMode).setOnClickListener(this);
        // xử lý từ ngoài (bắt ngoài)
        float_window_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives only because createWindowMenu sets
                // FLAG_WATCH_OUTSIDE_TOUCH; a tap outside the panel stops the service, and
                // onDestroy then shrinks the panel away. Returning false leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    stopSelf();
                }
                return false;
            }
        });

        favoriteMenu.findViewById(R.id.backFavorite).setOnClickListener(this);

        // Each of the eight slots gets both listeners: a tap opens or assigns the app, and a long
        // press always reassigns it.
        RelativeLayout item1 = (RelativeLayout) float_window_menu.findViewById(R.id.item1);
        item1.setOnClickListener(this);
        item1.setOnLongClickListener(this);
        RelativeLayout item2 = (RelativeLayout) float_window_menu.findViewById(R.id.item2);
        item2.setOnClickListener(this);
        item2.setOnLongClickListener(this);
        RelativeLayout item3 = (RelativeLayout) float_window_menu.findViewById(R.id.item3);
        item3.setOnClickListener(this);
        item3.setOnLongClickListener(this);
        RelativeLayout item4 = (RelativeLayout) float_window_menu.findViewById(R.id.item4);
        item4.setOnClickListener(this);
        item4.setOnLongClickListener(this);
        RelativeLayout item5 = (RelativeLayout) float_window_menu.findViewById(R.id.item5);
        item5.setOnClickListener(this);
        item5.setOnLongClickListener(this);
        RelativeLayout item6 = (RelativeLayout) float_window_menu.findViewById(R.id.item6);
        item6.setOnClickListener(this);
        item6.setOnLongClickListener(this);
        RelativeLayout item7 = (RelativeLayout) float_window_menu.findViewById(R.id.item7);
        item7.setOnClickListener(this);
        item7.setOnLongClickListener(this);
        RelativeLayout item8 = (RelativeLayout) float_window_menu.findViewById(R.id.item8);
        item8.setOnClickListener(this);
        item8.setOnLongClickListener(this);

        // Fills the slot visuals once at creation; updateUI is private and called nowhere else, so
        // a slot changed elsewhere shows its new app only in a panel created afterwards.
        updateUI();
        updateAudioMode();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        int type = intent != null ? intent.getIntExtra("type", 1) : 1;
        // Missing or unknown extras fall back to 1, the main page; 2 opens the shortcut page
        // directly, and any other value runs the shrink animation without stopping the service.
        // START_STICKY asks the system to recreate the service after it is killed.
        createWindowMenu(type);
        return START_STICKY;
    }

    /**
     * For each of the eight slots it reads the stored package, sets the icon and label from it,
     * then shows either the add placeholder or the icon and label. For example, if the third
     * stored package is empty, add3 becomes VISIBLE and icon3 and name3 become GONE, so the slot
     * renders as an add button. Slot numbers here match the "from" values 1 to 8 sent to
     * SelectAppActivity.
     */
    private void updateUI() {
        ImageView add1 = (ImageView) float_window_menu.findViewById(R.id.add1);
        ImageView add2 = (ImageView) float_window_menu.findViewById(R.id.add2);
        ImageView add3 = (ImageView) float_window_menu.findViewById(R.id.add3);
        ImageView add4 = (ImageView) float_window_menu.findViewById(R.id.add4);
        ImageView add5 = (ImageView) float_window_menu.findViewById(R.id.add5);
        ImageView add6 = (ImageView) float_window_menu.findViewById(R.id.add6);
        ImageView add7 = (ImageView) float_window_menu.findViewById(R.id.add7);
        ImageView add8 = (ImageView) float_window_menu.findViewById(R.id.add8);

        ImageView icon1 = (ImageView) float_window_menu.findViewById(R.id.icon1);
        ImageView icon2 = (ImageView) float_window_menu.findViewById(R.id.icon2);
        ImageView icon3 = (ImageView) float_window_menu.findViewById(R.id.icon3);
        ImageView icon4 = (ImageView) float_window_menu.findViewById(R.id.icon4);
        ImageView icon5 = (ImageView) float_window_menu.findViewById(R.id.icon5);
        ImageView icon6 = (ImageView) float_window_menu.findViewById(R.id.icon6);
        ImageView icon7 = (ImageView) float_window_menu.findViewById(R.id.icon7);
        ImageView icon8 = (ImageView) float_window_menu.findViewById(R.id.icon8);

        TextView name1 = (TextView) float_window_menu.findViewById(R.id.name1);
        TextView name2 = (TextView) float_window_menu.findViewById(R.id.name2);
        TextView name3 = (TextView) float_window_menu.findViewById(R.id.name3);
        TextView name4 = (TextView) float_window_menu.findViewById(R.id.name4);
        TextView name5 = (TextView) float_window_menu.findViewById(R.id.name5);
        TextView name6 = (TextView) float_window_menu.findViewById(R.id.name6);
        TextView name7 = (TextView) float_window_menu.findViewById(R.id.name7);
        TextView name8 = (TextView) float_window_menu.findViewById(R.id.name8);

        // Slot n is read through getAppn, and onClick reads the same getters, so the app shown in
        // a slot and the app launched from it come from one source.
        String package1 = Utils.getApp1(this);
        String package2 = Utils.getApp2(this);
        String package3 = Utils.getApp3(this);
        String package4 = Utils.getApp4(this);
        String package5 = Utils.getApp5(this);
        String package6 = Utils.getApp6(this);
        String package7 = Utils.getApp7(this);
        String package8 = Utils.getApp8(this);

        // Icon and label are set before the emptiness check, so Utils.getAppIcon and getAppName
        // also receive the empty value for unset slots.
        icon1.setImageDrawable(Utils.getAppIcon(this, package1));
        name1.setText(Utils.getAppName(this, package1));
        if (TextUtils.isEmpty(package1)) {
            add1.setVisibility(View.VISIBLE);
            icon1.setVisibility(View.GONE);
            name1.setVisibility(View.GONE);
        } else {
            add1.setVisibility(View.GONE);
            icon1.setVisibility(View.VISIBLE);
            name1.setVisibility(View.VISIBLE);
        }

        icon2.setImageDrawable(Utils.getAppIcon(this, package2));
        name2.setText(Utils.getAppName(this, package2));
        if (TextUtils.isEmpty(package2)) {
            add2.setVisibility(View.VISIBLE);
            icon2.setVisibility(View.GONE);
            name2.setVisibility(View.GONE);
        } else {
            add2.setVisibility(View.GONE);
            icon2.setVisibility(View.VISIBLE);
            name2.setVisibility(View.VISIBLE);
        }

        icon3.setImageDrawable(Utils.getAppIcon(this, package3));
        name3.setText(Utils.getAppName(this, package3));
        if (TextUtils.isEmpty(package3)) {
            add3.setVisibility(View.VISIBLE);
            icon3.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
        } else {
            add3.setVisibility(View.GONE);
            icon3.setVisibility(View.VISIBLE);
            name3.setVisibility(View.VISIBLE);
        }

        icon4.setImageDrawable(Utils.getAppIcon(this, package4));
        name4.setText(Utils.getAppName(this, package4));
        if (TextUtils.isEmpty(package4)) {
            add4.setVisibility(View.VISIBLE);
            icon4.setVisibility(View.GONE);
            name4.setVisibility(View.GONE);
        } else {
            add4.setVisibility(View.GONE);
            icon4.setVisibility(View.VISIBLE);
            name4.setVisibility(View.VISIBLE);
        }

        icon5.setImageDrawable(Utils.getAppIcon(this, package5));
        name5.setText(Utils.getAppName(this, package5));
        if (TextUtils.isEmpty(package5)) {
            add5.setVisibility(View.VISIBLE);
            icon5.setVisibility(View.GONE);
            name5.setVisibility(View.GONE);
        } else {
            add5.setVisibility(View.GONE);
            icon5.setVisibility(View.VISIBLE);
            name5.setVisibility(View.VISIBLE);
        }

        icon6.setImageDrawable(Utils.getAppIcon(this, package6));
        name6.setText(Utils.getAppName(this, package6));
        if (TextUtils.isEmpty(package6)) {
            add6.setVisibility(View.VISIBLE);
            icon6.setVisibility(View.GONE);
            name6.setVisibility(View.GONE);
        } else {
            add6.setVisibility(View.GONE);
            icon6.setVisibility(View.VISIBLE);
            name6.setVisibility(View.VISIBLE);
        }

        icon7.setImageDrawable(Utils.getAppIcon(this, package7));
        name7.setText(Utils.getAppName(this, package7));
        if (TextUtils.isEmpty(package7)) {
            add7.setVisibility(View.VISIBLE);
            icon7.setVisibility(View.GONE);
            name7.setVisibility(View.GONE);
        } else {
            add7.setVisibility(View.GONE);
            icon7.setVisibility(View.VISIBLE);
            name7.setVisibility(View.VISIBLE);
        }

        icon8.setImageDrawable(Utils.getAppIcon(this, package8));
        name8.setText(Utils.getAppName(this, package8));
        if (TextUtils.isEmpty(package8)) {
            add8.setVisibility(View.VISIBLE);
            icon8.setVisibility(View.GONE);
            name8.setVisibility(View.GONE);
        } else {
            add8.setVisibility(View.GONE);
            icon8.setVisibility(View.VISIBLE);
            name8.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds new layout params for a translucent TYPE_TOAST window that is float_size
     * pixels on each side and centered with zero offset. FLAG_NOT_FOCUSABLE keeps key input with
     * the app behind, and FLAG_WATCH_OUTSIDE_TOUCH enables the outside-tap handler from
     * createView. The page animation is started first, and only then is the window attached.
     */
    public void createWindowMenu(int type) {
        menuParams = new WindowManager.LayoutParams();
        menuParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        menuParams.format = PixelFormat.TRANSLUCENT;
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        menuParams.gravity = Gravity.CENTER;
        menuParams.x = 0;
        menuParams.y = 0;
        menuParams.width = getResources().getDimensionPixelSize(R.dimen.float_size);
        menuParams.height = getResources().getDimensionPixelSize(R.dimen.float_size);
        showMenuAnimation(type);
        // A later start command reuses the window that is already shown.
        if (float_window_menu.getParent() == null)
            mWindowManager.addView(float_window_menu, menuParams);
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Type 1 shows the main page and type 2 the shortcut page, each growing the whole root from
     * scale 0 to 1 on both axes over 150 ms. Any other type shrinks the root from 1 to 0 instead.
     */
    public void showMenuAnimation(int type) {
        if (type == 1) {
            if (favoriteMenu != null)
                favoriteMenu.setVisibility(View.GONE);
            // The two axis animators run in parallel with identical timing and scale about the
            // view's pivot, which is its center by default.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(float_window_menu, "scaleX", 0, 1);
            scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleX.setDuration(150);
            scaleX.start();

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(float_window_menu, "scaleY", 0, 1);
            scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleY.setDuration(150);
            scaleY.start();
            if (mainMenu != null)
                mainMenu.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // In type 2 the steps mirror type 1: mainMenu is hidden before the grow, so only the
            // shortcut page appears.
            if (mainMenu != null)
                mainMenu.setVisibility(View.GONE);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(float_window_menu, "scaleX", 0, 1);
            scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleX.setDuration(150);
            scaleX.start();

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(float_window_menu, "scaleY", 0, 1);
            scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleY.setDuration(150);
            scaleY.start();
            if (favoriteMenu != null)
                favoriteMenu.setVisibility(View.VISIBLE);
        } else {
            // This closing path is the one onDestroy uses. Only the scaleY animator gets an end
            // listener, which is enough because both axes share the same 150 ms duration and
            // interpolator.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(float_window_menu, "scaleX", 1, 0);
            scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleX.setDuration(150);
            scaleX.start();

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(float_window_menu, "scaleY", 1, 0);
            scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleY.setDuration(150);
            scaleY.start();
            scaleY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This hides the view. Once the service is destroyed, the window is removed too.
                    float_window_menu.setVisibility(View.GONE);
                    // service also differs from this instance when a newer instance has already
                    // run onCreate; each instance owns its own root view, so each removes only its
                    // own.
                    if (service != MenuPanelService.this)
                        mWindowManager.removeView(float_window_menu);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });


        }
    }

    /**
     * Switches pages inside a panel already on screen: mainMenu is hidden at once and only
     * favoriteMenu scales from 0 to 1 over 150 ms, whereas showMenuAnimation scales the whole
     * root.
     */
    public void showFavoriteMenu() {
        if (mainMenu != null)
            mainMenu.setVisibility(View.GONE);
        if (favoriteMenu != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteMenu, "scaleX", 0, 1);
            scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleX.setDuration(150);
            scaleX.start();

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteMenu, "scaleY", 0, 1);
            scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleY.setDuration(150);
            scaleY.start();
            favoriteMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of showFavoriteMenu, reached from the back button: it hides the shortcut page and
     * grows mainMenu over 150 ms. The service keeps running, so the panel stays open.
     */
    public void comeBackMenuAnimation() {
        if (favoriteMenu != null)
            favoriteMenu.setVisibility(View.GONE);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mainMenu, "scaleX", 0, 1);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleX.setDuration(150);
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mainMenu, "scaleY", 0, 1);
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleY.setDuration(150);
        scaleY.start();
        if (mainMenu != null)
            mainMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // This runs the non-1, non-2 branch: a 150 ms scale down to zero that hides the root and
        // removes its window when it ends. The animation keeps running after the service reference
        // is cleared.
        showMenuAnimation(0);
        // Cleared after the shrink starts but before it ends, which lets the end callback see this
        // instance as destroyed and remove the window.
        service = null;
        super.onDestroy();
    }

    /**
     * Lock type 0 starts ScreenService, but only when Utils.canWrite passes; otherwise nothing
     * happens here, and the caller still stops the panel. Any other lock type locks at once if
     * Utils.isRegisterAdmin is true, or else opens LockActivity.
     */
    private void lockScreen() {
        if (Utils.getLockType(this) == 0) {
            Intent service = new Intent(this, ScreenService.class);
            if (Utils.canWrite(this))
                startService(service);
        } else {
            if (Utils.isRegisterAdmin(this)) {
                Utils.lockDevice(this);
            } else {
                startActivity(new Intent(this, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * Hands the screenshot to OpenAppActivity; onClick stops the panel right after this returns,
     * so the panel starts shrinking while the activity opens.
     */
    private void captureScreen() {
        Intent intent = new Intent(this, OpenAppActivity.class);
        // OpenAppActivity receives SET_APP as 2 here. Like the picker intent, it needs
        // FLAG_ACTIVITY_NEW_TASK because this context is a Service.
        intent.putExtra(Cons.SET_APP, 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * One SelectAppActivity intent is built up front and used only by empty slots, which add a
     * "from" extra equal to the slot number. Most cases stop the service after acting, which
     * closes the panel through onDestroy; favorite, backFavorite and audioMode keep it open. An
     * exception ends the handler silently, and because stopSelf follows the action in each case, a
     * failing action leaves the panel open.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(this, SelectAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (v.getId()) {
                case R.id.screenShot:
                    captureScreen();
                    stopSelf();
                    break;
                case R.id.lock:
                    lockScreen();
                    stopSelf();
                    break;
                case R.id.backFavorite:
                    comeBackMenuAnimation();
                    break;
                case R.id.favorite:
                    showFavoriteMenu();
                    break;
                case R.id.notification:
                    Utils.sendBroadcast(this, Cons.SHOW_NOTI);
                    stopSelf();
                    break;
                // A filled slot launches its stored package; an empty one opens the picker with
                // from = 1. The log call writes "true" or "false" for the emptiness check. Cases
                // item2 to item8 repeat this pattern with their own slot number.
                case R.id.item1:
                    String app1 = Utils.getApp1(this);
                    Utils.log(TextUtils.isEmpty(app1) + "");
                    if (TextUtils.isEmpty(app1)) {
                        intent.putExtra("from", 1);
                        startActivity(intent);
                    } else {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry or one that is no longer installed; an exception from starting it
                        // is swallowed by the catch below, and stopSelf in this case then does not
                        // run.
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app1);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item2:
                    String app2 = Utils.getApp2(this);
                    if (TextUtils.isEmpty(app2)) {
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app2);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item3:
                    String app3 = Utils.getApp3(this);
                    if (TextUtils.isEmpty(app3)) {
                        intent.putExtra("from", 3);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app3);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item4:
                    String app4 = Utils.getApp4(this);
                    if (TextUtils.isEmpty(app4)) {
                        intent.putExtra("from", 4);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app4);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item5:
                    String app5 = Utils.getApp5(this);
                    if (TextUtils.isEmpty(app5)) {
                        intent.putExtra("from", 5);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app5);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item6:
                    String app6 = Utils.getApp6(this);
                    if (TextUtils.isEmpty(app6)) {
                        intent.putExtra("from", 6);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app6);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item7:
                    String app7 = Utils.getApp7(this);
                    if (TextUtils.isEmpty(app7)) {
                        intent.putExtra("from", 7);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app7);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.item8:
                    String app8 = Utils.getApp8(this);
                    if (TextUtils.isEmpty(app8)) {
                        intent.putExtra("from", 8);
                        startActivity(intent);
                    } else {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(app8);
                        startActivity(intent1);
                    }
                    stopSelf();
                    break;
                case R.id.home:
                    Utils.sendBroadcast(this, Cons.COME_BACK_HOME);
                    stopSelf();
                    break;
                // Cycles the ringer from silent to normal, normal to vibrate, and vibrate to
                // silent. Each test calls getRingerMode again, but the else-if chain lets only one
                // setRingerMode run per tap. For example, in normal mode the first test fails, the
                // second matches and sets vibrate, and the third is never evaluated. The panel
                // stays open so the user can tap again.
                case R.id.audioMode:
                    AudioManager audiomanager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
                    if (audiomanager != null) {
                        if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                            audiomanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        } else if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                            audiomanager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        } else if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                            audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                        updateAudioMode();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the ringer mode again after the change instead of trusting the value just set. It also
     * runs once from createView, so the panel shows the phone's real mode before the first tap.
     */
    private void updateAudioMode() {
        // Maps the current ringer mode to one of three icon and label pairs; any other mode value
        // leaves the previous icon and text in place.
        AudioManager audiomanager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        if (audiomanager != null) {
            int mode = audiomanager.getRingerMode();
            if (audioModeIcon != null) {
                if (mode == AudioManager.RINGER_MODE_SILENT) {
                    audioModeIcon.setImageResource(R.drawable.ic_silent);
                    audioModeText.setText(getString(R.string.silent));
                } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
                    audioModeIcon.setImageResource(R.drawable.ic_sound);
                    audioModeText.setText(getString(R.string.normal));
                } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                    audioModeIcon.setImageResource(R.drawable.ic_vibrate_mode);
                    audioModeText.setText(getString(R.string.vibrate));
                }
            }
        }
    }

    /**
     * A long press on any of the eight slots opens the picker with from set to the slot number,
     * even when an app is already assigned, so this is how a filled slot gets replaced. Returning
     * true consumes the press, so onClick does not also fire for it.
     */
    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(this, SelectAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            switch (v.getId()) {
                case R.id.item1:
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    break;
                case R.id.item2:
                    intent.putExtra("from", 2);
                    startActivity(intent);
                    break;
                case R.id.item3:
                    intent.putExtra("from", 3);
                    startActivity(intent);
                    break;
                case R.id.item4:
                    intent.putExtra("from", 4);
                    startActivity(intent);
                    break;
                case R.id.item5:
                    intent.putExtra("from", 5);
                    startActivity(intent);
                    break;
                case R.id.item6:
                    intent.putExtra("from", 6);
                    startActivity(intent);
                    break;
                case R.id.item7:
                    intent.putExtra("from", 7);
                    startActivity(intent);
                    break;
                case R.id.item8:
                    intent.putExtra("from", 8);
                    startActivity(intent);
                    break;

            }
        } catch (Exception e) {
        }
        // Runs after the try for every view id, so the panel closes even when starting the picker
        // fails, unlike the stopSelf calls inside onClick.
        stopSelf();
        return true;
    }
}
