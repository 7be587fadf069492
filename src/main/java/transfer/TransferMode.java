/*
 * Boxed Integer codes for the IMPS and NEFT modes.
 */
package transfer;

/**
 * Transfer mode codes sent to the server; UPI (3) is written out by its caller.
 */
public final class TransferMode {
    public static final Integer IMPS = 1;
    public static final Integer NEFT = 2;
}
