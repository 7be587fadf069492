/*
 * Fills the bankId and bankCode fields of the given GPAddBeneficiary from the Bank at the clicked
 * position of its beneficiaryBank adapter.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;
import android.widget.AdapterView;

import banks.Bank;

public final class GPAddBeneficiaryItemListener implements AdapterView.OnItemClickListener {
    public final GPAddBeneficiary beneficiary;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes beneficiaryBank's adapter, not parent; its items must be Bank
        // objects or the cast throws.
        Bank item = (Bank) this.beneficiary.beneficiaryBank.getAdapter().getItem(position);
        this.beneficiary.bankId.setText(item.bankId);
        this.beneficiary.bankCode.setText(item.bankCode);
    }

    public GPAddBeneficiaryItemListener(GPAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }
}
