/*
 * Confirmation screen for paying a gas bill. The launching Intent supplies the operator, customer,
 * amount and, optionally, fetched bill details. The user can attach or remove a promocode, and
 * confirming either opens a PIN screen or submits the payment directly. Submission builds a map of
 * AES-encrypted parameters, hands it to ServerRequestSender, then returns to Gas with a result
 * Intent carrying the response text and the amount. Request codes 9874 (PIN) and 1234 (promocode)
 * link each startActivityForResult call to its branch in onActivityResult. Wallet-balance and
 * payment-option callbacks build a payment-choice dialog from the stored walletBalance.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import callbacks.StringCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import app.network.ApiResponseHandler;

import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

import app.recharge.dialogs.GasBillSubmitListener;
import app.recharge.dialogs.GasWalletBalanceCheckListener;

import com.fennotro.data.BalanceCallback;
import forms.FormUtils;
import util.IntentUtils;

/**
 * Registers itself as BalanceCallback, StringCallback and PaymentOptionsListener, so wallet,
 * response and payment-option results all come back to this same instance.
 */
public class GasBillConfirm extends AppCompatActivity implements BalanceCallback, StringCallback, PaymentOptionsListener {

    public EditText amountEditText;
    public Button confirmButton;
    public TextView operatorText, customerIdText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, nameText, dueDateText, billAmountText, distributorNameText, lpgIdText;
    public ImageView operatorImage, removePromocodeIcon;
    /**
     * pinStatus is "1" after a PIN was verified and "0" when PIN validation is switched off.
     * billDetails stays empty unless the Intent carried the full bill fields plus BillDetails.
     * walletBalance reads "0.00" until onResult stores a value.
     */
    public String operator, customerId, operatorId, pinStatus = "1", billDetails = "", walletBalance = "0.00";
    public LinearLayout promocodeLayout, billLayout;

    /**
     * Every value except the amount is passed through AppUtils.encryptAes; FormUtils.putText adds
     * the amount under gas_amount. The pin argument becomes checkToken, and both callers pass
     * pinStatus. The activity finishes right after send() returns, so the result carries whatever
     * StatusCodes2.response holds at that moment.
     */
    public final void submitRecharge(String pin) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gas_number", AppUtils.encryptAes(customerId));
        map.put("gas_operator", AppUtils.encryptAes(operatorId));
        FormUtils.putText(amountEditText, map, "gas_amount");
        // When no promocode is applied, the remove icon has cleared this hidden text view, so an
        // empty id is encrypted and sent.
        map.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        map.put("checkToken", AppUtils.encryptAes(pin));
        map.put("bill_fetch", AppUtils.encryptAes(billDetails));

        new ServerRequestSender(this, ApiUrls.GAS_PAYMENT_URL, map).send();

