/*
 * Constants only, with no state or behaviour; the four boxed codes are distinct, one through four.
 */
package dmt;

/**
 * The transfer mode codes AEPSSettlement sends as "txn_mode": imps is IMPS, transaction NEFT,
 * owner RTGS and upi UPI.
 */
public final class DMTTransactionHistoryDetailsClickListener {
    public static final Integer imps = 1;
    public static final Integer transaction = 2;
    public static final Integer owner = 3;
    public static final Integer upi = 4;
}
