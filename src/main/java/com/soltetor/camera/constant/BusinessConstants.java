/*
 * Groups integer codes for message kinds: system message, alarm, reminder and motion detection,
 * numbered 0 to 3.
 */
package com.soltetor.camera.constant;

public class BusinessConstants {
    /**
     * 消息类型
     */
    public interface MsgType {
        int MSG_TYPE_SYS_MSG = 0;
        int MSG_TYPE_ALARM = 1;
        int MSG_TYPE_REMIND = 2;
        int MSG_TYPE_MOTION_DETECTION = 3;
    }
}
