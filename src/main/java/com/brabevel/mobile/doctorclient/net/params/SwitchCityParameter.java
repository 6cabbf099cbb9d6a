/*
 * Sends the token and a city choice with its coordinates.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class SwitchCityParameter extends TokenParmeter {
    private transient String lat;
    private transient String lnt;
    private transient int cityId;

    public SwitchCityParameter(String token, int cityId, String lat, String lnt) {
        super(token);
        this.lat = lat;
        this.lnt=lnt;
        this.cityId=cityId;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        // cityId stays an Integer in the map; lat and lnt are sent under latitude and longitude;
        // the constructor takes cityId before lat and lnt.
        body.put("cityId",cityId);
        body.put("latitude",lat);
        body.put("longitude",lnt);
        return this;
    }
}
