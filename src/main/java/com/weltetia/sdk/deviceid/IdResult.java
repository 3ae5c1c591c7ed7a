package com.weltetia.sdk.deviceid;

import com.weltetia.sdk.uuid.UuidConfig;

/**
 * A device id read by the chain. stable: it is kept and read again by later calls; valid: it has
 * the standard form (IdUtils.isValid).
 */
public class IdResult {
    private final UuidConfig config;
    private final boolean stable;
    private String id;
    private boolean valid;

    public IdResult(UuidConfig config, boolean stable) {
        this.config = config;
        this.stable = stable;
    }

    public IdResult setId(String id) {
        this.id = id;
        return this;
    }

    public IdResult setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public String getId() {
        return id;
    }
}
