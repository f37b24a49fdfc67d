/*
 * Serializable value holding an app's label, package name and an integer id, whose meaning depends
 * on the source: the picker sets it to a sorted position, the database to a row id.
 */
package vn.tb.th.finger.db;

import java.io.Serializable;

public class AppItem implements Serializable {

    private int id;
    private String appLabel;
    private String packageName;

    public AppItem(int id, String appLabel, String packageName) {
        super();
        this.id = id;
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    /**
     * Leaves id at 0.
     */
    public AppItem(String appLabel, String packageName) {
        super();
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getId() {
        return id;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setId(int id) {
        this.id = id;
    }

}
