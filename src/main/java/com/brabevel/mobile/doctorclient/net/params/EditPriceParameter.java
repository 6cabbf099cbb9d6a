/*
 * Sends the token, the orderId and the integer money value, which goes into the body under the key
 * "price" rather than "money".
 */
package com.brabevel.mobile.doctorclient.net.params;

public class EditPriceParameter extends OrderIdParameter {
    private transient int money;

    public EditPriceParameter(String token, String id, int money) {
        super(token, id);
        this.money = money;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("price", money);
        return this;
    }
}
