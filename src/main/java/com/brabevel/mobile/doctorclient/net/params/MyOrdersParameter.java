/*
 * Adds an integer orderStatus filter to the paged request; the parent turns page and count into
 * strings, but orderStatus stays an Integer in the map.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class MyOrdersParameter extends PageCountParameter2 {
    private transient int orderStatus;


    public MyOrdersParameter(String token, int page, int count,int orderStatus) {
        super(token, page, count);
        this.orderStatus=orderStatus;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("orderStatus",orderStatus);
        return this;
    }
}
