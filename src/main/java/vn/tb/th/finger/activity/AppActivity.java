/*
 * Lets the user pick one launchable app from a searchable, alphabetically sorted list and stores
 * its package name for later use. Each onResume starts GetListBG, which builds the list off the UI
 * thread through getListApp and then, on the UI thread, fills two lists: listSearch keeps every
 * app and list holds what the ListView shows. Typing in the toolbar search box runs DataFilter
 * over listSearch and rewrites list in place, so the adapter always reads list. A tap stores the
 * chosen package under keys picked by the "from" extra and closes the screen.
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
import vn.tb.th.finger.utils.ConvertString;
import vn.tb.th.finger.utils.Utils;

public class AppActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, Filterable, View.OnClickListener {
    private ProgressBar progressBar;
    private ListView listView;
    private ConvertString mConvertString;
    private SelectAppAdapter adapter;
    private DataFilter dataFilter;
    /**
     * Rows the adapter shows; onItemClick positions index into it, and both GetListBG and
     * DataFilter clear and refill this same instance.
     */
    private ArrayList list;
    /**
     * Full result of the last load; the filter always searches this, so clearing the search box
     * brings back every app.
     */
    private ArrayList<AppItem> listSearch = new ArrayList<>();
    private TextView searchText;
    /**
     * Which caller opened the screen; 0 and 1 choose the keys onItemClick writes, and it stays 0
     * when the extra is absent.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = new ArrayList<>();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mConvertString = new ConvertString();
        listView = (ListView) findViewById(R.id.addListNumber);
        listView.setOnItemClickListener(this);

        // A missing extra yields the default 0, and any exception while reading it is ignored,
        // also leaving 0.
        try {
            from = getIntent().getIntExtra("from", 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so apps installed or removed while the screen was
        // hidden show up on return.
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
     * Queries activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, skips this app's own
     * package, sorts by label and renumbers ids to sorted positions. Any exception returns null,
     * and onPostExecute then leaves both lists empty.
     */
    private ArrayList getListApp() {
        try {
            ArrayList<AppItem> list = new ArrayList();
            PackageManager mPm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchables = mPm.queryIntentActivities(intent,
                    PackageManager.GET_META_DATA);
            // Provisional ids in query order; they are overwritten after sorting.
            int j = 0;
            for (ResolveInfo app : launchables) {
                String label = app.activityInfo.loadLabel(mPm).toString();
                String packageName = app.activityInfo.packageName;
                if (!packageName.equals(getPackageName())) {
                    AppItem temp = new AppItem(j, label, packageName);
                    list.add(temp);
                    j++;
                }
            }
            Comparator<AppItem> comp = new AlphaComparator();
            Collections.sort(list, comp);
            // Example: labels queried as Zalo, Camera, Maps sort to Camera, Maps, Zalo and get ids
            // 0, 1, 2 in that order, so an id equals its index in listSearch.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setId(i);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the filtered list, so the tapped row maps to the right app even while a
        // search is active.
        AppItem item = (AppItem) list.get(position);
        // from 0 writes TOUCH_APP and TOUCH, from 1 writes TOUCH_HOME_APP and TOUCH_HOME; any
        // other value stores nothing but still closes the screen. OpenAppActivity reads TOUCH_APP
        // or TOUCH_HOME_APP back to launch the app.
        if (from == 0) {
            Utils.setData(this, Utils.TOUCH_APP, item.getPackageName());
            Utils.setInt(this, Utils.TOUCH, 8);
        } else if (from == 1) {
            Utils.setData(this, Utils.TOUCH_HOME_APP, item.getPackageName());
            Utils.setInt(this, Utils.TOUCH_HOME, 8);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_app, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The SearchView's inner text field is found by id; if it is absent, no listener is
        // attached and typing filters nothing.
        searchText = (TextView) searchView.findViewById(R.id.search_src_text);

        if (searchText != null) {
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke starts a new asynchronous filter run, and Filter drops
                    // earlier requests that have not run yet.
                    if (getFilter() != null) {
                        getFilter().filter(s.toString());
                    }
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
        if (dataFilter == null) {
            dataFilter = new DataFilter();
        }
        return dataFilter;
    }

    private class DataFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<AppItem> filters = new ArrayList<>();
            if (constraint != null && constraint.length() != 0) {
                for (AppItem row : listSearch) {
                    // Only the label goes through removeAccents; the typed text is matched as
                    // typed, with String.contains.
                    if (mConvertString.removeAccents(row.getAppLabel()).contains(constraint.toString())) {
                        filters.add(row);
                    }
                }
                results.values = filters;
                results.count = filters.size();
            } else {
                for (AppItem item : listSearch) {
                    filters.add(item);
                }
                results.values = filters;
                results.count = filters.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Zero results empty the shown list; otherwise its contents are replaced by the
            // matches. Both paths notify the adapter so the ListView redraws.
            if (results.count == 0) {
                if (list != null && !list.isEmpty()) {
                    AppActivity.this.list.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (list != null && !list.isEmpty()) {
                    list.clear();
                }
                ArrayList<AppItem> resultList = (ArrayList<AppItem>) results.values;
                for (AppItem row : resultList) {
                    list.add(row);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static class AlphaComparator implements Comparator<AppItem> {

        /**
         * Collator for the default locale, so labels sort by language rules rather than by raw
         * char codes.
         */
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppItem object1, AppItem object2) {
            // The left item is checked first: if it or its label is null the result is -1 even
            // when the right one is null too; only a non-null left with a null right gives 1.
            if (object1 == null || object1.getAppLabel() == null) {
                return -1;
            } else if (object2 == null || object2.getAppLabel() == null) {
                return 1;
            }
            return sCollator.compare(object1.getAppLabel(), object2.getAppLabel());
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch views; doInBackground runs
     * getListApp on a worker thread.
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
            // Both lists are cleared before refilling so repeated resumes do not duplicate rows;
            // on a null result they stay empty and no new adapter is built.
            if (listSearch != null && !listSearch.isEmpty()) {
                listSearch.clear();
            }
            if (list != null && !list.isEmpty()) {
                list.clear();
            }
            if (result != null) {
                for (AppItem appItem : result) {
                    listSearch.add(appItem);
                    list.add(appItem);
                }
                adapter = new SelectAppAdapter(AppActivity.this, list);
                listView.setAdapter(adapter);
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
