/*
 * On click it copies the current screen's trimmed Aadhaar and mobile text and its selected bank
 * into an intent for a new AEPSActivity in cash withdrawal mode.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;

import aeps.AEPSService;

/**
 * Cash withdrawal button of the balance enquiry result: closes the dialog and this screen and
 * opens the cash withdrawal with the same Aadhaar number, mobile number and bank.
 */
public final class BalanceDialogCashWithdrawalClickListener implements View.OnClickListener {
    public final AEPSActivity activity;
    public final AlertDialog dialog;

    public BalanceDialogCashWithdrawalClickListener(AEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
        intent.putExtra("aadhaar_number", activity.aadhaarEditText.getText().toString().trim());
        intent.putExtra("mobile_number", activity.mobileEditText.getText().toString().trim());
        // The bank extra is added only when one was selected, so the new screen must cope with it
        // missing.
        if (activity.selectedBank != null) {
            intent.putExtra("instant_pay_bank", activity.selectedBank);
        }
        activity.startActivity(intent);
        // Finishing after starting removes the enquiry screen, so Back from the withdrawal does
        // not return to it.
        activity.finish();
    }
}
