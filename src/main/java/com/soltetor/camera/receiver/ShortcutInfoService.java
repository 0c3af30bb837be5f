package com.soltetor.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltetor.camera.device.sound.model.DeviceVo;

/**
 * Told by the launcher when a device's pinned shortcut has been created ("EXTRA_DATA" is the
 * device); it logs which one.
 */
public class ShortcutInfoService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra may be missing, in which case the log shows "null".
        DeviceVo deviceVo = (DeviceVo) intent.getSerializableExtra("EXTRA_DATA");
        Log.d("ShortcutInfoService", "shortcut pinned for " + (deviceVo == null ? null : deviceVo.getDeviceName()));
    }
}
