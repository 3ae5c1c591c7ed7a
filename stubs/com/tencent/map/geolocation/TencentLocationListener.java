/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which no registry serves:
 * only the members the app calls. error is TencentLocation.ERROR_OK for a fix, else the reason says
 * why there is none.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);
}
