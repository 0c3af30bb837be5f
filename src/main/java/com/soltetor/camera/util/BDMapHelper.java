/*
 * Wraps the Baidu location SDK client to fetch a location for a caller. startLocate builds a fresh
 * client with high-accuracy, GPS, address and POI options and starts it. The first location
 * delivered stops the client, then is passed to the caller's listener on the activity's UI thread.
 * stopLocate and destory can be called whether or not locating has started.
 */
package com.soltetor.camera.util;

import android.app.Activity;
import android.os.CountDownTimer;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDMapHelper {


    public LocationClient locationClient = null;
    private LocationClientOption option;
    private Activity activity;
    private CountDownTimer timer;

    private final int TIME_OUT = 5000;
    private BDMapHelpListener listener;

    public BDMapHelper(Activity activity, BDMapHelpListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface BDMapHelpListener {
        void onReceiveLocation(final BDLocation location);

    }

    /**
     * Each call creates and configures a new client. Call stopLocate or destory before starting
     * again so an earlier client is not left running.
     */
    public void startLocate() {
        locationClient = new LocationClient(activity.getApplicationContext());
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度// LocationMode.Hight_Accuracy：高精度；// LocationMode. Battery_Saving：低功耗；// LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02// gcj02：国测局坐标；// bd09ll：百度经纬度坐标；// bd09：百度墨卡托坐标；// 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(bdLocationListener);
        locationClient.start();
    }


    public void stopLocate() {
        // The null and isStarted checks make stopping before any start, or stopping twice, a
        // no-op.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public void destory(){
        stopLocate();
        if(timer!=null){
            timer.cancel();
        }
    }

    public BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Stopping on the first callback means each start delivers one location to the
            // listener.
            stopLocate();
            // Posted to the UI thread so the listener can update views directly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveLocation(location);
                }
            });
        }
    };
}
