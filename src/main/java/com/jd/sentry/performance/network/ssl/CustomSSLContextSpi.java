/*
 * Intercepts an SSLContext implementation: each engine call is forwarded by reflection to a
 * wrapped SSLContextSpi, and its duration is logged when logging is on. The static initializer
 * resolves the seven protected engine methods into sslMethods and probes them on an instance with
 * no delegate. Only if that finishes without throwing does installed become true, and only then
 * does wrap hand out wrappers. A socket factory obtained from the delegate is also wrapped by a
 * factory chosen by API level, and the plain factory is kept if that wrapping fails.
 */
package com.jd.sentry.performance.network.ssl;

import android.os.Build;

import com.jd.sentry.performance.network.ssl.conscrypt.ModernSocketFactory;
import com.jd.sentry.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class CustomSSLContextSpi extends SSLContextSpi {

    /**
     * The delegate instance
     */
    private SSLContextSpi delegate;
    /**
     * Index order is fixed: each engine override passes the index of its own method (0 and 1 for
     * the two engineCreateSSLEngine forms, 6 for engineInit). Reordering these entries would route
     * calls to the wrong delegate method.
     */
    private static Method[] sslMethods = new Method[7];
    /**
     * Written only by the static initializer and read by wrap and isInstalled.
     */
    private static boolean installed = false;

    // Resolves the protected engine methods and probes them once; wrapping is only enabled if all of this succeeds.
    static {
        try {
            sslMethods[0] = SSLContextSpi.class.getDeclaredMethod("engineCreateSSLEngine");
            sslMethods[1] = SSLContextSpi.class.getDeclaredMethod("engineCreateSSLEngine", new Class[]{String.class, Integer.TYPE});
            sslMethods[2] = SSLContextSpi.class.getDeclaredMethod("engineGetClientSessionContext");
            sslMethods[3] = SSLContextSpi.class.getDeclaredMethod("engineGetServerSessionContext");
            sslMethods[4] = SSLContextSpi.class.getDeclaredMethod("engineGetServerSocketFactory");
            sslMethods[5] = SSLContextSpi.class.getDeclaredMethod("engineGetSocketFactory");
            sslMethods[6] = SSLContextSpi.class.getDeclaredMethod("engineInit", new Class[]{KeyManager[].class, TrustManager[].class, SecureRandom.class});
            for (Method m : sslMethods) {
                if (m != null) {
                    // The engine methods are protected, so invoking them reflectively on a
                    // delegate of another class needs access checks turned off.
                    m.setAccessible(true);
                }
            }

            // With delegate null, every invokeDelegate returns null before reflecting, so these
            // calls only confirm that the overrides run without throwing. engineGetSocketFactory
            // returns early on the null factory.
            CustomSSLContextSpi instance =new CustomSSLContextSpi();
            instance.engineCreateSSLEngine();
            instance.engineCreateSSLEngine(null,0);
            instance.engineGetClientSessionContext();
            instance.engineGetServerSessionContext();
            instance.engineGetServerSocketFactory();
            instance.engineGetSocketFactory();
            instance.engineInit(null,null,null);

            installed = true;
        } catch (Throwable e) {
            // Any failure, such as a missing method or a refused setAccessible, leaves wrapping
            // disabled for as long as the class stays loaded.
            installed = false;
        }
    }

    /**
     * Constructor
     *
     * @param delegate
     */
    private CustomSSLContextSpi(SSLContextSpi delegate) {
        this.delegate = delegate;
    }

    private CustomSSLContextSpi() {
    }

    /**
     * Returns null when installed is false, and CustomService then keeps the unwrapped delegate.
     */
    public static CustomSSLContextSpi wrap(SSLContextSpi delegate) {
        if (installed)
            return new CustomSSLContextSpi(delegate);
        return null;
    }

    /**
     * Method invoking
     *
     * @param methodIndex
     * @param args
     *
     * @return the returned object, if any
     */
    private Object invokeDelegate(int methodIndex, Object... args) {
        // The start time is taken before the null check, and the logged cost covers the reflective
        // call plus the delegate's own work.
        long start = System.currentTimeMillis();

        // Only the probe instance built in the static block has no delegate.
        if (delegate == null) {
            return null;
        }
        try {
            // args is spread onto the method's parameters; for index 1, reflection unboxes the
            // Integer port for the int parameter.
            Object object = sslMethods[methodIndex].invoke(delegate, args);
            long end = System.currentTimeMillis();
            if(Log.LOGSWITCH)Log.d("ShooterNetWorkLog","CustomSSLContextSpi --> invoke(), cost : " + (end - start) + " ,ms");
            return object;
        } catch (InvocationTargetException e) {
            // An unchecked exception or error thrown by the delegate itself reaches the caller as is.
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            // A checked cause is wrapped, so callers only ever see unchecked exceptions or errors.
            throw new RuntimeException(e);
        } catch (Throwable e) {
            // Every other failure reaches the caller as a RuntimeException.
            throw new RuntimeException(e);
        }
    }


    /**
     * Routes to engineInit at index 6, with args holding the key managers, trust managers and
     * random source in that order.
     */
    private Object initDelegate(Object... args) {

        try {
            return invokeDelegate(6, args);
        } catch (RuntimeException e) {
            // Rethrown so that a failing engineInit still fails the caller's init, unlike several
            // getters, which swallow errors and return null.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static boolean isInstalled(){
        return installed;
    }

    /**
     * Failures are printed and rethrown, so a failing delegate still fails the caller's engine
     * creation.
     */
    @Override
    protected final SSLEngine engineCreateSSLEngine() {
        try {
            return (SSLEngine) invokeDelegate(0);
        }catch (RuntimeException e){
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected final SSLEngine engineCreateSSLEngine(String host, int port) {
        try {
            return (SSLEngine) invokeDelegate(1, host, port);
        }catch (RuntimeException e){
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Catches Throwable, Errors included, and returns null instead of failing the caller.
     */
    @Override
    protected final SSLSessionContext engineGetClientSessionContext() {
        try {
            return (SSLSessionContext) invokeDelegate(2);
        }catch (Throwable e){
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected final SSLSessionContext engineGetServerSessionContext() {
        try {
            return (SSLSessionContext) invokeDelegate(3);
        }catch (Throwable e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final SSLServerSocketFactory engineGetServerSocketFactory() {
        try {
            return (SSLServerSocketFactory) invokeDelegate(4);
        }catch (RuntimeException e){
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected final SSLSocketFactory engineGetSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            factory = (SSLSocketFactory) invokeDelegate(5);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }

        // A null factory, as in the probe, is returned without wrapping.
        if (factory == null) {
            return factory;
        }
        try {
            // API 19 and up use ModernSocketFactory, and API 14 to 18 load another wrapper by
            // class name. Below 14, the delegate's factory is returned as is.
            if (Build.VERSION.SDK_INT >= 19) {
                factory = new ModernSocketFactory(factory);
            } else if (Build.VERSION.SDK_INT >= 14) {
                // ParamSslSocketFactory is left out of this build (README); reached by name.
                factory = (SSLSocketFactory) Class.forName("com.jd.sentry.performance.network.ssl.harmony.ParamSslSocketFactory")
                        .getConstructor(SSLSocketFactory.class).newInstance(factory);
            }
        } catch (ThreadDeath death){
            // ThreadDeath is rethrown so a stopped thread still ends; any other wrapping failure
            // is ignored, and the unwrapped factory is returned.
            throw death;
        } catch (Throwable e){
        }
        return factory;
    }

    @Override
    protected final void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) {
        initDelegate(keyManagers, trustManagers, random);
    }

    /**
     * equals, hashCode and toString report the delegate, so a wrapper compares, hashes and prints
     * like the object it wraps.
     */
    @Override
    public final boolean equals(Object obj) {
        return delegate.equals(obj);
    }

    @Override
    public final int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }
}
