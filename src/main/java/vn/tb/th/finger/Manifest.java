/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package vn.tb.th.finger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vn.tb.th.finger.permission.C2D_MESSAGE";
    }
}
