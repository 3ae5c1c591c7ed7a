/*
 * Installs socket and SSL timing hooks into the process, choosing the mechanism by API level.
 * getInstance lazily creates one instance whose constructor runs initNetworkLib. initNetworkLib
 * first hooks the Socket class's static SocketImplFactory, then installs an SSL socket factory.
 * When that succeeds and OkHttp3 event listeners are not supported, it also runs
 * CustomService.install3. The static factory field is located by its type through reflection, both
 * to read the current factory and to replace it.
 */
package com.jd.sentry.performance.network;

import android.os.Build;

import com.jd.sentry.performance.network.instrumentation.okhttp3.ShooterOkhttp3Instrumentation;
import com.jd.sentry.performance.network.dns.ReflectionUtils;
import com.jd.sentry.performance.network.socket.CompatSocketImplFactory;
import com.jd.sentry.performance.network.ssl.conscrypt.ModernSocketFactory;
import com.jd.sentry.performance.network.ssl.CustomService;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class NetworkInitializer {

    private static NetworkInitializer instance;

    /**
     * The boolean from initNetworkLib is discarded, so a failed install still leaves a created
     * instance.
     */
    private NetworkInitializer(){
        initNetworkLib();
    }

    public static NetworkInitializer getInstance(){
        if(instance == null){
            synchronized (NetworkInitializer.class){
                if(instance == null){
                    instance = new NetworkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the static factory field directly, bypassing Socket.setSocketImplFactory, which
     * throws SocketException once a factory is already set. This method either returns true or
     * throws.
     */
    public static boolean injectSocketImplFactory(SocketImplFactory socketImplFactory) throws IllegalAccessException {
        Field factoryField = ReflectionUtils.findFieldByType(Socket.class, SocketImplFactory.class);
        factoryField.setAccessible(true);
        factoryField.set(null, socketImplFactory);
        return true;
    }

    public static boolean initNetworkLib() {

        // API 24 (N) gets no hooks at all and reports false.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            return false;
        }

        // The result reflects only the SSL step and install3; whether the socket factory hook
        // succeeded is not counted.
        boolean initResult = false;
        long l = System.currentTimeMillis();
        if (Log.LOGSWITCH) {
            Log.d("ShooterNetWorkLog", "start init network lib ");
        }
        try {
            // Above API 23 the existing factory is wrapped through reflection. Lower levels use
            // MonitoredSocketImplFactory.install2 instead.
            if (Build.VERSION.SDK_INT > 23) {
                hookSocketImplFactory();
            } else {
                installByName("com.jd.sentry.performance.network.socket.MonitoredSocketImplFactory", "install2");
            }
            // From 19 up ModernSocketFactory is used, from 14 to 18 a class is loaded by name, and
            // below 14 no SSL hook is installed, so the result stays false.
            if (Build.VERSION.SDK_INT >= 19) {
                initResult = ModernSocketFactory.install();
            } else if (Build.VERSION.SDK_INT >= 14) {
                initResult = installByName("com.jd.sentry.performance.network.ssl.harmony.ParamSslSocketFactory", "install");
            }
            // This log line is not gated by Log.LOGSWITCH, unlike the others here.
            Log.d("devuser", "hook okhttp: " + ShooterOkhttp3Instrumentation.isEventListenerSupport());
            // install3's result replaces initResult, so when it runs it alone decides the return
            // value.
            if (initResult && !ShooterOkhttp3Instrumentation.isEventListenerSupport()) {
                initResult = CustomService.install3();
            }
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "finish init network lib, cost : " + (System.currentTimeMillis() - l) + ' ' + "ms");
            }

        } catch (Throwable th) {
            // Any Throwable yields false, but hooks installed before the failure stay in place.
            return false;
        }
        return initResult;
    }

    /**
     * The hooks for API 23 and below subclass platform internals that this build leaves out
     * (README), so they are reached by name; false where they are missing.
     */
    private static boolean installByName(String className, String method) throws ReflectiveOperationException {
        try {
            // The target must expose a public static no-argument method returning Boolean.
            // Reflective failures other than a missing class propagate to initNetworkLib's catch.
            return (Boolean) Class.forName(className).getMethod(method).invoke(null);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Handles three cases. With no factory set, it finds the platform SocketImpl class from a
     * fresh Socket and installs a CompatSocketImplFactory for it through the public setter. If a
     * CompatSocketImplFactory is already installed, it returns true without changing anything. Any
     * other factory is wrapped and injected by reflection. Every failure ends in false.
     */
    public static boolean hookSocketImplFactory() {
        try {
            Field factoryField = ReflectionUtils.findFieldByType(Socket.class, SocketImplFactory.class);
            SocketImplFactory origin = (SocketImplFactory) ReflectionUtils.getFieldValue(factoryField, null);
            Class<? extends SocketImpl> socketImplClass = null;
            if (origin == null) {
                socketImplClass = findSocketImplClass();
                if (socketImplClass == null) {
                    return false;
                }
            } else {
                if (origin instanceof CompatSocketImplFactory) {
                    return true;
                }
            }

            if (origin == null) {
                if (socketImplClass == null) {
                    return false;
                }
                CompatSocketImplFactory compatSocketImplFactory;
                try {
                    compatSocketImplFactory = new CompatSocketImplFactory(socketImplClass);
                    // The public setter is usable here because no factory has been set yet.
                    Socket.setSocketImplFactory(compatSocketImplFactory);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // An existing factory makes setSocketImplFactory refuse, so the wrapper is written
            // straight into the field instead.
            CompatSocketImplFactory compatSocketImplFactory = new CompatSocketImplFactory(origin);
            try {
                injectSocketImplFactory(compatSocketImplFactory);
                return true;
            } catch (IllegalAccessException ignored) {
                // do nothing
            }


        } catch (Throwable ignored) {
            // Failures are printed only when logging is switched on; otherwise they are swallowed
            // silently.
            if (Log.LOGSWITCH) {
                ignored.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Creates an unconnected Socket only to read its SocketImpl field's runtime class. Returns
     * null if that field holds nothing.
     */
    public static Class<? extends SocketImpl> findSocketImplClass() {
        Field socketImplField = ReflectionUtils.findFieldByType(Socket.class, SocketImpl.class);
        SocketImpl socketImpl = (SocketImpl) ReflectionUtils.getFieldValue(socketImplField, new Socket());
        if (socketImpl == null) {
            return null;
        }
        return socketImpl.getClass();
    }
}
