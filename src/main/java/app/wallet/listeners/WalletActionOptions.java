/*
 * Holds the values the bottom sheet option listeners read, the Context they start activities from
 * and the isDmt flag they forward, with one instance shared by all the listeners of a sheet.
 */
package app.wallet.listeners;

import android.content.Context;

public final class WalletActionOptions {
    public final Context context;
    /**
     * Boxed and unchecked, so it may be null; because Boolean is Serializable, putExtra stores it
     * through the Serializable overload without unboxing, so a null does not throw there.
     */
    public final Boolean isDmt;

    /**
     * Of the many arguments, only context and isDmt are kept; every other value is accepted and
     * dropped, so none of it reaches the listeners through this object.
     */
    public WalletActionOptions(Context context, Boolean isUPISupported, Boolean isPaytmSupported,
                               Boolean isICICISupported, Boolean isPayUMoneySupported,
                               Boolean isTransferSupported, String paytmMerchantId,
                               String paytmMerchantKey, String iciciMerchantId, Boolean isDmt,
                               Boolean isPayUMoneySummarySupported, Boolean isPayUMoneyCcSupported,
                               Boolean isPayUMoneyDcSupported, Boolean isPayUMoneyNbSupported,
                               Boolean isPayUMoneyUPISupported, String payUMoneyMerchantKey,
                               String payUMoneyMerchantSalt, String collectTransactionFee,
                               String collectTransactionFeeAmount, String fundRequestChargesProId,
                               Boolean isFundRequestChargesLiveInHindi, String fundRequestChargesActionType) {
        this.context = context;
        this.isDmt = isDmt;
    }
}
