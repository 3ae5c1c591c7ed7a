package com.jd.sdk.filedownloader.service.server;

import android.content.Intent;
import android.os.IBinder;

/**
 * 服务端逻辑操作处理接口。
 */
public interface DownloadServiceHandler {
	/**
	 * 创建初始化完毕，开启服务。
	 * @param intent The Intent supplied to
	 * {@link Context startService}, as given.
	 * @param startedAlready 服务是否已经启动
	 */
	void onStart(Intent intent, boolean startedAlready);

	/**
	 * 获得代理
	 * @return 代理
	 */
	IBinder getBinder();

	/**
	 * 销毁服务内的一些业务资源
	 */
	void release();
}
