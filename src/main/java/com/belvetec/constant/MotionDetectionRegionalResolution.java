/*
 * Integer codes for the motion detection region resolution: 0 selects RESOLUTION_4_4 and 1 selects
 * RESOLUTION_5_5.
 */
package com.belvetec.constant;

/************************************************************************
*@Description:
 移动侦测分区分辨率
 ************************************************************************/
 public class MotionDetectionRegionalResolution {
    public final static int RESOLUTION_4_4=0;
    public final static int RESOLUTION_5_5=1;
}
