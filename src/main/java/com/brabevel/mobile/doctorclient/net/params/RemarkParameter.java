/*
 * Adds a free-text remark to an order request; the body carries token, orderId and remark, each
 * keyed by those names.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class RemarkParameter extends OrderIdParameter {
    private transient String remark;


    public RemarkParameter(String token, String id, String remark) {
        super(token, id);
        this.remark = remark;

    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("remark", remark);
        return this;
    }
}
