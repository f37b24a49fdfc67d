/*
 * Builds the settings list and keeps each entry in step with integers stored through Utils.
 * onResume reads the stored touch, swipe-up and lock-type ints and uses each one as an index into
 * paired value and entry string arrays to set the shown value and summary. onPreferenceChange
 * parses the picked list value as an int. For most values it stores the int through Utils; for
 * some it opens another screen, leaves the store alone and relies on onResume to redraw on return.
 * Clicks open the blacklist screen or the vibration dialog, which previews a length and then saves
 * it.
 */
package vn.tb.th.finger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import vn.tb.th.finger.R;
import vn.tb.th.finger.activity.AppActivity;
import vn.tb.th.finger.activity.BlacklistActivity;
import vn.tb.th.finger.activity.SettingsActivity;
import vn.tb.th.finger.myview.ListPreferenceIcon;
import vn.tb.th.finger.myview.PreferenceScreenIcon;
import vn.tb.th.finger.utils.Utils;

public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Host stored by onAttach, which runs before onCreate and onResume use it; a host other than
     * SettingsActivity fails the cast.
     */
    SettingsActivity mContext;

    private ListPreferenceIcon touch;

    private PreferenceScreenIcon vibrate;
    private ListPreferenceIcon lock_type;
    private PreferenceScreenIcon blacklist;
    private ListPreferenceIcon swipe_up;

    /**
     * Shared between the vibration dialog's listeners; it is reset from the stored value each time
     * the dialog opens and is saved only by OK.
     */
    private int vibrateValue = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_fragment);

        touch = (ListPreferenceIcon) findPreference("touch");
        touch.setOnPreferenceChangeListener(this);

        swipe_up = (ListPreferenceIcon) findPreference("swipe_up");
        swipe_up.setOnPreferenceChangeListener(this);

        vibrate = (PreferenceScreenIcon) findPreference("vibrate");
        vibrate.setOnPreferenceClickListener(this);

        blacklist = (PreferenceScreenIcon) findPreference("blacklist");
        blacklist.setOnPreferenceClickListener(this);


        lock_type = (ListPreferenceIcon) findPreference("lock_type");
        lock_type.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored int is an index. For example, a stored 3 shows values[3] as the value and
        // entries[3] as the summary, so it must stay below both arrays' lengths.
        touch.setValue(mContext.getResources().getStringArray(R.array.values)[Utils.getTouch(mContext)]);
        touch.setSummary(mContext.getResources().getStringArray(R.array.entries)[Utils.getTouch(mContext)]);

        swipe_up.setValue(mContext.getResources().getStringArray(R.array.values)[Utils.getTouchHome(mContext)]);
        swipe_up.setSummary(mContext.getResources().getStringArray(R.array.entries)[Utils.getTouchHome(mContext)]);

        // Value 8 is the only one that shows a second icon, taken from Utils.getAppIcon for the
        // string saved under TOUCH_APP (empty by default).
        if (Utils.getTouch(mContext) == 8) {
            touch.setIconSecond(Utils.getAppIcon(mContext, Utils.getData(mContext, Utils.TOUCH_APP, "")));
        } else {
            touch.setIconSecond(null);
        }

        // Without write permission (Utils.canWrite false), the lock type is forced to 1 before
        // display, so a stored 0 is never shown while permission is missing.
        if (!Utils.canWrite(mContext)) {
            Utils.setInt(mContext, Utils.LOCK_TYPE, 1);
        }
        lock_type.setValue(getActivity().getResources().getStringArray(R.array.listValuesOff)[Utils.getLockType(mContext)]);
        lock_type.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesOff)[Utils.getLockType(mContext)]);

        if (Utils.getTouchHome(mContext) == 8) {
            swipe_up.setIconSecond(Utils.getAppIcon(mContext, Utils.getData(mContext, Utils.TOUCH_HOME_APP, "")));
        } else {
            swipe_up.setIconSecond(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (SettingsActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (SettingsActivity) activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every list here must use integer strings, because a non-numeric value throws
        // NumberFormatException; the parsed number also serves as an array index below.
        int value = Integer.parseInt(newValue.toString());
        if (preference == touch) {
            // Picking 8 stores nothing here: AppActivity is opened with from=0, and onResume
            // reapplies the stored choice when the screen returns.
            if (value == 8) {
                Intent intent = new Intent(mContext, AppActivity.class);
                intent.putExtra("from" , 0);
                startActivity(intent);
            }
            else {
                Utils.setInt(mContext, Utils.TOUCH, value);
                // Any other choice clears TOUCH_APP and the second icon, so no app choice survives
                // a setting other than 8.
                Utils.setData(mContext, Utils.TOUCH_APP, "");
                touch.setValue(mContext.getResources().getStringArray(R.array.values)[value]);
                touch.setSummary(mContext.getResources().getStringArray(R.array.entries)[value]);
                touch.setIconSecond(null);
            }

        }
        else if (preference == swipe_up){
            if (value == 8) {
                Intent intent = new Intent(mContext, AppActivity.class);
                // Same flow as the touch list, but with from=1 instead of 0.
                intent.putExtra("from" , 1);
                startActivity(intent);
            }
            else {
                Utils.setInt(mContext, Utils.TOUCH_HOME, value);
                Utils.setData(mContext, Utils.TOUCH_HOME_APP, "");
                swipe_up.setValue(mContext.getResources().getStringArray(R.array.values)[value]);
                swipe_up.setSummary(mContext.getResources().getStringArray(R.array.entries)[value]);
                swipe_up.setIconSecond(null);
            }
        }
        else if (preference == lock_type) {
            if (value == 0) {
                // Type 0 needs write-settings permission. Without it, the system screen for this
                // package opens and nothing is stored, so after granting permission the user has
                // to pick 0 again.
                if (!Utils.canWrite(mContext)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    startActivity(intent);
                } else {
                    Utils.setInt(mContext, Utils.LOCK_TYPE, value);
                }
            } else {
                Utils.setInt(mContext, Utils.LOCK_TYPE, value);
            }
            // The display comes from the stored type, not the picked one; for example, picking 0
            // without permission while 1 is stored keeps index 1 shown.
            lock_type.setValue(getActivity().getResources().getStringArray(R.array.listValuesOff)[Utils.getLockType(mContext)]);
            lock_type.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesOff)[Utils.getLockType(mContext)]);
            // The list already shows the stored type, so the picked value is not applied over it.
            return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == blacklist) {
            startActivity(new Intent(mContext, BlacklistActivity.class));
        }
        else if (preference == vibrate) {
            changeVibrate();
        }
        return true;
    }

    /**
     * Builds a dialog around a seek bar from 0 to 100, labelled in ms, that starts at the stored
     * vibration value.
     */
    private void changeVibrate() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.change_vibrate_layout, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(mView);
        alert.setTitle(getResources().getString(R.string.vibrate));

        final TextView vibrateText = (TextView) mView.findViewById(R.id.sizeValue);
        SeekBar seek = (SeekBar) mView.findViewById(R.id.seekBar);

        vibrateValue = Utils.getVibrate(mContext);
        seek.setMax(100);

        seek.setProgress(vibrateValue);
        vibrateText.setText(vibrateValue + " ms");

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vibrateValue = progress;
                vibrateText.setText(progress + " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb plays a vibration of the current length as a preview;
                // nothing is stored until OK is pressed.
                Utils.vibrate(mContext, vibrateValue);
            }
        });

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.setInt(mContext, Utils.VIBRATE, vibrateValue);
                if (vibrateValue == 0) {
                    Utils.showToast(mContext, getString(R.string.vibration_sum));
                }
            }
        });
        // The dialog has no cancel button; a back press or an outside tap closes it without
        // saving.
        alert.show();
    }
}
