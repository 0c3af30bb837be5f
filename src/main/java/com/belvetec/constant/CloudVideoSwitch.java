/*
 * Integer codes for the cloud video storage switch, with 0 for closed and 1 for open.
 */
package com.belvetec.constant;

/************************************************************************
*@Description: 
 * 云存储开关
 ************************************************************************/
public class CloudVideoSwitch {
    public final static int CLOUD_VIDEO_CLOSE = 0;
    public final static int CLOUD_VIDEO_OPEN = 1;
}
