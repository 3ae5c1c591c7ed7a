/*
 * Checks the device info screen, which asks for the phone-state permission and, once it is
 * granted, fills text views with app, system, device and OAID details. startApp sets up the
 * holders the screen relies on, and each test answers the permission request by hand, because
 * Robolectric records the request but does not reply to it. A further test calls the OAID manager
 * directly under another manufacturer and expects both an answer and a logged warning.
 */
package com.jd.pocdemo.baseinfomodule;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.jd.android.oaid.OaidInfo;
import com.jd.android.oaid.OaidManager;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.sdk.log.LogFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoActivityTest {
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        // What the app's start sets up before the screen opens.
        AppHolder.getInstance().init(app);
        LogFacade.init(app);
    }

    private static String text(BaseInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheInfoOnceThePhonePermissionIsGranted() {
        // The device text is expected to echo the manufacturer set here.
        ShadowBuild.setManufacturer("Xiaomi");
        BaseInfoActivity activity = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is shown before the permission answer arrives.
        assertEquals("", text(activity, R.id.app_info));

        shadowOf(app).grantPermissions(PHONE);
        activity.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The info is filled through the main looper, so it is drained before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(activity, R.id.app_info).contains("packageName: com.weltetia.mpaas.demo"));
        assertTrue(text(activity, R.id.system_info).contains("osName: Android"));
        assertTrue(text(activity, R.id.device_info).contains("manufacture: Xiaomi"));
        String oaid = app.getSharedPreferences("oaid", Context.MODE_PRIVATE).getString("sp-last-oaid", "");
        // The OAID is cached in the "oaid" preferences under "sp-last-oaid"; the screen must end
        // its text with that same 16-character value.
        assertEquals(16, oaid.length());
        assertTrue(text(activity, R.id.oaid_info).endsWith("OAID: " + oaid));
    }

    @Test
    public void aDeniedPermissionIsToasted() {
        BaseInfoActivity activity = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial toasts the permission name with a fixed suffix and leaves the device text
        // empty.
        assertEquals(Manifest.permission.READ_PHONE_STATE + "权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.device_info));
    }

    @Test
    public void huaweiWithoutHmsWarnsAndAnswers() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        AtomicReference<OaidInfo> answer = new AtomicReference<>();
        OaidManager.getInstance().requestOaid(app, answer::set);
        // Polls up to 100 times, 20 ms apart, about two seconds in all, draining the main looper
        // each round since the answer may be delivered there.
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answer.get() != null);
        // The first message logged under the SDK's tag must warn that the vendor's service is not
        // installed.
        assertTrue(ShadowLog.getLogsForTag("BaseInfo SDK").get(0).msg.contains("HMS Core is not installed"));
    }
}
