package vn.tb.th.finger.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import vn.tb.th.finger.R;

/**
 * A ListPreference that can show a second icon, such as the chosen app's, beside the entry.
 */
public class ListPreferenceIcon extends ListPreference {
    private Drawable iconSecond;

    public ListPreferenceIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.icon_second);
    }

    /**
     * Null hides the second icon.
     */
    public void setIconSecond(Drawable icon) {
        iconSecond = icon;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView iconView = (ImageView) view.findViewById(R.id.iconSecond);
        if (iconView != null) {
            iconView.setImageDrawable(iconSecond);
            iconView.setVisibility(iconSecond == null ? View.GONE : View.VISIBLE);
        }
    }
}
