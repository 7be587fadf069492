/*
 * Builds and shows a new internal-transfer menu dialog on every click. The shared
 * HomeActivity.serviceStatuses and the activity's accessCodeFound flag decide which of three tiles
 * appear. After showing the dialog, it gives each tile a click listener holding that dialog and
 * applies the shared click effect to all three.
 */
package app.aeps.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS;

import in.srplus.R;

public final class AEPSInternalPaymentMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSInternalPaymentMenuListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MoneyTransferAEPS moneyTransferAEPS = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(moneyTransferAEPS);
        View view1 = LayoutInflater.from(moneyTransferAEPS).inflate(R.layout.internal_payment_transfer_menu, null);
        RoundRectView recharge_layout = view1.findViewById(R.id.recharge_layout);
        RoundRectView dmt_layout = view1.findViewById(R.id.dmt_layout);
        RoundRectView aeps_layout = view1.findViewById(R.id.aeps_layout);

        // The recharge tile needs both the "DMT" service and accessCodeFound. For example, with
        // DMT on and accessCodeFound false, only the dmt tile of this pair shows; with DMT off,
        // both are hidden whatever the flag says.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            if (moneyTransferAEPS.accessCodeFound) {
                recharge_layout.setVisibility(View.VISIBLE);
            } else {
                recharge_layout.setVisibility(View.GONE);
            }
            dmt_layout.setVisibility(View.VISIBLE);
        } else {
            recharge_layout.setVisibility(View.GONE);
            dmt_layout.setVisibility(View.GONE);
        }

        // The aeps tile is controlled separately by the "AePS" entry, so with both services off no
        // tile is visible.
        if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            aeps_layout.setVisibility(View.VISIBLE);
        } else {
            aeps_layout.setVisibility(View.GONE);
        }
        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the rounded tiles show without the default dialog
        // frame; listeners are set after create() because each needs alertDialog.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        recharge_layout.setOnClickListener(new InternalTransferMainClickListener(moneyTransferAEPS,alertDialog));
        dmt_layout.setOnClickListener(new InternalTransferSwapClickListener(moneyTransferAEPS,alertDialog));
        aeps_layout.setOnClickListener(new InternalTransferBonusClickListener(moneyTransferAEPS,alertDialog));
        ViewUtils.applyClickEffect(recharge_layout, dmt_layout, aeps_layout);
    }
}
