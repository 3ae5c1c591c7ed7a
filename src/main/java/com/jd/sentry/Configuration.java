/*
 * Holds shared constants and static settings for the monitoring package: sampling intervals and
 * limits, frame-drop levels, metric type codes, module and item codes, and per-block context
 * strings. Everything up to DEFAULT_DEVICE_REFRESH_RATE is a final compile-time constant. The
 * fields from blockNet onward, including JAVASCRIPT_OBJECT_NAME and pageDelay, are non-final
 * statics, so any code can reassign them at runtime and every reader then sees the new value.
 */
package com.jd.sentry;

public class Configuration {

	public static final String BLOCK_TAG = "block";
	public static final String COMMON_TAG = "common";

	public static final int DEFAULT_SAMPLE_INTERVAL_S = 3; //卡顿信息的轮询间隔
	public static final int DEAULT_SAMPLER_DELAY_TIME = 400; //创建子线程到开始轮询的 间隔
	public static final int DEFAULT_THREAD_MAX_SAMPLE = 180; //默认的最大轮询次数
	public static final int DEFAULT_SINGLE_FRAME_MAX_SAMPLE = 20;

    public static final int DEFAULT_DROPPED_FROZEN = 42;
    public static final int DEFAULT_DROPPED_HIGH = 24;
    public static final int DEFAULT_DROPPED_MIDDLE = 9;
    public static final int DEFAULT_DROPPED_NORMAL = 3;
    public static final int METRICS_TYPE_COMMON = 1;//通用统计类型
    public static final int METRICS_TYPE_SINGLE_FRAME = 2;//单帧统计类型
    public static final int METRICS_TYPE_FPS = 3;//帧率统计类型
    public static final int METRICS_TYPE_SAMPLE = 4;//采样统计类型
    public static final int DEFAULT_FPS_TIME_SLICE_ALIVE_S = 2;

	/**
	 * Being final and false, this switch cannot be turned on at runtime; only a rebuild changes
	 * it.
	 */
	public static final boolean sCollectThreadName = false; //收集抽样的线程名称
	public static final int CPU_DEFAULT_SAMPLE_INTERVAL = 300;//采样器的采样频率
	public static final int STACK_DEFAULT_SAMPLE_INTERVAL = 100;//获取堆栈的采样频率
	public static final int DEFAULT_BLOCK_THRESHOLD_MILLIS= 1000;//默认卡顿阈值

	/**
	 * 30*1000 is computed in int arithmetic as 30000 and then widened to long.
	 */
	public static final long DEFAULT_MEMORYPOOL_PARAMS_DELAY_TIME=30*1000;//设置频率30秒上传一次
	public static final int DEFALUT_MEMORYPOOL_PARAMS_MAXSIZE=5; //设置上传常用数据的最大缓存

	/**
	 * 60*60*1000 = 3,600,000, well inside the int range, so the product does not overflow.
	 */
	public static final int DEFAULT_COMMONDATA_CYCLE_DELAY_TIME=60*60*1000;//设置常用数据循环缓存的频率上传一次
	public static final int DEFAULT_COMMONDATA_CYCLE_MAX_CACHE=10; //设置上传数据的最大缓存
	public static final int DEFAULT_COMMONDATA_SWITCH_MAX_CACHE=3; //设置上传任务的总数量

	public static final float DEFAULT_DEVICE_REFRESH_RATE=16.666668f;

	/**
	 * These four start empty and are not final, so whatever code sets them last decides the value
	 * every reader sees.
	 */
	public static String blockNet = "";
	public static String blockBackGround = "";
	public static String blockEnv = "";
	public static String blockAccountId = "";

	/**
	 * All seven MODULE_ values are the same string "1"; only the ITEM_ values below differ from
	 * one another (2, 14, 16, 5, 1, 11, 6).
	 */
	public static String MODULE_BLOCK = "1";
	public static String MODULE_START_UP = "1";
	public static String MODULE_ACTIVITY = "1";
	public static String MODULE_WEBVIEW = "1";
	public static String MODULE_NETWORK = "1";
	public static String MODULE_COMMON_DATA = "1";
	public static String MODULE_APP_FOREGROUD = "1";

	public static String ITEM_BLOCK = "2";
	public static String ITEM_ACTIVITY = "14";
	public static String ITEM_APP_FOREGROUD = "16";
	public static String ITEM_COMMON_DATA = "5";
	public static String ITEM_START_UP = "1";
	public static String ITEM_WEBVIEW = "11";
	public static String ITEM_NETWORK = "6";


	/**
	 *js调用的对象
	 */
	public static String JAVASCRIPT_OBJECT_NAME = "shooterJsb";

	/**
	 * activity和fragment的页面延时.
	 */
	public static int pageDelay=100;
}
