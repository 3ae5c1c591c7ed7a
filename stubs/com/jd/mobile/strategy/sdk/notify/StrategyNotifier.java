/*
 * Stand-in for the strategy SDK's change notifier (com.jd.mobile.strategy.sdk), which no registry
 * serves: only the listener type the app implements.
 */
package com.jd.mobile.strategy.sdk.notify;

public class StrategyNotifier {

    public interface StrategyListener {
        void notifyStrategyChange();
    }
}
