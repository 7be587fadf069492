/*
 * Opens WalletSummaryDetails for the tapped row of the wallet summary list, passing that row's
 * Wallet object as the "Wallet" extra so the details screen can show it.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Wallet;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

public final class WalletSummaryItemClickListener implements AdapterView.OnItemClickListener {
    public final WalletSummary summary;

    public WalletSummaryItemClickListener(WalletSummary summary) {
        this.summary = summary;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The summary screen itself serves as the Context for both building and starting the
        // Intent.
        Intent walletSummaryDetails = new Intent(summary, WalletSummaryDetails.class);
        // The row is read by position from transactionsList's adapter, not parent's, and cast to
        // Wallet, which throws if the adapter holds another type.
        walletSummaryDetails.putExtra(
                "Wallet", (Wallet) summary.transactionsList.getAdapter().getItem(position)
        );
        summary.startActivity(walletSummaryDetails);
    }
}
