/*
 * Callback that hands the implementer a CameraInfo describing the queried device.
 */
package com.belvetec.engine;

import com.belvetec.domain.CameraInfo;

public interface GetDeviceInfoReqCallBack {
    void getDeviceInfoReqCallBack(CameraInfo info);
}
