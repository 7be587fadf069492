/* Stand-in for com.cashfree.pg.core.api.utils.CFErrorResponse (Cashfree Android SDK): a failed payment's message. */
package com.cashfree.pg.core.api.utils;

public class CFErrorResponse {
    private final String message;

    public CFErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
