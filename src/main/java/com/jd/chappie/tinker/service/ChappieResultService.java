/*
 * Handles the outcome of a Tinker patch run. It logs the result and deletes the raw patch file
 * only on success. Then, whether the patch succeeded or failed, it queues a task on Chappie's
 * executor that waits about ten seconds and kills the patch service process, so the handler itself
 * returns without blocking.
 */
package com.jd.chappie.tinker.service;

import com.jd.chappie.Chappie;
import com.jd.chappie.core.PatchProcess;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;

/**
 * Desc: 修复结果的基础处理类
 */
public class ChappieResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(final PatchResult result) {
        // A null result is logged and returns before the kill task is queued, so in that case the
        // patch process is not killed from here.
        if (result == null) {
            TinkerLog.e("Chappie.ResultService", "received null result!!!!");
            return;
        }
        TinkerLog.i("Chappie.ResultService", "receive result: %s", result.toString());

        if (result.isSuccess) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
        } else {
            TinkerLog.i("Chappie.ResultService", "patch fail, please check reason");
        }

        // wait a while, then kill the patch process
        Chappie.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 10 * 1000L is 10,000 ms; because the kill sits in finally, it still runs if
                    // the sleep is interrupted.
                    Thread.sleep(10 * 1000L);
                } catch (Throwable thr) {
                    // only sleep
                } finally {
                    TinkerLog.e("Chappie.ResultService", "try to kill patch process");
                    try {
                        // Any failure to kill is printed and swallowed so the exception does not
                        // escape the executor task.
                        TinkerServiceInternals.killTinkerPatchServiceProcess(PatchProcess.context);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
