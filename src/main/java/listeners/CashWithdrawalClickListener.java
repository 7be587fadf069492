/*
 * On click it copies the current screen's trimmed Aadhaar and mobile text, its selected bank and
 * its authKey into an intent for a new TeldevikAEPSActivity in cash withdrawal mode, then finishes
 * this one.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

import servicetypes.AepsServiceType;

/**
 * Cash withdrawal button of the balance enquiry result: closes the dialog and this screen and
 * opens the cash withdrawal with the same Aadhaar number, mobile number, bank and auth key.
 */
public final class CashWithdrawalClickListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;

    public CashWithdrawalClickListener(TeldevikAEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsServiceType.CASH_WITHDRAWAL);
        intent.putExtra("aadhaar_number", activity.aadhaarField.getText().toString().trim());
        intent.putExtra("mobile_number", activity.mobileField.getText().toString().trim());
        // The bank extra is skipped when none was selected; auth_key below is always put, even
        // when authKey is null.
        if (activity.selectedBank != null) {
            intent.putExtra("teldevik_bank", activity.selectedBank);
        }
        intent.putExtra("auth_key", activity.authKey);
        activity.startActivity(intent);
        // Finishing after starting keeps Back from returning to the enquiry screen.
        activity.finish();
    }
}
