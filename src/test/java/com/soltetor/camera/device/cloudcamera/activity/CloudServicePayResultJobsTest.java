/*
 * Builds the payment result activity with an ALIPAY_TYPE extra of "0", checks that its status text
 * matches the payment_successful string, then clicks the close icon and expects the activity to be
 * finishing.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.soltetor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job H9: the payment result screen for a paid ("0") payment; close leaves it (a failed one: ValueAddedServicesJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class CloudServicePayResultJobsTest {

    @Test
    public void showsPaidAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudCameraSaveBuySuccessActivity.class);
        // The extra is put as a String, so "0" here is text, not an int.
        intent.putExtra("ALIPAY_TYPE", "0");
        CloudCameraSaveBuySuccessActivity result =
                Robolectric.buildActivity(CloudCameraSaveBuySuccessActivity.class, intent).setup().get();
        assertEquals(result.getString(R.string.payment_successful),
                ((TextView) result.findViewById(R.id.tv_pay_status)).getText().toString());
        result.findViewById(R.id.iv_pay_finish).performClick();
        assertTrue(result.isFinishing());
    }
}
