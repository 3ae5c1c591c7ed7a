/*
 * Ordered load stages, each carrying a numeric code so that stages can be compared by position.
 */
package com.weltetia.common.jdreactFramework.manager;

public enum LoadState {
    NOT_INIT(0),

    INITIALIZED(1),

    COMMON_READY(2),

    CONSUMED(3),

    DESTROYED(4);

    private int code;

    LoadState(int code) {
        this.code = code;
    }

    /**
     * Compares codes. For example, CONSUMED(3).isAtLeast(COMMON_READY(2)) is true, and DESTROYED
     * is at least every stage.
     */
    boolean isAtLeast(LoadState state) {
        return this.code >= state.code;
    }
}
