package com.weltetia.common.jdreactFramework.floating;

/**
 * Receives taps on a MagnetView, meaning presses released within 150 ms.
 */
public interface MagnetViewListener {
    void onClick(MagnetView magnetView);
}
