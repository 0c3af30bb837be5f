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

/** Job H9: the payment result screen for a paid ("0") and a failed ("-1") payment; close leaves it. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicePayResultJobsTest {

    @Test
    public void showsPaidOrFailedAndCloses() {
        String[][] cases = {{"0", "payment_successful"}, {"-1", "payment_failed"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudCameraSaveBuySuccessActivity.class);
            intent.putExtra("ALIPAY_TYPE", c[0]);
            CloudCameraSaveBuySuccessActivity result =
                    Robolectric.buildActivity(CloudCameraSaveBuySuccessActivity.class, intent).setup().get();
            int text = result.getResources().getIdentifier(c[1], "string", result.getPackageName());
            assertEquals(result.getString(text), ((TextView) result.findViewById(R.id.tv_pay_status)).getText().toString());
            result.findViewById(R.id.iv_pay_finish).performClick();
            assertTrue(result.isFinishing());
        }
    }
}
