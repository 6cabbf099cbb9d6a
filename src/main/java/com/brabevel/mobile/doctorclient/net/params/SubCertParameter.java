/*
 * Sends an image string together with an orderId, building on the upload request so the body has
 * token, img and orderId.
 */
package com.brabevel.mobile.doctorclient.net.params;

public class SubCertParameter extends UploadImageParameter {
    private transient String orderId;

    public SubCertParameter(String token, String img,String orderId) {
        super(token, img);
        this.orderId=orderId;
    }

    @Override
    public BaseParameter combineParams() {
        super.combineParams();
        body.put("orderId",orderId);
        return this;
    }
}
