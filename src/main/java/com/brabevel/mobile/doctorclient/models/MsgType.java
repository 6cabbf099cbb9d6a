/*
 * Two message type constants that Gson reads from the strings register and findpasswd; toString
 * gives those strings back, e.g. FINDPASSWD prints findpasswd.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

public enum MsgType {
    @SerializedName("register")
    REGISTER("register"),

    @SerializedName("findpasswd")
    FINDPASSWD("findpasswd");

    private String nType;

    MsgType(String type) {
        nType = type;
    }

    public String toString() {
        return nType;
    }
}
