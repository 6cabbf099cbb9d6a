/*
 * Holds the head and body maps that subclasses fill in combineParams and serialize in
 * combineParamsInJson.
 */
package com.brabevel.mobile.doctorclient.net.params;

import java.util.HashMap;

public abstract class BaseParameter {


    protected HashMap<String, Object> head = new HashMap<>();

    protected HashMap<String, Object> body = new HashMap<>();

    public abstract BaseParameter combineParams();

    public abstract String combineParamsInJson();

}
