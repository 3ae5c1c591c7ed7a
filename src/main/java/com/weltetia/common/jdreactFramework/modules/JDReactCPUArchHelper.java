/*
 * Exposes the device's primary CPU ABI to React Native JavaScript as a native module. Both methods
 * read Build.CPU_ABI on every call and answer through callbacks instead of return values.
 */
package com.weltetia.common.jdreactFramework.modules;

import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 提供CPU架构获取类
 */
public class JDReactCPUArchHelper extends ReactContextBaseJavaModule {

    public JDReactCPUArchHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name, so changing it breaks existing callers.
        return "RTCJDReactCPUArchHelper";
    }

    /**
     * 获取设备CPU架构
     */
    @ReactMethod
    public void getCpuArch(Callback successCallback, Callback errorCallback) {
        // Build.CPU_ABI holds the first ABI the device lists, for example "arm64-v8a"; when it is
        // empty, errorCallback receives an empty string.
        String cpuAbi = Build.CPU_ABI;
        if (!TextUtils.isEmpty(cpuAbi)) {
            successCallback.invoke(cpuAbi);
        } else {
            errorCallback.invoke("");
        }
    }

    /**
     * 获取设备是否属于64位
     */
    @ReactMethod
    public void is64Bit(Callback successCallback, Callback errorCallback) {
        String cpuAbi = Build.CPU_ABI;
        if (TextUtils.isEmpty(cpuAbi)) {
            successCallback.invoke(false);
        } else {
            // Matches any ABI naming arm64 or x86_64: "arm64-v8a" and "x86_64" give true. An
            // empty ABI is reported as false through successCallback, never through errorCallback.
            successCallback.invoke(cpuAbi.contains("arm64") || cpuAbi.contains("x86_64"));
        }
    }
}
