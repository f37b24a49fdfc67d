package vn.tb.th.finger.myview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain clickable entry with an icon, inflated from the preference XML.
 */
public class PreferenceScreenIcon extends Preference {

    public PreferenceScreenIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
