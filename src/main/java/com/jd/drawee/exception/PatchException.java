/*
 * Throwable carrying a cause, a retry flag and message and detail strings; the public message
 * field is separate from getMessage(), which comes from the cause.
 */
package com.jd.drawee.exception;

public class PatchException extends Throwable {

    public boolean retryable;
    public String message, detail;

    public PatchException(Throwable cause, boolean retryable, String message, String detail) {
        super(cause);
        this.retryable = retryable;
        this.message = message;
        this.detail = detail;
    }
}
