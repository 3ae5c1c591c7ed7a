/*
 * Supplies the Logger2 channel through which log output is written.
 */
package com.weltetia.sdk.channel;

import com.weltetia.sdk.log.printer.Logger2;

public interface ChannelProvider {
	/**
	 * 获取日志渠道
	 * @return 日志渠道
	 */
	Logger2 getChannel();
}
