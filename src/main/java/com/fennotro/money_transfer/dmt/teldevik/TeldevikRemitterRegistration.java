/*
 * Registers a remitter. The form collects mobile, name, address, pincode, birth date and OTP,
 * checks them in order, and posts them to the remitter registration URL through ApiRequestTask.
 * The mobile number and a stateresp value arrive as intent extras in onCreate, and stateresp is
 * sent back with the form. The birth date field opens a date picker that starts from its current
 * text. The reply comes back through navigateAfterLogin, which on status "1" returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import datepicker.RemitterDateSetListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TeldevikRemitterRegistration extends AppCompatActivity implements LoginResultCallback {
    public TextInputEditText mobileNumber, firstName, lastName, address, pincode, birthDate, otp;
    public Button registerButton;
    /**
     * Set only in onCreate when the launching intent carries both the stateresp and mobile extras;
     * otherwise it is still null when the request is built.
     */
    public String stateResp;

    /**
     * Stops at the first failing check, so each tap shows only one message. Mobile and birth date
     * problems appear as toasts, and the other fields get an inline error and focus. For example,
     * a 5-digit mobile shows the invalid-mobile toast, and no other field is checked.
     */
    public void onRegisterClick(View view) {
        Boolean ok = false;
        if (ViewUtils.isTextInputEqualTo(mobileNumber, "")) {
            AppUtils.showToast(TeldevikRemitterRegistration.this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (ViewUtils.getTextInputLength(mobileNumber) != 10) {
            AppUtils.showToast(TeldevikRemitterRegistration.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            if (ViewUtils.isTextInputEqualTo(firstName, "")) {
                firstName.setError(getResources().getString(R.string.please_enter_first_name));
                firstName.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(lastName, "")) {
                lastName.setError(getResources().getString(R.string.please_enter_last_name));
                lastName.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(address, "")) {
                address.setError(getResources().getString(R.string.please_enter_address));
                address.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(pincode, "")) {
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                pincode.requestFocus();
            } else if (ViewUtils.getTextInputLength(pincode) != 6) {
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                pincode.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(birthDate, "")) {
                AppUtils.showToast(TeldevikRemitterRegistration.this, getResources().getString(R.string.please_enter_birth_date));
            } else if (ViewUtils.isTextInputEqualTo(otp, "")) {
                otp.setError(getResources().getString(R.string.please_enter_otp));
                otp.requestFocus();
            } else if (ViewUtils.getTextInputLength(otp) != 6) {
                otp.setError(getResources().getString(R.string.please_enter_valid_otp));
                otp.requestFocus();
            } else {
                ok = true;
            }
        }
        // Reached only when every check has passed, so all fields are non-empty and mobile,
        // pincode and OTP have the checked lengths when they go into the request.
        if (ok) {
            HashMap<String, String> params = new HashMap<>();
            ViewUtils.putTrimmedTextEntry(mobileNumber, params, "mobile_number");
            ViewUtils.putTrimmedTextEntry(firstName, params, "first_name");
            ViewUtils.putTrimmedTextEntry(lastName, params, "last_name");
            ViewUtils.putTrimmedTextEntry(address, params, "address");
            ViewUtils.putTrimmedTextEntry(otp, params, "otp");
            ViewUtils.putTrimmedTextEntry(pincode, params, "pincode");
            params.put("stateresp", AppUtils.encryptAes(stateResp));
            // The API expects the birth date as yyyy-MM-dd; it is left empty if it cannot be parsed
            String dob = "";
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range date rolls over
                // instead of failing: 31/02/1990 becomes 1990-03-03, while 25/12/1990 becomes
                // 1990-12-25.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {}
            params.put("dob", AppUtils.encryptAes(dob));
            // The activity, which implements LoginResultCallback, is passed in here, and
            // navigateAfterLogin below handles the server reply.
            ApiRequestTask task = new ApiRequestTask(TeldevikRemitterRegistration.this, this, ApiUrls.REMITTER_REGISTRATION_URL, params, this, true);
            task.sendRequest();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumber = findViewById(R.id.txtMobileNumber);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        address = findViewById(R.id.txtAddress);
        pincode = findViewById(R.id.txtPincode);
        birthDate = findViewById(R.id.txtBirthDate);
        otp = findViewById(R.id.txtOTP);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, neither is read, so the mobile field
        // stays blank and stateResp stays null.
        if (intent.hasExtra("stateresp") && intent.hasExtra("mobile")) {
            stateResp = intent.getStringExtra("stateresp");
            mobileNumber.setText(intent.getStringExtra("mobile"));
        }

        com.fennotro.data.ViewUtils.applyClickEffect(registerButton);
        // The picker opens on the date already typed, or on today when the field is empty; on a
        // ParseException it uses whatever ViewUtils.handleParseError returns.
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
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so no
            // adjustment is made.
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // RemitterDateSetListener receives this activity, and the dialog is handed to
            // ViewUtils.showMaxDatePicker together with its DatePicker instead of being shown
            // here.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new RemitterDateSetListener(this), mYear, mMonth, mDay);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            ViewUtils.showMaxDatePicker(datePicker, datePickerDialog);
        });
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

                // Only the exact string "1" counts as success; any other status leaves the
                // activity open with the server message so the form can be corrected.
                if (status.equals("1")) {
                    AppUtils.showToast(TeldevikRemitterRegistration.this, message);
                    Intent intent = new Intent(TeldevikRemitterRegistration.this, TeldevikMobileVerification.class);
                    // The result intent names TeldevikMobileVerification and carries no extras, so
                    // the caller learns only that registration succeeded.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.showToast(TeldevikRemitterRegistration.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
