/*
 * Integer codes of the three AEPS services; each value goes into a request's service field.
 */
package aeps;

/**
 * The InstantPay AEPS services, passed as the "AEPSService" int extra and sent as "service".
 */
public final class AEPSService {
    public static final Integer BALANCE_ENQUIRY = 1;
    public static final Integer CASH_WITHDRAWAL = 2;
    public static final Integer MINI_STATEMENT = 3;
}
