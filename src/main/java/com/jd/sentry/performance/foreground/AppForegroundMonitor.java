/*
 * Measures each stretch the app spends in the foreground and reports it. onAppForeground stores
 * the start time. onAppBackground works out the elapsed milliseconds, clears the start, and, when
 * the feature is enabled, hands a ForegroundReportTask to the thread pool. That task sends the
 * usage through StrategyManager. A background with no recorded foreground start is ignored.
 */
package com.jd.sentry.performance.foreground;

import android.os.SystemClock;

import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.lifecycle.AppLifecycleListener;
import com.jd.sentry.performance.block.util.TimeUtil;
import com.jd.sentry.util.SessionUtil;
import com.jd.sentry.util.ThreadPool;

import java.util.HashMap;

/**
 * 程序前后台切换监控
 * 
 */
public class AppForegroundMonitor extends AppLifecycleListener {

	/** 程序进入前台时的起始时刻 */
	private long foregroundStartTime;
	private static AppForegroundMonitor instance;

	private AppForegroundMonitor() {

	}

	public static AppForegroundMonitor getInstance() {
		if (instance == null) {
			synchronized (AppForegroundMonitor.class) {
				if (instance == null) {
					instance = new AppForegroundMonitor();
				}
			}
		}
		return instance;
	}

	@Override
	public void onAppBackground() {
		// Zero means no start was recorded, for example a background arriving before any
		// foreground, or a second background.
		if (foregroundStartTime == 0) {
			return;
		}
		long usage = SystemClock.elapsedRealtime() - foregroundStartTime;
		// Cleared before the checks so a repeated background callback cannot report the same
		// stretch twice.
		foregroundStartTime = 0;

		if (usage <= 0) {
			return;
		}

		// The flag is checked only here, so the stretch is used up even when reporting is
		// disabled.
		if (Sentry.getSentryConfig().isEnableAppForegroud()) {
			// 提交后台任务
			ThreadPool.getExecutor().execute(new ForegroundReportTask(usage));
		}
	}

	class ForegroundReportTask implements Runnable {

		private long duration;

		public ForegroundReportTask(long duration) {
			this.duration = duration;
		}

		@Override
		public void run() {
			// Sized for the five entries it holds.
			HashMap<String, String> report = new HashMap<String, String>(5);
			report.put("typeId", Configuration.MODULE_APP_FOREGROUD);
			report.put("chId", Configuration.ITEM_APP_FOREGROUD);
			report.put("occurTime", TimeUtil.getOccurTime());
			report.put("sessionId", SessionUtil.getSessionId());
			// Milliseconds of elapsedRealtime. A foreground at 10000 and a background at 25000
			// give "15000".
			report.put("usage", String.valueOf(duration));

			com.jd.report.core.strategy.StrategyManager.getInstance().report(report,"1.8.8.14",
					Configuration.MODULE_APP_FOREGROUD, Configuration.ITEM_APP_FOREGROUD);
		}
	}

	@Override
	public void onAppForeground() {
		// 记录程序进入前台时的时间
		foregroundStartTime = SystemClock.elapsedRealtime();
	}

}
