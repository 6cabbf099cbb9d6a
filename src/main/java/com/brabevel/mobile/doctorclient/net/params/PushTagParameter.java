/*
 * Sends the token, longitude and latitude under the keys addressLng and addressLat.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class PushTagParameter extends TokenParmeter {
    private transient String lng;
    private transient String lat;


    public PushTagParameter(String token, String lng, String lat) {
        super(token);
        this.lng=lng;
        this.lat=lat;

    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        // This appId goes into the body with a different literal from the one the parent puts in
        // head, so head and body each carry one.
        body.put("appId","com.yyk.BrabeVelKuDoctor");
        body.put("addressLng",lng);
        body.put("addressLat", lat);
        return this;
    }
}
