package store.billing;

import android.app.Activity;

/**
 * Plain stand-in for the app store's billing service, which this machine lacks. It answers every
 * purchase as not bought; only a test's own call to answerBoughtForTest changes that.
 */
public final class StoreBilling {
    private static boolean answerBought = false;

    private StoreBilling() {
    }

    /**
     * Asks the store to buy the item and returns true only when the store answers bought.
     */
    public static boolean purchase(Activity activity, String productId) {
        return answerBought;
    }

    public static void answerBoughtForTest(boolean bought) {
        answerBought = bought;
    }
}
