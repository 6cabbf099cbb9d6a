/*
 * Like login, sends no token; the body holds the phone number and a caller-chosen msgType string,
 * under the keys tel and msgType.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class MsgCodeParameter extends DefaultHttpParameter {
    private transient String tel;
    private transient String msgType;


    public MsgCodeParameter(String tel,String msgType) {
        this.tel = tel;
        this.msgType=msgType;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("tel",tel);
        body.put("msgType",msgType);
        return this;
    }
}
