package com.jd.sentry.performance.block;

/**
 * Settings of the block detection that a strategy hands out; the detection itself runs on the
 * defaults in Configuration, so this holds nothing yet.
 */
public class BlockContext {
}
