/*
 * Callback with wallet and gateway enable flags plus a Razorpay key.
 */
package app.payment;

public interface PaymentSettingsListener {
    void onPaymentSettings(Boolean walletEnabled, Boolean razorPayEnabled, Boolean paytmEnabled, Boolean phonePeEnabled, String razorpayKey, Boolean addMoneyFromWallet);
}
