/*
 * Holds network monitoring settings assembled through the nested Builder: an all-link flag, a
 * blacklist and a hosts string, defaulting to false, an empty array and "". Only the flag feeds
 * buildAllLinkHeader, which turns it into a "wl=" header value.
 */
package com.jd.sentry.performance.network;

import java.util.Arrays;

public class NetWorkContext {

    private boolean allLinkEnable;
    private String allLinkHeader;
    private String[] blackList;
    private String hosts;

    /**
     * allLinkHeader is not taken from the builder, so it stays null, and shows as null in
     * toString, until buildAllLinkHeader is called.
     */
    public NetWorkContext(Builder builder) {
        this.allLinkEnable = builder.allLinkEnable;
        this.blackList = builder.blackList;
        this.hosts = builder.hosts;
    }

    public static class Builder {
        private boolean allLinkEnable = false;
        private String[] blackList = new String[0];
        private String hosts = "";

        public static Builder create() {
            return new Builder();
        }

        public Builder setHosts(String hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder setAllLinkEnable(boolean allLinkEnable) {
            this.allLinkEnable = allLinkEnable;
            return this;
        }

        /**
         * A null array passed here replaces the empty default and is carried into the built
         * context.
         */
        public Builder setBlackList(String[] blackList) {
            this.blackList = blackList;
            return this;
        }

        public NetWorkContext build() {
            return new NetWorkContext(this);
        }
    }

    /**
     * The result is cached in allLinkHeader so toString reflects it, e.g. enabled gives "wl=1",
     * disabled gives "wl=0".
     */
    public String buildAllLinkHeader() {
        allLinkHeader = "wl=" + (allLinkEnable ? "1" : "0");
        return allLinkHeader;
    }


    @Override
    public String toString() {
        return "NetWorkContext{" +
                "allLinkEnable=" + allLinkEnable +
                ", blackList=" + Arrays.toString(blackList) +
                ", hosts='" + hosts + '\'' +
                ", allLinkHeader='" + allLinkHeader + '\'' +
                '}';
    }
}
