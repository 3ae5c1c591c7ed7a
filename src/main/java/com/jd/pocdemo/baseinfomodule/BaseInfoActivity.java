/*
 * Screen that gathers app, system, device and OAID details from DeviceInfo and prints each group
 * into its own TextView and the debug log. DeviceInfo is initialized when the base context is
 * attached, which happens before onCreate runs. onCreate binds the four views, then either shows
 * everything at once or first asks for phone-state access, and a granted result triggers the same
 * showAllInfo pass. Three groups are filled synchronously, while the OAID text arrives later
 * through a callback and is posted back to the UI thread.
 */
package com.jd.pocdemo.baseinfomodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jd.android.oaid.OaidCallback;
import com.jd.android.oaid.OaidInfo;
import com.weltetia.sdk.deviceinfo.DeviceInfo;

public class BaseInfoActivity extends ToolbarActivity {

    private String TAG = BaseInfoActivity.class.getSimpleName();

    TextView appInfoView;
    TextView systemInfoView;
    TextView deviceInfoView;
    TextView oaidInfoView;

    /**
     * Runtime permissions that must all be granted before showAllInfo runs on Android M and later;
     * request code 1 ties the request to onRequestPermissionsResult.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Runs before onCreate, so DeviceInfo is initialized with this activity before any show
        // method queries it.
        DeviceInfo.init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseinfomodule_activity_baseinfo);

        appInfoView = findViewById(R.id.app_info);
        systemInfoView = findViewById(R.id.system_info);
        deviceInfoView = findViewById(R.id.device_info);
        oaidInfoView = findViewById(R.id.oaid_info);

        // 权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !hasPermissions()) {
            // Nothing is displayed yet; display waits for onRequestPermissionsResult with request
            // code 1. Below M the else branch shows everything immediately, because runtime checks
            // don't apply there.
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            showAllInfo();
        }

    }

    /**
     * Returns false at the first permission not granted; an empty list counts as granted.
     */
    private boolean hasPermissions() {
        if (permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, leaves the views
                // empty and shows no toast.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // Only the first denied permission is reported, and the early return
                            // skips showAllInfo entirely.
                            Toast.makeText(this, permissions[i] + "权限被拒绝", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // 权限申请成功
                    showAllInfo();
                }
                break;
        }
    }

    @Override
    public String getModuleName() {
        return getResources().getString(R.string.baseinfomodule_module_name);
    }

    /**
     * The four groups are independent; showOaidInfo only registers a callback, so its view may
     * fill after this method returns.
     */
    public void showAllInfo() {
        showAppInfo();
        showSystemInfo();
        showDeviceInfo();
        showOaidInfo();
    }

    public void showAppInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("-------- 应用信息 --------");
        sb.append("\nappName: " + DeviceInfo.getAppName());
        sb.append("\npackageName: " + DeviceInfo.getPackageName());
        sb.append("\nversionName: " + DeviceInfo.getVersionName());
        sb.append("\nversionCode: " + DeviceInfo.getVersionCode());
        sb.append("\nfirstInstallTime: " + DeviceInfo.getFirstInstallTime());
        sb.append("\nlastUpdateTime: " + DeviceInfo.getLastUpdateTime());
        sb.append("\nsignature: " + DeviceInfo.getSignature());

