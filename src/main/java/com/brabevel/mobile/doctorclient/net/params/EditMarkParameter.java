/*
 * Sends the token and an inviteCode string in the body; a null inviteCode is still put into the
 * map under its key.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class EditMarkParameter extends TokenParmeter {
    private transient String inviteCode;

    public EditMarkParameter(String token, String inviteCode) {
        super(token);
        this.inviteCode = inviteCode;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("inviteCode", inviteCode);
        return this;
    }
}
