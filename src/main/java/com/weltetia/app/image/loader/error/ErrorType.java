/*
 * Lists the failure categories an ErrorReport can carry, ending with UNKNOWN.
 */
package com.weltetia.app.image.loader.error;

public enum ErrorType {

    IO_ERROR,
    DECODING_ERROR,
    NETWORK_DENIED,
    OUT_OF_MEMORY,
    UNKNOWN;

}
