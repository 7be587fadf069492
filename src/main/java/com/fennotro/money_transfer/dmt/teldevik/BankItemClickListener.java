/*
 * Runs when an entry in the beneficiary screen's bank list is tapped: it looks up the clicked item
 * in the bank input's adapter by position and copies that item's bank id into the bank id view.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.view.View;
import android.widget.AdapterView;

public final class BankItemClickListener implements AdapterView.OnItemClickListener {
    public final TeldevikAddBeneficiary beneficiary;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TeldevikAddBeneficiary.BankItem selected =
                (TeldevikAddBeneficiary.BankItem) beneficiary.bankInput.getAdapter().getItem(position);
        beneficiary.bankIdView.setText(selected.bankId);
    }

    public BankItemClickListener(TeldevikAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }
}
