/*
 * Extends the login body of tel and password with a verification code and an optional invite code.
 */
package com.brabevel.mobile.doctorclient.net.params;

import android.text.TextUtils;

public class RegisterParameter extends LoginParameter {

    private transient String code;
    private transient String invite;

    public RegisterParameter(String tel, String pwd, String verCode,String invite) {
        super(tel, pwd);
        this.code=verCode;
        this.invite=invite;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();

        body.put("code",code);
        // TextUtils.isEmpty is true for null or "", so an absent invite leaves out the key
        // entirely, while code is put even when null.
        if (!TextUtils.isEmpty(invite)){
            body.put("invite",invite);
        }
        return this;
    }
}
