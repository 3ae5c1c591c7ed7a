/*
 * Reflection helpers that find fields by declared type, read their values, copy public fields
 * between objects and force members accessible; each reader calls setAccessible first so private
 * fields can be read too.
 */
package com.jd.sentry.performance.network.dns;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

public class ReflectionUtils {
    /**
     * F is inferred from the caller's assignment and the cast is unchecked, so a wrong type fails
     * at the caller; IllegalAccessException is printed and yields null, while other runtime errors
     * propagate.
     */
    @SuppressWarnings("unchecked")
    public static <C, F> F getFieldValue(Field field, C target) {
        if (field == null) {
            return null;
        }

        F fieldValue = null;
        if (field != null) {
            field.setAccessible(true);
            try {
                fieldValue = (F) field.get(target);
            } catch (ThreadDeath d) {
                throw d;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fieldValue;
    }

    /**
     * Only fields declared on klass itself are scanned, and the loop keeps overwriting target, so
     * the last field whose type is type or a subtype of it wins.
     */
    public static Field findFieldByType(Class<?> klass, Class<?> type) {
        Field[] fields = klass.getDeclaredFields();
        Field target = null;
        for (int i = 0; i < fields.length; i++) {
            Class<?> fieldType = fields[i].getType();
            if (type.isAssignableFrom(fieldType)) {
                target = fields[i];
            }
        }
        target.setAccessible(true);
        return target;
    }

    /**
     * Same scan, but returnFirst stops at the first match, and a miss returns null without
     * touching any field.
     */
    public static Field findFieldByTypeSafe(Class klass, Class type, boolean returnFirst) {
        Field[] fields = klass.getDeclaredFields();
        Field target = null;
        for (int i = 0; i < fields.length; i++) {
            Class fieldType = fields[i].getType();
            if (type.isAssignableFrom(fieldType)) {
                target = fields[i];
                if (returnFirst) {
                    break;
                }
            }
        }
        if (target != null) {
            target.setAccessible(true);
        }
        return target;
    }

    public static void copyPublicFields(Class<?> klass, Object src, Object target) throws IllegalAccessException {
        // getFields also returns inherited public fields; a failing set propagates and leaves the
        // fields before it already copied.
        Field[] fields = klass.getFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            fields[i].set(target, fields[i].get(src));
        }
    }

    public static void makeAccessible(AccessibleObject applyObj, AccessibleObject[] extraObjs) {
        if (applyObj != null) {
            applyObj.setAccessible(true);
        }
        if (extraObjs != null && extraObjs.length > 0) {
            makeAccessible(extraObjs);
        }
    }

    public static void makeAccessible(AccessibleObject[] extraObjs) {
        for (AccessibleObject extraObj : extraObjs) {
            if (extraObj != null) {
                extraObj.setAccessible(true);
            }
        }
    }

    /**
     * Every Throwable except ThreadDeath is swallowed, so a null result cannot tell a null field
     * value from a failed read.
     */
    public static Object getFieldValueQuietly(Field field, Object target) {

        if (field == null) {
            return null;
        }

        field.setAccessible(true);

        try {
            return field.get(target);
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable e2) {
            return null;
        }
    }
}
