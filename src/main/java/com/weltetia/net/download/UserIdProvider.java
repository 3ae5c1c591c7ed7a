/*
 * Supplies the user id that UserSession prefers over the device id.
 */
package com.weltetia.net.download;

public interface UserIdProvider {
    String getUserId();
}
