/*
 * Callback carrying which payment methods are enabled, their labels, the add-money flag and the
 * selected UPI apps.
 */
package app.payment;

public interface PaymentOptionsListener {
    void onPaymentOptions(Boolean netBankingEnabled, Boolean cardEnabled, Boolean upiEnabled, Boolean walletEnabled, Boolean emiEnabled, Boolean paylaterEnabled, String netBankingLabel, String cardLabel, String upiLabel, String walletLabel, Boolean addMoneyEnabled, String selUpiApps);
}
