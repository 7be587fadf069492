/*
 * Registers a new remitter from a mobile number, name, birth date and address. onRegisterClick
 * validates these fields and sends a registration request, and navigateAfterLogin handles the
 * reply. On status "1" it opens EkoVerifyOTP with the mobile number and the returned OTP
 * reference. When that screen returns RESULT_OK, onActivityResult closes this one with RESULT_OK
 * as well. The birth date is chosen through a date picker opened from the date field.
 */
package com.fennotro.money_transfer.dmt.eko;

import static com.fennotro.ViewUtils.getTextInputLength;
import static com.fennotro.ViewUtils.handleParseError;
import static com.fennotro.ViewUtils.isTextInputEqualTo;
import static com.fennotro.ViewUtils.putTrimmedTextEntry;
import static com.fennotro.ViewUtils.showMaxDatePicker;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoCustomerRegistration extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText mobileInput, nameInput, birthDateInput, addressInput;
    public Button registerButton;

    /**
     * Validates in the order mobile, name, birth date, address and reports only the first problem.
     * Mobile and birth-date problems appear as toasts, and name and address problems appear as
     * field errors with focus.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = true;

        if (isTextInputEqualTo(mobileInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            // Any length other than 10 fails, for example 9 or 11 digits.
            if (getTextInputLength(mobileInput) != 10) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                if (isTextInputEqualTo(nameInput, "")) {
                    isValid = false;
                    nameInput.setError(getResources().getString(R.string.please_enter_name));
                    nameInput.requestFocus();
                } else {
                    if (isTextInputEqualTo(birthDateInput, "")) {
                        isValid = false;
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
                    } else {
                        if (isTextInputEqualTo(addressInput, "")) {
                            isValid = false;
                            addressInput.setError(getResources().getString(R.string.please_enter_address));
                            addressInput.requestFocus();
                        }
                    }
                }
            }
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            putTrimmedTextEntry(mobileInput, params, "mobile_number");
            putTrimmedTextEntry(nameInput, params, "name");
            putTrimmedTextEntry(addressInput, params, "address");
            // The birth date is entered as dd/MM/yyyy and sent as yyyy-MM-dd
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // If the entry cannot be parsed, dob stays empty and is still encrypted and sent.
            String dob = "";
            try {
                // For example, 05/03/1990 becomes 1990-03-05.
                Date date = dateFormat.parse(birthDateInput.getText().toString().trim());
                dob = dbDateFormat.format(date);
            } catch (Exception ignored) {}
            // Only the date is encrypted explicitly here; the other fields go through
            // putTrimmedTextEntry.
            params.put("dob", AppUtils.encryptAes(dob));
            new ApiRequestTask(this, this, ApiUrls.REGISTER_CUSTOMER, params, this, true).sendRequest();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code used when starting EkoVerifyOTP below; an OK from that screen
        // is passed on to this screen's own caller.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, EkoMobileVerification.class);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        birthDateInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
        }
        ViewUtils.applyClickEffect(registerButton);

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year, month, day;
                // Opens the picker at the entered date, or today when empty
                final Calendar c = Calendar.getInstance();
                // A non-empty field is parsed as dd/MM/yyyy; if parsing fails, the date comes from
                // handleParseError instead.
                if (!isTextInputEqualTo(birthDateInput, "")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    try {
                        date = dateFormat.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = handleParseError(e);
                    }
                    c.setTime(date);
                }
                year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is the convention DatePickerDialog expects,
                // so the value is passed through unchanged.
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // The chosen date goes to RegistrationDateListener, which is given this activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(EkoCustomerRegistration.this, new RegistrationDateListener(EkoCustomerRegistration.this), year, month, day);
                showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status "1" carries data.otp_ref_id, which is sent with the trimmed mobile number
                // to EkoVerifyOTP. Status "2" only shows the message, and any other status is
                // ignored.
                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otp_ref_id = data.getString("otp_ref_id");
                    AppUtils.showToast(this, message);
                    Intent intent = new Intent(this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    intent.putExtra("otp_ref_id", otp_ref_id);
                    startActivityForResult(intent, 1234);
                } else if (status.equals("2")) {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
