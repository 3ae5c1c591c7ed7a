/*
 * Extends Tinker's default patch reporter for the apply stage. Every override calls the default
 * handling first. Most of them then forward the event to TinkerReport, which turns it into an
 * install-start, install-success or install-error callback. Patch-info corruption and type-extract
 * failures get only the default handling.
 */
package com.jd.chappie.tinker.report;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public final class TinkerPatchReporter
  extends DefaultPatchReporter
{
  public TinkerPatchReporter(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public final void onPatchDexOptFail(File paramFile, List<File> paramList, Throwable paramThrowable)
  {
    super.onPatchDexOptFail(paramFile, paramList, paramThrowable);
    // The failed file list is not forwarded; only the Throwable reaches TinkerReport, where its
    // message decides the extra logging step.
    TinkerReport.reportApplyDexOptFail(paramThrowable);
  }
  
  @Override
  public final void onPatchException(File paramFile, Throwable paramThrowable)
  {
    super.onPatchException(paramFile, paramThrowable);
    // A crash during apply is passed on with its Throwable and reaches the listener as
    // onInstallPatchError.
    TinkerReport.reportApplyCrash(paramThrowable);
  }
  
  @Override
  public final void onPatchInfoCorrupted(File paramFile, String paramString1, String paramString2)
  {
    super.onPatchInfoCorrupted(paramFile, paramString1, paramString2);
  }
  
  @Override
  public final void onPatchPackageCheckFail(File paramFile, int paramInt)
  {
    super.onPatchPackageCheckFail(paramFile, paramInt);
    TinkerReport.reportApplyPackageCheckFail(paramInt);
  }
  
  @Override
  public final void onPatchResult(File paramFile, boolean paramBoolean, long paramLong)
  {
    super.onPatchResult(paramFile, paramBoolean, paramLong);
    // The success flag is forwarded unchanged. true ends as onInstallPatchSuccess and false as
    // onInstallPatchError.
    TinkerReport.reportApplied(paramBoolean);
  }
  
  @Override
  public final void onPatchServiceStart(Intent paramIntent)
  {
    super.onPatchServiceStart(paramIntent);
    // Service start is the one apply event that maps to onStartInstallPatch.
    TinkerReport.reportApplyServiceStart();
  }
  
  @Override
  public final void onPatchTypeExtractFail(File paramFile1, File paramFile2, String paramString, int paramInt)
  {
    // Only the default handling runs here; no TinkerReport event is sent.
    super.onPatchTypeExtractFail(paramFile1, paramFile2, paramString, paramInt);
  }
  
  @Override
  public final void onPatchVersionCheckFail(File paramFile, SharePatchInfo paramSharePatchInfo, String paramString)
  {
    super.onPatchVersionCheckFail(paramFile, paramSharePatchInfo, paramString);
    TinkerReport.reportApplyVersionCheckFail();
  }
}
