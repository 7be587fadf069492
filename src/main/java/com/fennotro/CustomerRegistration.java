/*
 * Collects a new customer's or retailer's registration details, checks them on the device and
 * hands them to CustomerVerifyOTP. Three server calls share one callback, navigateAfterLogin, and
 * the field verifyMode records which call was sent last so its reply can be read. A six-character
 * pincode fetches taluka, district and state, an accepted mobile check unlocks the email field,
 * and an accepted email check reveals the email verification area. onRegisterClick validates the
 * fields in a fixed order, builds a details map and starts the OTP screen for a result; a
 * successful result closes this screen too. A referrer code from a Firebase Dynamic Link is kept
 * for that details map.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import forms.FormUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LoginResultCallback for every ApiRequestTask it starts, so all server replies arrive
 * in navigateAfterLogin.
 */
public class CustomerRegistration extends AppCompatActivity implements LoginResultCallback {
    public Button registerButton, mobileVerifyButton, emailVerifyButton;
    public TextInputLayout mobileInputLayout, emailInputLayout;
    public LinearLayout emailVerifyLayout;
    public EditText firstNameInput, lastNameInput, mobileInput, emailInput, pincodeInput, businessNameInput, gstNumberInput, cityInput, districtInput, stateInput, talukaInput, addressInput, birthDateInput;
    public TextView countryView;
    public AutoCompleteTextView accountTypeInput;
    public CheckBox termsCheckBox;
    /**
     * Starts at 0, which matches none of the three modes, so a reply that arrives before any
     * request sets it leaves the form untouched. Each request sets it just before sending, and a
     * reply is read by whichever mode was set last.
     */
    public Integer verifyMode = 0;
    /**
     * These are compared by value with compareTo in navigateAfterLogin, not by reference.
     */
    public final Integer pincodeMode = 1, mobileMode = 2, emailMode = 3;
    /**
     * Stays empty unless a dynamic link carries a referrer, and is always sent as refer_code in
     * the details map.
     */
    public String referCode = "";
    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileInputLayout = findViewById(R.id.txtIpMobileNumber);
        emailInputLayout = findViewById(R.id.txtIpEmail);
        emailVerifyLayout = findViewById(R.id.linearLayout);
        accountTypeInput = findViewById(R.id.txtAccount);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        mobileVerifyButton = findViewById(R.id.btnMobileVerify);
        emailVerifyButton = findViewById(R.id.btnEmailVerify);

        // The email input, its verify button and the email verification area stay hidden until the
        // mobile number is accepted in navigateAfterLogin.
        emailInputLayout.setVisibility(View.GONE);
        emailVerifyLayout.setVisibility(View.GONE);
        emailVerifyButton.setVisibility(View.GONE);

