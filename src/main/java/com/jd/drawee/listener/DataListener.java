package com.jd.drawee.listener;

/**
 * Image data listener
 */
public interface DataListener {
}
