/*
 * Creates and holds one ResourceFacade and one TaskExecutor per instance and hands them out.
 * startup() queues the preset-package load on the executor's background thread. getConfig returns
 * the process-wide ProviderManagerImpl instance.
 */
package com.jd.sdk.h5.offline.lib.internal;

import com.jd.sdk.h5.offline.lib.provider.ProviderLocator;
import com.jd.sdk.h5.offline.lib.provider.ProviderManagerImpl;

/**
 * 缓存管理器
 * 负责入口管理相关功能
 */
public final class OfflineManager {


    public OfflineManager() {
    }

    private ResourceFacade resourceFacade = new ResourceFacade();

    private TaskExecutor taskExecutor = TaskExecutor.newInstance();

    public void startup() {
        this.taskExecutor.loadPresets();

    }


    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public ResourceFacade getResourceFacade() {
        return resourceFacade;
    }

    /**
     * 获取SDK 覆盖的弱耦合配置对象
     */
    public ProviderLocator getConfig(){
        return ProviderManagerImpl.getInstance();
    }



}
