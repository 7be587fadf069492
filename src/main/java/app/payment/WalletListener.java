/*
 * Callback reporting the wallet's active state and the add-money-from-wallet flag.
 */
package app.payment;

public interface WalletListener {
    void onWalletToggle(Boolean isActive, Boolean addMoneyFromWallet);
}
