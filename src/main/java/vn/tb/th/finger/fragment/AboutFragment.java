/*
 * Shows the about screen as a preference list built from R.xml.about_fragment, hosted by
 * AboutActivity. onCreate connects the support and privacy entries to this fragment's click
 * handler and fills in the version entry's summary. The onAttach overloads store the host, and
 * onPreferenceClick needs that host before it does anything. A support tap opens a dialog built
 * from the support layout, and a privacy tap passes the host to Utils.launchPrivacy.
 */
package vn.tb.th.finger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;

import vn.tb.th.finger.R;
import vn.tb.th.finger.activity.AboutActivity;
import vn.tb.th.finger.utils.Utils;

public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Host captured in onAttach; because of the cast, a host that is not an AboutActivity throws
     * ClassCastException at attach time.
     */
    private AboutActivity mContext;
    private PreferenceScreen privacy, support, feedback, version;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_fragment);
        support = (PreferenceScreen) findPreference("support");
        support.setOnPreferenceClickListener(this);

        privacy = (PreferenceScreen) findPreference("privacy");
        privacy.setOnPreferenceClickListener(this);

        version = (PreferenceScreen) findPreference("version");
        version.setSummary("1.2.4");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void showSupport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = mContext.getLayoutInflater();
        builder.setTitle(getString(R.string.support));
        // Not cancelable, so back presses and outside taps are ignored and only the OK button
        // dismisses it.
        builder.setCancelable(false);
        builder.setView(inflater.inflate(R.layout.support, null))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (AboutActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (AboutActivity) activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks that arrive before attach are ignored, but the true below still reports them as
        // handled.
        if (mContext != null) {
            if (preference == support) {
                showSupport();
            }
            else if (preference == privacy) {
                Utils.launchPrivacy(mContext);
            }
        }
        return true;
    }
}
