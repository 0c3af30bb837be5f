/*
 * Callback receiving a batch of St_SWifiAp entries, with isEnd flagging the last batch.
 */
package com.belvetec.engine;

import com.belvetec.domain.St_SWifiAp;

import java.util.List;

public interface GetWifiCallBack {
    public void wifiInfo(List<St_SWifiAp> listWifi, boolean isEnd);
}
