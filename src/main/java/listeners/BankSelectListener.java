/*
 * Reads the item at position from the bankInput adapter of a TeldevikAEPSAddBeneficiary screen;
 * that adapter must hold TeldevikAddBeneficiary.BankItem objects or the cast fails.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

/**
 * Picking a bank from the suggestions puts its id into the hidden bank id view.
 */
public final class BankSelectListener implements AdapterView.OnItemClickListener {
    public final TeldevikAEPSAddBeneficiary activity;

    public BankSelectListener(TeldevikAEPSAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TeldevikAddBeneficiary.BankItem selected =
                (TeldevikAddBeneficiary.BankItem) activity.bankInput.getAdapter().getItem(position);
        // Only bankId is copied into bankIdView; bankInput itself is not changed here.
        activity.bankIdView.setText(selected.bankId);
    }
}
