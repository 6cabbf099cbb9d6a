/*
 * Carries feedback text and a phone number; the constructor's tel argument is stored as feederTel
 * and sent under that key, alongside the token.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class FeedbackParameter extends TokenParmeter {
    private transient String content;
    private transient String feederTel;


    public FeedbackParameter(String token,String content,String tel) {
        super(token);
        this.content=content;
        this.feederTel=tel;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("content",content);
        body.put("feederTel",feederTel);
        return this;
    }
}
