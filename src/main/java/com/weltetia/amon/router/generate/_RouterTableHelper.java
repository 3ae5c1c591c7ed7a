package com.weltetia.amon.router.generate;

import com.weltetia.amon.router.RouteTable;
import com.weltetia.amon.router.module.RouteMeta;

/**
 * Called by the generated _RouterInit_* classes to add their routes.
 */
public final class _RouterTableHelper {
    public static void addRouterUri(RouteMeta routeMeta) {
        RouteTable.addRouteMeta(routeMeta);
    }
}
