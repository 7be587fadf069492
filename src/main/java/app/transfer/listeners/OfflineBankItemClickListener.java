/*
 * Copies the id of the bank picked from the transfer screen's bank list into that screen's
 * bankIdView, so the chosen row's id is kept as text next to the list.
 */
package app.transfer.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.BankItem;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;

public final class OfflineBankItemClickListener implements AdapterView.OnItemClickListener {
    public final EkoOfflineBankTransfer transfer;

    public OfflineBankItemClickListener(EkoOfflineBankTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up by position in bankNameInput's own adapter, not in parent's, and
        // the cast throws ClassCastException if that adapter holds anything but BankItem.
        BankItem selectedBank = (BankItem) transfer.bankNameInput.getAdapter().getItem(position);
        transfer.bankIdView.setText(selectedBank.id);
    }
}
