/*
 * Baidu location listener that also exposes a string id, used as its registry key.
 */
package com.brabevel.mobile.doctorclient.map;

import com.baidu.location.BDLocationListener;

public interface YYLocationListener extends BDLocationListener {

    public String getUniqueId();
}
