/*
 * Sends money and type as strings, plus the token.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class GetErweimaParameter extends TokenParmeter {
    private transient String money;
    private transient String type;


    public GetErweimaParameter(String token,String money,String type) {
        super(token);
        this.money=money;
        this.type=type;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        // String.valueOf returns a String unchanged, except null, which becomes the text "null"
        // rather than a missing value.
        body.put("money",String.valueOf(money));
        body.put("type",String.valueOf(type));
        return this;
    }
}
