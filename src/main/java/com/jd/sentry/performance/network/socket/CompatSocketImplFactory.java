/*
 * Hands out SocketImpl objects, taken from a delegate factory when one is set and otherwise
 * borrowed from the platform default, and wraps client-side ones in SocketImplWrapper. For the
 * default impl, createSocketImpl reads Socket's static SocketImplFactory field by reflection and
 * nulls it. It then builds a throwaway Socket, takes that socket's SocketImpl field, and puts the
 * saved factory back. isServerSocket scans the current thread's stack so that impls requested for
 * a ServerSocket are returned unwrapped.
 */
package com.jd.sentry.performance.network.socket;

import com.jd.sentry.performance.network.dns.ReflectionUtils;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class CompatSocketImplFactory implements SocketImplFactory {

	private Class<? extends SocketImpl> socketImplClass;
	/**
	 * Null when the Class constructor ran, in which case createSocketImpl goes straight to the
	 * reflective fallback.
	 */
	private SocketImplFactory delegateFactory;

	public CompatSocketImplFactory(Class<? extends SocketImpl> socketImplClass) {
		this.socketImplClass = socketImplClass;
	}

	public CompatSocketImplFactory(SocketImplFactory delegateFactory) {
		this.delegateFactory = delegateFactory;
	}

	@Override
	public SocketImpl createSocketImpl() {

		long startTime = System.currentTimeMillis();

		SocketImpl socketImpl=null;
		if (delegateFactory!=null){
			socketImpl = delegateFactory.createSocketImpl();
		}
		// Also reached when the delegate itself returns null.
		if (socketImpl == null) {
			try {
				// temporarily clear the installed factory so that a new Socket gets the platform's default impl
				Field socketImplFactory = ReflectionUtils.findFieldByType(
						Socket.class, SocketImplFactory.class);
				socketImplFactory.setAccessible(true);
				SocketImplFactory factory = (SocketImplFactory) socketImplFactory
						.get(null);
				socketImplFactory.set(null, null);
				Field plainSocketImpl = ReflectionUtils.findFieldByType(
						Socket.class, SocketImpl.class);
				// The new Socket only serves to make the platform build its impl; the Socket is
				// then dropped. An IllegalAccessException leaves socketImpl null, and null is
				// returned.
				socketImpl = (SocketImpl) ReflectionUtils.getFieldValue(
						plainSocketImpl, new Socket());
				try {
					Socket.setSocketImplFactory(factory);	
				} catch (IOException e) {
					
				}
				
			} catch (IllegalAccessException e) {
			}
		}
		if (socketImpl != null) {
			// Server-side impls are returned as they are, without the wrapper.
			if (!isServerSocket()) {
				socketImpl = new SocketImplWrapper(socketImpl);
			}
		} 

		long endTime = System.currentTimeMillis();
		if (Log.LOGSWITCH) {
			Log.d("ShooterNetWorkLog", "CustomSocketImplFactoryV24 --> createSocketImpl(), cost : " + (endTime - startTime) + " ,ms");
		}

		return socketImpl;
	}

	private static boolean isServerSocket() {

		long startTime = System.currentTimeMillis();

		try {
			StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
			if (stackTraces != null && stackTraces.length > 0) {
				for (int index = 0; index < stackTraces.length; index++) {
					if (stackTraces[index] == null) {
						continue;
					}
					String className = stackTraces[index].toString();
					// The frame text holds the class and method name, so any frame from a class
					// whose name contains "java.net.ServerSocket" counts. Any exception during the
					// scan falls through to false.
					if (className.contains("java.net.ServerSocket")) {

						long endTime = System.currentTimeMillis();
						if (Log.LOGSWITCH) {
							Log.d("ShooterNetWorkLog", "CustomSocketImplFactoryV24 --> isServerSocket(), cost : " + (endTime - startTime) + " ,ms");
						}
						
						return true;
					}
				}
			}
		} catch (Exception e) {

		}

		long endTime = System.currentTimeMillis();
		if (Log.LOGSWITCH) {
			Log.d("ShooterNetWorkLog", "CustomSocketImplFactoryV24 --> isServerSocket(), cost : " + (endTime - startTime) + " ,ms");
		}

		return false;
	}

}
