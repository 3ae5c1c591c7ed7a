/*
 * Throws one of three common runtime exceptions on purpose, picked from the current clock, so
 * crash capture can be tried by hand. No method here catches what it throws.
 */
package com.weltetia.mpaas.demo.systems.hawkeye;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类包含三种常见异常产生的代码样例，仅供测试之用
 */
public class CrashTrigger {

    public static void triggerRandomCrash() {
        // Milliseconds since the epoch are positive, so the remainder is 0, 1 or 2. A clock of 10
        // gives 1, which picks the null-element case.
        switch ((int) (System.currentTimeMillis() % 3L)) {
            case 0:
                triggerListIndexError();
                break;
            case 1:
                triggerNullElementError();
                break;
            case 2:
                triggerClassCastError();
                break;
        }
    }

    /**
     * 由于集合索引越界导致的异常
     * java.lang.IndexOutOfBoundsException
     */
    private static void triggerListIndexError() {
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        // With two elements the valid indexes are 0 and 1, so get(2) throws before toString runs.
        list.get(2).toString();
    }

    /**
     * 集合元素为空引起的异常
     * java.lang.NullPointerException
     */
    private static void triggerNullElementError() {
        List<Integer> list = new ArrayList<>();
        list.add(null);
        Integer num = list.get(0);
        // The call on the null element throws.
        num.toString();
    }

    /**
     * 类型转换未检测导致的异常
     * java.lang.ClassCastException
     */
    private static void triggerClassCastError() {
        Object object = new Object();
        // The cast fails at runtime even though str is never read.
        String str = (String) object;
    }
}
