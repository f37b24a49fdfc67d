/*
 * Shows a searchable list of launchable apps and saves the one the user taps into a numbered slot.
 * onResume starts GetListBG, which builds the list off the UI thread through getListApp and fills
 * two lists: listSearch keeps the full set and list backs the adapter. Typing in the toolbar
 * search box runs DataFilter, which copies matching rows from listSearch into list and refreshes
 * the adapter. A tap passes the package name to the Utils setter chosen by the "from" extra, sends
 * a Cons.SHOW_PANEL broadcast with type 2, and closes the activity.
 */
package vn.tb.th.finger.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vn.tb.th.finger.R;
import vn.tb.th.finger.db.AppItem;
import vn.tb.th.finger.db.SelectAppAdapter;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.ConvertString;
import vn.tb.th.finger.utils.Utils;

public class SelectAppActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, Filterable, View.OnClickListener {
    /**
     * Full result of the last load; the filter always searches this list, so clearing a search can
     * bring back every app.
     */
    private ArrayList<AppItem> listSearch = new ArrayList<>();

    private SelectAppAdapter adapter;

    private ProgressBar progressBar;

    private ConvertString mConvertString;

    private ListView listView;

    private DataFilter dataFilter;

    /**
     * Rows currently on screen; the adapter is built over it, and onItemClick indexes it by the
     * tapped position, so it must match what the adapter shows.
     */
    private ArrayList list;

    private TextView searchText;

    /**
     * Slot number taken from the launching intent; 0 when the extra is absent, which matches none
     * of the slots 1 to 8.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = new ArrayList();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mConvertString = new ConvertString();
        listView = (ListView) findViewById(R.id.addListNumber);
        listView.setOnItemClickListener(this);
        // A failure reading the extra is swallowed and leaves from at 0.
        try {
            Intent mIntent = getIntent();
            from = mIntent.getIntExtra("from", 0);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so apps installed or removed while paused show up when the user
        // returns.
        new GetListBG().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns every activity that answers a launcher intent, except this app's own, sorted by
     * label, or null if any step throws.
     */
    private ArrayList getListApp() {
        try {
            ArrayList apps = new ArrayList();
            PackageManager mPm = getPackageManager();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launcherApps = mPm.queryIntentActivities(
                    launcherIntent, PackageManager.GET_META_DATA);
            int i = 0;
            for (ResolveInfo app : launcherApps) {
                final String label = app.activityInfo.loadLabel(mPm).toString();
                final String packageName = app.activityInfo.packageName;
                // Entries from this app's own package are skipped, so it can never pick itself.
                if (!packageName.equals(getPackageName())) {
                    AppItem appItem = new AppItem(i, label, packageName);
                    apps.add(appItem);
                    i++;
                }
            }
            Comparator<AppItem> alphaCompare = new AlphaComparator();
            Collections.sort(apps, alphaCompare);
            // Ids are rewritten after sorting so each id equals the row's sorted position; for
            // example labels "Zed", "alpha", "Maps" sort to alpha, Maps, Zed with ids 0, 1, 2.
            for (int j = 0; j < apps.size(); j++) {
                ((AppItem) apps.get(j)).setId(j);
            }
            return apps;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs getListApp on a worker thread while the progress bar shows; the list fields are only
     * touched in onPostExecute, on the UI thread.
     */
    private class GetListBG extends AsyncTask<Void, String, ArrayList<AppItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... params) {
            return getListApp();
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> result) {
            super.onPostExecute(result);
            // Both lists are cleared first so repeated resumes replace the rows rather than
            // appending duplicates.
            if (listSearch != null && !listSearch.isEmpty()) {
                listSearch.clear();
            }
            if (list != null && !list.isEmpty()) {
                list.clear();
            }
            // On a null result both lists stay empty and the adapter is left as it was; the
            // progress bar is still hidden.
            if (result != null) {
                for (AppItem appItem : result) {
                    listSearch.add(appItem);
                    list.add(appItem);
                }
                adapter = new SelectAppAdapter(getApplicationContext(), list);
                listView.setAdapter(adapter);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Orders by label with the default-locale Collator, so case and accents do not dominate the
     * order as they would with String.compareTo.
     */
    private static class AlphaComparator implements Comparator<AppItem> {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppItem object1, AppItem object2) {
            // A null item or label on the left returns -1, and one on the right returns 1, so null
            // entries move toward the front.
            if (object1 == null || object1.getAppLabel() == null) {
                return -1;
            } else if (object2 == null || object2.getAppLabel() == null) {
                return 1;
            } else {
                return sCollator.compare(object1.getAppLabel(),
                        object2.getAppLabel());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads from list, not listSearch, because position refers to the filtered rows the
        // adapter shows.
        AppItem appItem = (AppItem) list.get(position);
        if (appItem != null) {
            // Any from value outside 1 to 8 saves nothing, but the broadcast and finish below
            // still run.
            if (from == 1) {
                Utils.setApp1(this, appItem.getPackageName());
            }
            else if (from == 2) {
                Utils.setApp2(this, appItem.getPackageName());
            }
            else if (from == 3) {
                Utils.setApp3(this, appItem.getPackageName());
            }
            else if (from == 4) {
                Utils.setApp4(this, appItem.getPackageName());
            }
            else if (from == 5) {
                Utils.setApp5(this, appItem.getPackageName());
            }
            else if (from == 6) {
                Utils.setApp6(this, appItem.getPackageName());
            }
            else if (from == 7) {
                Utils.setApp7(this, appItem.getPackageName());
            }
            else if (from == 8) {
                Utils.setApp8(this, appItem.getPackageName());
            }

            Intent mIntent = new Intent(Cons.SHOW_PANEL);
            mIntent.putExtra("type", 2);
            Utils.sendBroadcast(SelectAppActivity.this, mIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_app, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search)
                .getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        // Filtering is wired only if the search view's text field is found; otherwise the search
        // box has no effect on the list.
        searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        if (searchText != null) {
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (getFilter() != null) {
                        getFilter().filter(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        return true;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every keystroke goes through the same Filter instance.
        if (dataFilter == null) {
            dataFilter = new DataFilter();
        }
        return dataFilter;
    }

    /**
     * performFiltering runs on the Filter's worker thread and only reads listSearch;
     * publishResults runs on the UI thread and is the only place that rewrites list.
     */
    private class DataFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            ArrayList<AppItem> filters = new ArrayList<AppItem>();
            if (constraint != null && constraint.length() != 0) {
                for (AppItem row : listSearch) {
                    // Only the label passes through removeAccents; the typed text is compared
                    // as entered, case included.
                    if (mConvertString.removeAccents(row.getAppLabel())
                            .contains(constraint.toString()))
                        filters.add(row);
                }
                results.values = filters;
                results.count = filters.size();
            } else {
                // Empty or null text copies the full listSearch, restoring every app.
                for (AppItem appItem : listSearch) {
                    filters.add(appItem);
                }
                results.values = filters;
                results.count = filters.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      Filter.FilterResults results) {

            // Both branches clear list before use; with no matches it stays empty and the adapter
            // is told so, leaving a blank list.
            if (results.count == 0) {
                if (list != null && !list.isEmpty()) {
                    list.clear();
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                if (list != null && !list.isEmpty()) {
                    list.clear();
                }
                // Safe cast: performFiltering always stores an ArrayList of AppItem in values.
                ArrayList<AppItem> resultList = (ArrayList<AppItem>) results.values;
                for (AppItem row : resultList) {
                    list.add(row);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
