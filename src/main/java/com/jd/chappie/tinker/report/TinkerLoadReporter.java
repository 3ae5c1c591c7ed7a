/*
 * Extends Tinker's default load reporter. Each overridden callback first runs the default handling
 * and then, except for patch-version changes, forwards the event to TinkerReport, which ends up
 * calling the app's EventListener. After every load result it also queues a one-shot idle task on
 * the main looper so that UpgradePatchRetry can retry a pending patch.
 */
package com.jd.chappie.tinker.report;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public final class TinkerLoadReporter
  extends DefaultLoadReporter
{
  public TinkerLoadReporter(Context context)
  {
    super(context);
  }
  
  @Override
  public final void onLoadException(Throwable paramThrowable, int paramInt)
  {
    super.onLoadException(paramThrowable, paramInt);
    TinkerReport.reportLoadException(paramThrowable, paramInt);
  }
  
  @Override
  public final void onLoadFileMd5Mismatch(File paramFile, int paramInt)
  {
    super.onLoadFileMd5Mismatch(paramFile, paramInt);
    TinkerReport.reportLoadFileMismatch(paramInt);
  }
  
  @Override
  public final void onLoadFileNotFound(File paramFile, int paramInt, boolean paramBoolean)
  {
    super.onLoadFileNotFound(paramFile, paramInt, paramBoolean);
    TinkerReport.reportLoadFileNotFound();
  }
  
  @Override
  public final void onLoadInterpret(int paramInt, Throwable paramThrowable)
  {
    super.onLoadInterpret(paramInt, paramThrowable);
    TinkerReport.reportLoadInterpret(paramInt, paramThrowable);
  }
  
  @Override
  public final void onLoadPackageCheckFail(File paramFile, int paramInt)
  {
    super.onLoadPackageCheckFail(paramFile, paramInt);
    TinkerReport.reportLoadPackageCheckFail(paramInt);
  }
  
  @Override
  public final void onLoadPatchInfoCorrupted(String paramString1, String paramString2, File paramFile)
  {
    super.onLoadPatchInfoCorrupted(paramString1, paramString2, paramFile);
    TinkerReport.reportLoadInfoCorrupted();
  }
  
  @Override
  public final void onLoadPatchListenerReceiveFail(File paramFile, int paramInt)
  {
    super.onLoadPatchListenerReceiveFail(paramFile, paramInt);
    // A failure to hand the patch to the listener is reported as a failed apply attempt, so it
    // reaches the listener as onInstallPatchError rather than as a load error.
    TinkerReport.reportTryApplyFail(paramInt);
  }
  
  @Override
  public final void onLoadPatchVersionChanged(String paramString1, String paramString2, File paramFile, String paramString3)
  {
    // Only the default handling runs here; a version change produces no TinkerReport event.
    super.onLoadPatchVersionChanged(paramString1, paramString2, paramFile, paramString3);
  }
  
  @Override
  public final void onLoadResult(File paramFile, int paramInt, long paramLong)
  {
    super.onLoadResult(paramFile, paramInt, paramLong);
    // Only result code 0 counts as success. Every other code produces no report from this method,
    // because failures arrive through the other callbacks.
    if (paramInt == 0) {
      TinkerReport.reportLoadSuccess();
    }
    // Both the main looper and its queue are null-checked before the idle handler is added. The
    // retry then waits until the main thread has no pending messages.
    if ((Looper.getMainLooper() != null) && (Looper.getMainLooper().getQueue() != null)) {
      Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler()
      {
        @Override
        public final boolean queueIdle()
        {
          UpgradePatchRetry.getInstance(TinkerLoadReporter.this.context).onPatchRetryLoad();
          // Returning false removes the handler after its first run, so each load result triggers
          // at most one retry call.
          return false;
        }
      });
    }
  }
}
