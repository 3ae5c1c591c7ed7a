/*
 * Attaches the metrics code to OkHttp clients and calls. A static check at class load picks the
 * mode: when OkHttpClient declares eventListenerFactory, the client's listener factory is wrapped
 * so each call gets a MetricsEventListener; otherwise a MetricsInterceptor is added. newCall
 * separately adds the X-MLAAS-AT header that the listener later parses from the request.
 */
package com.jd.sentry.performance.network.instrumentation.okhttp3;

import com.jd.sentry.Sentry;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ShooterOkhttp3Instrumentation {
    /**
     * Set once by the static block; stays false if the class or method cannot be found.
     */
    private static boolean isSupportEventListener = false;
    private static final String TAG = "ShooterOkhttp3Instrumentation";

    static {
        try {
            Class okHttpClientClass = Class.forName("okhttp3.OkHttpClient");
            // Only the method's presence matters; the lookup throws if it is missing, which skips
            // the assignment.
            okHttpClientClass.getDeclaredMethod("eventListenerFactory");
            isSupportEventListener = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static boolean isEventListenerSupport(){
        return isSupportEventListener;
    }

    /**
     * 创建一个Call
     */
    public static Call newCall(OkHttpClient client, Request request) {
        String at = Sentry.getSentryConfig().getNetWorkContext().buildAllLinkHeader();
        // addHeader appends, so a request that already carries this header ends up with two
        // values.
        request = request.newBuilder().addHeader("X-MLAAS-AT", at).build();
        return client.newCall(request);
    }

    /**
     * Builder init
     */
    public static OkHttpClient.Builder builderInit(OkHttpClient.Builder builder) {
        //兼容不支持eventListener的版本
        if (!isSupportEventListener) {
            OkHttpClient.Builder interceptorBuilder = builder.addInterceptor(new MetricsInterceptor());
            return interceptorBuilder;
        }

        //对eventListner的抽取
        OkHttpClient.Builder eventListenerBuilder = builder.eventListenerFactory(wrap(builder.build().eventListenerFactory()));
        return eventListenerBuilder;
    }

    /**
     * 创建一个client
     */
    public static OkHttpClient newInstance(OkHttpClient okHttpClient) {

        //兼容不支持eventListener的版本
        if (!isSupportEventListener) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder().addInterceptor(new MetricsInterceptor());
            return builder.build();
        }

        OkHttpClient.Builder builder = okHttpClient.newBuilder().eventListenerFactory(wrap(okHttpClient.eventListenerFactory()));
        return builder.build();

    }

    /**
     * 对eventListenerFactory的兼容
     */
    public static OkHttpClient.Builder newEventListenerFacotry(OkHttpClient.Builder builder, EventListener.Factory eventListenerFactory) {
        OkHttpClient.Builder eventlistenerBuilder = builder.eventListenerFactory(wrap(eventListenerFactory));
        return eventlistenerBuilder;
    }

    /**
     * 对eventListener的一种wrap
     */
    public static EventListener.Factory wrap(final EventListener.Factory delegateFactory) {
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                EventListener.Factory factory = delegateFactory;
                EventListener delegateEventListener = null;
                if (factory != null) {
                    delegateEventListener = factory.create(call);
                }

                // Each call gets a new MetricsEventListener wrapping the listener the original
                // factory made for that call, or null when there was no factory.
                return new MetricsEventListener(delegateEventListener);
            }
        };
    }
}
