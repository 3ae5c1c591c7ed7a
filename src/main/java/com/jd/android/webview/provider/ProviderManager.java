/*
 * Maps a provider interface to an implementation class and builds a new instance by reflection on
 * each instanceOf call. The first registration for an interface wins, and any later register call
 * for the same key is ignored. instanceOf returns null when nothing is registered, or when
 * construction throws one of the caught exceptions, which are printed and swallowed.
 */
package com.jd.android.webview.provider;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ProviderManager {
    /**
     * Key is the provider interface and value is its implementation class.
     */
    private static Map<Class<? extends IBaseProvider>, Class<? extends IBaseProvider>> sdkImplements = new HashMap<>();

    private static <T extends IBaseProvider> T  createInstance(Class<T> baseClass){
        Class<T> aClass = (Class<T>)sdkImplements.get(baseClass);
        if(aClass == null){
            return null;
        }
        T instance = null;
        try {
            // Needs an accessible no-argument constructor, and otherwise null is returned.
            instance = aClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }

    private static <T extends IBaseProvider> T  createInstance(Class<T> baseClass, Object... args){
        Class<T> aClass = (Class<T>)sdkImplements.get(baseClass);
        if(aClass == null){
            return null;
        }
        // Parameter types come from the runtime classes of args, so the match is exact. For
        // example (5, "x") becomes (int.class, String.class), and a constructor that declares
        // Object or a supertype is not found. A null element makes getClass throw
        // NullPointerException.
        Class[] parameterTypes = new Class[args.length];
        for(int i=0; i<args.length; i++){
            parameterTypes[i] = getClass(args[i]);
        }
        T instance = null;
        try {
            instance = aClass.getConstructor(parameterTypes).newInstance(args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Unboxes wrapper classes to their primitives so that boxed varargs match primitive
     * constructor parameters. For example an Integer 3 maps to int.class, so a constructor that
     * takes Integer cannot be matched this way. Other classes are returned unchanged.
     */
    private static Class getClass(Object obj){
        Class clazz = obj.getClass();
        if(clazz.equals(Integer.class)){
            clazz = int.class;
        } else if(clazz.equals(Boolean.class)){
            clazz = boolean.class;
        } else if(clazz.equals(Byte.class)){
            clazz = byte.class;
        } else if(clazz.equals(Character.class)){
            clazz = char.class;
        } else if(clazz.equals(Double.class)){
            clazz = double.class;
        } else if(clazz.equals(Float.class)){
            clazz = float.class;
        } else if(clazz.equals(Short.class)){
            clazz = short.class;
        } else if(clazz.equals(Long.class)){
            clazz = long.class;
        }
        return clazz;
    }

    public static <T extends IBaseProvider> T instanceOf(Class<T> baseClass) {
       return createInstance(baseClass);
    }

    public static <T extends IBaseProvider> void register (Class<T> baseClass, Class<? extends T> implClass) {
        // Registers only when the key is absent.
        Class iImplClass = sdkImplements.get(baseClass);
        if(iImplClass == null){
            sdkImplements.put(baseClass, implClass);
        }
    }
}
