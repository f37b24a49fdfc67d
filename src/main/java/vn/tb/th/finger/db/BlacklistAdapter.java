package vn.tb.th.finger.db;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;

import vn.tb.th.finger.R;
import vn.tb.th.finger.activity.BlacklistActivity;

/**
 * App rows with a check box. The selection is keyed by AppItem id and starts from the stored
 * blacklist.
 */
public class BlacklistAdapter extends SelectAppAdapter {
    private final SparseBooleanArray selectedIds = new SparseBooleanArray();

    public BlacklistAdapter(Context context, ArrayList list) {
        super(context, list);
        BlacklistActivity activity = (BlacklistActivity) context;
        for (AppItem item : this.list) {
            if (activity.isLockedApp(item)) {
                selectedIds.put(item.getId(), true);
            }
        }
    }

    public void toggleSelection(int id) {
        if (selectedIds.get(id)) {
            selectedIds.delete(id);
        } else {
            selectedIds.put(id, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(selectedIds.get(getItem(position).getId()));
        return view;
    }
}
