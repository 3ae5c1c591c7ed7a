/*
 * Finds and caches, per class, the method marked with RouteServiceProvider, so
 * ServiceLocator.instantiate can call it instead of a constructor. Each lookup takes the cache
 * lock, and a miss checks again under the lock before scanning, so concurrent callers scan a class
 * only once. Classes without such a method map to fallbackMethod, which callers compare by
 * identity.
 */
package com.weltetia.amon.router.service;

import com.weltetia.amon.router.annotation.RouteServiceProvider;

import java.lang.reflect.Method;
import java.util.HashMap;

class ProviderMethodFinder {
    private static final HashMap<Class, Method> methodCache = new HashMap<>();
    // 服务类没有提供者方法时使用的占位值
    final static Method fallbackMethod = ProviderMethodFinder.class.getDeclaredMethods()[0];
    static <T> Method findProviderMethod(Class<T> clzImpl) {
        Method method;
        synchronized (methodCache) {
            method = methodCache.get(clzImpl);
        }
        if(method == null) { //若缓存中没有，去扫描服务类中的方法
            synchronized (methodCache) {
                method = methodCache.get(clzImpl);
                if(method == null) { //第二次检测，以防出现多线程同时扫描同一个类的问题
                    method = scanProviderMethod(clzImpl);
                    // The fallback is cached too, so classes without a provider are not rescanned.
                    methodCache.put(clzImpl, method);
                }
            }
        }
        return method;
    }

    @SuppressWarnings("rawtypes")
    private static Method scanProviderMethod(Class clzImpl) {
        // Only methods declared on the class itself are scanned, not inherited ones.
        Method[] methods = clzImpl.getDeclaredMethods();
        for(Method method : methods) {
            if(method.getAnnotation(RouteServiceProvider.class) != null) {
                return method;
            }
        }
        return fallbackMethod; //没有提供者方法时返回占位值
    }
}
