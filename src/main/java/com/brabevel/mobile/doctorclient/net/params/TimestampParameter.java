/*
 * Sends the token, a long time value that stays numeric in the map, and an areaName that is put
 * even when null.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class TimestampParameter extends TokenParmeter {
    private transient long time;
    private transient String areaName;

    public TimestampParameter(String token, long time, String areaName) {
        super(token);
        this.time = time;
        this.areaName=areaName;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("time", time);
        body.put("areaName",areaName);
        return this;
    }
}
