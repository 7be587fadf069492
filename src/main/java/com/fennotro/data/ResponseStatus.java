/*
 * Integer reply codes that callers compare against; REQUEST_SENT reuses StatusCodes2.SUBMITTED, so
 * it follows that value.
 */
package com.fennotro.data;

/** Replies of an existence check, and the "Response" extra of a sent request. */
public final class ResponseStatus {
    public static final Integer NOT_EXISTS = 0;
    public static final Integer ALREADY_EXISTS = 1;
    public static final Integer REQUEST_SENT = StatusCodes2.SUBMITTED;
}
