/*
 * Reads the picked item from beneficiaryBank's adapter, so position must index that adapter's
 * current list, and its items must be BankInfo or the cast fails.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;

import models.BankInfo;

/**
 * When a bank is picked from the suggestions, its name goes into bankID, the text validateForm
 * checks against the loaded list and onAddClick sends.
 */
public final class BankItemClickListener implements AdapterView.OnItemClickListener {
    public final NetlinkAddBeneficiary activity;

    public BankItemClickListener(NetlinkAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BankInfo selected = (BankInfo) activity.beneficiaryBank.getAdapter().getItem(position);
        // The bank's name is written here, not its bankID or defaultIFSC.
        activity.bankID.setText(selected.name);
    }
}
