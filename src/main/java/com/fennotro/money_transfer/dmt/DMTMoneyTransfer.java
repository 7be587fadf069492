/*
 * Screen that sends money to a beneficiary handed over in the launching intent. It first loads the
 * transfer modes offered for the beneficiary's IFSC and lets the user pick one and enter an
 * amount. It then fetches the charge breakdown and, after a confirmation dialog and a PIN screen,
 * sends the transfer and opens the receipt. All three server calls come back through
 * navigateAfterLogin, which reads the shared currentRequest field to decide how to parse each
 * reply. Editing the amount or picking a mode hides the breakdown and the transfer button again,
 * so the button only reappears after a fresh charges reply.
 */
package com.fennotro.money_transfer.dmt;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LoginResultCallback supplies navigateAfterLogin, which this activity uses to handle the replies
 * to every server request it sends.
 */
public class DMTMoneyTransfer extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscCodeInput, amountInput;
    /**
     * beneficiary and mobileNumber are set only in onCreate, and only when both extras are
     * present; the transfer request and the receipt both read them later.
     */
    public Beneficiary beneficiary;
    public String mobileNumber;
    public Button transferButton, viewChargesButton;
    /**
     * modeInput shows the operator list to the user, while modeView holds the chosen operator's
     * id, which is sent as operator_id.
     */
    public AutoCompleteTextView modeInput;
    public TextView modeView, amountView, ccfView, chargesView, gstView, commissionWithoutGstView, commissionWithGstView, tdsView, chargesGstView, commissionGstView;
    public RoundRectView chargesLayout;

    /**
     * Records which kind of request was sent last; it must be set before each sendRequest because
     * the callback has no other way to tell replies apart. Its starting value 0 matches no branch,
     * so a reply arriving before any request is set is ignored.
     */
    public Integer currentRequest = 0;
    public final Integer REQUEST_OPERATORS = 1;
    public final Integer REQUEST_TRANSFER = 2;
    public final Integer REQUEST_CHARGES = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountView = findViewById(R.id.tvAmount);
        commissionWithGstView = findViewById(R.id.tvCommissionWithGST);
        ccfView = findViewById(R.id.tvCCF);
        chargesView = findViewById(R.id.tvCharges);
        gstView = findViewById(R.id.tvGST);
        commissionWithoutGstView = findViewById(R.id.tvCommissionWithoutGST);
        tdsView = findViewById(R.id.tvTDS);
        chargesGstView = findViewById(R.id.tvChargesGST);
        commissionGstView = findViewById(R.id.tvCommissionGST);
        modeView = findViewById(R.id.tvMode);
        modeInput = findViewById(R.id.txtMode);
        TextView ccfLabelView = findViewById(R.id.tvCCFLabel);
        LinearLayout chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // Both extras are required. Without them the fields stay empty, beneficiary and
        // mobileNumber stay null, and no operator list is requested, so the mode dropdown has no
        // items.
        if(intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiaryCode());
            beneficiaryNameInput.setText(beneficiary.getBeneficiaryName());
            accountNumberInput.setText(beneficiary.getAccountNumber());
            ifscCodeInput.setText(beneficiary.getIFSC());
            mobileNumber = intent.getStringExtra("MobileNumber");

            // Set before sending so that navigateAfterLogin parses the reply as an operator list.
            currentRequest = REQUEST_OPERATORS;
            HashMap<String, String> params = new HashMap<>();
            // The IFSC is read back from the field just filled, trimmed, encrypted with
            // AppUtils.encryptAes, and sent as bank_code.
            params.put("bank_code", AppUtils.encryptAes(ifscCodeInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.OPERATORS, params, this, true).sendRequest();
        }

        // A tap opens the whole mode list at once, instead of waiting for typed characters.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        // Any edit to the amount invalidates the charges on screen, since they were worked out for
        // the old amount.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                resetCharges();
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    /**
     * Puts the screen back into its pre-charges state: the breakdown is cleared and hidden, the
     * transfer button is hidden, and only View Charges stays offered. It runs after amount edits
     * and after a mode is picked.
     */
    private void resetCharges() {
        viewChargesButton.setVisibility(View.VISIBLE);
        chargesLayout.setVisibility(View.GONE);
        transferButton.setVisibility(View.GONE);
        amountView.setText("");
        ccfView.setText("");
        chargesView.setText("");
        gstView.setText("");
        commissionWithoutGstView.setText("");
        commissionWithGstView.setText("");
        tdsView.setText("");
        chargesGstView.setText("");
        commissionGstView.setText("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back; super is still called so its return value is passed on.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // When isError is true the reply is not parsed at all.
        if(!isError) {
            // compareTo compares the Integer values, so the check does not depend on the boxed
            // objects being the same instance.
            if (currentRequest.compareTo(REQUEST_OPERATORS) == 0) {
                ArrayList<Operator> operators = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String operatorID = object.getString("operator_id");
                        String operatorName = object.getString("operator_name");
                        operators.add(new Operator(operatorID, operatorName, "", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ArrayAdapter shows each Operator through its toString() in the R.id.txt view of
                // list_item_1.
                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, operators);
                modeInput.setAdapter(adapter);
                modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Operator operator = (Operator) modeInput.getAdapter().getItem(i);
                        // Only the operator id is stored for the requests; picking a new mode
                        // clears any charges shown for the previous one.
                        modeView.setText(operator.getOperator_id());
                        resetCharges();
                    }
                });
            } else if (currentRequest.compareTo(REQUEST_TRANSFER) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // CODE_71 marks a completed transfer. CODE_72 marks a rejected one, whose
                    // message is shown as a toast. Any other status is silently ignored.
                    if (status.equals(StatusCodes2.CODE_71.toString())) {
                        String requestId = "";
                        String referenceNumber = "";
                        // details is optional; when it is absent the receipt gets an empty
                        // reference number and request id.
                        if(object.has("details")) {
                            JSONObject detailsObject = object.getJSONObject("details");
                            referenceNumber = detailsObject.getString("ref_no");
                            requestId = detailsObject.getString("txn_id");
                        }
                        // success, failed and errors are required. A missing key throws, the outer
                        // catch only prints the trace, and no receipt is opened.
                        String successAmount = object.getString("success");
                        String failedAmount = object.getString("failed");
                        JSONArray errors = object.getJSONArray("errors");
                        String message = "";
                        // Joins the error strings with newlines and no leading one. For example,
                        // ["Limit hit", "Retry later"] becomes "Limit hit\nRetry later".
                        for(int i = 0; i < errors.length(); i++) {
                            if(!message.equals("")) {
                                message += "\n";
                            }
                            message += errors.getString(i);
                        }

                        // The receipt combines the form fields as shown, the beneficiary's bank
                        // name, the server's reference, id and amounts, and the CCF text from the
                        // last charges reply.
                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscCodeInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestId);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", successAmount);
                        intent.putExtra("FailedAmount", failedAmount);
                        intent.putExtra("CCF", ccfView.getText().toString().trim());
                        // In this branch Status is always the success string, even when part of
                        // the amount failed; SuccessAmount and FailedAmount carry the split.
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);

                        // The toast appears only when the server's success amount equals the
                        // entered amount. compareTo ignores scale, so "500" against "500.00" gives
                        // 0 and shows the toast, where equals would not. Entered "500" against
                        // success "300" shows no toast, and a value that cannot be parsed counts
                        // as zero.
                        BigDecimal enteredAmount;
                        try {
                            enteredAmount = new BigDecimal(amountInput.getText().toString().trim());
                        } catch (Exception e) {
                            enteredAmount = BigDecimal.ZERO;
                        }
                        BigDecimal transferredAmount;
                        try {
                            transferredAmount = new BigDecimal(successAmount);
                        } catch (Exception e) {
                            transferredAmount = BigDecimal.ZERO;
                        }
                        if (enteredAmount.compareTo(transferredAmount) == 0) {
                            AppUtils.showToast(this, getResources().getString(R.string.amount_transferred_successfully));
                        }
                        // Finishing after the receipt is started means Back from the receipt does
                        // not return to this filled-in form.
                        finish();
                    } else if (status.equals(StatusCodes2.CODE_72.toString())) {
                        String message = object.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(currentRequest.compareTo(REQUEST_CHARGES) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // CODE_69 carries the breakdown as an object under "message". CODE_70 carries
                    // a failure text under the same key, which is appended to the toast. Other
                    // statuses are ignored.
                    if(status.equals(StatusCodes2.CODE_69.toString())) {
                        JSONObject detailsObject = object.getJSONObject("message");
                        String amountText = detailsObject.getString("amount");
                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(amountText);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        // Shows two decimals rounded half up. For example, "1234.5" becomes
                        // "1234.50" and "12.345" becomes "12.35"; a non-numeric amount shows
                        // "0.00".
                        amountView.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        // A missing key here throws before the other views are filled. amountView
                        // has already been set, and the buttons keep their earlier visibility, so
                        // Transfer stays hidden.
                        String ccf = detailsObject.getString("ccf");
                        String charges = detailsObject.getString("ezypay_charges");
                        String gst = detailsObject.getString("gst");
                        String commissionWithoutGST = detailsObject.getString("commission_without_gst");
                        String commissionWithGST = detailsObject.getString("commission_with_gst");
                        String tds = detailsObject.getString("tds");
                        String chargesGST = detailsObject.getString("charges_gst");
                        String commissionGST = detailsObject.getString("commission_gst");

                        BigDecimal ccfAmount;
                        BigDecimal chargesAmount;
                        BigDecimal gstAmount;
                        BigDecimal commissionWithoutGstAmount;
                        BigDecimal commissionWithGstAmount;
                        BigDecimal tdsAmount;
                        BigDecimal chargesGstAmount;
                        BigDecimal commissionGstAmount;

                        // Each value is parsed on its own, so one non-numeric field shows 0.00
                        // without losing the others.
                        try {
                            ccfAmount = new BigDecimal(ccf);
                        } catch (Exception e) {
                            ccfAmount = BigDecimal.ZERO;
                        }

                        try {
                            chargesAmount = new BigDecimal(charges);
                        } catch (Exception e) {
                            chargesAmount = BigDecimal.ZERO;
                        }

                        try {
                            gstAmount = new BigDecimal(gst);
                        } catch (Exception e) {
                            gstAmount = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithoutGstAmount = new BigDecimal(commissionWithoutGST);
                        } catch (Exception e) {
                            commissionWithoutGstAmount = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithGstAmount = new BigDecimal(commissionWithGST);
                        } catch (Exception e) {
                            commissionWithGstAmount = BigDecimal.ZERO;
                        }

                        try {
                            tdsAmount = new BigDecimal(tds);
                        } catch (Exception e) {
                            tdsAmount = BigDecimal.ZERO;
                        }

                        try {
                            chargesGstAmount = new BigDecimal(chargesGST);
                        } catch (Exception e) {
                            chargesGstAmount = BigDecimal.ZERO;
                        }

                        try {
                            commissionGstAmount = new BigDecimal(commissionGST);
                        } catch (Exception e) {
                            commissionGstAmount = BigDecimal.ZERO;
                        }

                        ccfView.setText(ccfAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesView.setText(chargesAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstView.setText(gstAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithoutGstView.setText(commissionWithoutGstAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithGstView.setText(commissionWithGstAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tdsView.setText(tdsAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesGstView.setText(chargesGstAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionGstView.setText(commissionGstAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // The breakdown and the transfer button are revealed only after every
                        // value view has been filled.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if(status.equals(StatusCodes2.CODE_70.toString())) {
                        String message = object.getString("message");
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The checks run in order and the first failure is reported: missing text fields and mode give
     * a toast, while a bad amount sets an error on the amount field and focuses it. The IFSC field
     * is not checked here.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // An empty or non-numeric amount becomes zero, which the amount check below then
            // rejects.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        if (com.fennotro.ViewUtils.isTextInputEqualTo(beneficiaryCodeInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (FormUtils.textEquals(modeView, "0")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }
        if(isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            // Yes only opens EnterPIN with request code 9874; the transfer itself is sent from
            // onActivityResult once the PIN screen reports back.
            ConfirmDialog.DialogListener positiveButtonListener = new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(DMTMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "DMT");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveButtonListener);
            String negativeButtonText = getResources().getString(R.string.no);
            CancelListener negativeButtonListener = new CancelListener();
            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeButtonListener);
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton);
            confirmationDialog.show();
        }
    }

    /**
     * Only the mode and amount are checked, since the charges request needs just these two values.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        if (FormUtils.textEquals(modeView, "0")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }
        if(isValid){
            // Set before sending so the reply is parsed as a charge breakdown.
            currentRequest = REQUEST_CHARGES;
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(modeView, params, "operator_id");
            // The amount is sent encrypted, in the same way as in the transfer request.
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.CHARGES, params, this, true).sendRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                    currentRequest = REQUEST_TRANSFER;
                    HashMap<String, String> params = new HashMap<>();
                    // The mobile number from the launching intent is encrypted here; the
                    // beneficiary fields and operator id go through the form helpers, and the
                    // amount is encrypted as in the charges request.
                    params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    com.fennotro.ViewUtils.putTrimmedTextEntry(beneficiaryCodeInput, params, "bene_code");
                    com.fennotro.ViewUtils.putTrimmedTextEntry(accountNumberInput, params, "account_number");
                    com.fennotro.ViewUtils.putTrimmedTextEntry(ifscCodeInput, params, "ifsc");
                    FormUtils.putText(modeView, params, "operator_id");
                    params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
                    new ApiRequestTask(this, this, ApiUrls.TRANSFER, params, this, true).sendRequest();
                }
            }
        }
    }
}
