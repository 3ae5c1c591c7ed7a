/*
 * Installs CustomSSLContextSpi into the platform's SSLContext services. It does this by putting a
 * Provider.Service subclass in place of each SSLContext entry of the provider behind SSLContext
 * "TLS". install3 does nothing unless CustomSSLContextSpi reports installed; otherwise it wraps
 * the service for each name in protocolNames and registers it through Provider's protected
 * putService method. When a registered service is later asked for an instance, newInstance builds
 * the original implementation and returns it wrapped. If wrapping is refused or fails, the
 * unwrapped object is returned instead.
 */
package com.jd.sentry.performance.network.ssl;

import android.os.Build;

import com.jd.sentry.performance.network.dns.ReflectionUtils;
import com.jd.sentry.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;

import org.apache.harmony.security.fortress.Services;

public class CustomService  extends Provider.Service {

    private Provider.Service original;
    /**
     * Algorithm names looked up under type SSLContext; a name the provider does not serve yields
     * null and is skipped.
     */
    public static final String[] protocolNames = new String[]{"Default","SSL", "TLSv1.1", "TLSv1.2", "SSLv3", "TLSv1", "TLS"};

    private CustomService(Provider.Service delegate) {
        // Type, algorithm and class name come from the original, so the inherited newInstance
        // still instantiates the original implementation class. Aliases and attributes are passed
        // as null.
        super(delegate.getProvider(), delegate.getType(), delegate.getAlgorithm(), delegate.getClassName(),null,null);
        this.original = delegate;
    }

    public static CustomService wrap(Provider.Service delegate) {

        long createCustomServiceStartTime=System.currentTimeMillis();

        CustomService service = new CustomService(delegate);
        try {
            // Copies public field state from the original into the new service; if that throws,
            // wrap returns null and install3 skips this name.
            ReflectionUtils.copyPublicFields(Provider.Service.class, delegate, service);
            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> createNewCustomService(), cost : " + (endTime - createCustomServiceStartTime) + " ,ms");
            return service;
        } catch (Exception e) {
            ; // ignore
        }
        long endTime = System.currentTimeMillis();
        if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> createNewCustomService(), cost : " + (endTime - createCustomServiceStartTime) + " ,ms");
        return null;
    }

    private Object getCustomSpi(Object obj) {

        long getCustomSPIStartTime=System.currentTimeMillis();

        // Only SSLContextSpi instances are wrapped, and anything else passes through unchanged.
        if (!(obj instanceof SSLContextSpi)) {
            return obj;
        }
        CustomSSLContextSpi customSPI = CustomSSLContextSpi.wrap((SSLContextSpi) obj);
        if (customSPI == null) {
            return obj;
        }
        long endTime = System.currentTimeMillis();
        if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> getCustomSSLConextSpi(Object obj), cost : " + (endTime - getCustomSPIStartTime) + " ,ms");
        return customSPI;
    }

    private void registerService(Provider p) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        long registerServiceStartTime = System.currentTimeMillis();

        // putService is protected on Provider, so it is reached by reflection with access checks
        // disabled.
        Method addServiceMethod = Provider.class.getDeclaredMethod("putService", Provider.Service.class);
        addServiceMethod.setAccessible(true);
        addServiceMethod.invoke(p, this);

        long endTime = System.currentTimeMillis();
        if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> putService(Provider provider), cost : " + (endTime - registerServiceStartTime) + " ,ms");
    }

    /**
     * 注册SSLContext的扩展Service
     *
     * @return 是否注册成功
     */
    public static boolean install3() {

        long installStartTime = System.currentTimeMillis();

        if (!CustomSSLContextSpi.isInstalled()) {
            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> install(), cost : " + (endTime - installStartTime) + " ,ms");
            return false;
        }
        Provider p = getSslContextProvider();
        if (p == null) {
            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> install(), cost : " + (endTime - installStartTime) + " ,ms");
            return false;
        }
        boolean result = false;
        // result becomes true once any name registers, and later failures do not reset it, so true
        // means at least one protocol was wrapped.
        for (int i = 0; i < protocolNames.length; ++i) {
            Provider.Service service = p.getService("SSLContext", protocolNames[i]);
            // Skipping services that are already CustomService instances lets install3 run again
            // without wrapping a wrapper.
            if (service != null && !(service instanceof CustomService)) {
                CustomService customService = CustomService.wrap(service);
                if (customService != null) {
                    boolean success = customService.registerInProvider();
                    result = result || success;
                }
            }
        }

        long endTime = System.currentTimeMillis();
        if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> install(), cost : " + (endTime - installStartTime) + " ,ms");
        return result;
    }


    private static Provider getSslContextProvider() {

        long getProviderStartTime = System.currentTimeMillis();

        Provider p = null;
        try {
            // The provider serving TLS is the one whose SSLContext services get replaced, and
            // every protocol name is looked up only in it.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (sslContext != null) {
                p = sslContext.getProvider();
            }

            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> getSSLContextProvider(), cost : " + (endTime - getProviderStartTime) + " ,ms");

            return p;
        } catch (NoSuchAlgorithmException e) {
            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> getSSLContextProvider(), cost : " + (endTime - getProviderStartTime) + " ,ms");
            return null;
        }
    }

    public boolean registerInProvider() {

        long putStartService = System.currentTimeMillis();

        // getProvider yields the provider taken from the original service in the constructor.
        Provider p = getProvider();
        if (p == null) {
            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> putService(), cost : " + (endTime - putStartService) + " ,ms");
            return false;
        }

        try {
            // On API 23 and below, the put runs while holding the monitor of the Services class,
            // so it cannot interleave with other code synchronized on that class.
            if (Build.VERSION.SDK_INT <= 23) {
                synchronized (Services.class) {
                    registerService(p);
                }
            } else {
                registerService(p);
            }

            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> putService(), cost : " + (endTime - putStartService) + " ,ms");
            return true;
        } catch (Exception e) {
            long endTime = System.currentTimeMillis();
            if(Log.LOGSWITCH) Log.d("ShooterNetWorkLog","CustomService --> putService(), cost : " + (endTime - putStartService) + " ,ms");
            return false;
        }
    }


    @Override
    public Object newInstance(Object constructorParameter)
            throws NoSuchAlgorithmException {
        // Failures while constructing the original implementation propagate to the caller; only
        // the wrapping step is guarded.
        Object obj= super.newInstance(constructorParameter);
        try{
            obj=getCustomSpi(obj);

        } catch (ThreadDeath death){
            // ThreadDeath is rethrown; any other wrapping failure is printed, and the unwrapped
            // instance is returned.
            throw death;
        } catch (Throwable e){
            e.printStackTrace();
        }
        return obj;
    }


}
