/*
 * Stand-in for the crash report SDK's native crash test library (JNI code that crashes the process
 * with a signal). Native code is a device part: each test raises the native-crash path instead,
 * handing the SDK the signal and the calling thread's stack as the backtrace, as its native crash
 * handler does, without killing the JVM.
 */
package com.weltetia.sdk.jdcrashreport.crashtest;

import com.weltetia.sdk.jdcrashreport.JdCrashReport;

public class NativeCrash {

    /** A null pointer write. */
    public static void test1() {
        crash("SIGSEGV");
    }

    /** An abort(). */
    public static void test2() {
        crash("SIGABRT");
    }

    /** An integer division by zero. */
    public static void test3() {
        crash("SIGFPE");
    }

    private static void crash(String signal) {
        StringBuilder backtrace = new StringBuilder();
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        for (int i = 2; i < frames.length; i++) {
            backtrace.append(String.format("#%02d %s\n", i - 2, frames[i]));
        }
        JdCrashReport.onNativeCrash(signal, backtrace.toString());
    }
}
