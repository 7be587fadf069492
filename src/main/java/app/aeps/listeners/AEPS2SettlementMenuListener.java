/*
 * Builds and shows a new settlement menu dialog on every click, with tile visibility read from the
 * shared HomeActivity.serviceStatuses. It then gives each tile a listener holding that dialog. The
 * recharge tile leads to settlement type one, the dmt tile to type two, and the bank tile only to
 * a coming-soon toast. Each of these listeners dismisses the dialog first.
 */
package app.aeps.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

import in.srplus.R;

public final class AEPS2SettlementMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2SettlementMenuListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MoneyTransferAEPS2 moneyTransferAEPS2 = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(moneyTransferAEPS2);
        View view1 = LayoutInflater.from(moneyTransferAEPS2).inflate(R.layout.settlement_menu, null);
        RoundRectView recharge_layout = view1.findViewById(R.id.recharge_layout);
        RoundRectView dmt_layout = view1.findViewById(R.id.dmt_layout);
        RoundRectView bank_layout = view1.findViewById(R.id.bank_layout);
        TextView tvRechargeWalletLabel = view1.findViewById(R.id.tvRechargeWalletLabel);

        // Only the dmt tile depends on service state. When the "DMT" entry is off it is GONE,
        // leaving the recharge and bank tiles.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            dmt_layout.setVisibility(View.VISIBLE);
        } else {
            dmt_layout.setVisibility(View.GONE);
        }
        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the rounded layout show without the default dialog
        // frame behind it.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // Listeners are attached after create() because each one needs the alertDialog reference
        // to dismiss it.
        recharge_layout.setOnClickListener(new AEPS2SettlementListener(moneyTransferAEPS2,alertDialog));
        dmt_layout.setOnClickListener(new AEPS2SettlementAltListener(moneyTransferAEPS2,alertDialog));
        bank_layout.setOnClickListener(new AEPS2ComingSoonListener(moneyTransferAEPS2,alertDialog));

        ViewUtils.applyClickEffect(recharge_layout, dmt_layout,  bank_layout);
    }
}
