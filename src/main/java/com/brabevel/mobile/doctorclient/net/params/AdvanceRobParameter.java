/*
 * Adds an integer amount under the key "money" to the body, after the token and orderId entries
 * that the parent classes put there.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class AdvanceRobParameter extends OrderIdParameter {
    private transient int money;

    public AdvanceRobParameter(String token, String id, int money) {
        super(token, id);
        this.money = money;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("money", money);
        return this;
    }
}
