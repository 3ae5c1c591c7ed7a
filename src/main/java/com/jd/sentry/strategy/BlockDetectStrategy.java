/*
 * Switch and reports of the block-detection item, plus getContext, which returns a new default
 * BlockContext on each call.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.BlockContext;

public class BlockDetectStrategy extends SentryStrategy {

    public BlockDetectStrategy() {
        super(Configuration.MODULE_BLOCK, Configuration.ITEM_BLOCK);
    }

    public BlockContext getContext() {
        return new BlockContext();
    }
}
