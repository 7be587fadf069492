/*
 * Callback with three values; dmtUpi and settlementLimit are boxed and so may arrive as null.
 */
package limits;

/** Receives the AEPS limits: beneficiary limit, whether DMT by UPI is on, settlement limit. */
public interface AepsLimitView {
    void onResultUpdate(int beneficiaryLimit, Boolean dmtUpi, Double settlementLimit);
}
