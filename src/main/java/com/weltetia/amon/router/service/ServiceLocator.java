/*
 * Resolves a URI through RouteTable to a RouteMeta and builds the service its annotatedClass
 * names. Non-singleton routes get a new instance on each call; singleton routes are built once
 * under a lock and kept in singletons, keyed by class. Instances come from a static provider
 * method found by ProviderMethodFinder, else from a Context constructor or a no-arg constructor. A
 * separate registered map holds objects added by register and looked up by exact class.
 */
package com.weltetia.amon.router.service;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.weltetia.amon.router.RouteTable;
import com.weltetia.amon.router.module.RouteMeta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按路由表查找服务类并创建实例，单例服务会被缓存。
 */
@SuppressWarnings("unused")
public class ServiceLocator {

    private static Context appContext;
    private static String managerName = "ServiceManager";

    /**
     * A concurrent map, so the unlocked containsKey/get fast path in getServiceFromMeta can run
     * while another thread writes under the lock.
     */
    private static final Map<Class, Object> singletons = new ConcurrentHashMap<>(); //单例模式下的单例保存

    /**
     * Filled only by register and read only by getRegisteredService; it has nothing to do with the
     * route table.
     */
    private static final Map<Class, Object> registered = new HashMap();

    /**
     * 根据URI查找服务类，直接返回对象
     */
    public static Object resolveService(Uri uri) {
        // An unknown URI gives null rather than an exception.
        RouteMeta routeMeta = RouteTable.getRouteMeta(uri);
        if (routeMeta == null) {
            return null;
        }
        // Passing Object.class makes the cast on the cached singleton path accept any instance.
        return getServiceFromMeta(Object.class, routeMeta);
    }

    public static <T> T getRegisteredService(Class<T> cls){
        // Keys match by exact class, so asking with a superclass or interface of the registered
        // key returns null.
        if(registered.containsKey(cls)) {
            return cls.cast(registered.get(cls));
        }else {
            return null;
        }
    }

    /**
     * 根据URI查找服务并转换为指定类型
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls, Uri uri) {
        RouteMeta routeMeta = RouteTable.getRouteMeta(uri);
        if (routeMeta == null) {
            return null;
        }
        return getServiceFromMeta(cls, routeMeta);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getServiceFromMeta(Class<T> classType, RouteMeta routeMeta){
        try {
            @SuppressWarnings("rawtypes")
            Class annotatedClass = routeMeta.annotatedClass;
            // Singleton path: a fast unlocked check, then a second check under the lock, so
            // concurrent first calls build only one instance.
            if(routeMeta.singleton) {
                if(singletons.containsKey(annotatedClass)) {
                    return classType.cast(singletons.get(annotatedClass));
                }else {
                    synchronized (singletons) {
                        if(singletons.containsKey(annotatedClass)) {
                            return classType.cast(singletons.get(annotatedClass));
                        }else {
                            Object obj = instantiate(annotatedClass, routeMeta);
                            // A null from instantiate is not cached, so the next call tries again.
                            if(obj == null) {
                                return null;
                            }else {
                                singletons.put(annotatedClass, obj);
                                // On the cached path classType.cast throws ClassCastException for
                                // a wrong type, and the catch turns it into null; the unchecked
                                // casts here and on the non-singleton path leave such a mismatch
                                // to surface in the caller.
                                return (T) obj;
                            }
                        }
                    }
                }
            }else {
                return (T) instantiate(annotatedClass, routeMeta);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void init(Application application) {
        // Must run before building any route whose constructor is "context"; until then appContext
        // is null and is passed to that constructor as is.
        appContext = application.getBaseContext();
    }

    public static <T> void register(Class<T> cls, T o) {
        registered.put(cls, o);
    }

    public static Class getServiceClass(Uri uri) {
        RouteMeta routeMeta = RouteTable.getRouteMeta(uri);
        if (routeMeta == null) {
            return null;
        }
        return routeMeta.annotatedClass;
    }


    @SuppressWarnings("unchecked")
    private static <T> T instantiate(Class<T> clzImpl, RouteMeta routeMeta) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Method method = ProviderMethodFinder.findProviderMethod(clzImpl);
        if(method == ProviderMethodFinder.fallbackMethod) {
            // A constructor value of "context" selects a public Context constructor; any other
            // value, including null, uses the no-arg constructor through newInstance.
            if ("context".equals(routeMeta.constructor))
                return clzImpl.getConstructor(Context.class).newInstance(appContext);
            else
                return clzImpl.newInstance();
        }else {
            // Invoked with a null receiver and no arguments, so the provider must be static and
            // parameterless; otherwise invoke throws and getServiceFromMeta returns null.
            return (T) method.invoke(null);
        }
    }
}
