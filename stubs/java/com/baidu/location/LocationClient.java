// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here (it needs the
// device's radios and the maker's servers). Written from the app's callers (LocationLogic,
// SelectCityActivity). A run or test sets the device's fix with LocationClient.setFix; without one
// the client reports a location with no city.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports the current fix once to the registered listeners, requestLocation() again while
 * started, and setFix() reports the new fix to every started client. Listeners are called on the
 * main thread. stop() ends reporting.
 */
public class LocationClient {

    private static BDLocation fix;
    private static final List<LocationClient> started = new ArrayList<LocationClient>();

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    /**
     * The context is ignored here; the Baidu client uses it to bind to its location service.
     */
    public LocationClient(Context context) {
    }

    /** Sets the fix the device reports (null: no fix, so no city); started clients report it. */
    public static void setFix(BDLocation location) {
        // The Baidu SDK has no setFix; here it is the only source of fixes.
        fix = location;
        for (LocationClient client : new ArrayList<LocationClient>(started)) {
            client.report();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (!started.contains(this)) {
            started.add(this);
            report();
        }
    }

    public void stop() {
        started.remove(this);
    }

    private boolean isStarted() {
        return started.contains(this);
    }

    public void requestLocation() {
        if (isStarted()) {
            report();
        }
    }

    private void report() {
        BDLocation current = fix;
        // The city comes with the fix only when the options asked for the address.
        final BDLocation location = current == null ? new BDLocation()
                : new BDLocation(current.getLatitude(), current.getLongitude(), option.needAddress ? current.getCity() : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isStarted()) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
