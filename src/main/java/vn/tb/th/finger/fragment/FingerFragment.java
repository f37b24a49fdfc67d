/*
 * Drives the main screen: a preference list whose enable entry turns the feature on or off, plus
 * entries for settings, upgrade, review, uninstall and a market page. onAttach stores the
 * FingerActivity host before onCreate runs, so mContext is usable when onCreate checks the SDK
 * level. Taps go to onPreferenceClick. Enabling succeeds only when Utils.hasRegisteredFinger is
 * true; otherwise requestRegisterFingerprint offers the system security settings. onResume rereads
 * device state on each return to the screen, clears the stored flag when no finger is registered,
 * and relabels the enable entry from Utils.isEnable.
 */
package vn.tb.th.finger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import vn.tb.th.finger.R;
import vn.tb.th.finger.activity.FingerActivity;
import vn.tb.th.finger.activity.SettingsActivity;
import vn.tb.th.finger.myview.PreferenceScreenIcon;
import vn.tb.th.finger.utils.Utils;

/**
 * Main screen. The Utils.ENABLE int is 1 when the feature is on and 0 when it is off. The enable
 * entry's title, summary and icon show the action the next tap will perform.
 */
public class FingerFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Entries looked up by key in onCreate; the casts require each of these keys in
     * R.xml.finger_fragment to be a PreferenceScreenIcon.
     */
    private PreferenceScreenIcon enable, settings, buy_pro, review, uninstall, screenshot_re;
    private FingerActivity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.finger_fragment);
        enable = (PreferenceScreenIcon) findPreference("enable");
        enable.setOnPreferenceClickListener(this);

        settings = (PreferenceScreenIcon) findPreference("settings");
        settings.setOnPreferenceClickListener(this);

        buy_pro = (PreferenceScreenIcon) findPreference("buy_pro");
        buy_pro.setOnPreferenceClickListener(this);

        review = (PreferenceScreenIcon) findPreference("review");
        review.setOnPreferenceClickListener(this);

        uninstall = (PreferenceScreenIcon) findPreference("uninstall");
        uninstall.setOnPreferenceClickListener(this);

        screenshot_re = (PreferenceScreenIcon) findPreference("screenshot_re");
        screenshot_re.setOnPreferenceClickListener(this);
        
        // When Utils.getSDK reports a level above KITKAT_WATCH (20), for example 21, the
        // screenshot_re entry is removed, so its click branch can fire only on level 20 or lower.
        if (Utils.getSDK(mContext) > Build.VERSION_CODES.KITKAT_WATCH) {
            getPreferenceScreen().removePreference(screenshot_re);
        }
        

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (FingerActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (FingerActivity) activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (mContext == null){
            getActivity().finish();
        }
        if (preference == settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        }
        else if (preference == enable) {
            // Switching from on to off writes 0 and restores the enable wording and the ic_enable
            // icon; the off-to-on path below writes 1 and uses the disable wording and icon.
            if (Utils.isEnable(mContext)) {
                enable.setTitle(getString(R.string.enable));
                enable.setSummary(getString(R.string.enable_sum));
                Utils.setInt(mContext, Utils.ENABLE, 0);
                enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
                // Turning off and on both send the Utils.ACTION_SETTINGS action.
                Utils.sendBroadcast(mContext, Utils.ACTION_SETTINGS);
            }
            else {
                // Turning on needs at least one registered finger; without one, nothing is stored
                // here and the dialog decides the outcome.
                if (Utils.hasRegisteredFinger(mContext)) {
                    Utils.setInt(mContext, Utils.ENABLE, 1);
                    enable.setIcon(getResources().getDrawable(R.drawable.ic_disable));
                    enable.setSummary(getString(R.string.disable_sum));
                    enable.setTitle(getString(R.string.disable));
                    Utils.sendBroadcast(mContext, Utils.ACTION_SETTINGS);
                } else {
                    requestRegisterFingerprint();
                }
            }
        }
        else if (preference == buy_pro) {
            // Premium users get a thanks toast instead of the upgrade flow run by the host's
            // onUpgradeApp.
            if (!Utils.isPremium(mContext)) {
                mContext.onUpgradeApp();
            } else {
                Utils.showToast(mContext, getString(R.string.thanks_donation));
            }
        }
        else if (preference == review) {
            Utils.launchMarket(mContext);
        }
        else if (preference == uninstall) {
            Utils.uninstall(mContext);
        }
        else if (preference == screenshot_re) {
            Utils.launchMarketQuickSettings(mContext);
        }

        // Every tap is reported as handled, including taps on entries that match no branch.
        return true;
    }

    /**
     * Non-cancelable dialog, so the user must choose. OK closes it and opens the system security
     * settings, and onResume re-evaluates the entry on return. Cancel stores 0 and puts the entry
     * back in its enable form.
     */
    private void requestRegisterFingerprint(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.register_fingerprint_first));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.setInt(mContext, Utils.ENABLE, 0);
                enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
                enable.setSummary(getString(R.string.enable_sum));
                enable.setTitle(getString(R.string.enable));
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mContext == null){
            getActivity().finish();
        }
        // An unsupported device gets this dialog, but the rest of onResume still runs and sets up
        // the entry.
        if (!Utils.supportFingerprint(mContext)) {
            showNotSupport();
        }

        // Runs before the label is chosen below, so if every registered finger was removed while
        // the screen was away, the stored flag is turned off here first.
        if (!Utils.hasRegisteredFinger(mContext)){
            Utils.setInt(mContext, Utils.ENABLE, 0);
        }

        // The entry is greyed out while Utils.isServiceRunning is false, yet its labels are still
        // updated below.
        if (!Utils.isServiceRunning(getActivity())){
            enable.setEnabled(false);
        } else {
            enable.setEnabled(true);
        }

        if (!Utils.isEnable(mContext)){
            enable.setTitle(getString(R.string.enable));
            enable.setSummary(getString(R.string.enable_sum));
            enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
        }else {
            enable.setTitle(getString(R.string.disable));
            enable.setSummary(getString(R.string.disable_sum));
            enable.setIcon(getResources().getDrawable(R.drawable.ic_disable));
        }
    }

    /**
     * Non-cancelable, and its only button calls Utils.uninstall, so back presses and outside taps
     * leave it open.
     */
    private void showNotSupport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.not_support));
        builder.setMessage(getString(R.string.not_support_sum));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.uninstall(mContext);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
