/*
 * Shows the premium upgrade conditions and charges, and sends the upgrade request once the user
 * confirms in a dialog. Both requests go through ApiRequestTask with this activity as the
 * LoginResultCallback, so navigateAfterLogin receives both responses. The stage field, set just
 * before each send, tells it which response it is handling. After a successful upgrade the
 * activity returns RESULT_OK and closes.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeToPremium extends AppCompatActivity implements LoginResultCallback {

    public LinearLayout conditionsLayout;
    public TextView chargesText;

    /**
     * Holds loadStage or upgradeStage to match the request sent last, and 0 before any request.
     * The values are compared with compareTo, which compares values rather than references.
     */
    public Integer stage = 0;
    public final Integer loadStage = 1;
    public final Integer upgradeStage = 2;

    public void onUpgradeClick(View view) {
        String title = getResources().getString(R.string.confirmation);
        String message = "Are you sure you want to upgrade?";

        // The listener dismisses the dialog first, then sets stage before sending, so the reply is
        // routed to the upgrade branch. The request carries no parameters.
        DialogButton confirmButton = new DialogButton("Upgrade", R.drawable.ic_baseline_upgrade_24, new ConfirmDialog.DialogListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                dialog.dismiss();
                stage = upgradeStage;
                HashMap<String, String> params = new HashMap<>();
                new ApiRequestTask(UpgradeToPremium.this, UpgradeToPremium.this, ApiUrls.UPGRADE_TO_PREMIUM_URL, params, UpgradeToPremium.this, true).sendRequest();
            }
        });
        String btnNoText = getResources().getString(R.string.cancel);
        DismissDialogListener dismissDialogListener = new DismissDialogListener();
        DialogButton btnNegetive = new DialogButton(btnNoText, R.drawable.ic_baseline_close_24, dismissDialogListener);
        new ConfirmationDialog(UpgradeToPremium.this, title, message, false, confirmButton,  btnNegetive).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_premium);

        conditionsLayout = findViewById(R.id.conditionsLayout);
        chargesText = findViewById(R.id.tvCharges);

        // Set before sending, because the details response is parsed only while stage equals
        // loadStage.
        stage = loadStage;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.PREMIUM_DETAILS_URL, params, this, true).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // When isError is true this method does nothing.
        if (!isError) {
            if (stage.compareTo(loadStage) == 0) {
                try {
                    // Cleared first so that a repeated load does not duplicate the condition rows.
                    conditionsLayout.removeAllViews();
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects an "upgrade" array of objects that each have an "info" string, plus
                    // a "charges" object with "premium_account". Each info becomes one inflated
                    // row. A missing key throws into the catch, which keeps the rows already added
                    // and leaves the charges text unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("upgrade");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject chargesDetails = jsonArray.getJSONObject(i);

                        String info = chargesDetails.getString("info");

                        View view = LayoutInflater.from(UpgradeToPremium.this).inflate(R.layout.premium_condition_view, null);
                        TextView stepText = view.findViewById(R.id.textView);

                        stepText.setText(info);

                        conditionsLayout.addView(view);
                    }

                    JSONObject chargesObject = jsonObject.getJSONObject("charges");
                    String premiumAccountCharges = chargesObject.getString("premium_account");
                    // For example, premium_account "100" is shown as the rupee string, a space,
                    // then 100.
                    String charges = getResources().getString(R.string.rupee) + " " + premiumAccountCharges;
                    chargesText.setText(charges);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stage.compareTo(upgradeStage) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status "1" closes the activity with RESULT_OK. Any other status only shows
                    // the server's message as a toast, and the activity stays open so the user can
                    // try again.
                    if (status.equals("1")) {
                        AppUtils.showToast(UpgradeToPremium.this, message);
                        setResult(RESULT_OK, new Intent(UpgradeToPremium.this, HomeActivity.class));
                        finish();
                    } else {
                        AppUtils.showToast(UpgradeToPremium.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
