/*
 * Drives two demo screens under Robolectric: the network screen's POST and GET buttons with no
 * server answering, and the location screen's start, stop and clear buttons fed by a simulated GPS
 * fix. Both tests judge the screens by the text in their TextViews after running the main looper's
 * posted work.
 */
package com.weltetia.mpaas.demo.modules;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.weltetia.mpaas.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndLocationActivityTest {

    /**
     * The Robolectric application; its shadow grants permissions, and the shadowed LocationManager
     * taken from it is where fixes and provider states are simulated.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkRequestsShowTheirFailureOffline() throws Exception {
        NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        activity.findViewById(R.id.btn_post).performClick();
        activity.findViewById(R.id.btn_get).performClick();
        TextView post = activity.findViewById(R.id.tv_response_post);
        TextView get = activity.findViewById(R.id.tv_response_get);
        // The requests answer off the main thread, so this polls: sleep 50 ms, run the main
        // looper's pending tasks, and stop once both views have text or after 200 rounds (about 10
        // s of sleeping).
        for (int i = 0; i < 200 && (post.length() == 0 || get.length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view's text doubles as the failure message, so a mismatch shows what the screen
        // printed; the pattern only asks for an exception name somewhere after the prefix.
        assertTrue(post.getText().toString(), post.getText().toString().matches("response -> .*Exception.*"));
        assertTrue(get.getText().toString(), get.getText().toString().matches("response -> .*Exception.*"));
    }

    @Test
    public void locationFixesAreShownUntilStopped() {
        // This first launch happens before any grant, so the screen asks for fine location and its
        // shadow records that request.
        LBSActivity denied = Robolectric.buildActivity(LBSActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);

        // Grants and the enabled GPS provider are set before the second launch, so that instance
        // finds location usable.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LBSActivity activity = Robolectric.buildActivity(LBSActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        activity.findViewById(R.id.btn_start_location).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(locations).simulateLocation(fix);
        // The simulated fix reaches the screen through main-looper work, so the looper is idled
        // before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = status.getText().toString();
        // No geocoder answers here, so the address parts are empty.
        assertEquals("开始定位: 4\n---\nlatitude=39.9,longitude=116.4,altitude=0.0,accuracy=0.0,nation=null,province=null,"
                + "city=null,district=null,town=null,village=null,street=null,streetNo=null,\n---\n", text);

        activity.findViewById(R.id.btn_stop_location).performClick();
        activity.findViewById(R.id.btn_clear_status).performClick();
        // The status was cleared after stopping, so an empty text after this new fix shows nothing
        // is listening any more.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", status.getText().toString());

        // With both providers off, start reports its failure without any looper idling, as the
        // check right after the click shows.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.btn_start_location).performClick();
        assertTrue(status.getText().toString().contains("定位失败: 404reason:location is turned off"));
    }
}
