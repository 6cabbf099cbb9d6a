/*
 * Sends the token, paging values and location fields, all converted to strings before they go into
 * the body.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class PageCountParameter extends TokenParmeter {
    private transient int page;
    private transient int count;
    private transient String addressLat;
    private transient String addressLng;
    private transient String areaName;

    public PageCountParameter(String token, int page, int count, String addressLat, String addressLng, String areaName) {
        super(token);
        this.page = page;
        this.count = count;
        this.addressLat = addressLat;
        this.addressLng = addressLng;
        this.areaName = areaName;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        // Paging ints become decimal text; for example page 2 and count 10 are sent as "2" and
        // "10".
        body.put("page", String.valueOf(page));
        body.put("count", String.valueOf(count));
        // String.valueOf turns a null latitude, longitude or area name into the text "null", so
        // these keys are always put; a null areaName is sent as "null".
        body.put("addressLat", String.valueOf(addressLat));
        body.put("addressLng", String.valueOf(addressLng));
        body.put("areaName", String.valueOf(areaName));
        return this;
    }
}
