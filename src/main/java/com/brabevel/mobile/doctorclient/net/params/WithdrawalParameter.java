/*
 * Sends bank card details and an integer withdrawal amount with the token, all placed in the body,
 * which the parent class encrypts.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class WithdrawalParameter extends TokenParmeter {
    private transient String cardUser;
    private transient String cardNo;
    private transient String bankAdd;
    private transient String bankName;
    private transient int money;

    /**
     * The constructor takes bankName before bankAdd, so callers must keep that order; swapping the
     * arguments would send each value under the other key.
     */
    public WithdrawalParameter(String token,String usr,String cardNo,String bankName,String bankAdd,int money) {
        super(token);
        this.cardUser=usr;
        this.cardNo=cardNo;
        this.bankAdd=bankAdd;
        this.bankName=bankName;
        this.money=money;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("cardUser",cardUser);
        body.put("cardNo", cardNo);
        body.put("bankAdd", bankAdd);
        body.put("bankName", bankName);
        body.put("money", money);
        return this;
    }
}
