package vn.tb.th.finger.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.tb.th.finger.R;
import vn.tb.th.finger.utils.Utils;

/**
 * Rows of app icon and label. The list is the caller's own, so its in-place changes show after
 * notifyDataSetChanged.
 */
public class SelectAppAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final ArrayList<AppItem> list;

    public SelectAppAdapter(Context context, ArrayList list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, parent, false);
        }
        AppItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(Utils.getAppIcon(mContext, item));
        ((TextView) convertView.findViewById(R.id.appLabel)).setText(item.getAppLabel());
        return convertView;
    }
}
