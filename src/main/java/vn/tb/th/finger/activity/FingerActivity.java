package vn.tb.th.finger.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import store.billing.StoreBilling;
import vn.tb.th.finger.fragment.FingerFragment;
import vn.tb.th.finger.utils.Utils;

/**
 * Launcher screen hosting FingerFragment.
 */
public class FingerActivity extends AppCompatActivity {
    private static final String PREMIUM_ITEM = "vn.tb.th.finger.premium";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FingerFragment()).commit();
        }
    }

    /**
     * Asks the store to buy the premium item; PREMIUM_VERSION is stored only when it answers
     * bought.
     */
    public void onUpgradeApp() {
        if (StoreBilling.purchase(this, PREMIUM_ITEM)) {
            Utils.setInt(this, Utils.PREMIUM_VERSION, 1);
        }
    }
}
