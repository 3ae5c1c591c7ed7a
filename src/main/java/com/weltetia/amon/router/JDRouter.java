/*
 * init runs the generated _JdRouterInit and then ServiceLocator.init with the application.
 * navigation can find only routes that are already in RouteTable, e.g. ones added through
 * _RouterTableHelper. A navigation is built with build(context, url), given extras by putExtras
 * and started by navigation().
 */
package com.weltetia.amon.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.weltetia.amon.router.generate._JdRouterInit;
import com.weltetia.amon.router.module.RouteMeta;
import com.weltetia.amon.router.service.ServiceLocator;

/**
 * 路由入口：init 载入各模块生成的路由表，build 按 URL 打开对应的 Activity。
 */
public class JDRouter {
    private static final String TAG = "JDRouter";

    public static void init(Application application) {
        _JdRouterInit.init();
        ServiceLocator.init(application);
    }

    public static Request build(Context context, String url) {
        return new Request(context, url);
    }

    public static final class Request {
        private final Context context;
        private final String url;
        /**
         * Extras gather here from each putExtras call and go into the Intent at navigation.
         */
        private final Bundle extras = new Bundle();

        Request(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Request putExtras(Bundle bundle) {
            // A later bundle overrides earlier values under the same key.
            extras.putAll(bundle);
            return this;
        }

        /**
         * Starts the routed Activity; a URL that is not in the route table opens nothing.
         */
        public void navigation() {
            // The lookup matches scheme, host and path exactly; the query and fragment take no
            // part.
            RouteMeta routeMeta = RouteTable.getRouteMeta(Uri.parse(url));
            if (routeMeta == null) {
                Log.w(TAG, "no route for " + url);
                return;
            }
            Intent intent = new Intent(context, routeMeta.annotatedClass);
            intent.putExtras(extras);
            // A non-Activity context such as the application has no task to start into, so
            // NEW_TASK is needed, or startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
