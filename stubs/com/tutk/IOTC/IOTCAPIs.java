package com.tutk.IOTC;

import java.util.List;

import standin.camera.Network;
import standin.camera.SimulatedCamera;

/**
 * Stand-in for TUTK's IOTC API (native, not served): sessions to cameras by UID and the LAN
 * search, over the simulated cameras in this JVM (standin.camera).
 */
public class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_CAN_NOT_FIND_DEVICE = -19;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    /** A new session id (>= 0) to connect with. */
    public static int IOTC_Get_SessionID() {
        return Network.newSession();
    }

    /** Connects session sid to the camera uid; returns sid, or an IOTC_ER_* code. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        return Network.connect(uid, sid);
    }

    public static int IOTC_Session_Close(int sid) {
        return Network.closeSession(sid);
    }

    /** Fills info.Mode (0 P2P, 1 relay, 2 LAN); returns 0 or IOTC_ER_INVALID_SID. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        int mode = Network.sessionMode(sid);
        if (mode < 0) return mode;
        info.Mode = mode;
        return 0;
    }

    /** Devices on the phone's LAN (the simulated cameras in AP mode; they answer at once, waitMs is not used); arrNum[0] gets the count. */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] arrNum, int waitMs) {
        List<SimulatedCamera> found = SimulatedCamera.lanSearch();
        st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < result.length; i++) {
            SimulatedCamera c = found.get(i);
            result[i] = new st_LanSearchInfo(c.getUid(), c.getIp(), c.getDeviceNo(), c.getPid());
        }
        arrNum[0] = result.length;
        return result;
    }
}
