/*
 * Boxed codes whose toString(), "0" or "1", matches the status text.
 */
package com.fennotro.data;

/**
 * Whether a package's rate is in force (the status flag as text).
 */
public final class PackageStatus {
    public static final Integer INACTIVE = 0;
    public static final Integer ACTIVE = 1;
}
