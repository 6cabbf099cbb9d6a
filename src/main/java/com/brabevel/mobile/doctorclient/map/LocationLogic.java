/*
 * Keeps one shared Baidu location client and the latest fix behind a lazily created singleton.
 * getInstance builds the instance from the static mContext, so that field must be set before the
 * first call. Every call reapplies the high-accuracy, bd09ll, 500 ms options with address and
 * direction. Listeners sit in a map keyed by their unique id and are mirrored onto the client.
 * starLocation and endLocation start and stop updates, and clearData drops the map, the stored fix
 * and the singleton, so the next getInstance builds a fresh one.
 */
package com.brabevel.mobile.doctorclient.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;

public class LocationLogic {

    private static String TAG = LocationLogic.class.getSimpleName();
    private BDLocation mBdLocation;
    private static LocationLogic mInstance;
    private LocationClient mLocationClient;
    private HashMap<String, YYLocationListener> mLocationListenerMap;
    static Context mContext;

    private LocationLogic(Context context) {
        LocationLogic.mContext = context;
    }

    public static LocationLogic getInstance() {

        // Runs once per singleton lifetime; clearData sets mInstance back to null, so a later call
        // rebuilds it.
        if(mInstance == null) {
            mInstance = new LocationLogic(mContext);
        }
        // Runs even when the instance already exists, so each getInstance call reapplies the
        // location options.
        mInstance.initLocationClient();
        return mInstance;
    }

    private void initLocationClient() {

        // The client is created only once; later calls reuse it and just set a fresh option
        // object.
        if(mInstance.mLocationClient == null) {
            mInstance.mLocationClient = new LocationClient(mContext);
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置定位模式
        option.setCoorType("bd09ll");
        // 返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(500);
        // 设置发起定位请求的间隔时间为500ms
        option.setIsNeedAddress(true);
        // 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);
        // 返回的定位结果包含手机机头的方向
        mLocationClient.setLocOption(option);
    }

    /**
     * Returns null until the singleton exists and a fix has been stored through setBDLocation.
     */
    public BDLocation getBdLocation() {

        if(mInstance != null) {
            return mInstance.mBdLocation;
        }
        return null;
    }

    /**
     * Creates the singleton first when absent, so a fix arriving after clearData still lands on a
     * new instance.
     */
    public void setBDLocation(BDLocation loc) {

        if(mInstance != null) {
            mInstance.mBdLocation = loc;
        }else {
            getInstance();
            mInstance.mBdLocation = loc;
        }
    }

    /**
     * Null listeners are ignored. A repeated unique id replaces the earlier listener, in the map
     * and on the client.
     */
    public void addLocationListener(YYLocationListener listener) {

        if(listener != null) {
            if(mInstance == null) {
                mInstance = getInstance();
            }
            if(mInstance.mLocationListenerMap == null) {
                mInstance.mLocationListenerMap = new HashMap<String, YYLocationListener>();
            }
            // put hands back whatever was stored under the same id. For example, re-adding id
            // "map" returns the old listener, which is unregistered before the new one registers,
            // so each id keeps one callback.
            YYLocationListener replaced = mInstance.mLocationListenerMap.put(listener.getUniqueId(), listener);
            // The map is updated even without a client; in that case registration with the client
            // is skipped.
            if(mLocationClient != null) {
                if(replaced != null) {
                    mLocationClient.unRegisterLocationListener(replaced);
                }
                mLocationClient.registerLocationListener(listener);
            }
        }
    }

    public void removeLocationListener(YYLocationListener listener) {

        if(listener != null) {
            // Only ids already in the map are acted on; an unknown id leaves both the map and the
            // client untouched.
            if(mInstance != null && mInstance.mLocationListenerMap != null) {
                if(mInstance.mLocationListenerMap.containsKey(listener.getUniqueId())) {
                    mInstance.mLocationListenerMap.remove(listener.getUniqueId());
                    if(mLocationClient != null) {
                        mLocationClient.unRegisterLocationListener(listener);
                    }
                }
            }
        }
    }

    public void starLocation() {

        if(mLocationClient != null) {
            // start comes before requestLocation; an exception from either is printed and
            // swallowed, so callers get no failure signal.
            try {
                mLocationClient.start();
                mLocationClient.requestLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void endLocation() {

        if(mLocationClient != null) {
            // Stops updates but keeps the client and the listener map, so starLocation can resume
            // them.
            mLocationClient.stop();
        }
    }

    public void clearData() {

        if(mInstance != null) {
            // Everything below runs only once the listener map exists, that is after at least one
            // addLocationListener call; otherwise clearData does nothing.
            if(mInstance.mLocationListenerMap != null) {
                mInstance.mLocationListenerMap.clear();
                mInstance.mLocationListenerMap = null;
                mBdLocation = null;
                mInstance = null;
                // endLocation reads this object's own client field, so it still works after
                // mInstance has been nulled; the client is discarded afterwards.
                endLocation();
                mLocationClient = null;
            }
        }
    }
}
