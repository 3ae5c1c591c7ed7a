/*
 * Abstract lookup returning a provider object for a name, typed by the caller.
 */
package com.jd.sdk.h5.offline.lib.provider;

public abstract class ProviderLocator {

    public abstract  <T> T locate(String providerName);

}
