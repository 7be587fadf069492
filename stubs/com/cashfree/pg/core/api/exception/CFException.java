/* Stand-in for com.cashfree.pg.core.api.exception.CFException (Cashfree Android SDK). */
package com.cashfree.pg.core.api.exception;

public class CFException extends Exception {
    public CFException(String message) {
        super(message);
    }
}
