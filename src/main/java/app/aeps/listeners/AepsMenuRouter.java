/*
 * Turns a tap on an AEPS service tile into navigation by comparing the tile's label with localized
 * string resources in a fixed order and acting on the first match. Four labels each start one
 * activity. The settlement label instead builds a dialog whose three options are handed to
 * SettlementTypeOneClick, SettlementTypeTwoClick and BeneficiariesDialogClick, which share the
 * shown dialog so each can close it before navigating. A label matching none of the five resources
 * leaves the click with no effect.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ServiceTile;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;

import in.srplus.R;

/** Routes AEPS service-type tiles to their corresponding screen or dialog. */
public final class AepsMenuRouter implements View.OnClickListener {

    /**
     * Activity used as the Context for every Intent, resource lookup and dialog started by this
     * router.
     */
    public final MoneyTransferAEPS3 host;
    /**
     * Tile whose label picks the branch; its label must be non-null, since equals is called on it.
     */
    public final ServiceTile entry;

    public AepsMenuRouter(MoneyTransferAEPS3 host, ServiceTile entry) {
        this.host = host;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Resources are read on each click, so the comparison follows the current locale's text
        // rather than a cached value.
        if (entry.label.equals(host.getResources().getString(R.string.bank_1_AEPS))) {
            host.startActivity(new Intent(host, AEPSMenu.class));
        } else if (entry.label.equals(host.getResources().getString(R.string.settlement))) {
            // Fixed to false, so in this router the bank option of the settlement dialog always
            // opens the AEPS beneficiaries screen, not the Teldevik one.
            Boolean useTeldevik = false;

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(host);
            // Inflated with a null parent because the builder's setView attaches it to the dialog.
            View view = LayoutInflater.from(host).inflate(R.layout.settlement_menu, null);

            RoundRectView rechargeLayout = view.findViewById(R.id.recharge_layout);
            RoundRectView dmtLayout = view.findViewById(R.id.dmt_layout);
            RoundRectView bankLayout = view.findViewById(R.id.bank_layout);

            TextView tvRechargeWalletLabel = view.findViewById(R.id.tvRechargeWalletLabel);
            tvRechargeWalletLabel.setText(R.string.main_wallet);

            // Only the middle option is hidden; it still receives a listener below, but a GONE
            // view cannot be tapped.
            dmtLayout.setVisibility(View.GONE);

            builder.setView(view);

            AlertDialog dialog = builder.create();
            // A transparent window background means only the inflated layout's own shapes are
            // drawn, not the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Listeners are attached after show, and each one gets the same dialog so it can
            // dismiss it before starting its screen.
            rechargeLayout.setOnClickListener(new SettlementTypeOneClick(host, dialog));
            dmtLayout.setOnClickListener(new SettlementTypeTwoClick(host, dialog));
            bankLayout.setOnClickListener(new BeneficiariesDialogClick(host, dialog,
                    useTeldevik));

            // Applied to all three views together, including the hidden one.
            ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
        } else if (entry.label.equals(host.getResources().getString(R.string.bank_2_AEPS))) {
            host.startActivity(new Intent(host, TeldevikAEPSMenu.class));
        } else if (entry.label.equals(host.getResources().getString(R.string.transaction_history))) {
            host.startActivity(new Intent(host, AEPSTransactionHistory.class));
        } else if (entry.label.equals(host.getResources().getString(R.string.wallet_summary))) {
            host.startActivity(new Intent(host, AEPSWalletSummary.class));
        }
    }
}
