package com.fennotro.data;

/**
 * Default values shared across the app.
 */
public final class Defaults {
    /**
     * Compile-time constant, so Java inlines it into callers when they are built.
     */
    public static final int NONE = 0;
}
