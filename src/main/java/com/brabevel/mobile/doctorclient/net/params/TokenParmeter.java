/*
 * Base for authenticated requests: adds the session token to the body after the head fields are
 * set; the transient fields leave Gson's default serialization.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class TokenParmeter extends DefaultHttpParameter {
    private transient String token;


    public TokenParmeter(String token) {
        this.token = token;

    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("token", token);
        return this;
    }
}
