// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: a location fix
// as the app reads it. Written from the app's callers (LocationLogic, SelectCityActivity).
package com.baidu.location;

/**
 * One fix: coordinates and the city name, which is null when the fix has no address.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String city;

    public BDLocation() {
    }

    public BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
