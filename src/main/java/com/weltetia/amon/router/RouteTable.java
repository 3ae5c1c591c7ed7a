package com.weltetia.amon.router;

import android.net.Uri;

import com.weltetia.amon.router.module.RouteMeta;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由表：scheme、host、path 三者决定一条路由；只有 path 的路由用不带 scheme 和 host 的 URL 找到。
 */
public class RouteTable {
    private static final Map<String, RouteMeta> routes = new HashMap<>();

    public static void addRouteMeta(RouteMeta routeMeta) {
        routes.put(key(routeMeta.scheme, routeMeta.host, routeMeta.path), routeMeta);
    }

    public static RouteMeta getRouteMeta(Uri uri) {
        return routes.get(key(uri.getScheme(), uri.getHost(), uri.getPath()));
    }

    private static String key(String scheme, String host, String path) {
        // A null scheme or host becomes empty, so a path-only route /detail gets the key
        // :///detail and is found by the URL "/detail".
        return (scheme == null ? "" : scheme) + "://" + (host == null ? "" : host) + path;
    }
}
