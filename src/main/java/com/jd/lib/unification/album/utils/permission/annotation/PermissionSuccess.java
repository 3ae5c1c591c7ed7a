/*
 * Runtime-visible method marker; PermissionHelper calls the annotated no-argument method whose
 * requestCode matches a granted request.
 */
package com.jd.lib.unification.album.utils.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记权限全部授予后调用的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {
    int requestCode();
}
