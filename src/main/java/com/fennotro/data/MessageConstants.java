/*
 * MESSAGE_TYPE is fixed at ErrorCodes.NONE, so its value is 0.
 */
package com.fennotro.data;

/** Kind of a shown message. */
public final class MessageConstants {
    public static final int MESSAGE_TYPE = ErrorCodes.NONE;
}
