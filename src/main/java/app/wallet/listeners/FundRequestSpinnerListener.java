/*
 * Copies the id of the bank chosen in the fund request's fromBankInput list into its fromBankId
 * field whenever a row is tapped.
 */
package app.wallet.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.BankItem;
import com.fennotro.wallet.FundRequest;

public final class FundRequestSpinnerListener implements AdapterView.OnItemClickListener {
    public final FundRequest request;

    public FundRequestSpinnerListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes fromBankInput's adapter rather than parent's, so the listener belongs
        // on that list; the item must be a BankItem or the cast throws.
        BankItem selectedBank = (BankItem) request.fromBankInput.getAdapter().getItem(position);
        request.fromBankId.setText(selectedBank.id);
    }
}
