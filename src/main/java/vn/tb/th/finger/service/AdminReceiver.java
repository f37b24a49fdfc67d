package vn.tb.th.finger.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that lets Utils.lockDevice lock the screen (force-lock policy).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
