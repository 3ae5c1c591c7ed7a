package com.jd.chappie.util;

/**
 * Base of Chappie's server requests.
 */
public abstract class BaseRequest {
}
