// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the callback
// that LocationClient calls with each fix. Written from the app's callers.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
