/*
 * Collects registration details after sign-in and hands them back to the screen that opened it.
 * onCreate fills name, email, phone and photo from intent extras. Typing a six-digit pincode
 * fetches taluka, district and state. The verify button checks the fields in order and sends the
 * mobile number for checking. Every API answer comes back through navigateAfterLogin, which uses
 * requestType to tell which request it answers. A number that passes opens an OTP screen with
 * request code 1234. On RESULT_OK, onActivityResult packs all the fields into the result and
 * finishes.
 */
package com.fennotro.b2c;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.LoginActivity;
import com.fennotro.data.AppUtils;
import com.fennotro.VerifyMobileOTPNormal;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.BitmapCache;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.VolleySingleton;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration extends AppCompatActivity implements LoginResultCallback {

    public NetworkImageView photoView;
    public TextView nameView, emailView, countryView;
    public Button verifyButton;
    public TextInputEditText mobileInput, villageInput, districtInput, talukaInput, addressInput, pincodeInput, businessNameInput, birthDateInput, stateInput;
    public RadioButton customerRadio, retailerRadio;
    public LinearLayout addressLayout;
    public TextInputLayout birthDateLayout;
    /**
     * This is set just before each request is sent. Only the latest value is kept, so a response
     * is read according to whichever request went out last.
     */
    public Integer requestType = 0;
    /**
     * navigateAfterLogin compares these values with requestType using compareTo.
     */
    public final Integer requestMobileCheck = 1, requestPincode = 2, requestOtp = 3;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both OTP screens opened from navigateAfterLogin use 1234. Cancelling or failing leaves
        // the form open and unchanged.
        if (requestCode == 1234  && resultCode == RESULT_OK) {
            Intent intent = new Intent(UserRegistration.this, LoginActivity.class);

            com.fennotro.ViewUtils.putTextExtra(nameView, intent, "Name");
            com.fennotro.ViewUtils.putTextExtra(emailView, intent, "Email");
            intent.putExtra("Mobile", mobileInput.getText().toString().trim());
            // Retailer gives "5", otherwise "6". The customer button starts checked, so "6" is the
            // default.
            String customerType = String.valueOf(retailerRadio.isChecked() ? 5 : 6);
            intent.putExtra("CustomerType", customerType);
            intent.putExtra("address", addressInput.getText().toString().trim());
            intent.putExtra("village", villageInput.getText().toString().trim());
            intent.putExtra("pincode", pincodeInput.getText().toString().trim());
            intent.putExtra("taluka", talukaInput.getText().toString().trim());
            intent.putExtra("district", districtInput.getText().toString().trim());
            intent.putExtra("state", stateInput.getText().toString().trim());
            intent.putExtra("business_name", businessNameInput.getText().toString().trim());
            // The intent only carries the extras back through setResult; its target class launches
            // nothing here.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        nameView = findViewById(R.id.tvName);
        emailView = findViewById(R.id.tvEmail);
        verifyButton = findViewById(R.id.btnVerifyMobile);
        mobileInput = findViewById(R.id.txtMobileNumber);
        customerRadio = findViewById(R.id.rbCustomer);
        retailerRadio = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        villageInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);
        pincodeInput = findViewById(R.id.txtPincode);
        businessNameInput = findViewById(R.id.txtBusinessName);
        birthDateLayout = findViewById(R.id.txtIpBirthDate);
        birthDateInput = findViewById(R.id.txtBirthDate);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs on every edit but looks up only at exactly six characters. Typing the
                // sixth digit sends a request. Deleting back to five and retyping sends another.
                if (com.fennotro.ViewUtils.getTextInputLength(pincodeInput) == 6) {
                    HashMap<String, String> postData = new HashMap<>();
                    com.fennotro.ViewUtils.putTrimmedTextEntry(pincodeInput, postData, "pincode");

                    // Set before sending, so the reply goes to the pincode branch of
                    // navigateAfterLogin.
                    requestType = requestPincode;
                    ApiRequestTask fetchPincode = new ApiRequestTask(UserRegistration.this, UserRegistration.this, ApiUrls.PINCODE_DETAILS, postData, UserRegistration.this, true);
                    fetchPincode.sendRequest();
                }
            }
        });


        photoView.setDefaultImageResId(R.drawable.gray_background);
        photoView.setErrorImageResId(R.drawable.gray_background);

        addressLayout.setVisibility(View.VISIBLE);
        // The form starts with the address section shown, the birth-date field hidden and customer
        // selected.
        birthDateLayout.setVisibility(View.GONE);
        customerRadio.setVisibility(View.VISIBLE);
        customerRadio.setChecked(true);

        // Get Data
        Intent intent = getIntent();
        // All four extras must be present, or the form starts empty apart from those defaults. A
        // null PhoneNumber leaves the mobile field for the user to fill.
        if (intent.hasExtra("DisplayName") && intent.hasExtra("Email") && intent.hasExtra("PhoneNumber") && intent.hasExtra("PhotoUrl")) {
            String name = intent.getStringExtra("DisplayName");
            String email = intent.getStringExtra("Email");
            String mobile = intent.getStringExtra("PhoneNumber");
            String photo = intent.getStringExtra("PhotoUrl");

            nameView.setText(name.toUpperCase());
            emailView.setText(email);

            if (mobile != null) {
                mobileInput.setText(mobile);
            }

            // The photo is fetched through the shared Volley queue.
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
            photoView.setImageUrl(photo, imageLoader);
            imageLoader.get(photo, ImageLoader.getImageListener(photoView, 0, 0), 0, 0, ImageView.ScaleType.CENTER_INSIDE);
        }

        // Convert Text to CAPS

        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // AllCaps turns typed and pasted letters to upper case. setFilters replaces any filters
        // the layout set on these fields.
        villageInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // A date already in the field opens the picker on that date. An empty field opens
                // it on today.
                if (!com.fennotro.ViewUtils.isTextInputEqualTo(birthDateInput, "")) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date;

                    try {
                        date = sdf.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = com.fennotro.ViewUtils.handleParseError(e);
                    }

                    c.setTime(date);
                }

                int mYear = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, like the picker, so nothing is added here.
                // BirthDatePickerListener adds one when it writes the text back.
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // The chosen date goes to BirthDatePickerListener, which writes it into
                // birthDateInput.
                DatePickerDialog datePickerDialog = new DatePickerDialog(UserRegistration.this, new BirthDatePickerListener(UserRegistration.this), mYear, mMonth, mDay);
                com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(verifyButton, birthDateInput);
    }

    public void onVerifyMobileClick(View view) {
        // The checks run in order and stop at the first failure, so only one field shows an error
        // at a time. Business name and birth date are not checked.
        Boolean cancel = false;
        TextView focusView = null;

        if (com.fennotro.ViewUtils.isTextInputEqualTo(mobileInput, "")) {
            cancel = true;
            focusView = mobileInput;
            focusView.setError(getResources().getString(R.string.please_enter_mobile_number));
        } else if (com.fennotro.ViewUtils.getTextInputLength(mobileInput) != 10 || !com.fennotro.ViewUtils.isTextInputFilled(mobileInput)) {
            cancel = true;
            focusView = mobileInput;
            focusView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(addressInput, "")) {
            cancel = true;
            focusView = addressInput;
            focusView.setError(getResources().getString(R.string.please_enter_address));
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(pincodeInput, "")) {
            cancel = true;
            focusView = pincodeInput;
            focusView.setError(getResources().getString(R.string.please_enter_pincode));
        } else if(!com.fennotro.ViewUtils.isTextInputEqualTo(pincodeInput, "") && com.fennotro.ViewUtils.getTextInputLength(pincodeInput) != 6) {
            cancel = true;
            focusView = pincodeInput;
            focusView.setError(getResources().getString(R.string.please_enter_valid_pincode));
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(villageInput, "")) {
            cancel = true;
            focusView = villageInput;
            focusView.setError(getResources().getString(R.string.please_enter_village));
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(talukaInput, "")) {
            cancel = true;
            focusView = talukaInput;
            focusView.setError(getResources().getString(R.string.please_enter_taluka));
        }  else if(com.fennotro.ViewUtils.isTextInputEqualTo(districtInput, "")) {
            cancel = true;
            focusView = districtInput;
            focusView.setError(getResources().getString(R.string.please_enter_district));
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(stateInput, "")) {
            cancel = true;
            focusView = stateInput;
            focusView.setError(getResources().getString(R.string.please_enter_state));
        }

        if (cancel) {
            // Every failing branch sets focusView, so it is never null here.
            focusView.requestFocus();
        } else {
            HashMap<String, String> postData = new HashMap<>();
            // Only the mobile number is sent for this check.
            com.fennotro.ViewUtils.putTrimmedTextEntry(mobileInput, postData, "mobile");

            requestType = requestMobileCheck;
            ApiRequestTask checkMobile = new ApiRequestTask(UserRegistration.this, UserRegistration.this, ApiUrls.CHECK_MOBILE, postData, UserRegistration.this, true);
            checkMobile.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String message, boolean isError) {
        // When isError is true nothing happens here.
        if (!isError) {
            Resources resources = null;
            if (requestType.compareTo(requestMobileCheck) == 0) {
                // CODE_39 opens the OTP screen, CODE_40 shows the already-exists toast, and any
                // other message is ignored.
                if (message.equals(StatusCodes2.CODE_39.toString())) {
                    Intent intent = new Intent(this, UserRegVerifyOTP.class);
                    com.fennotro.ViewUtils.putTextExtra(nameView, intent, "Name");
                    com.fennotro.ViewUtils.putTextExtra(emailView, intent, "Email");
                    intent.putExtra("Mobile", mobileInput.getText().toString().trim());
                    // Request code 1234 makes onActivityResult pack and return the form once the
                    // OTP screen reports RESULT_OK.
                    startActivityForResult(intent, 1234);
                } else if (message.equals(StatusCodes2.CODE_40.toString())) {
                    resources = getResources();
                    AppUtils.showToast(this, resources.getString(R.string.mobile_number_already_exists));
                }
            } else if(requestType.compareTo(requestPincode) == 0) {
                // Any message other than CODE_41 is parsed as JSON with taluka, district and
                // state. If a key is missing, the fields set before it keep their new values and
                // the rest stay unchanged.
                if (!message.equals(StatusCodes2.CODE_41.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        // The country is always set to India when a lookup succeeds.
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    resources = getResources();
                    AppUtils.showToast(this, resources.getString(R.string.invalid_pincode));
                }
            } else if(requestType.compareTo(requestOtp) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String status = jsonObject.getString("status");
                    // Status "1" opens VerifyMobileOTPNormal with the number and OTP under the
                    // same request code 1234. Any other status shows the server's message.
                    if (status.equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent intent = new Intent(UserRegistration.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isGoogleRegistration", true);
                        startActivityForResult(intent,1234);
                    } else {
                        String errorMessage = jsonObject.getString("message");
                        AppUtils.showToast(this, errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
