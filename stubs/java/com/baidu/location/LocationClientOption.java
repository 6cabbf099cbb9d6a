// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the options the
// app sets on LocationClient. Written from the app's callers (LocationLogic, SelectCityActivity).
package com.baidu.location;

/**
 * Only the address request has an effect in the stand-in: a fix carries its city only when the
 * address was asked for (setIsNeedAddress(true) or setAddrType("all")). The rest is kept as given.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean needAddress;
    boolean needDeviceDirect;
    boolean openGps;
    String serviceName;
    int priority;
    boolean cacheDisabled;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setAddrType(String addrType) {
        needAddress = "all".equals(addrType);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }
}
