/*
 * Provides no logging channel, because getChannel returns null, so callers must cope with having
 * no logger.
 */
package com.weltetia.sdk.channel;

import com.weltetia.sdk.log.printer.Logger2;

/**
 * 空渠道
 */
public class NullChannelProvider implements ChannelProvider {

    @Override
    public Logger2 getChannel() {
        return null;
    }
}
