package com.weltetia.sdk.jdcrashreport.recover;

/**
 * What a recovery does after the crash: nothing, restart the RecoverInfo Activity, or reopen the
 * Activities that were open.
 */
public enum RecoverMode {
    NONE, RESTART, RECOVER_STACK
}
