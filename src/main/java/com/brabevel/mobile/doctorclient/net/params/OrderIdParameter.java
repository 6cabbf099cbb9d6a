/*
 * Base for order-specific requests: puts the orderId after the token, so subclasses that call
 * super get both keys before adding their own.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class OrderIdParameter extends TokenParmeter {
    private transient String orderId;


    public OrderIdParameter(String token, String id) {
        super(token);
        this.orderId=id;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("orderId", orderId);
        return this;
    }
}
