/*
 * Receives load and apply events as static calls from the two reporters and maps each one onto one
 * of five EventListener methods: onStartInstallPatch, onInstallPatchSuccess, onInstallPatchError,
 * onLoadPatchSuccess or onLoadPatchError. Every report method posts its listener task first. Some
 * then do an extra logging step that depends on the static callback field. When that field is
 * null, each method stops right after posting.
 */
package com.jd.chappie.tinker.report;

import android.util.Log;

import com.jd.chappie.Chappie;
import com.jd.chappie.EventListener;
import com.jd.chappie.tinker.util.StackTraces;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

/**
 * Turns Tinker load and apply events into EventListener calls. Each report is posted to
 * MainThreadPoster (held until an EventListener is set, then run on the main thread), and the
 * listener is looked up when the task runs, not when the event fires.
 */
public final class TinkerReport
{
  /**
   * Gates the extra per-event steps that come after posting. Only whether it is null is tested;
   * nothing is ever called on it.
   */
  private static TinkerEventCallback callback;
  
  /**
   * Reached from TinkerPatchReporter.onPatchResult. The captured flag picks the listener method.
   * For example, false logs "onApplied: success:false" and then calls onInstallPatchError.
   */
  public static void reportApplied(final boolean paramBoolean)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onApplied: success:" + paramBoolean);
        Log.d("Chappie.TinkerReport", "onApplied: eventListener:" + localEventListener);
        // With no listener set, the task writes its debug lines and drops the event; this task
        // does not queue it again.
        if (localEventListener == null) {
          return;
        }
        if (paramBoolean)
        {
          localEventListener.onInstallPatchSuccess();
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
  }
  
  /**
   * The crash reaches the listener only as a generic onInstallPatchError. The Throwable itself
   * appears only in the debug log and in the formatting step below.
   */
  public static void reportApplyCrash(final Throwable paramThrowable)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onApplyCrash:" + paramThrowable);
        Log.d("Chappie.TinkerReport", "onApplyCrash: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
    // This check comes after the post, so the listener task is queued whether or not callback is
    // set.
    if (callback == null) {
      return;
    }
    new StringBuilder("Tinker Exception:apply tinker occur exception ").append(StackTraces.format(paramThrowable));
  }
  
