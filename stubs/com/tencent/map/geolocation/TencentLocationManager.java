/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which no registry serves:
 * only the members the app calls. It reads fixes from Android's LocationManager (GPS, else the
 * network provider) and describes them with Android's Geocoder; it finds no points of interest.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The request level is never read, so a fix holds only what Android's Geocoder found, with no
 * village and no points of interest at any level. The Tencent SDK instead uses the level to decide
 * how much a fix describes.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /**
     * Returns 0 when updates start; otherwise the listener also gets the failure.
     */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "location is turned off");
            return TencentLocation.ERROR_UNKNOWN;
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location, describe(location)), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, provider + " turned off");
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, androidListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location permission");
            return TencentLocation.ERROR_UNKNOWN;
        }
        listeners.put(listener, androidListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private Address describe(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private static final class Fix implements TencentLocation {
        private final Location location;
        private final Address address;

        Fix(Location location, Address address) {
            this.location = location;
            this.address = address == null ? new Address(Locale.getDefault()) : address;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public double getAltitude() {
            return location.getAltitude();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public String getName() {
            return address.getFeatureName();
        }

        public String getAddress() {
            return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        }

        public String getNation() {
            return address.getCountryName();
        }

        public String getProvince() {
            return address.getAdminArea();
        }

        public String getCity() {
            return address.getLocality();
        }

        public String getDistrict() {
            return address.getSubLocality();
        }

        public String getTown() {
            return address.getSubAdminArea();
        }

        /**
         * This is always null, even at the administrative-area level where the Tencent SDK fills
         * it.
         */
        public String getVillage() {
            return null;
        }

        public String getStreet() {
            return address.getThoroughfare();
        }

        public String getStreetNo() {
            return address.getSubThoroughfare();
        }

        public List<TencentPoi> getPoiList() {
            return Collections.emptyList();
        }
    }
}
