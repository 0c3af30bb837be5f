/*
 * LAN search listener: receives lists of found DeviceInfo, plus a separate search-finished call.
 */
package com.belvetec.engine;

import com.belvetec.domain.DeviceInfo;

import java.util.List;

public interface LanSearchCallBack {
    void mLanSearchDeviceList(List<DeviceInfo> arrayList);
    void mLanSearchFinsh();
}