  /**
   * Every dexopt failure maps to onInstallPatchError. The Throwable's message only affects the
   * step after the callback check.
   */
  public static void reportApplyDexOptFail(final Throwable paramThrowable)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onApplyDexOptFail: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
    if (callback == null) {
      return;
    }
    // A message containing "checkDexOptExist failed" or "checkDexOptFormat failed" is treated as a
    // check failure and skips the stack-trace formatting. Any other message has its stack trace
    // formatted.
    if ((!paramThrowable.getMessage().contains("checkDexOptExist failed")) && (!paramThrowable.getMessage().contains("checkDexOptFormat failed"))) {
      new StringBuilder("Tinker Exception:apply tinker occur exception ").append(StackTraces.format(paramThrowable));
    }
  }
  
  /**
   * The error code is logged twice: once as a debug line inside the task, and once through
   * TinkerLog with the "hp_report" prefix when callback is set.
   */
  public static void reportApplyPackageCheckFail(final int paramInt)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onApplyPackageCheckFail: errorCode:" + paramInt);
        Log.d("Chappie.TinkerReport", "onApplyPackageCheckFail: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
    if (callback == null) {
      return;
    }
    TinkerLog.i("Chappie.TinkerReport", "hp_report package check failed, error = %d", new Object[] { Integer.valueOf(paramInt) });
  }
  
  /**
   * This is the only method that leads to onStartInstallPatch. It posts the task and has no
   * callback step.
   */
  public static void reportApplyServiceStart()
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onApplyPatchServiceStart: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onStartInstallPatch();
      }
    });
  }
  
  /**
   * A failed version check during apply maps to onInstallPatchError. No details of the failed
   * check are passed in.
   */
  public static void reportApplyVersionCheckFail()
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onApplyVersionCheckFail: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
    if (callback == null) {}
  }
  
  /**
   * Any load exception reaches the listener as onLoadPatchError. The code and message decide only
   * what is logged afterwards.
   */
  public static void reportLoadException(final Throwable paramThrowable, final int paramInt)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoadException: errorCode:" + paramInt);
        Log.d("Chappie.TinkerReport", "onLoadException: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {
      return;
    }
    // check failures are only logged; every other case gets the exception report below
    boolean checkFailed = true;
    // For codes -3 and -2, the message text decides the path. Containing "checkResInstall failed"
    // (for -3) or "checkDexInstall failed" (for -2) makes it a check failure that is only logged.
    // Otherwise it is logged as a reflect failure and goes on to the exception report. For
    // example, code -2 with the message "checkDexInstall failed" logs "tinker dex check fail:..."
    // and leaves checkFailed true, so the formatting at the end is skipped.
    switch (paramInt)
    {
    case -3: 
      if (paramThrowable.getMessage().contains("checkResInstall failed")) {
        TinkerLog.e("Chappie.TinkerReport", new StringBuilder("tinker res check fail:").append(paramThrowable.getMessage()).toString());
        break;
      }
      TinkerLog.e("Chappie.TinkerReport", new StringBuilder("tinker res reflect fail:").append(paramThrowable.getMessage()).toString());
      checkFailed = false;
      break;
    case -2: 
      if (paramThrowable.getMessage().contains("checkDexInstall failed")) {
        TinkerLog.e("Chappie.TinkerReport", new StringBuilder("tinker dex check fail:").append(paramThrowable.getMessage()).toString());
        break;
      }
      TinkerLog.e("Chappie.TinkerReport", new StringBuilder("tinker dex reflect fail:").append(paramThrowable.getMessage()).toString());
      checkFailed = false;
      break;
    // Every other code goes straight to the exception report without looking at the message.
    default: 
      checkFailed = false;
      break;
    }
    if (!checkFailed) {
      new StringBuilder("Tinker Exception:load tinker occur exception ").append(StackTraces.format(paramThrowable));
    }
  }
  
  /**
   * Only the mismatch type is kept, because TinkerLoadReporter does not pass the File along. The
   * event maps to onLoadPatchError.
   */
  public static void reportLoadFileMismatch(final int paramInt)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoadFileMisMatch: type:" + paramInt);
        Log.d("Chappie.TinkerReport", "onLoadFileMisMatch: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {}
  }
  
  /**
   * Takes no arguments, so the listener learns only that loading failed, through onLoadPatchError.
   */
  public static void reportLoadFileNotFound()
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoadFileNotFound: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {}
  }
  
  /**
   * Corrupted patch info during load maps to onLoadPatchError. The version strings and file given
   * to the load reporter are not forwarded.
   */
  public static void reportLoadInfoCorrupted()
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoadInfoCorrupted: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {}
  }
  
  /**
   * An interpret event from the load reporter is always reported to the listener as
   * onLoadPatchError, whatever its type.
   */
  public static void reportLoadInterpret(final int paramInt, final Throwable paramThrowable)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoadInterpretReport: type:" + paramInt);
        Log.d("Chappie.TinkerReport", "onLoadInterpretReport: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {
      return;
    }
    // Types 1 and 2 take the same step of formatting the throwable's stack trace. Any other type
    // returns with only the listener task posted.
    switch (paramInt)
    {
    case 1: 
      new StringBuilder("Tinker Exception:interpret occur exception ").append(StackTraces.format(paramThrowable));
      return;
    case 2: 
      new StringBuilder("Tinker Exception:interpret occur exception ").append(StackTraces.format(paramThrowable));
      return;
    default: 
      return;
    }
  }
  
  /**
   * The package-check code is used only in the debug log line; the listener gets onLoadPatchError.
   */
  public static void reportLoadPackageCheckFail(final int paramInt)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoadPackageCheckFail: errorCode:" + paramInt);
        Log.d("Chappie.TinkerReport", "onLoadPackageCheckFail: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {}
  }
  
  /**
   * TinkerLoadReporter calls this for a load result code of 0. It is the only path to
   * onLoadPatchSuccess.
   */
  public static void reportLoadSuccess()
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onLoaded: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchSuccess();
      }
    });
  }
  
  /**
   * Uses the same true/false mapping as reportApplied, but logs under the "onTryApply" tag.
   */
  public static void reportTryApply(final boolean paramBoolean)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onTryApply: success:" + paramBoolean);
        Log.d("Chappie.TinkerReport", "onTryApply: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        if (paramBoolean)
        {
          localEventListener.onInstallPatchSuccess();
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
  }
  
  /**
   * Reached from the load reporter's listener-receive failure, yet it reports an install error,
   * not a load error.
   */
  public static void reportTryApplyFail(final int paramInt)
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onTryApplyFail: errorCode:" + paramInt);
        Log.d("Chappie.TinkerReport", "onTryApplyFail: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onInstallPatchError();
      }
    });
    if (callback == null) {}
  }
  
  /**
   * Maps to onLoadPatchError like the other load failures. Only when callback is set does it go on
   * to call ShareTinkerInternals.isVmArt.
   */
  public static void reportXposedCrash()
  {
    com.jd.chappie.delay.MainThreadPoster.getInstance().postTask(new Runnable()
    {
      @Override
      public final void run()
      {
        EventListener localEventListener = Chappie.getInstance().getEventListener();
        Log.d("Chappie.TinkerReport", "onXposedCrash: eventListener:" + localEventListener);
        if (localEventListener == null) {
          return;
        }
        localEventListener.onLoadPatchError();
      }
    });
    if (callback == null) {
      return;
    }
    ShareTinkerInternals.isVmArt();
  }
  
  /**
   * Declares no methods. Only its type is used, as the type of the callback field.
   */
  public static abstract interface TinkerEventCallback
  {
  }
}