        Log.d(TAG, sb.toString());
        appInfoView.setText(sb.toString());
    }

    public void showSystemInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("-------- 系统信息 --------");
        sb.append("\nosName: " + DeviceInfo.getOsName());
        sb.append("\nosVersionType: " + DeviceInfo.getOsVersionType());
        sb.append("\nosVersionTags: " + DeviceInfo.getOsVersionTags());
        sb.append("\nosFingerprint: " + DeviceInfo.getOsFingerprint());
        sb.append("\nandroidVersion: " + DeviceInfo.getAndroidVersion());
        sb.append("\nsdkVersion: " + DeviceInfo.getSdkVersion());

        Log.d(TAG, sb.toString());
        systemInfoView.setText(sb.toString());
    }

    /**
     * The lint suppression relies on the caller: this runs only after the phone-state permission
     * is granted, or on pre-M devices.
     */
    @SuppressLint("MissingPermission")
    public void showDeviceInfo() {
        StringBuilder sb = new StringBuilder();


        sb.append("-------- 设备信息 --------");
        sb.append("\nandroidId: " + DeviceInfo.getAndroidId());
        sb.append("\ndeviceId: " + DeviceInfo.getDeviceId());
        sb.append("\nsubscriberId: " + DeviceInfo.getSubscriberId());
        sb.append("\ndeviceName: " + DeviceInfo.getDeviceName());
        sb.append("\nproductName: " + DeviceInfo.getProductName());
        sb.append("\nmanufacture: " + DeviceInfo.getManufacture());
        sb.append("\nbrand: " + DeviceInfo.getBrand());
        sb.append("\nmodel: " + DeviceInfo.getModel());
        sb.append("\nboard: " + DeviceInfo.getBoard());
        sb.append("\nboardPlatform: " + DeviceInfo.getBoardPlatform());
        sb.append("\nsupportedABIS: ");
        // Every ABI is followed by a comma, so the list ends with a trailing one, e.g.
        // "arm64-v8a,armeabi-v7a,".
        for (String abi : DeviceInfo.getSupportedAbis()) {
            sb.append(abi + ",");
        }
        sb.append("\nradioVersion: " + DeviceInfo.getRadioVersion());
        sb.append("\nhardwareName: " + DeviceInfo.getHardwareName());
        sb.append("\nhardwareSerialNo: " + DeviceInfo.getHardwareSerialNo());
        sb.append("\nbootloaderVersion: " + DeviceInfo.getBootloaderVersion());
        sb.append("\nlinuxVersion: " + DeviceInfo.getLinuxVersion());
        sb.append("\ncpuSerialNo: " + DeviceInfo.getCpuSerialNo());
        sb.append("\ncpuNum: " + DeviceInfo.getCpuNum());
        sb.append("\ncpuMaxFreq: " + DeviceInfo.getCpuMaxFreq());
        sb.append("\nsimSerialNo: " + DeviceInfo.getSimSerialNo());
        sb.append("\nsdCardId: " + DeviceInfo.getSdCardId());
        sb.append("\nwifiMacAddress: " + DeviceInfo.getWifiMacAddress());
        sb.append("\nnetworkType: " + DeviceInfo.getNetworkType());
        sb.append("\nmemTotalSize: " + DeviceInfo.getMemTotalSize());
        sb.append("\navailMemSize: " + DeviceInfo.getAvailMemSize());
        sb.append("\nromSize: " + DeviceInfo.getRomSize());
        sb.append("\nexternalStorageSize: " + DeviceInfo.getExternalStorageSize());
        sb.append("\ndensityDpi: " + DeviceInfo.getDensityDpi());
        sb.append("\ndisplayMetrics: " + DeviceInfo.getDisplayMetrics());
        sb.append("\nisStorageRemovable: " + DeviceInfo.isStorageRemovable());
        sb.append("\nisSensorAvailable: " + DeviceInfo.isSensorAvailable(-1));
        sb.append("\nisGPSAvailable: " + DeviceInfo.isGpsAvailable());
        sb.append("\nisFingerprintAvailable: " + DeviceInfo.isFingerprintAvailable());

        Log.d(TAG, sb.toString());
        deviceInfoView.setText(sb.toString());
    }


    public void showOaidInfo() {
        DeviceInfo.registerCallback(new OaidCallback() {
            @Override
            public void onResult(OaidInfo oaidInfo) {

                Log.d("OAID", "valid: " + oaidInfo.isSupported() + ", oaid: " + oaidInfo.getOaid());
                // When the identifier is unsupported, the placeholder text is shown instead of
                // whatever getOaid returns.
                final String oaid = oaidInfo.isSupported() ? oaidInfo.getOaid() : "未获取到";
                // This code does not fix the callback's thread, so the view update is posted to
                // the main thread; oaid is final so the Runnable can capture it.
                BaseInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder sb = new StringBuilder();

                        sb.append("-------- OAID信息 --------");
                        sb.append("\nOAID: " + oaid);

                        Log.d(TAG, sb.toString());
                        oaidInfoView.setText(sb.toString());
                    }
                });
            }
        });
    }

}
