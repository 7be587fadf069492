/*
 * Verifies a beneficiary's bank account. The screen is filled from a TeldevikBeneficiary and a
 * remitter mobile passed in the intent, and the user adds birth date, address and pincode. A tap
 * runs the checks and then fetches the device IP address; only when that arrives does
 * onIpAddressReceived build the request from the form and the beneficiary and post it to the
 * verify URL. On a successful reply, navigateAfterLogin shows a dialog with the account holder
 * name the server returned, and its OK button returns RESULT_OK and closes the screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import datepicker.BeneficiaryDateSetListener;

import org.json.JSONObject;

public class TeldevikVerifyBeneficiary extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {
    /**
     * The remitter mobile layout is hidden in onCreate, yet remitterMobile's text is still sent as
     * mobile_number.
     */
    public TextInputLayout mobileLayout;
    public TextInputEditText remitterMobile, beneficiaryName, bankName, accountNumber, ifscCode, birthDate, address, pincode;
    public Button verifyButton;
    /**
     * Read from the Beneficiary intent extra. It stays null if either extra is missing, and
     * onVerifyClick then reports that instead of sending.
     */
    public TeldevikBeneficiary beneficiary;

    /**
     * Checks run in order and stop at the first failure. No beneficiary or no birth date gives a
     * toast; address and pincode get inline errors with focus. Passing the checks sends nothing
     * yet; it only starts the IP lookup.
     */
    public void onVerifyClick(View view) {
        Boolean ok = false;
        if (beneficiary == null) {
            AppUtils.showToast(TeldevikVerifyBeneficiary.this, getResources().getString(R.string.please_select_beneficiary));
        } else if (ViewUtils.isTextInputEqualTo(birthDate, "")) {
            AppUtils.showToast(TeldevikVerifyBeneficiary.this, getResources().getString(R.string.please_enter_birth_date));
        } else {
            if (ViewUtils.isTextInputEqualTo(address, "")) {
                address.setError(getResources().getString(R.string.please_enter_address));
                address.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(pincode, "")) {
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                pincode.requestFocus();
            } else if (ViewUtils.getTextInputLength(pincode) != 6) {
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                pincode.requestFocus();
            } else {
                ok = true;
            }
        }
        if (ok) {
            IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(TeldevikVerifyBeneficiary.this, this, this);
            // The request needs the IP address, so it is built in onIpAddressReceived once the
            // fetcher calls back to this activity, which is passed in as the IpAddressCallback.
            ipAddressFetcher.fetchIpAddress();
        }
    }

    @Override
    public final void onIpAddressReceived(String ipAddress) {
        HashMap<String, String> params = new HashMap<>();
        ViewUtils.putTrimmedTextEntry(remitterMobile, params, "mobile_number");
        params.put("account_number", AppUtils.encryptAes(beneficiary.getAccno()));
        params.put("bank_id", AppUtils.encryptAes(beneficiary.getBankid()));
        params.put("bene_name", AppUtils.encryptAes(beneficiary.getName()));
        ViewUtils.putTrimmedTextEntry(pincode, params, "pincode");
        ViewUtils.putTrimmedTextEntry(address, params, "address");
        // The API expects the birth date as yyyy-MM-dd; it is left empty if it cannot be parsed
        String dob = "";
        try {
            // 25/12/1990 is sent as 1990-12-25, and lenient parsing turns 31/02/1990 into
            // 1990-03-03.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
            dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {}
        params.put("dob", AppUtils.encryptAes(dob));
        params.put("bene_id", AppUtils.encryptAes(beneficiary.getBene_id()));
        params.put("ifsc", AppUtils.encryptAes(beneficiary.getIfsc()));
        params.put("ip", AppUtils.encryptAes(ipAddress));

        // Passing the activity here routes the server reply to navigateAfterLogin.
        ApiRequestTask task = new ApiRequestTask(TeldevikVerifyBeneficiary.this, this, ApiUrls.VERIFY_BENEFICIARY_URL, params, this, true);
        task.sendRequest();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_verify_beneficiary);

        getSupportActionBar().setTitle(R.string.verify_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobile = findViewById(R.id.txtRemitterMobile);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        bankName = findViewById(R.id.txtBeneficiaryBank);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);
        birthDate = findViewById(R.id.txtBirthDate);
        address = findViewById(R.id.txtAddress);
        pincode = findViewById(R.id.txtPincode);
        verifyButton = findViewById(R.id.btnVerify);

        Intent intent = getIntent();
        // Both extras are required. Without them the details stay blank and beneficiary stays
        // null, so every verify tap shows the select-beneficiary toast.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            remitterMobile.setText(mobileNumber);
            // The Beneficiary extra must be a serialized TeldevikBeneficiary, or this cast throws.
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryName.setText(beneficiary.getName());
            bankName.setText(beneficiary.getBankname());
            accountNumber.setText(beneficiary.getAccno());
            ifscCode.setText(beneficiary.getIfsc());
        }

        mobileLayout.setVisibility(View.GONE);
        // Works like the remitter registration picker: it opens on the entered date or on today,
        // and BeneficiaryDateSetListener handles the chosen date.
        birthDate.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            if (!ViewUtils.isTextInputEqualTo(birthDate, "")) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    date = ViewUtils.handleParseError(e);
                }
                c.setTime(date);
            }
            int mYear = c.get(Calendar.YEAR);
            // The month is zero-based, matching what DatePickerDialog expects.
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new BeneficiaryDateSetListener(this), mYear, mMonth, mDay);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            ViewUtils.showMaxDatePicker(datePicker, datePickerDialog);
        });

        com.fennotro.data.ViewUtils.applyClickEffect(verifyButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String status = responseObj.getString("status");
                String message = responseObj.getString("message");

                if (status.equals("1")) {
                    // name is read only on status "1", so a success reply without it falls into
                    // the catch and no dialog appears.
                    String accountHolderName = responseObj.getString("name");
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(TeldevikVerifyBeneficiary.this);
                    // Back and outside touches cannot dismiss the dialog, so OK is the only way
                    // out, and it always finishes the activity.
                    builder2.setCancelable(false);
                    View view2 = LayoutInflater.from(TeldevikVerifyBeneficiary.this).inflate(R.layout.verify_account_dialog_1, null);
                    TextView tvMessage = view2.findViewById(R.id.tvMessage), tvAccountHolderName = view2.findViewById(R.id.tvAccountHolderName);
                    TextView tvBank = view2.findViewById(R.id.tvBank), tvIFSCCode = view2.findViewById(R.id.tvIFSCCode);
                    TextView tvAccountNumber = view2.findViewById(R.id.tvAccountNumber);
                    Button btnOK = view2.findViewById(R.id.btnOK);

                    tvAccountHolderName.setText(accountHolderName);
                    tvMessage.setText(message);
                    // Bank, IFSC and account number come from the fields filled in onCreate from
                    // the beneficiary, not from the reply.
                    tvBank.setText(bankName.getText().toString().trim());
                    tvIFSCCode.setText(ifscCode.getText().toString().trim());
                    tvAccountNumber.setText(accountNumber.getText().toString().trim());

                    builder2.setView(view2);
                    final AlertDialog dialog2 = builder2.create();
                    dialog2.show();

                    btnOK.setOnClickListener(v -> {
                        dialog2.dismiss();
                        // The returned intent names TeldevikBeneficiaries and carries no extras,
                        // so the caller gets only RESULT_OK.
                        Intent intent = new Intent(TeldevikVerifyBeneficiary.this, TeldevikBeneficiaries.class);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    });

                    com.fennotro.data.ViewUtils.applyClickEffect(btnOK);
                } else {
                    // Any status other than "1" leaves the screen open and only shows the server
                    // message as a toast.
                    AppUtils.showToast(TeldevikVerifyBeneficiary.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
