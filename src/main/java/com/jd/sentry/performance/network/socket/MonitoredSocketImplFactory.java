/*
 * Installs a process-wide SocketImplFactory that gives each new Socket a MonitoredPlainSocketImpl.
 * install2 first builds one impl as a trial, so a failure to construct it aborts before anything
 * is registered. It then calls Socket.setSocketImplFactory, which the platform accepts only once
 * per process. The static installed flag makes later calls return true without touching Socket
 * again.
 */
package com.jd.sentry.performance.network.socket;

import com.jd.sentry.util.Log;

import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class MonitoredSocketImplFactory implements SocketImplFactory {
    /**
     * Set only after setSocketImplFactory succeeds, and never cleared.
     */
    private static boolean installed = false;

    /**
     * Installs this factory as the socket implementation factory.
     *
     * @return whether the factory is installed
     */
    public static boolean install2() {

        long startTime = System.currentTimeMillis();

        if (installed) {
            return installed;
        }

        SocketImplFactory customSocketImplFactory = new MonitoredSocketImplFactory();
        try {
            // The trial impl is discarded; its only job is to throw here rather than inside later
            // Socket constructors.
            customSocketImplFactory.createSocketImpl();
            Socket.setSocketImplFactory(customSocketImplFactory);
            installed = true;
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImplFactory --> install(), cost : " + (endTime - startTime) + " ,ms");
            }
            return true;
        } catch (Throwable e) {

            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImplFactory --> install(), cost : " + (endTime - startTime) + " ,ms");
            }
            // Reports the flag, which this call did not set.
            return installed;
        }
    }

    @Override
    public final SocketImpl createSocketImpl() {
        return new MonitoredPlainSocketImpl();
    }
}
