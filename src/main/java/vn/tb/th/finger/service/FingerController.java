/*
 * Wraps the platform fingerprint reader so that a listener can react to finger contact. The
 * constructor takes the listener from the passed context, prepares a cipher-backed crypto object
 * and publishes itself through the static accessor. register starts one authentication session,
 * and each platform callback clears the session flag and reports a touch, a swipe or a lockout
 * delay to the listener. cancel ends the session, and destroy clears the static reference.
 */
package vn.tb.th.finger.service;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import vn.tb.th.finger.utils.Utils;

@TargetApi(Build.VERSION_CODES.M)
public class FingerController extends FingerprintManager.AuthenticationCallback {
    /**
     * Set by the constructor and cleared only by destroy, so getController returns the latest
     * instance or null.
     */
    private static FingerController controller;

    public static FingerController getController() {
        return controller;
    }

    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private FingerInterface fingerInterface;
    private Context mContext;
    /**
     * True while an authenticate call is outstanding; register refuses to start a second session
     * while it is set.
     */
    private boolean isRegister = false;
    private static final String KEY_NAME = "example_key";
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    FingerprintManager.CryptoObject cryptoObject;
    /**
     * Time of the last lockout error; it is zero until one occurs, so needRequest starts out true.
     */
    private long timeStart = 0;

    public boolean isRegistered() {
        return isRegister;
    }

    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public FingerController(Context context) {
        mContext = context.getApplicationContext();
        // The context passed in must implement FingerInterface, or this cast throws
        // ClassCastException.
        fingerInterface = (FingerInterface) context;
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        generateKey();
        // If any step of cipherInit throws, cryptoObject stays null and register passes that null
        // on to authenticate.
        if (cipherInit())
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
        controller = this;
    }

    /**
     * Initialize the {@link Cipher} instance with the key stored under
     * {@link #KEY_NAME} in the Android key store.
     *
     * @return {@code true} if initialization is successful, {@code false} otherwise.
     */
    private boolean cipherInit() {
        boolean result = true;

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // load(null) must run before getKey, because a KeyStore that has not been loaded
            // throws on access.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Obtains the Android key store and an AES key generator backed by it.
     */

    private void generateKey() {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeystore”)//
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AES key generator backed by the Android key store
        try {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        } catch (Exception e) {
        }
    }

    public void register() {
        // Starts a session only when there is a manager, at least one enrolled finger, no active
        // session and an unlocked keyguard; otherwise it does nothing.
        if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints() && !isRegister && !isLock()) {
            try {
                cancellationSignal = new CancellationSignal();
                // Flags are 0 and the handler is null; results arrive on this object's callback
                // methods.
                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
                // The flag is set only after authenticate returns; if it throws, the flag stays
                // false so the next call can retry.
                isRegister = true;
            } catch (Exception e) {
                isRegister = false;
            }
        }
    }

    public void cancel() {
        Utils.log("cancel  " + isRegister);
        if (cancellationSignal != null)
            try {
                cancellationSignal.cancel();
            } catch (Exception e) {
            }
        // Cleared whether or not a signal existed or cancelling threw, so register can start a
        // session again.
        isRegister = false;
    }

    public interface FingerInterface {
        void onTouch(int time, boolean doAction, boolean vibrate);

        void onSwipe(int time, boolean doAction, boolean vibrate);
    }

    private boolean isLock() {
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.isKeyguardLocked();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (fingerInterface != null) {
            // Timeout and cancel both ask for a re-arm after 200 ms with no action and no
            // vibration, unless the screen is locked.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                if (!isLock())
                    fingerInterface.onTouch(200, false, false);
            } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                if (!isLock())
                    fingerInterface.onTouch(200, false, false);
            } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                // On lockout the listener gets a delay of 30010 ms, just past the 30 s that the
                // toast mentions.
                timeStart = System.currentTimeMillis();
                fingerInterface.onTouch(30000 + 10, false, false);
                Utils.showToast(mContext, "Failed over 5 times, try again after 30s.");
            }
        }
        // Cleared after the listener call for every error code, including codes not matched above.
        isRegister = false;
    }

    public boolean needRequest() {
        // Example: a lockout at t = 100000 ms keeps needRequest false until the clock passes
        // 130020 ms.
        return System.currentTimeMillis() - timeStart > 30020;
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // finger moved too fast: treated as a swipe
        if (helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST) {
            // The swipe asks for its action without vibration and a re-arm after 200 ms; the
            // session flag is left as it was.
            if (!isLock())
                fingerInterface.onSwipe(200, true, false);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger still counts as a touch: the action runs, without vibration, and a
        // re-arm follows after 200 ms.
        isRegister = false;
        if (fingerInterface != null) {
            fingerInterface.onTouch(200, true, false);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // A recognised finger is reported as the same touch, but with vibration requested.
        isRegister = false;
        if (fingerInterface != null) {
            fingerInterface.onTouch(200, true, true);
        }
    }

    public void destroy() {
        controller = null;
    }
}
