/*
 * Sends one img string next to the token; SubCertParameter extends it to attach an orderId as
 * well.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class UploadImageParameter extends TokenParmeter {
    private transient String img;

    public UploadImageParameter(String token, String img) {
        super(token);
        this.img = img;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("img", img);
        return this;
    }
}
