// Stand-in for JPush (cn.jpush.android.api), a push service that neither the registry serves nor
// this machine reaches: no device is registered, so there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** JPush's answer before registration succeeds: an empty id. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
