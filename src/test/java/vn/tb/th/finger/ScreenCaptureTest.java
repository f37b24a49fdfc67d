/*
 * Follows the screenshot path from OpenAppActivity, which for SET_APP 2 starts
 * ScreenCaptureActivity. That activity must ask for screen capture with the MediaProjectionManager
 * intent and stay open until the answer comes back. It finishes when the answer is a refusal.
 */
package vn.tb.th.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.tb.th.finger.activity.OpenAppActivity;
import vn.tb.th.finger.screenshot.ScreenCaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

    @Test
    public void screenshotAsksForTheCaptureAndARefusalFinishes() {
        Intent open = new Intent(TestApps.context(), OpenAppActivity.class).putExtra("SET_APP", 2);
        Activity opener = Robolectric.buildActivity(OpenAppActivity.class, open).setup().get();
        Intent capture = shadowOf(opener).getNextStartedActivity();
        assertEquals(ScreenCaptureActivity.class.getName(), capture.getComponent().getClassName());

        // Built from the captured intent so its extras reach the activity.
        Activity activity = Robolectric.buildActivity(ScreenCaptureActivity.class, capture).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent expected = TestApps.context().getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // Only components are compared, since Intent does not compare by value.
        assertEquals(expected.getComponent(), request.intent.getComponent());
        assertFalse(activity.isFinishing());

        // RESULT_CANCELED with no data is how a refused capture request comes back.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
