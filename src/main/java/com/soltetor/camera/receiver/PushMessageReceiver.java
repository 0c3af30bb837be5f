package com.soltetor.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syveren.common.util.EventManager;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush's custom messages: the server pushes a device's online state as
 * {"device_no", "msg_type"}, which goes to the home tab as "deviceStatus".
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages pass. Notifications and other JPush actions are ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The raw message string is passed on unparsed, with "deviceStatus" as the event name.
            EventManager.getInstance().notify(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), "deviceStatus");
        }
    }
}
