/*
 * SQLite helper for one table of apps, each row an autoincrement id, a label and a package name.
 * Every method opens the database, does its work and closes it again, so no connection is held
 * between calls. insert adds rows, deleteItem removes one by id, isItemExisted checks for a
 * package name, and getLockedApp reads all rows sorted by label.
 */
package vn.tb.th.finger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataBase extends SQLiteOpenHelper {

    private static final String TAG = "LOCK_DB";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "HOME_DATABASE";

    // Table name: Owner
    private static final String TABLE_NAME_OWNER = "TABLE_NAME_OWNER";
    public static final String APP_ID = "id";
    public static final String APP_LABEL = "APP_LABEL";
    public static final String APP_PACKAGE = "APP_PACKAGE";
    // Creating table owner
    private static final String CREATE_TABLE_OWNER = "CREATE TABLE "
            + TABLE_NAME_OWNER + "( " + APP_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + APP_LABEL
            + " TEXT, " + APP_PACKAGE + " TEXT)";

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_OWNER);
    }

    /**
     * Dropping and recreating the table discards every stored row on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_OWNER);
        onCreate(db);
    }

    /**
     * Returns true when no exception was thrown; the id of the new row is not returned, and the
     * table allows the same package to be inserted twice.
     */
    public boolean insert(AppItem item) {
        boolean flag = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(APP_LABEL, item.getAppLabel());
            values.put(APP_PACKAGE, item.getPackageName());
            // Inserting Row
            db.insert(TABLE_NAME_OWNER, null, values);
            if (db != null) {
                db.close(); // Closing database connection
            }
            flag = true;
        } catch (Exception ex) {

        }
        return flag;
    }

    /**
     * Deletes by id, so the item must carry its database row id, as items returned by getLockedApp
     * do, not a list position.
     */
    public void deleteItem(AppItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_OWNER,
                APP_ID + " = ?",
                new String[]{String.valueOf(item.getId())});
        db.close();
    }

    /**
     * Scans every row in Java and stops at the first package match; an empty table leaves the
     * cursor after the last row at once and returns false. packageName must be non-null, since
     * equals is called on it.
     */
    public boolean isItemExisted(String packageName) {
        boolean flag = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME_OWNER, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            AppItem item = new AppItem(res.getInt(res.getColumnIndex(APP_ID)),
                    res.getString(res.getColumnIndex(APP_LABEL)),
                    res.getString(res.getColumnIndex(APP_PACKAGE)));
            if (packageName.equals(item.getPackageName())) {
                flag = true;
                break;
            }
            res.moveToNext();
        }
        res.close();
        if (db != null) {
            db.close(); // Closing database connection
        }
        return flag;
    }

    /**
     * Sorts with LabelComparator, which uses plain String order. Uppercase letters therefore
     * sort before lowercase, unlike the Collator order in the picker.
     */
    public ArrayList<AppItem> getLockedApp() {
        ArrayList<AppItem> list = new ArrayList<AppItem>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + TABLE_NAME_OWNER, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            AppItem appItem = new AppItem(res.getInt(res
                    .getColumnIndex(APP_ID)), res.getString(res
                    .getColumnIndex(APP_LABEL)), res.getString(res
                    .getColumnIndex(APP_PACKAGE)));
            list.add(appItem);
            res.moveToNext();
        }
        res.close();
        if (db != null) {
            db.close(); // Closing database connection
        }
        Collections.sort(list, new LabelComparator());
        return list;
    }

    /**
     * Calls compareTo on the left label, so every stored label must be non-null or the sort throws
     * NullPointerException.
     */
    public static class LabelComparator implements Comparator<AppItem> {
        public int compare(AppItem left, AppItem right) {
            return left.getAppLabel().compareTo(right.getAppLabel());
        }
    }
}
