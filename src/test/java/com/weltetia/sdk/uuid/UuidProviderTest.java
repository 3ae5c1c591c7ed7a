/*
 * Tests which source UuidProvider.readUuid draws the device id from, according to the flags in
 * UuidConfig. It checks the random fallback when every source is off, the Android ID, and the IMEI
 * form, and that a stored result is returned again on later reads.
 */
package com.weltetia.sdk.uuid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UuidProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withEverySourceOffARandomIdIsMadeOnceAndKept() {
        UuidConfig config = new UuidConfig.Builder().setContext(app).setReadImei(false).setReadMac(false)
                .setReadAndroidId(false).setReadSerial(false).build();
        String id = UuidProvider.readUuid(config);
        // 32 lowercase hex characters; the id is passed as the failure message so a mismatch shows
        // the value.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // A second read with the same config returns the same id.
        assertEquals(id, UuidProvider.readUuid(config));
    }

    @Test
    public void imeiAndAndroidIdSources() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        // IMEI and MAC are off and the other sources are left at the builder's defaults; the
        // Android ID set above is returned as it is.
        UuidConfig noImei = new UuidConfig.Builder().setContext(app).setReadImei(false).setReadMac(false).build();
        assertEquals("a1b2c3d4e5f6a7b8", UuidProvider.readUuid(noImei));

        // Granting READ_PHONE_STATE and setting a device id makes an IMEI available; the id is
        // that number followed by "-".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530912345678");
        UuidConfig imeiOnly = new UuidConfig.Builder().setContext(app).setReadMac(false).build();
        assertEquals("867530912345678-", UuidProvider.readUuid(imeiOnly));
        // The IMEI id is stored: the cache answers even with the IMEI gone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        assertEquals("867530912345678-", UuidProvider.readUuid(imeiOnly));
    }
}
