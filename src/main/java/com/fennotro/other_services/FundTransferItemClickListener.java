/*
 * Opens the fund transfer request screen for the member tapped in the fund transfer list. The
 * member is read from the list's adapter at the tapped position. The intent carries the member's
 * details and the activity's credit, debit and DMT wallet flags. The screen is started for a
 * result with request code 555.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class FundTransferItemClickListener implements AdapterView.OnItemClickListener {
    public final FundTransfer activity;

    public FundTransferItemClickListener(FundTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The position is resolved through the list's current adapter, so it refers to the row as
        // it is currently displayed.
        FundTransfer.Member member = (FundTransfer.Member) this.activity.memberList.getAdapter().getItem(index);
        Intent intent = new Intent(this.activity, FundTransferRequest.class);
        intent.putExtra("ID", member.getID());
        intent.putExtra("FirstName", member.getFirstName());
        intent.putExtra("LastName", member.getLastName());
        intent.putExtra("Balance", member.getBalance());
        intent.putExtra("DisplayID", member.getDisplayID());
        intent.putExtra("is_credit", this.activity.isCredit);
        intent.putExtra("is_debit", this.activity.isDebit);
        intent.putExtra("is_dmt_wallet", this.activity.isDmtWallet);
        intent.putExtra("BusinessName", member.getBusinessName());
        intent.putExtra("commission_type", member.commission_type);
        intent.putExtra("commission", member.commission);
        intent.putExtra("is_percent", member.is_percent);
        // The result comes back to the activity's onActivityResult with request code 555, which is
        // the code it has to match.
        this.activity.startActivityForResult(intent, 555);
    }
}