        Intent returnIntent = new Intent(this, Gas.class);
        returnIntent.putExtra("Response", StatusCodes2.response.toString());
        FormUtils.putEditTextExtra(amountEditText, returnIntent, "Amount");
        // The caller receives RESULT_OK with Response and Amount extras, and finish() closes this
        // screen straight after.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the EnterPIN launch in onConfirmClick. A cancelled or data-less PIN result
        // matches no branch, so nothing is submitted.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Result of the PIN check
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                // A false or missing Status extra leaves the screen open with no request sent.
                pinStatus = "1";
                submitRecharge(pinStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // Promocode chosen on the selection screen
            String promocodeID = data.getStringExtra("promocode_id");
            String promocodeName = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            // The chosen id is kept in a text view that submitRecharge reads back, so the view
            // doubles as storage for the selection.
            promocodeIdText.setText(promocodeID);
            promocodeText.setText(promocodeName);
            promocodeDescriptionText.setText(promocodeDescription);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A parse failure leaves amt at 0.0, so blank or non-numeric input is rejected the same way as
     * zero or a negative number; "abc" and "-5" both show the error. A PIN is required unless
     * pin_pref explicitly stores validate_pin as false; when the key is absent, check stays true.
     */
    public void onConfirmClick(View view) {
        Double amt = 0.0;
        try {
            amt = Double.parseDouble(amountEditText.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (amt.compareTo(0.0) <= 0) {
            amountEditText.setError(getResources().getString(R.string.please_enter_amount));
            amountEditText.requestFocus();
        } else {
            Boolean check = true;
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin"))
                check = sharedPreferences.getBoolean("validate_pin", false);

            if (check) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "GAS");
                // The PIN result returns through onActivityResult under code 9874.
                startActivityForResult(intent, 9874);
            } else {
                // With PIN validation off, "0" is what submitRecharge sends as checkToken.
                pinStatus = "0";
                submitRecharge(pinStatus);
            }
        }
    }

    /**
     * Handles the StringCallback result: returns the server response text and the entered amount
     * to Gas, the same way submitRecharge does, then closes.
     */
    @Override
    public final void onResult2(String response) {
        Intent returnIntent = new Intent(this, Gas.class);
        returnIntent.putExtra("Response", response);
        FormUtils.putEditTextExtra(amountEditText, returnIntent, "Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Builds the payment-choice dialog. The UPI collect option is shown only when
     * showUPICollectPaymentMethod is true, while the wallet option is always present.
     */
    @Override
    public final void onPaymentOptions(Boolean showWalletPaymentMethod, Boolean showPayGPaymentMethod, Boolean showCardPaymentMethod, Boolean showUPICollectPaymentMethod, Boolean showUPIQRPaymentMethod, Boolean showPluralPaymentMethod, String intentApps, String willingPayApps, String ezeepayApps, String googlePayApps, Boolean validateUV, String maximumPluralLimit) {
        // Snapshot of the balance stored by onResult; it is "0.00" if onResult has not run yet.
        final String balance = walletBalance;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View payment_menu = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = payment_menu.findViewById(R.id.wallet_layout);
        RoundRectView upiCollectLayout = payment_menu.findViewById(R.id.upi_layout);
        TextView walletText = payment_menu.findViewById(R.id.tvWallet);
        TextView balanceText = payment_menu.findViewById(R.id.tvWalletBalance);

        if (showUPICollectPaymentMethod)
            upiCollectLayout.setVisibility(View.VISIBLE);
        else
            upiCollectLayout.setVisibility(View.GONE);

        // The wallet label is the app_name_wallet format string filled in with the app name.
        walletText.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        balanceText.setText(balance);

        builder.setView(payment_menu);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets the rounded layout show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The listeners are attached after show(). Each receives the dialog so it can act on it,
        // and the wallet listener also receives the balance view.
        walletLayout.setOnClickListener(new GasWalletBalanceCheckListener(this, dialog, balanceText));
        upiCollectLayout.setOnClickListener(new GasBillSubmitListener(this, dialog));
    }

    /**
     * Stores the balance, then starts a ResponseHandler request to WALLET_BALANCE_URL with this
     * activity as both callback and listener. onPaymentOptions reads walletBalance, so it must be
     * set before this request starts.
     */
    @Override
    public final void onResult(String walletAmount) {
        walletBalance = walletAmount;
        new ResponseHandler(this, this, ApiUrls.WALLET_BALANCE_URL, new HashMap<>(), this, true, 3).execute();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Views are bound before the extras are read so the setText calls below have targets.
     * Operator, customer and amount are read only when all five required extras exist; otherwise
     * operator and customerId stay null and are set into the text views as null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);
        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        customerIdText = findViewById(R.id.tvCustomerID);
        amountEditText = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        nameText = findViewById(R.id.tvName);
        dueDateText = findViewById(R.id.tvDueDate);
        billAmountText = findViewById(R.id.tvBillAmount);
        distributorNameText = findViewById(R.id.tvDistributorName);
        lpgIdText = findViewById(R.id.tvLPGID);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both optional sections start hidden. Picking a promocode reveals one, and the full set
        // of bill extras reveals the other.
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        if (i.hasExtra("Operator") && i.hasExtra("CustomerID") && i.hasExtra("Amount") && i.hasExtra("OperatorID") && i.hasExtra("OperatorImage")) {
            operator = i.getStringExtra("Operator");
            customerId = i.getStringExtra("CustomerID");
            String amount = i.getStringExtra("Amount");
            operatorId = i.getStringExtra("OperatorID");

            amountEditText.setText(amount);

            // All five bill extras are needed to show the bill section; BillDetails is optional
            // within it.
            if (i.hasExtra("DueDate") && i.hasExtra("BillAmount") && i.hasExtra("Name") && i.hasExtra("DistributorName") && i.hasExtra("LpgID")) {
                billLayout.setVisibility(View.VISIBLE);

                String due_date = i.getStringExtra("DueDate");
                String bill_amount = i.getStringExtra("BillAmount");
                String name = i.getStringExtra("Name");
                String distributor_name = i.getStringExtra("DistributorName");
                String lpg_id = i.getStringExtra("LpgID");

                dueDateText.setText(due_date);
                nameText.setText(name);
                distributorNameText.setText(distributor_name);
                lpgIdText.setText(lpg_id);
                billAmountText.setText(bill_amount);

                // A positive bill amount replaces the Amount extra in the field. For example,
                // BillAmount "450.00" overwrites it, while "0" or unparseable text keeps the
                // original.
                double bill_amt = 0.0;
                try {
                    bill_amt = Double.parseDouble(bill_amount);
                } catch (Exception ignored) {
                }
                if (bill_amt > 0)
                    amountEditText.setText(bill_amount);

                if (i.hasExtra("BillDetails")) {
                    billDetails = i.getStringExtra("BillDetails");
                }
            }
        }

        customerIdText.setText(customerId);
        operatorText.setText(operator);
        // The image bytes are read even when the required-extras check above failed.
        byte[] bytes = i.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.bytesToBitmap(bytes));

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GasBillConfirm.this, SelectPromocode.class);
                // The current amount goes to the promocode screen, and the choice comes back under
                // request code 1234.
                FormUtils.putEditTextExtra(amountEditText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "GAS");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id text makes submitRecharge send an empty promocode_id.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    /**
     * Up navigation behaves the same as the back key.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
