/*
 * Route data that is fixed at construction except constructor. RouteTable keys it by scheme, host
 * and path, and annotatedClass is the class JDRouter starts.
 */
package com.weltetia.amon.router.module;

/**
 * 一条路由：scheme、host、path 与目标类；服务类可为单例，constructor 为 "context" 时用 (Context) 构造。
 */
public class RouteMeta {
    public final String scheme;
    public final String host;
    public final String path;
    @SuppressWarnings("rawtypes")
    public final Class annotatedClass;
    public final boolean singleton;
    /**
     * Not set by the constructor, so it is null until assigned later.
     */
    public String constructor;

    @SuppressWarnings("rawtypes")
    public RouteMeta(String scheme, String host, String path, Class annotatedClass, boolean singleton) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.annotatedClass = annotatedClass;
        this.singleton = singleton;
    }
}
