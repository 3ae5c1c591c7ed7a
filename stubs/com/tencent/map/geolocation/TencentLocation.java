/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which no registry serves:
 * only the members the app calls. A fix of TencentLocationManager's stand-in.
 */
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getAccuracy();

    String getName();

    String getAddress();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();

    String getVillage();

    String getStreet();

    String getStreetNo();

    List<TencentPoi> getPoiList();
}
