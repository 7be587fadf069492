/*
 * Opens a second mobile verification screen, taken from a different dmt subpackage than
 * AEPS2MobileVerificationListener uses, from a MoneyTransferAEPS2 activity with a bare Intent.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;

public final class AEPS2NetlinkVerificationListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2NetlinkVerificationListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, NetlinkMobileVerification.class));
    }
}
