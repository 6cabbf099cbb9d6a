/*
 * Builds the request payload: head gets the app id, version name and mid, while the body JSON is
 * AES-encrypted, wrapped with the plain head map and Base64-encoded.
 */
package com.brabevel.mobile.doctorclient.net.params;

import android.util.Base64;

import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.net.NetConstants;
import com.brabevel.mobile.doctorclient.utils.AESUtils;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;
import com.brabevel.mobile.doctorclient.utils.GsonUtils;

import java.util.HashMap;

public class DefaultHttpParameter extends BaseParameter {

    @Override
    public BaseParameter combineParams() {

        head.put("appId", "com.brabevel.mobile.doctorclient");
        head.put("version", BaseUtils.getVersionName(YYDoctorApplication.getInstance()));
        head.put("mid", BaseUtils.getTokenID());
        return this;
    }

    @Override
    public String combineParamsInJson() {
        // Dynamic dispatch runs the most-derived override, so each subclass's body keys are
        // present before serialization; calling again just overwrites the same keys.
        combineParams();
        String bodyJsonStr = GsonUtils.toJson(body);
        String bodyAes = AESUtils.aesEncryptParams(bodyJsonStr, NetConstants.AES_KEY);
        HashMap<String, Object> newParamMap = new HashMap<>();
        newParamMap.put("head", head);
        newParamMap.put("body", bodyAes);
        String content = GsonUtils.toJson(newParamMap);
        // Base64.DEFAULT inserts line breaks in long output and ends it with a newline.
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }

}
