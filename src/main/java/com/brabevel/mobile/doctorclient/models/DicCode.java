/*
 * Integer constants for the three list refresh modes: initial load, pull down and pull up.
 */
package com.brabevel.mobile.doctorclient.models;

public class DicCode {

    public static class RefreshType {
        public static final int R_INIT = 1;
        public static final int R_PULL_DOWN = 2;
        public static final int R_PULL_UP = 3;
    }

}
