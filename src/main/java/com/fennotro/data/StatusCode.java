/*
 * Boxed Integer codes 1 to 4 for the outcome of a registration; callers compare the server's reply
 * against them.
 */
package com.fennotro.data;

/** Replies of a member registration. */
public final class StatusCode {
    public static final Integer REGISTRATION_SUCCESSFUL = 1;
    public static final Integer REGISTRATION_FAILED = 2;
    public static final Integer EMAIL_EXISTS = 3;
    public static final Integer INVALID_PINCODE = 4;
}
