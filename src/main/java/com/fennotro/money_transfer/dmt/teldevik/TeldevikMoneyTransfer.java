/*
 * Screen that sends money to a beneficiary handed over in the starting intent, in two server round
 * trips. View charges validates mode and amount, sets requestType and posts to the charges
 * endpoint; a status "1" reply fills the amount and charges views and reveals the transfer
 * controls, which the watcher on amount and mode hides again on any edit. Transfer validates the
 * rest of the form, asks for confirmation and starts EnterPIN for a result; a true Status extra
 * starts an IP address lookup, and onIpAddressReceived then builds the transfer request.
 * requestType is the shared state telling navigateAfterLogin which reply it is reading, and a
 * transfer reply of "1" or "3" opens DMTReceipt and closes this screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import transfer.TransferMode;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import pickers.BirthDateSetListener;

import org.json.JSONObject;

public class TeldevikMoneyTransfer extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    /**
     * Zero marks both "no request sent yet" for requestType and "no recognized mode" in
     * selectedMode.
     */
    public static final int NONE = 0;
    public TextInputLayout remitterMobileLayout;
    public TextInputEditText remitterMobileInput, beneficiaryNameInput, accountNumberInput, ifscInput, birthDateInput,
            addressInput, pincodeInput, amountInput, beneficiaryBankInput, remarkInput;
    /**
     * Set only from the intent in onCreate; it stays null when the extras are missing, and
     * onTransferClick rejects that before any transfer can start.
     */
    public TeldevikBeneficiary beneficiary;
    public Button transferButton, viewChargesButton;
    public RoundRectView chargesLayout;
    public LinearLayout transferLayout;
    public TextView amountText, chargesText;
    public AutoCompleteTextView modeInput;

    // Tells which request the next server response belongs to
    public Integer requestType = NONE;
    /**
     * navigateAfterLogin compares these with compareTo, which checks numeric values, so boxed
     * Integer identity plays no part.
     */
    public final Integer CHARGES_REQUEST = 1;
    public final Integer TRANSFER_REQUEST = 2;

    /**
     * Compares the mode text with the localized IMPS and NEFT strings and returns the matching
     * TransferMode constant; any other text, empty included, gives NONE. Both requests send this
     * value's decimal string as mode.
     */
    public Integer selectedMode() {
        Integer mode = NONE;
        String modeStr = com.fennotro.ViewUtils.getAutoCompleteValue(modeInput);
        if (modeStr.equals(getResources().getString(R.string.imps))) {
            mode = TransferMode.IMPS;
        } else if (modeStr.equals(getResources().getString(R.string.neft))) {
            mode = TransferMode.NEFT;
        }
        return mode;
    }

    /**
     * 9874 matches the EnterPIN screen started from the confirmation dialog. The transfer goes on
     * only when the result is RESULT_OK, data is present and its Status extra is true (absent
     * counts as false); the next step is the IP lookup that ends in onIpAddressReceived.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PIN entry finished
        if (requestCode == 9874) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
                    if (status) {
                        new IpAddressFetcher(TeldevikMoneyTransfer.this, TeldevikMoneyTransfer.this, TeldevikMoneyTransfer.this).fetchIpAddress();
                    }
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: beneficiary, mode,
     * amount, birth date, address, pincode (empty, then not exactly 6 characters), remark. Text
     * that does not parse stays zero and fails the amount check: "abc" and "0.00" both compare as
     * 0, which is below 1, while "10" compares as 1 and passes. Nothing is sent here; a passing
     * form only opens the confirmation dialog.
     */
    public void onTransferClick(View view) {
        String amountStr = amountInput.getText().toString().trim();
        BigDecimal amountValue = BigDecimal.ZERO;
        try {
            amountValue = new BigDecimal(amountStr);
        } catch (Exception ignored) {}

        boolean isValid = true;
        if (beneficiary == null) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_beneficiary));
        } else if (com.fennotro.ViewUtils.isAutoCompleteEqualTo(modeInput, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amountValue.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(birthDateInput, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_enter_birth_date));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(addressInput, "")) {
            isValid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            addressInput.requestFocus();
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(pincodeInput, "")) {
            isValid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeInput.requestFocus();
        } else if (com.fennotro.ViewUtils.getTextInputLength(pincodeInput) != 6) {
            isValid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeInput.requestFocus();
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(remarkInput, "")) {
            isValid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        }

        if (isValid) {
            String title = getResources().getString(R.string.dmt);
            String subTitle = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String btnYesText = getResources().getString(R.string.yes);
            // Yes dismisses the dialog and starts EnterPIN for result 9874 with the service type
            // extra; onActivityResult takes over from there.
            ConfirmDialog.DialogListener positiveAction = new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(TeldevikMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "TELDEVIK_DMT");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton yesButton = new DialogButton(btnYesText, R.drawable.ic_baseline_check_30, positiveAction);

            String btnNoText = getResources().getString(R.string.no);
            // No only dismisses the dialog, leaving the form as it was.
            CancelDialogListener negativeAction = new CancelDialogListener();

            DialogButton noButton = new DialogButton(btnNoText, R.drawable.ic_baseline_close_24, negativeAction);

            ConfirmationDialog confirmationDialog = new ConfirmationDialog(TeldevikMoneyTransfer.this,
                    title, subTitle, false, yesButton, noButton);
            confirmationDialog.show();
        }
    }

    /**
     * Only mode and a positive amount are checked, with the same parse-to-zero rule as
     * onTransferClick. The amount goes out as its trimmed text, not the parsed value, so "100.50"
     * is sent unchanged; requestType is set before sending so the reply is read as a charges
     * reply.
     */
    public void onViewChargesClick(View view) {
        String amountStr = amountInput.getText().toString().trim();
        BigDecimal amountValue = BigDecimal.ZERO;
        try {
            amountValue = new BigDecimal(amountStr);
        } catch (Exception ignored) {}

        boolean isValid = true;

        if (com.fennotro.ViewUtils.isAutoCompleteEqualTo(modeInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amountValue.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (isValid) {
            requestType = CHARGES_REQUEST;
            HashMap<String, String> details = new HashMap<>();
            details.put("mode", AppUtils.encryptAes(selectedMode().toString()));
            details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            new ApiRequestTask(TeldevikMoneyTransfer.this, this, ApiUrls.TELDEVIK_CHARGES, details, this, true).sendRequest();
        }
    }

    /**
     * Runs only after a confirmed PIN and a fetched IP address. Mobile, pincode, address and
     * amount go through ViewUtils.putTrimmedTextEntry, while every other value is passed through
     * AppUtils.encryptAes here.
     */
    @Override
    public void onIpAddressReceived(String ipAddress) {
        HashMap<String, String> details = new HashMap<>();

        com.fennotro.ViewUtils.putTrimmedTextEntry(remitterMobileInput, details, "mobile_number");
        com.fennotro.ViewUtils.putTrimmedTextEntry(pincodeInput, details, "pincode");
        com.fennotro.ViewUtils.putTrimmedTextEntry(addressInput, details, "address");

        // The field's dd/MM/yyyy text is rewritten as yyyy-MM-dd, so 05/03/1990 becomes
        // 1990-03-05; text that does not parse keeps the initial value.
        String birthDate = "";
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception ignored) {}

        details.put("dob", AppUtils.encryptAes(birthDate));
        // Beneficiary id, bank and account details come from the beneficiary object, not the
        // on-screen fields; onTransferClick has already rejected a null beneficiary.
        details.put("bene_id", AppUtils.encryptAes(beneficiary.getBene_id()));
        details.put("mode", AppUtils.encryptAes(selectedMode().toString()));
        com.fennotro.ViewUtils.putTrimmedTextEntry(amountInput, details, "amount");

        details.put("bene_name", AppUtils.encryptAes(beneficiary.getName()));
        details.put("bank_name", AppUtils.encryptAes(beneficiary.getBankname()));
        details.put("account_number", AppUtils.encryptAes(beneficiary.getAccno()));
        details.put("ifsc", AppUtils.encryptAes(beneficiary.getIfsc()));
        details.put("bank_id", AppUtils.encryptAes(beneficiary.getBankid()));
        details.put("remark", AppUtils.encryptAes(remarkInput.getText().toString().trim()));
        details.put("ip", AppUtils.encryptAes(ipAddress));

        // Set just before sending, because navigateAfterLogin reads it when the reply arrives.
        requestType = TRANSFER_REQUEST;
        new ApiRequestTask(TeldevikMoneyTransfer.this, this, ApiUrls.TELDEVIK_TRANSFER, details, this, true).sendRequest();
    }

    /**
     * Replies are routed by requestType; with NONE, or when isError is true, nothing happens.
     * Parse errors and missing keys are caught and only printed.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(CHARGES_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // On success, message is an object holding amount and charges rather than
                        // text.
                        jsonObject = jsonObject.getJSONObject("message");

                        // Each value falls back to zero if not numeric and is shown with two
                        // decimals rounded half up: 12.345 shows as 12.35 and 5 as 5.00.
                        String amount = jsonObject.getString("amount");
                        BigDecimal amountValue = BigDecimal.ZERO;
                        try {
                            amountValue = new BigDecimal(amount);
                        } catch (Exception ignored) {}
                        amountText.setText(amountValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        String charges = jsonObject.getString("charges");
                        BigDecimal chargesValue = BigDecimal.ZERO;
                        try {
                            chargesValue = new BigDecimal(charges);
                        } catch (Exception ignored) {}
                        chargesText.setText(chargesValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Showing charges reveals the transfer controls. Any later change to the
                        // amount or mode hides them again.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferLayout.setVisibility(View.VISIBLE);
                    } else {
                        // On failure, message is read as text and appended to the localized
                        // failure string.
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (requestType.compareTo(TRANSFER_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The server message is shown for every status; any status other than "1" or
                    // "3" leaves the user on this form.
                    AppUtils.showToast(TeldevikMoneyTransfer.this, message);

                    // 1 = success, 3 = pending
                    if (status.equals("1") || status.equals("3")) {
                        // On "1" or "3", a missing rrn or txn_id shows as empty text on the
                        // receipt.
                        String rrn = jsonObject.optString("rrn");
                        String txnId = jsonObject.optString("txn_id");

                        // Most receipt values are read from the on-screen fields; Bank and
                        // BeneficiaryCode come from the beneficiary object.
                        Intent intent = new Intent(TeldevikMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiary.getBene_id());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", rrn);
                        intent.putExtra("RequestID", txnId);
                        intent.putExtra("Message", message);
                        // The whole amount is reported as succeeded and none as failed, and CCF is
                        // the two-decimal charges text shown on screen.
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        // The label is localized: success for "1", pending for "3".
                        intent.putExtra("Status", (status.equals("1") ? getResources().getString(R.string.success) : getResources().getString(R.string.pending)));
                        startActivity(intent);

                        // Closing the form means going back from the receipt does not return to
                        // it.
                        finish();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        beneficiaryBankInput = findViewById(R.id.txtBeneficiaryBank);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        birthDateInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        modeInput = findViewById(R.id.txtMode);
        transferLayout = findViewById(R.id.transferLayout);
        remarkInput = findViewById(R.id.txtRemark);

        TextInputLayout ipRemarkLayout = findViewById(R.id.txtIpRemark);

        Intent intent = getIntent();
        // Both extras must be present to prefill; with either missing, beneficiary stays null and
        // the fields stay empty.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String remitterMobileNumber = intent.getStringExtra("MobileNumber");
            remitterMobileInput.setText(remitterMobileNumber);
            // The beneficiary arrives as a Serializable extra and is cast back to
            // TeldevikBeneficiary.
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameInput.setText(beneficiary.getName());
            beneficiaryBankInput.setText(beneficiary.getBankname());
            accountNumberInput.setText(beneficiary.getAccno());
            ifscInput.setText(beneficiary.getIfsc());
        }

        // The remitter mobile field is hidden but still filled, and onIpAddressReceived sends its
        // text as mobile_number.
        remitterMobileLayout.setVisibility(View.GONE);

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, or on the date already in the field; when that
                // text fails to parse, the date comes from ViewUtils.handleParseError.
                Calendar calendar = Calendar.getInstance();
                if (!com.fennotro.ViewUtils.isTextInputEqualTo(birthDateInput, "")) {
                    Date birthDate = null;
                    try {
                        birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        birthDate = com.fennotro.ViewUtils.handleParseError(e);
                    }
                    calendar.setTime(birthDate);
                }

                // Calendar.MONTH is zero-based, matching what DatePickerDialog expects, so no
                // adjustment is needed.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        TeldevikMoneyTransfer.this,
                        new BirthDateSetListener(TeldevikMoneyTransfer.this),
                        year,
                        month,
                        day);
                com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // These are the same localized strings selectedMode compares against, so picking either
        // maps to a TransferMode constant.
        ArrayList<String> modes = new ArrayList<>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, modes);
        modeInput.setAdapter(modeAdapter);

        // Tapping the field opens the full list without the user typing.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        // Charges must be fetched again whenever the amount or mode changes
        TextWatcher resetChargesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                amountText.setText("");
                chargesText.setText("");
            }
        };
        // Picking a mode from the list changes its text, so that resets the charges too.
        amountInput.addTextChangedListener(resetChargesWatcher);
        modeInput.addTextChangedListener(resetChargesWatcher);

        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    /**
     * Up navigation goes through the activity's back handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        TeldevikMoneyTransfer.this.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
