/*
 * Process-wide holder, reached through getInstance, for the image toolkit's config, switch,
 * fetcher and callback. Each getter builds a do-nothing default on first use and returns that same
 * object afterwards. The default config reports a fixed name and disabled, the switch reports
 * unavailable, the fetcher returns null for every URL, and the callback ignores events.
 */
package com.weltetia.common.imagetoolkit;

import com.weltetia.app.image.loader.error.ErrorReport;
import com.weltetia.common.image.ImageResult;

/**
 * 图片工具包
 * 提供配置、开关、图片获取和回调的默认实现
 */
public class ImageToolKit {
    private static ImageToolKit instance;
    private ToolKitConfig defaultConfig;
    private ToolKitSwitch defaultSwitch;
    private ImageFetcher fetcher;
    private ToolKitCallback callback;

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized ImageToolKit getInstance() {
        if (instance == null) {
            instance = new ImageToolKit();
        }
        return instance;
    }

    public ToolKitConfig getConfig() {
        if (defaultConfig == null) {
            defaultConfig = new ToolKitConfig() {
                @Override
                public String getName() {
                    return "JdImageToolKit-unknown";
                }

                @Override
                public boolean isEnabled() {
                    return false;
                }
            };
        }
        return defaultConfig;
    }

    public ToolKitSwitch getSwitch() {
        if (defaultSwitch == null) {
            defaultSwitch = new ToolKitSwitch() {
                @Override
                public boolean isAvailable() {
                    return false;
                }
            };
        }
        return defaultSwitch;
    }

    public ImageFetcher getFetcher() {
        if (fetcher == null) {
            fetcher = new ImageFetcher() {
                @Override
                public ImageResult fetch(String url, boolean needBitmap) {
                    // Callers get null for every URL and must handle a missing result.
                    return null;
                }
            };
        }
        return fetcher;
    }

    public ToolKitCallback getCallback() {
        if (callback == null) {
            callback = new ToolKitCallback() {
                @Override
                public void onEvent(String event, ErrorReport errorReport, String extra) {
                }
            };
        }
        return callback;
    }
}
