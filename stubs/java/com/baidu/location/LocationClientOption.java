// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the options the
// app sets on LocationClient. Written from the app's callers (LocationLogic, SelectCityActivity).
package com.baidu.location;

/**
 * Only the address request has an effect in the stand-in: a fix carries its city only when the
 * address was asked for (setIsNeedAddress(true) or setAddrType("all")). The other settings have no effect.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Ignored here; the Baidu SDK repeats fixes at this interval when it is 1000 ms or more.
     */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setAddrType(String addrType) {
        needAddress = "all".equals(addrType);
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }
}
