/*
 * Extends DefaultHttpParameter directly, so the body has no token, only tel and password, which
 * the parent then AES-encrypts with the rest.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class LoginParameter extends DefaultHttpParameter {
    private transient String tel;
    private transient String password;


    public LoginParameter(String tel, String pwd) {
        this.tel = tel;
        this.password = pwd;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("tel", tel);
        body.put("password", password);
        return this;
    }
}
