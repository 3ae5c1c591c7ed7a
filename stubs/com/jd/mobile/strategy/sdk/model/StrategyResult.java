/*
 * Stand-in for the strategy SDK's result (com.jd.mobile.strategy.sdk), which no registry serves:
 * rt the time of the answer, ret "1" on success, param the strategy JSON.
 */
package com.jd.mobile.strategy.sdk.model;

public class StrategyResult {
    public String rt;
    public String ret;
    public String param;
}
