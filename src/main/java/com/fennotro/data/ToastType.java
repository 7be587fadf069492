/*
 * Plain int codes 0 to 2 naming the kind of a toast message.
 */
package com.fennotro.data;

/** Kinds of toast message. */
public final class ToastType {
    public static final int DEFAULT = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
}
