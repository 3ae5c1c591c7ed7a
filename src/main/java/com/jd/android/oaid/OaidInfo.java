/*
 * Holds whether an OAID was obtained and its value, which defaults to an empty string.
 */
package com.jd.android.oaid;

import android.text.TextUtils;

public class OaidInfo {

    private boolean supported = false;

    private String oaid = "";

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        // Null, empty or the literal "NO" are stored as "", so getOaid never returns null.
        if (!TextUtils.isEmpty(oaid) && !"NO".equals(oaid)) {
            this.oaid = oaid;
        } else {
            this.oaid = "";
        }
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public boolean isSupported() {
        return supported;
    }
}
