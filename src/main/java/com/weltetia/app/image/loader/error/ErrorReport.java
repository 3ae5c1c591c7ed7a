/*
 * Pairs an ErrorType with the Throwable behind it; both fields are final and set only in the
 * constructor.
 */
package com.weltetia.app.image.loader.error;

public class ErrorReport {

    private final ErrorType errorType;
    private final Throwable cause;

    public ErrorReport(ErrorType errorType, Throwable cause) {
        this.errorType = errorType;
        this.cause = cause;
    }

}
