/*
 * Int message kinds; code fixes the current kind at NONE, which is 0.
 */
package com.fennotro.data;

/** Kinds of message: none, success, error. */
public final class ErrorCodes {
    public static final int NONE = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int code = NONE;
}
