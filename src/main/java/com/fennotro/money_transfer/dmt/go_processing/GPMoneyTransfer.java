/*
 * Runs a money transfer to one beneficiary, who arrives in the launching intent together with the
 * sender's mobile number. On creation the form is filled from that beneficiary and the list of
 * transfer modes is requested. Picking a mode stores its id in the hidden modeView. The user
 * enters an amount, fetches the charges, then confirms. Confirming opens EnterPIN under request
 * code 9874, and the transfer request is sent only after that screen returns. Every server reply
 * lands in navigateAfterLogin, which reads it according to the shared requestType field, so that
 * field is set just before each request. A transfer reply either opens GPTransferVerificationCode
 * under request code 100, whose returned Response goes to openReceipt, or goes straight to
 * openReceipt. Changing the amount or the mode calls resetChargesView, which hides the charges and
 * the transfer button until charges are fetched again.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

public class GPMoneyTransfer extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, bankNameInput, ifscCodeInput, amountInput;
    public Button transferButton, viewChargesButton;
    public TextView modeView, amountView, commissionView, customerFeeView, chargesView, gstView;
    public AutoCompleteTextView modeInput;
    public RoundRectView chargesLayout;

    /**
     * Set only when the intent carries both the Beneficiary and MobileNumber extras. The transfer
     * step in onActivityResult reads its bank code, so those extras are a precondition for sending
     * a transfer.
     */
    public GPBeneficiary beneficiary;
    /**
     * Tag of the request sent last. navigateAfterLogin compares it with the three constants below
     * to choose a parser. The starting value 0 matches none of them, so a reply that arrives
     * before any request is set up is ignored.
     */
    public Integer requestType = 0;
    public final Integer OPERATOR_LIST_REQUEST = 1;
    public final Integer TRANSFER_REQUEST = 2;
    public final Integer CHARGES_REQUEST = 3;

    /**
     * Taken from the MobileNumber extra. It is sent with the transfer and handed on to the
     * verification screen.
     */
    public String mobileNumber;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the request code onTransferClick uses for EnterPIN. Only an OK result with a
        // true "Status" boolean goes on to send the transfer. Any other result leaves the form as
        // it is.
        if(requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if(IntentUtils.getBooleanExtra(data, "Status", false)) {
                        // Set before the request is sent, so the reply is parsed as a transfer
                        // reply and not as a modes or charges reply.
                        requestType = TRANSFER_REQUEST;
                        HashMap<String, String> params = new HashMap<>();
                        com.fennotro.ViewUtils.putTrimmedTextEntry(amountInput, params, "amount");
                        // operator_id is the mode id that the mode dropdown's item click wrote
                        // into modeView, not the text shown in modeInput.
                        FormUtils.putText(modeView, params, "operator_id");
                        // Unlike the fields put through putTrimmedTextEntry, the mobile number and
                        // the bank code below are passed through AppUtils.encryptAes directly in
                        // this method.
                        params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                        com.fennotro.ViewUtils.putTrimmedTextEntry(beneficiaryCodeInput, params, "beneficiary_id");
                        // The bank code has no form field; it comes only from the beneficiary
                        // object received at creation.
                        params.put("beneficiary_bank_code", AppUtils.encryptAes(beneficiary.getBeneficiary_bank_code()));
                        com.fennotro.ViewUtils.putTrimmedTextEntry(accountNumberInput, params, "beneficiary_account_no");
                        com.fennotro.ViewUtils.putTrimmedTextEntry(bankNameInput, params, "beneficiary_bank_name");
                        com.fennotro.ViewUtils.putTrimmedTextEntry(ifscCodeInput, params, "beneficiary_ifsc_code");
                        params.put("beneficiary_name", AppUtils.encryptAes(beneficiaryNameInput.getText().toString().trim()));
                        new ApiRequestTask(GPMoneyTransfer.this, GPMoneyTransfer.this, ApiUrls.GP_TRANSFER_MONEY, params, GPMoneyTransfer.this, true).sendRequest();
                    }
                }
            }
        } else if(requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    openReceipt(data.getStringExtra("Response"));
                }
            }
        }
    }

    /**
     * Static, and takes the activity as an argument. It is called by the amount watcher and by the
     * mode selection, so any change to the inputs throws away charges shown for the old values.
     */
    public static void resetChargesView(GPMoneyTransfer moneyTransfer) { // clear charge layout and show view charge button
        moneyTransfer.viewChargesButton.setVisibility(View.VISIBLE);
        moneyTransfer.chargesLayout.setVisibility(View.GONE);
        moneyTransfer.transferButton.setVisibility(View.GONE);
        moneyTransfer.amountView.setText("");
        moneyTransfer.customerFeeView.setText("");
        moneyTransfer.chargesView.setText("");
        moneyTransfer.gstView.setText("");
        moneyTransfer.commissionView.setText("");
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Empty or non-numeric input, such as "abc", falls back to zero. The amount check
            // below then rejects it instead of the method crashing.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        Boolean isValidate = true;
        // The checks run in a fixed order and only the first failure is reported, so a form with
        // several empty fields shows just one message at a time.
        if (com.fennotro.ViewUtils.isTextInputEqualTo(beneficiaryCodeInput, "")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(ifscCodeInput, "")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_ifsc_code));
        } else if (FormUtils.textEquals(modeView, "0")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValidate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (isValidate) {
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnText = getResources().getString(R.string.yes);

            // Yes does not send anything. It closes the dialog and asks for the PIN, and the
            // transfer is built later in onActivityResult when code 9874 returns.
            ConfirmDialog.DialogListener positiveBtnClick = new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog confirmDialog) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(GPMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "GP_DMT");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveButton = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveBtnClick);
            String negativeBtnText = getResources().getString(R.string.no);
            DialogButton negativeButton = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, new CancelClickListener());
            // The false argument is passed to ConfirmationDialog unchanged.
            new ConfirmationDialog(GPMoneyTransfer.this, getResources().getString(R.string.dmt), message, false, positiveButton, negativeButton).show();
        }
    }

    /**
     * The charges query checks only the mode and the amount; the beneficiary fields may still be
     * empty at this point.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValidate = true;
        if(FormUtils.textEquals(modeView, "0")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            isValidate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (isValidate) {
            requestType = CHARGES_REQUEST;
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(modeView, params, "operator_id");
            // The amount is trimmed and passed through encryptAes here instead of going through
            // putTrimmedTextEntry as the transfer does.
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            new ApiRequestTask(GPMoneyTransfer.this, GPMoneyTransfer.this, ApiUrls.GP_VIEW_CHARGES, params, GPMoneyTransfer.this, true).sendRequest();
        }
    }

    /**
     * A key missing from the reply shows as empty text on the receipt. If the reply is not valid
     * JSON, the catch only logs, and the user stays on this screen with no receipt.
     */
    public void openReceipt(String response) {
        try{
            JSONObject jsonObject = new JSONObject(response);
            String beneficiaryCode = jsonObject.optString("beneficiary_id");
            String beneficiaryName = jsonObject.optString("beneficiary_name");
            String accountNumber = jsonObject.optString("beneficiary_account_no");
            String bank = jsonObject.optString("beneficiary_bank_name");
            String ifscCode = jsonObject.optString("beneficiary_ifsc_code");
            String mode = jsonObject.optString("transfer_type");
            String amount = jsonObject.optString("amount");
            String referenceNumber = jsonObject.optString("bank_trans_id");
            String requestID = jsonObject.optString("client_trans_id");
            String msg = jsonObject.optString("message");
            String transactionDate = jsonObject.optString("datetime");
            String customerFee = jsonObject.optString("customer_fee");

            // Defaults to the current time, so a missing or badly formatted datetime, which
            // optString turns into empty text, shows as "now" on the receipt.
            Date d = new Date();
            try {
                // Expects a reply in the form year-month-day with 24-hour time. Anything else
                // throws ParseException, and the default above is kept.
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Converts the time to day/month/year on a 12-hour clock with an AM/PM marker. For
            // example, 14:05:09 becomes 02:05:09 PM.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            transactionDate = sdf.format(d);

            Intent receipt = new Intent(this, DMTReceipt.class);
            receipt.putExtra("BeneficiaryCode", beneficiaryCode);
            receipt.putExtra("BeneficiaryName", beneficiaryName);
            receipt.putExtra("AccountNumber", accountNumber);
            receipt.putExtra("Bank", bank);
            receipt.putExtra("IFSCode", ifscCode);
            receipt.putExtra("Mode", mode);
            receipt.putExtra("Amount", amount);
            receipt.putExtra("ReferenceNumber", referenceNumber);
            receipt.putExtra("RequestID", requestID);
            receipt.putExtra("Message", msg);
            // The receipt always shows the whole amount as succeeded, nothing as failed, and the
            // success status. Reaching this method is treated as a successful transfer.
            receipt.putExtra("SuccessAmount", amount);
            receipt.putExtra("FailedAmount", "0");
            receipt.putExtra("CCF", customerFee);
            receipt.putExtra("TransactionDate", transactionDate);
            receipt.putExtra("Status", getResources().getString(R.string.success));
            startActivity(receipt);
            // Closes the transfer screen, so going back from the receipt does not return to a form
            // that has already been submitted.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        modeInput = findViewById(R.id.txtMode);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountView = findViewById(R.id.tvAmount);
        commissionView = findViewById(R.id.tvCommission);
        customerFeeView = findViewById(R.id.tvCustomerFee);
        chargesView = findViewById(R.id.tvCharges);
        gstView = findViewById(R.id.tvGST);
        bankNameInput = findViewById(R.id.txtBank);
        modeView = findViewById(R.id.tvMode);

        Intent intent = getIntent();
        // Both extras are needed. Without them the form stays empty, no modes are requested and
        // the mode dropdown has no items.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (GPBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
            accountNumberInput.setText(beneficiary.getBeneficiary_account_no());
            ifscCodeInput.setText(beneficiary.getBeneficiary_ifsc_code());
            bankNameInput.setText(beneficiary.getBeneficiary_bank_name());

            mobileNumber = intent.getStringExtra("MobileNumber");

            requestType = OPERATOR_LIST_REQUEST;
            HashMap<String, String> params = new HashMap<>();
            // The modes request carries no parameters.
            new ApiRequestTask(GPMoneyTransfer.this, GPMoneyTransfer.this, ApiUrls.GP_TRANSFER_MODES, params, GPMoneyTransfer.this, true).sendRequest();
        }

        // A tap opens the dropdown right away, so the field works as a picker and not only as a
        // text field with suggestions.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeInput.showDropDown();
            }
        });

        // Every edit to the amount, including setText from code, runs afterTextChanged below.
        // Fetched charges therefore always belong to the current amount.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetChargesView(GPMoneyTransfer.this); // clear charge layout and show view charge button
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first and then returns the parent's result, so the Up arrow behaves like the
        // back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String data, boolean isError) {
        if(!isError) {
            if (requestType.compareTo(OPERATOR_LIST_REQUEST) == 0) {
                ArrayList<Operator> list = new ArrayList<>();
                try {
                    // The modes reply is a flat JSON object, and each key and value pair becomes
                    // one Operator. If parsing fails partway, the modes read so far are still
                    // shown.
                    JSONObject operatorList = new JSONObject(data);
                    Iterator<String> keys = operatorList.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = operatorList.getString(key);
                        list.add(new Operator(key, value, "", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The item text comes from each Operator's toString, inside the txt view of
                // list_item.
                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, list);
                modeInput.setAdapter(adapter);
                modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The item is read back from the adapter by position and its id is written
                        // into modeView, which validation and the requests read.
                        Operator operator = (Operator) modeInput.getAdapter().getItem(position);
                        modeView.setText(operator.getOperator_id());
                        resetChargesView(GPMoneyTransfer.this); // clear charge layout and show view charge button
                    }
                });
            } else if(requestType.compareTo(TRANSFER_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String statusCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only status codes 69 and 72 are handled. Any other status, or a missing key
                    // that makes getString throw, ends in the catch with no message to the user.
                    if (statusCode.equals(StatusCodes2.CODE_69.toString())) {
                        JSONObject response = jsonObject.getJSONObject("response");
                        // When otp_status is "1", the transfer waits for a code. The server's
                        // trans_id and its "request" object, as a JSON string, go to the
                        // verification screen.
                        if(response.getString("otp_status").equals("1")) {
                            String transactionStatusMessage = response.getString("remarks");
                            AppUtils.showToast(this, transactionStatusMessage);
                            String transactionID = response.getString("trans_id");
                            String request = response.getJSONObject("request").toString();

                            Intent intent = new Intent(this, GPTransferVerificationCode.class);
                            intent.putExtra("MobileNumber", mobileNumber);
                            intent.putExtra("TransactionID", transactionID);
                            intent.putExtra("Request", request);
                            // Uses request code 100, which onActivityResult maps to openReceipt.
                            startActivityForResult(intent, 100);
                        } else {
                            // Without OTP, the "response" object holds the receipt keys that
                            // openReceipt reads.
                            AppUtils.showToast(this, message);
                            openReceipt(response.toString());
                        }
                    } else if (statusCode.equals(StatusCodes2.CODE_72.toString())) {
                        // Shows the server message and leaves the form filled in, so the user can
                        // try again.
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestType.compareTo(CHARGES_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String statusCode = jsonObject.getString("status");
                    // A successful charges reply keeps its figures in a nested "message" object. A
                    // failure reply (code 86) has plain text in that same key.
                    if (statusCode.equals(StatusCodes2.CODE_70.toString())) {
                        JSONObject message = jsonObject.getJSONObject("message");

                        String amount = message.getString("amount");
                        String customerFee = message.getString("customer_fee");
                        String charges = message.getString("charges");
                        String gst = message.getString("gst");
                        message.getString("service_charge"); // read but not shown
                        String commission = message.getString("commission");

                        BigDecimal amt, ccf, charge, gstAmt, commm;

                        // Each figure is parsed on its own, so one bad value shows as 0.00 without
                        // hiding the others.
                        try {
                            amt = new BigDecimal(amount);
                        } catch (Exception e) {
                            amt = BigDecimal.ZERO;
                        }

                        try {
                            ccf = new BigDecimal(customerFee);
                        } catch (Exception e) {
                            ccf = BigDecimal.ZERO;
                        }

                        try {
                            charge = new BigDecimal(charges);
                        } catch (Exception e) {
                            charge = BigDecimal.ZERO;
                        }

                        try {
                            gstAmt = new BigDecimal(gst);
                        } catch (Exception e) {
                            gstAmt = BigDecimal.ZERO;
                        }

                        try {
                            commm = new BigDecimal(commission);
                        } catch (Exception e) {
                            commm = BigDecimal.ZERO;
                        }

                        // This is the only place in this class where the transfer button is made
                        // visible. It appears only after charges have loaded.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                        // Every figure is shown with two decimals, rounding half up. For example
                        // "10.005" shows as 10.01 and "5" as 5.00. toPlainString avoids forms such
                        // as 1E+3.
                        amountView.setText(amt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        customerFeeView.setText(ccf.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesView.setText(charge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstView.setText(gstAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionView.setText(commm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    } else if (statusCode.equals(StatusCodes2.CODE_86.toString())) {
                        String message = jsonObject.getString("message");
                        // Adds the server's message after the local failure text, separated by a
                        // space.
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
