/*
 * Keeps one process-wide wrapper around the Tencent location manager and passes each update from a
 * single internal Tencent listener to every registered OnLocationListener. startLocation adds a
 * listener and requests updates with the one shared POI request; stopLocation unsubscribes and
 * drops all listeners at once. The copy-on-write list lets the Tencent callback iterate while
 * listeners are being added or cleared.
 */
package com.jd.android.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Continuous location through the Tencent location SDK, at the POI request level (address parts
 * and nearby points of interest). Every started listener gets each fix or failure until
 * stopLocation.
 */
public class LocationHelper {
    private static LocationHelper instance;

    private final TencentLocationManager locationManager;
    /**
     * One request object is reused by every startLocation call; the interval is 5000 ms.
     */
    private final TencentLocationRequest request = TencentLocationRequest.create()
            .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI)
            .setInterval(5000);
    private final List<OnLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final TencentLocationListener tencentListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            for (OnLocationListener listener : listeners) {
                listener.onLocationChanged(location, error, reason);
            }
        }
    };

    private LocationHelper(Context context) {
        // Keeps the application context so that the singleton does not hold on to an Activity.
        locationManager = TencentLocationManager.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public int getRequestLevel() {
        return request.getRequestLevel();
    }

    public void startLocation(OnLocationListener listener) {
        listeners.add(listener);
        // Every start requests updates again with the same internal listener, so all registered
        // listeners share one subscription.
        locationManager.requestLocationUpdates(request, tencentListener);
    }

    public void stopLocation() {
        locationManager.removeUpdates(tencentListener);
        // Removes every listener, not only the caller's, so any other user must call startLocation
        // again to keep getting fixes.
        listeners.clear();
    }

    public interface OnLocationListener {
        void onLocationChanged(TencentLocation location, int code, String reason);
    }
}
