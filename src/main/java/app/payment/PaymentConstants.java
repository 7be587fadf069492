/*
 * Holds a shared request code constant, fixed at 1.
 */
package app.payment;

public final class PaymentConstants {
    public static final Integer REQUEST_CODE = 1;
}
