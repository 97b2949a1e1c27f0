package com.obtetro.servlet.http.util;

/**
 * Tells a facade what it hands out as the request or response it stands for.
 */
public enum FacadeWrappingPolicy {
    /**
     * The facade hands out itself, keeping the wrapped object behind it.
     */
    KEEP_WRAPPED,
    /**
     * The facade hands out the object it wraps, relinquishing itself.
     */
    UNWRAP
}
