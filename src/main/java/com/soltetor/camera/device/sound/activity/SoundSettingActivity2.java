package com.soltetor.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;

import com.soltetor.camera.device.sound.model.DeviceDetailVo;

/**
 * The sound box settings (SoundSettingActivity) opened from SoundActivity, which holds the
 * device details.
 */
public class SoundSettingActivity2 extends SoundSettingActivity {

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, SoundSettingActivity2.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance and drops the screens above it; that
        // instance receives this intent through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }
}
