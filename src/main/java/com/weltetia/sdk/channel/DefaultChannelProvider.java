/*
 * Builds one LoggerImpl with a LogcatPrinter attached when constructed, then returns that same
 * instance from every getChannel call.
 */
package com.weltetia.sdk.channel;

import com.weltetia.sdk.log.printer.LogcatPrinter;
import com.weltetia.sdk.log.printer.Logger2;
import com.weltetia.sdk.log.printer.LoggerImpl;

public class DefaultChannelProvider implements ChannelProvider {
    private Logger2 channel;

    public DefaultChannelProvider() {
        channel = new LoggerImpl();
        channel.addPrinter(new LogcatPrinter());
    }

    @Override
    public Logger2 getChannel() {
        return channel;
    }
}
