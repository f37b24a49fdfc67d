/*
 * Locks the screen without showing any UI of its own, choosing how by the stored lock type. Type 0
 * starts ScreenService; any other type locks through device admin when this app is registered, and
 * otherwise asks the user to grant admin rights.
 */
package vn.tb.th.finger.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import vn.tb.th.finger.R;
import vn.tb.th.finger.service.AdminReceiver;
import vn.tb.th.finger.service.ScreenService;
import vn.tb.th.finger.utils.Utils;

public class LockActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int lockType = Utils.getLockType(this);

        if (lockType == 0) {
            Intent serviceIntent = new Intent(LockActivity.this, ScreenService.class);
            startService(serviceIntent);
        } else if (Utils.isRegisterAdmin(this)) {
            Utils.lockDevice(this);
        }else {
            requestPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing on the first resume closes the activity right after onCreate; what it started
        // keeps running.
        finish();
    }

    private void requestPermission() {
        // Opens the system admin prompt for AdminReceiver with an explanation string; non-zero
        // lock types end here until the user accepts.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        ComponentName mComponentName = new ComponentName(this, AdminReceiver.class);
        if (mComponentName != null && intent != null) {
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.request_lock_screen_permission));
            startActivity(intent);
        }
    }
}