        // Picks the link phrase by the app's language code and passes it with a click handler to
        // AppUtils.setClickableLinks; a tap opens WebViewActivity on the terms page.
        final String termsAndConditions;
        if (AppUtils.getLanguageCode(CustomerRegistration.this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(CustomerRegistration.this).equals("mr")) {
            termsAndConditions = "अटी व शर्तींशी";
        } else {
            termsAndConditions = "Terms and Conditions";
        }
        AppUtils.setClickableLinks(termsCheckBox, new Pair<>(termsAndConditions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerRegistration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.TERMS_URL);
                startActivity(intent);
            }
        }));

        // The order of these entries never reaches the request, because onRegisterClick maps the
        // chosen text back by comparing it with the same string resources.
        List<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accountTypes);
        accountTypeInput.setAdapter(adapter);
        // Opens the list on a plain tap, so the user can choose without typing.
        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeInput.showDropDown();
            }
        });

        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Look up taluka, district and state once a full pincode is entered
                if (FormUtils.textLength(pincodeInput) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putText(pincodeInput, params, "pincode");
                    // Fires on every edit that leaves exactly 6 characters, so retyping a digit
                    // sends a fresh lookup. The mode is set before sending so that the reply is
                    // parsed as location data.
                    verifyMode = pincodeMode;
                    new ApiRequestTask(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.PINCODE_LOOKUP, params, CustomerRegistration.this, true).sendRequest();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with the current birth date when the field has one and with
                // today otherwise, parsing the same dd/MM/yyyy pattern that onRegisterClick uses.
                Calendar cal = Calendar.getInstance();
                if (!FormUtils.textEquals(birthDateInput, "")){
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        // Text that does not parse falls back to whatever
                        // ViewUtils.handleParseError returns, and that value then seeds the
                        // calendar.
                        date = ViewUtils.handleParseError(e);
                    }
                    cal.setTime(date);
                }

                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed
                // unchanged.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // RegistrationDateListener receives the chosen date and is given this activity.
                DatePickerDialog dialog = new DatePickerDialog(CustomerRegistration.this, new RegistrationDateListener(CustomerRegistration.this), year, month, day);
                ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(registerButton, birthDateInput, emailVerifyButton, mobileVerifyButton);

        // setFilters replaces the whole filter array, so filters set in the layout, such as
        // android:maxLength, stop applying to these fields. AllCaps upper-cases text as it is
        // typed or pasted.
        businessNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        firstNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        lastNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        addressInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        cityInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        talukaInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        districtInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        stateInput.setFilters(new InputFilter[] {new InputFilter.AllCaps() });

        // A stored username and password in login_pref close this screen at once, before any
        // dynamic link is read.
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("username") && sharedPreferences.contains("password")) {
            finish();
        } else {
            try {
                // Reads the link this activity may have been opened with. A failure is only logged
                // through PrintStackTraceFailureListener, and referCode then stays empty.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        // getBooleanQueryParameter is false when referrer is missing or equals
                        // "false" or "0" (ignoring case), so such a code is never stored. Any
                        // other value becomes referCode as it stands.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                            String referrerCode = deepLink.getQueryParameter("referrer");
                            if (referrerCode != null) {
                                referCode = referrerCode;
                            }
                        }
                    }
                }).addOnFailureListener(this, new PrintStackTraceFailureListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9999 is the request code used when CustomerVerifyOTP is started. If that screen returns
        // RESULT_OK this one closes as well; any other result leaves the form filled in for
        // another try.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * Checks the fields from top to bottom and stops at the first failure, marking that field and
     * focusing it. The local named cancel stays true only while every check has passed, so it
     * gates both the remaining checks and the final submit.
     */
    public void onRegisterClick(View view) {
        Boolean cancel = true;
        View focusView = null;

        // Holds the GST number text. The field is optional: empty passes, and otherwise it must be
        // exactly 15 characters and pass AppUtils.isValidGstin. A 14-character entry fails without
        // that check being called.
        String accountType = ViewUtils.getEditTextValue(gstNumberInput);
        if (!accountType.equals("")) {
            if (accountType.length() == 15) {
                if (!AppUtils.isValidGstin(accountType)) {
                    cancel = false;
                    gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                    focusView = gstNumberInput;
                    focusView.requestFocus();
                }
            } else {
                cancel = false;
                gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                focusView = gstNumberInput;
                focusView.requestFocus();
            }
        }

        // The other fields are only checked once the GST number is acceptable
        if (cancel) {
            // An empty account type skips every other check and shows only a toast.
            if (!ViewUtils.isAutoCompleteEqualTo(accountTypeInput, "")) {
                if (FormUtils.textEquals(firstNameInput, "")) {
                    cancel = false;
                    firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                    focusView = firstNameInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(lastNameInput, "")) {
                    cancel = false;
                    lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                    focusView = lastNameInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(mobileInput, "")) {
                    cancel = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    focusView = mobileInput;
                    focusView.requestFocus();
                } else if (!FormUtils.textEquals(mobileInput, "") && (FormUtils.textLength(mobileInput) != 10)) {
                    cancel = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    focusView = mobileInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(emailInput, "")) {
                    cancel = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                    focusView = emailInput;
                    focusView.requestFocus();
                } else if (!FormUtils.textEquals(emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                    cancel = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    focusView = emailInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(birthDateInput, "")) {
                    // Birth date and terms failures show only a toast. focusView stays null for
                    // them, so no field is focused.
                    cancel = false;
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.please_enter_birth_date));
                } else if (FormUtils.textEquals(addressInput, "")) {
                    cancel = false;
                    addressInput.setError(getResources().getString(R.string.please_enter_address));
                    focusView = addressInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(pincodeInput, "")) {
                    cancel = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                    focusView = pincodeInput;
                    focusView.requestFocus();
                } else if (!FormUtils.textEquals(pincodeInput, "") && (FormUtils.textLength(pincodeInput) != 6)) {
                    cancel = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    focusView = pincodeInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(cityInput, "")) {
                    cancel = false;
                    cityInput.setError(getResources().getString(R.string.please_enter_village));
                    focusView = cityInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(talukaInput, "")) {
                    cancel = false;
                    talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                    focusView = talukaInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(districtInput, "")) {
                    cancel = false;
                    districtInput.setError(getResources().getString(R.string.please_enter_district));
                    focusView = districtInput;
                    focusView.requestFocus();
                } else if (FormUtils.textEquals(stateInput, "")) {
                    cancel = false;
                    stateInput.setError(getResources().getString(R.string.please_enter_state));
                    focusView = stateInput;
                    focusView.requestFocus();
                } else if (!termsCheckBox.isChecked()) {
                    cancel = false;
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.please_check_terms_and_conditions));
                }
            } else {
                cancel = false;
                AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.please_select_account_type));
            }
        }

        if (cancel) {
            Date newDate;
            String date = "";
            String customer_type = "";
            // Maps the chosen account type text back to a code string: customer text gives "6",
            // retailer text gives "5", and any other text leaves it empty.
            if (ViewUtils.getAutoCompleteValue(accountTypeInput).equals(getResources().getString(R.string.customer))){
                customer_type = String.valueOf(6);
            } else if (ViewUtils.getAutoCompleteValue(accountTypeInput).equals(getResources().getString(R.string.retailer))){
                customer_type = String.valueOf(5);
            }
            // Rewrites the picker's dd/MM/yyyy text as yyyy-MM-dd. If parsing fails the exception
            // is only logged, and date_of_birth is sent as an empty string.
            try {
                SimpleDateFormat spf=new SimpleDateFormat("dd/MM/yyyy");
                newDate = spf.parse(birthDateInput.getText().toString().trim());
                spf = new SimpleDateFormat("yyyy-MM-dd");
                date = spf.format(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Every value is trimmed. Business name and GST number may be empty, because neither
            // is required above.
            HashMap<String, String> details = new HashMap<>();
            details.put("customer_type", customer_type);
            details.put("business_name", businessNameInput.getText().toString().trim());
            details.put("gst_number", gstNumberInput.getText().toString().trim());
            details.put("first_name", firstNameInput.getText().toString().trim());
            details.put("last_name", lastNameInput.getText().toString().trim());
            details.put("date_of_birth", date);
            details.put("address", addressInput.getText().toString().trim());
            details.put("village", cityInput.getText().toString().trim());
            details.put("pincode", pincodeInput.getText().toString().trim());
            details.put("taluka", talukaInput.getText().toString().trim());
            details.put("district", districtInput.getText().toString().trim());
            details.put("state", stateInput.getText().toString().trim());
            details.put("email", emailInput.getText().toString().trim());
            details.put("mobile", mobileInput.getText().toString().trim());
            details.put("refer_code", referCode);

            // HashMap is Serializable, so the map travels as a Serializable extra under
            // CustomerDetails. Request code 9999 ties the result back to onActivityResult.
            Intent intent = new Intent(CustomerRegistration.this, CustomerVerifyOTP.class);
            intent.putExtra("CustomerDetails", details);
            startActivityForResult(intent, 9999);
        }
    }


    /**
     * Sends the email for checking only when it matches Patterns.EMAIL_ADDRESS and otherwise marks
     * the field. The reply is read under emailMode in navigateAfterLogin.
     */
    public void onVerifyEmailClick(View view) {
        String email = emailInput.getText().toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(emailInput, params, "email");
            verifyMode = emailMode;
            new ApiRequestTask(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.VERIFY_EMAIL, params, CustomerRegistration.this, true).sendRequest();
        } else {
            emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailInput.requestFocus();
        }
    }

    /**
     * Only requires the field to be filled, through ViewUtils.isEditTextFilled; the 10-digit rule
     * is applied only in onRegisterClick.
     */
    public void onVerifyMobileClick(View view) {
        if (ViewUtils.isEditTextFilled(mobileInput)) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(mobileInput, params, "mobile");
            verifyMode = mobileMode;
            new ApiRequestTask(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.VERIFY_MOBILE, params, CustomerRegistration.this, true).sendRequest();
        } else {
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        }
    }

    /**
     * Handles the up arrow enabled in onCreate by going back, then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Receives the reply to whichever request was sent last. Error replies are ignored in every
     * mode, and replies other than the listed codes change nothing.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (verifyMode.compareTo(pincodeMode) == 0) {
                // Any pincode reply other than CODE_41 is parsed as JSON holding taluka, district
                // and state strings. A missing key throws after earlier fields were already set; a
                // reply without state still fills taluka and district, for example, but leaves the
                // country label unset.
                if (!response.equals(StatusCodes2.CODE_41.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.invalid_pincode));
                }
            } else if (verifyMode.compareTo(mobileMode) == 0) {
                // CODE_39 locks the mobile field with a grey box and reveals the email input and
                // its verify button, so email can only be checked after mobile. CODE_40 shows the
                // already-registered toast.
                if (response.equals(StatusCodes2.CODE_39.toString())) {
                    mobileInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    mobileInputLayout.setEnabled(false);
                    mobileVerifyButton.setVisibility(View.GONE);
                    emailInputLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.VISIBLE);
                } else if (response.equals(StatusCodes2.CODE_40.toString())) {
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (verifyMode.compareTo(emailMode) == 0) {
                // CODE_39 locks the email field and shows the email verification area in place of
                // its verify button.
                if (response.equals(StatusCodes2.CODE_39.toString())) {
                    emailInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    emailInputLayout.setEnabled(false);
                    emailVerifyLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.GONE);
                } else if (response.equals(StatusCodes2.CODE_40.toString())) {
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }
}
