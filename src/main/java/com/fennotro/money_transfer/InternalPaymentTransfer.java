/*
 * Moves money from one of the user's wallets (recharge, DMT or AEPS) to another. The launching
 * intent fixes the source and destination wallets. onCreate shows only those two wallet cards,
 * styles the source red and the destination green, titles the screen "<source> to <destination>",
 * and starts the balance lookups. onTransferClick checks the typed amount against the source
 * card's shown balance, asks for confirmation, then opens EnterPIN. A confirmed PIN result in
 * onActivityResult posts the transfer. Server replies land in navigateAfterLogin, which picks how
 * to parse them from pendingRequest, a single field holding the code of the request sent last.
 */
package com.fennotro.money_transfer;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import androidx.core.content.ContextCompat;

import app.network.ApiResponseHandler;

import com.fennotro.EnterPIN;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StringCallback;
import com.fennotro.data.WalletType;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.AppUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

import util.IntentUtils;

/**
 * Implements both callback interfaces itself; onResult and navigateAfterLogin are its entry points
 * for those callbacks.
 */
public class InternalPaymentTransfer extends AppCompatActivity implements StringCallback, LoginResultCallback {

    public ImageView rechargeIcon, dmtIcon, aepsIcon;
    public TextView rechargeRupee, rechargeBalance, dmtRupee, dmtBalance, aepsRupee, aepsBalance, charges;
    public EditText amountField;
    public Button transferButton;
    /**
     * fromWallet and toWallet stay 0 unless the intent carries both extras. pendingRequest starts
     * at 0, which matches none of the three request codes, so navigateAfterLogin ignores a reply
     * that arrives before any code is set.
     */
    public Integer fromWallet = 0, toWallet = 0, pendingRequest = 0;
    public CardView rechargeCard, dmtCard, aepsCard;
    /**
     * Codes stored in pendingRequest before each request. requestDmtBalance is the code used for
     * the transfer call itself, whose reply carries status and message rather than a balance.
     */
    public final Integer requestBalance = 1, requestDmtBalance = 2, requestCharges = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);
        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rechargeIcon = findViewById(R.id.ivRecharge);
        rechargeRupee = findViewById(R.id.tvRechargeRupee);
        rechargeBalance = findViewById(R.id.tvRechargeWalletBalance);
        rechargeCard = findViewById(R.id.cvRecharge);

        dmtIcon = findViewById(R.id.ivDMT);
        dmtRupee = findViewById(R.id.tvDMTRupee);
        dmtBalance = findViewById(R.id.tvDMTWalletBalance);
        dmtCard = findViewById(R.id.cvDMT);

        aepsIcon = findViewById(R.id.ivAEPS);
        aepsRupee = findViewById(R.id.tvAEPSRupee);
        aepsBalance = findViewById(R.id.tvAEPSWalletBalance);
        aepsCard = findViewById(R.id.cvAEPS);

        amountField = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        charges = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras must be present. Without them both wallets stay 0, all three cards stay
        // visible, no balance is fetched and the title keeps the string set above.
        if(intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            fromWallet = intent.getIntExtra("from_wallet", 0);
            toWallet = intent.getIntExtra("to_wallet", 0);

            // All cards are hidden first so that only the source and destination branches below
            // make theirs visible again.
            rechargeCard.setVisibility(View.GONE);
            dmtCard.setVisibility(View.GONE);
            aepsCard.setVisibility(View.GONE);

            String message = "";

            // compareTo is used because the fields are boxed Integers, where == would compare
            // object references. The source wallet gets the outlined archive icon tinted red and
            // color_2 text.
            if(fromWallet.compareTo(WalletType.RECHARGE) == 0) {
                message += getResources().getString(R.string.recharge_wallet);

                rechargeCard.setVisibility(View.VISIBLE);

                rechargeIcon.setImageResource(R.drawable.ic_outline_archive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));

                rechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                rechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                // The recharge balance comes through ApiResponseHandler and not through the
                // BALANCE reply, which fills only the DMT and AEPS figures.
                new ApiResponseHandler(this, this, this, true, 5).request();
            } else if(fromWallet.compareTo(WalletType.DMT) == 0) {
                message += getResources().getString(R.string.dmt_wallet);

                dmtCard.setVisibility(View.VISIBLE);

                dmtIcon.setImageResource(R.drawable.ic_outline_archive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));

                dmtRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                dmtBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                fetchBalances();
            } else if(fromWallet.compareTo(WalletType.AEPS) == 0) {
                message += getResources().getString(R.string.aeps_wallet);

                aepsCard.setVisibility(View.VISIBLE);

                aepsIcon.setImageResource(R.drawable.ic_outline_archive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));

                aepsRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                aepsBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                fetchBalances();
            }
            message += " " + getResources().getString(R.string.to_1) + " ";

            // The destination wallet gets the unarchive icon tinted green and color_1 text. If it
            // is the same wallet as the source, these settings overwrite the source styling on
            // that card.
            if(toWallet.compareTo(WalletType.RECHARGE) == 0) {
                message += getResources().getString(R.string.recharge_wallet);

                rechargeCard.setVisibility(View.VISIBLE);

                rechargeIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));

                rechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                rechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                new ApiResponseHandler(this, this, this, true, 5).request();
            } else if(toWallet.compareTo(WalletType.DMT) == 0) {
                message += getResources().getString(R.string.dmt_wallet);

                dmtCard.setVisibility(View.VISIBLE);

                dmtIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));

                dmtRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                dmtBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                fetchBalances();
            } else if(toWallet.compareTo(WalletType.AEPS) == 0) {
                message += getResources().getString(R.string.aeps_wallet);

                aepsCard.setVisibility(View.VISIBLE);

                aepsIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));

                aepsRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                aepsBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                fetchBalances();
            }

            // onTransferClick reuses this title as the confirmation dialog's heading.
            getSupportActionBar().setTitle(message);
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    /**
     * pendingRequest is set before sending because navigateAfterLogin reads it to decide how to
     * parse the reply; a parsed balance reply then chains the charges request.
     */
    public final void fetchBalances() {
        pendingRequest = requestBalance;
        new ApiRequestTask(this, this, ApiUrls.BALANCE, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public void onResult(String result) {
        // The delivered string goes into the recharge balance view as is. onTransferClick later
        // parses that text as the recharge balance, so a non-numeric value there counts as zero.
        rechargeBalance.setText(result);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation runs the Back behaviour before the default handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String responseCode, boolean isError) {
        // Replies with isError set are ignored.
        if (!isError) {
            // Balance reply: dmt_balance is required, and a missing key throws into the catch, so
            // the charges request is never sent. aeps_balance is optional.
            if (pendingRequest.compareTo(requestBalance) == 0) {
                try {
                    JSONObject response = new JSONObject(responseCode);
                    String dmtBalance1 = response.getString("dmt_balance");
                    BigDecimal dmtBalanceDecimal;
                    try {
                        // A value that is not a number is shown as 0.00 instead of aborting the
                        // reply.
                        dmtBalanceDecimal = new BigDecimal(dmtBalance1);
                    } catch (Exception e) {
                        dmtBalanceDecimal = BigDecimal.ZERO;
                    }
                    // Two decimals with halves rounded up: "1234.565" shows as "1234.57" and "50"
                    // as "50.00". toPlainString keeps exponent notation out of the text.
                    BigDecimal roundOffDmtBalance = dmtBalanceDecimal.setScale(2, RoundingMode.HALF_UP);
                    dmtBalance.setText(roundOffDmtBalance.toPlainString());

                    if (response.has("aeps_balance")) {
                        String aepsBalance1 = response.getString("aeps_balance");
                        BigDecimal aepsBalanceDecimal;
                        try {
                            aepsBalanceDecimal = new BigDecimal(aepsBalance1);
                        } catch (Exception e) {
                            aepsBalanceDecimal = BigDecimal.ZERO;
                        }
                        BigDecimal roundOffBalance = aepsBalanceDecimal.setScale(2, RoundingMode.HALF_UP);
                        aepsBalance.setText(roundOffBalance.toPlainString());
                    }
                    // The charges request goes out only after a balance reply parses.
                    // pendingRequest switches first so that its reply takes the charges branch.
                    pendingRequest = requestCharges;
                    new ApiRequestTask(this, this, ApiUrls.CHARGES, new HashMap<>(), this, true).sendRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (pendingRequest.compareTo(requestDmtBalance) == 0) {
                // Reply to the transfer posted from onActivityResult, which set pendingRequest to
                // requestDmtBalance. status and message are both required; if either is missing,
                // the error is only logged and no feedback is shown.
                try {
                    JSONObject response = new JSONObject(responseCode);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // Only status "1" shows a success alert and closes the screen; any other status shows the message as a toast.
                    if (status.equals("1")) {
                        AppUtils.showSuccessAlert(this, message);
                        finish();
                    } else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (pendingRequest.compareTo(requestCharges) == 0) {
                try {
                    // Charges reply: the internal_transfer value is inserted unchanged into the
                    // charges_str format.
                    JSONObject response = new JSONObject(responseCode);
                    String internal = response.getString("internal_transfer");
                    charges.setText(String.format(getResources().getString(R.string.charges_str), internal));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Before confirming, the amount must be above zero and no more than the source wallet's
     * displayed balance. With "100.00" shown, "100" passes and "100.01" fails. "abc" or an empty
     * field becomes 0 and fails as a missing amount.
     */
    public void onTransferClick(View v){
        BigDecimal amount;
        BigDecimal balance;
        // Stays "0" when fromWallet matches no wallet type, so any positive amount is then
        // rejected as exceeding the balance.
        String currentBalance = "0";
        Boolean allFilled = false;

        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if(fromWallet.compareTo(WalletType.RECHARGE) == 0) {
            // The balance is read back from the card's text view, so it is whatever the last reply
            // or onResult wrote there.
            currentBalance = com.fennotro.ViewUtils.getTextViewValue(rechargeBalance);
        }
        else if(fromWallet.compareTo(WalletType.DMT) == 0) {
            currentBalance = com.fennotro.ViewUtils.getTextViewValue(dmtBalance);
        }
        else if(fromWallet.compareTo(WalletType.AEPS) == 0) {
            currentBalance = com.fennotro.ViewUtils.getTextViewValue(aepsBalance);
        }

        try {
            balance = new BigDecimal(currentBalance);
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        // A compareTo result below 1 means the amount is zero or negative.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(balance) == 1) {
            // compareTo returns 1 only when the amount exceeds the balance, so an amount equal to
            // the balance is allowed.
            amountField.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            amountField.requestFocus();
        }
        else {
            allFilled = true;
        }

        if(allFilled) {
            String dialogTitle = getSupportActionBar().getTitle().toString();
            String dialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN for a result under code 9874, which
            // onActivityResult matches. The transfer itself is not sent here.
            ConfirmDialog.DialogListener positiveButtonListener = dialog -> {
                dialog.dismiss();
                Intent intent1 = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                intent1.putExtra("isRecharge", true);
                intent1.putExtra("ServiceType", "Internal Payment Transfer");
                startActivityForResult(intent1, 9874);
            };
            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveButtonListener);

            String negativeButtonText = getResources().getString(R.string.no);
            // No only dismisses the dialog.
            ConfirmDialog.DialogListener negativeButtonListener = new DismissListener();
            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeButtonListener);

            new ConfirmationDialog(InternalPaymentTransfer.this, dialogTitle, dialogMessage, false, positiveButton, negativeButton).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The transfer is posted only for code 9874 with RESULT_OK, non-null data and a true
        // Status extra. Any other result, including a cancelled PIN entry, does nothing.
        if(requestCode == 9874) {
            if(resultCode == RESULT_OK && data != null) {
                boolean Status = IntentUtils.getBooleanExtra(data, "Status", false);
                if(Status) {
                    // Perform transfer
                    HashMap<String, String> params = new HashMap<>();
                    // The amount is read from the field again here, not carried over from the
                    // value validated in onTransferClick.
                    FormUtils.putText(amountField, params, "amount");
                    // Each wallet code is sent as its decimal string passed through
                    // AppUtils.encryptAes.
                    params.put("from_wallet", AppUtils.encryptAes(String.valueOf(fromWallet)));
                    params.put("to_wallet", AppUtils.encryptAes(String.valueOf(toWallet)));
                    // pendingRequest is set before sending so that the reply is read by the status
                    // and message branch of navigateAfterLogin.
                    pendingRequest = requestDmtBalance;
                    new ApiRequestTask(this, this, ApiUrls.INTERNAL_TRANSFER, params, this, true).sendRequest();
                }
            }
        }
    }
}
