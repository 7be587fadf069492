/*
 * Fills in the add-beneficiary form when a bank is picked from its auto-complete list. The picked
 * LabelledOption supplies the bank id and IFSC code, and two of its flag strings decide which
 * optional views are shown.
 */
package com.fennotro.money_transfer.dmt;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.LabelledOption;

public final class DMTAddBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {
    public final DMTAddBeneficiary beneficiary;

    public DMTAddBeneficiaryItemClickListener(final DMTAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final DMTAddBeneficiary beneficiary = this.beneficiary;
        // The item is read back by position from the auto-complete's own adapter, so that adapter
        // must hold LabelledOption items.
        final LabelledOption optionAt = (LabelledOption) beneficiary.bankAutoComplete.getAdapter().getItem(position);

        beneficiary.bankIdView.setText(optionAt.category);
        beneficiary.ifscEditText.setText(optionAt.code);

        // Only the exact text "1" shows the layout, and any other value hides it; the same rule
        // applies to note below.
        if (optionAt.description.equals("1"))
            beneficiary.verificationLayout.setVisibility(View.VISIBLE);
        else
            beneficiary.verificationLayout.setVisibility(View.GONE);

        if (optionAt.note.equals("1"))
            beneficiary.ifscRequiredView.setVisibility(View.VISIBLE);
        else
            beneficiary.ifscRequiredView.setVisibility(View.GONE);
    }
}
