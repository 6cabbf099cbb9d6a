/*
 * Paged request without location: page and count go out as decimal strings next to the token, for
 * example page 1 and count 20 become "1" and "20".
 */
package com.brabevel.mobile.doctorclient.net.params;

public class PageCountParameter2 extends TokenParmeter {
    private transient int page;
    private transient int count;


    public PageCountParameter2(String token, int page, int count) {
        super(token);
        this.page = page;
        this.count = count;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("page", String.valueOf(page));
        body.put("count", String.valueOf(count));
        return this;
    }
}
