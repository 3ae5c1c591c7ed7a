/*
 * Keeps one timing session per activity class name and fills it from lifecycle callbacks. Create,
 * start and resume stamp times on the session, and stop stamps the stop times. Stop then takes the
 * session out of the map and sends it to a pooled task that reports flow, stay, launch and memory
 * growth through PageDataReporter. The timing stamps and reporting run only when activity
 * instrumentation is enabled. onChange remembers the current page, resume and pause attach and
 * detach the frame trace, and start and app-background keep PageStateManager's foreground state in
 * step.
 */
package com.jd.sentry.performance.activity.core;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jd.sentry.Sentry;
import com.jd.sentry.lifecycle.AppLifecycleListener;
import com.jd.sentry.performance.activity.core.state.PageStateManager;
import com.jd.sentry.performance.activity.core.state.StartState;
import com.jd.sentry.performance.activity.core.trace.ActivityTrace;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.sentry.performance.activity.report.PageDataReporter;
import com.jd.sentry.performance.clock.ElapsedClock;
import com.jd.sentry.util.Log;
import com.jd.sentry.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityPerfMonitor extends AppLifecycleListener {

	/**
	 * Created once, lazily, by getInstance.
	 */
	private static ActivityPerfMonitor instance;
	// 页面名称到会话数据的映射
	private ConcurrentHashMap<String, ActivitySession> sessions = new ConcurrentHashMap<String, ActivitySession>();
	// 当前页面名称
	private String currentActivity;

	/**
	 * The first check skips the lock once the instance exists. The second check, inside the lock,
	 * stops two racing threads from each building an instance.
	 */
	public static ActivityPerfMonitor getInstance() {
		if (instance == null) {
			synchronized (ActivityPerfMonitor.class) {
				if (instance == null) {
					instance = new ActivityPerfMonitor();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs on the ThreadPool executor, so building and sending the report stays off the lifecycle
	 * thread.
	 */
	class ActivityReportTask implements Runnable {

		private String activityName;
		private ActivitySession session;

		// The session leaves the map now, so a start of the same class before this task runs
		// begins a fresh session instead of writing into the one being reported.
		public ActivityReportTask(String activityName) {
			this.activityName = activityName;
			this.session = getSessions().remove(activityName);
		}

		@Override
		public void run() {
			// session is null when no session was stored under this name when the task was built,
			// so there is nothing to report.
			if (TextUtils.isEmpty(activityName) || session == null) {
				return;
			}

			ActivitySession.ActivityData actvitiyData = session.activityData;
			// Only sessions whose activity data holds something are sent. Type 1 becomes the
			// "common" metrics label in PageDataReporter.
			if (actvitiyData != null && !actvitiyData.isEmpty()) {
				HashMap<String, String> reportData = new HashMap<String, String>();
				reportData.put("flow", String.valueOf(actvitiyData.getFlow()));
				reportData.put("stay", String.valueOf(actvitiyData.getStay()));
				reportData.put("launch", String.valueOf(actvitiyData.getLaunch()));
				reportData.put("maxMemoryIncr", String.valueOf(session.getMaxMemoryIncr()));

				PageDataReporter.report(1, session, reportData);
			}
		}

	}

	/**
	 * With an empty name no task is built, so the session is not removed from the map.
	 */
	private void scheduleReport(String activityName) {
		if (TextUtils.isEmpty(activityName)) {
			return;
		}

		// 提交后台任务
		ThreadPool.getExecutor().execute(new ActivityReportTask(activityName));
	}

	/**
	 * Gets the session or creates it. If two threads both miss, putIfAbsent keeps the first stored
	 * session and both callers return that same instance.
	 */
	public ActivitySession getSession(String activityName) {
		ActivitySession session = sessions.get(activityName);
		if (session == null) {
			session = ActivitySession.Factory.create();
			session.pageName = activityName;
			ActivitySession existing = sessions.putIfAbsent(activityName, session);
			if (existing != null) {
				session = existing;
			}
		}
		return session;
	}

	public Map<String, ActivitySession> getSessions() {
		return sessions;
	}

	/**
	 * Unlike getSession, this never creates a session.
	 */
	public boolean hasSession(String activityName) {
		return sessions.containsKey(activityName);
	}

	/**
	 * Returns null until onChange has set a page. After that it goes through getSession, so a page
	 * whose session was already reported gets a new, empty one.
	 */
	public ActivitySession getCurrentSession() {

		if (TextUtils.isEmpty(currentActivity)) {
			return null;
		}

		return getSession(currentActivity);
	}

	@Override
	public void onActivityCreated(Activity activity) {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onActivityCreated: " + activity);
		}

		// Sessions are keyed by class name, so two live instances of the same activity class share
		// one session.
		ActivitySession session = getSession(activity.getComponentName().getClassName());

		// 记录onCreate方法开始的时刻
		if (Sentry.getSentryConfig().isEnableActivityInstrument()) {
			session.getTimeStats().createTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onActivityStarted: " + activity);
		}
		ActivitySession session = getSession(activity.getComponentName().getClassName());
		if (Sentry.getSentryConfig().isEnableActivityInstrument()) {
			session.getTimeStats().startClock = ElapsedClock.now();
			session.getTimeStats().startTime = SystemClock.elapsedRealtime();

			session.setState(StartState.getInstance());
		}
		// 检测当前Foregroud前后台切换状态
		if (!PageStateManager.getInstance().isForeground()) {
			PageStateManager.getInstance().markForeground();
		} else {
			PageStateManager.getInstance().onPageSwitch();
		}
	}

	@Override
	public void onActivityResume(Activity activity) {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onActivityResume: " + activity);
		}

		ActivitySession session = getSession(activity.getComponentName().getClassName());

		if (Sentry.getSentryConfig().isEnableActivityInstrument()) {
			StartUpTrace.recordActivityStartUpEndTime(activity.getComponentName().getClassName());

			// resumeTime is set only once per session, so coming back to a page keeps its first
			// resume. A restart after stop gets a new session with resumeTime 0, because stop
			// removed the old one.
			if (session != null && session.getTimeStats().resumeTime == 0) {
				session.getTimeStats().resumeTime = SystemClock.elapsedRealtime();
			}
		}

		traceActivityResume(activity);
	}

	@Override
	public void onActivityPause(Activity activity) {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onActivityPause: " + activity);
		}

		traceActivityPause(activity);
	}

	@Override
	public void onActivityStoped(Activity activity) {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onActivityStoped: " + activity);
		}
		ActivitySession session = getSession(activity.getComponentName().getClassName());
		if (Sentry.getSentryConfig().isEnableActivityInstrument()) {
			session.getTimeStats().stopClock = ElapsedClock.now();
			session.getTimeStats().stopTime = SystemClock.elapsedRealtime();

			// The report runs on the pool, with the session taken out of the map here.
			scheduleReport(activity.getComponentName().getClassName());
		}
	}

	@Override
	public void onChange(Activity activity) {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onChange: " + activity);
		}
		// The frame trace needs API 16 or higher, instrumentation on, and tracing enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& Sentry.getSentryConfig().isEnableActivityInstrument()
				&& Sentry.getSentryConfig().getActivtyPerfContext().isTraceEnabled()) {
			ActivityTrace.getInstance().setCurrentPage(activity.getComponentName().getClassName());
		}
		// Updated whatever the flags are, so getCurrentSession works even with tracing off.
		currentActivity = activity.getComponentName().getClassName();
	}

	@Override
	public void onAppForeground() {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onAppForeground: ");
		}

	}

	@Override
	public void onAppBackground() {
		if (Log.LOGSWITCH) {
			Log.d("ActivityPerfMonitor", "onAppBackground: ");
		}
		// Resets the state so the next onActivityStarted calls markForeground instead of
		// onPageSwitch.
		PageStateManager.getInstance().markBackground();
	}
	void traceActivityResume(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& Sentry.getSentryConfig().isEnableActivityInstrument()
				&& Sentry.getSentryConfig().getActivtyPerfContext().isTraceEnabled()) {
			ActivityTrace.getInstance().attach(activity);
			ActivityTrace.getInstance().start();
		}

	}

	/**
	 * Only the SDK level is checked here, so detach and stop run even when tracing was never
	 * started.
	 */
	void traceActivityPause(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityTrace.getInstance().detach(activity);
			ActivityTrace.getInstance().stop();
		}

	}
}
