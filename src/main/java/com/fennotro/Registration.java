/*
 * Activity for a three-tab sign-up form (personal, address, credentials) that checks the input,
 * builds a field map and posts it to the register endpoint, and fills in taluka, district and
 * state once a six-digit pincode is typed. onCreate wires up the tabs, views, account-type
 * dropdown, birth-date picker, prefill from intent extras, upper-case filters and the pincode
 * watcher. onRegisterClick runs an ordered chain of checks and sends the request only when every
 * check passes. Both kinds of request report back through navigateAfterLogin, and requestState,
 * set just before each send, tells it how to read the reply.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to ApiRequestTask as the LoginResultCallback, so the replies to both the
 * registration request and the pincode lookup arrive in navigateAfterLogin.
 */
public class Registration extends AppCompatActivity implements LoginResultCallback {

    public AutoCompleteTextView accountType;
    public EditText firstName, lastName, businessName, gstNumber, birthDate, mobileNumber, emailId, address, village, pincode, taluka, district, state;
    public TextInputEditText password, confirmPassword, referCode, pin, confirmPin, occupation, nomineeName, middleName, landmark;
    /**
     * Wrappers kept so onCreate can hide optional inputs: refer code, middle name, gender, marital
     * status, occupation, nominee and landmark are set to GONE there, and only the account-type
     * layout is shown.
     */
    public TextInputLayout layoutReferCode, layoutAccount, layoutMiddleName, layoutGender, layoutMaritalStatus, layoutOccupation, layoutNomineeName, layoutNomineeRelation, layoutLandmark;
    public TextView countryView;
    public TabHost tabHost;
    public Button registerButton;
    public CheckBox termsCheckBox;
    /**
     * Holds the kind of the most recently sent request; navigateAfterLogin uses it to decide
     * whether the reply string is a status code or pincode JSON. A later send overwrites the
     * earlier value.
     */
    public Integer requestState = 0;
    /**
     * The values 1 and 3 are only compared with requestState, so any two distinct numbers would
     * serve.
     */
    public final Integer stateRegister = 1;
    public final Integer statePincodeLookup = 3;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Validates the form in a fixed order and, if every check passes, posts the fields to
     * ApiUrls.REGISTER. The checks form one if/else-if chain, so only the first failing field gets
     * an error, and that field's tab is brought to the front (0 personal, 1 address, 2
     * credentials).
     */
    public void onRegisterClick(View v) {
        View focusView = null;
        boolean isValid = true;

        String GSTNumber = ViewUtils.getEditTextValue(gstNumber);
        // Visibility of the credentials tab indicator decides whether the password and PIN checks
        // run. onCreate sets it to GONE, so with that setup those four checks are skipped.
        int isVisible = tabHost.getTabWidget().getChildAt(2).getVisibility();

        // GST number is optional: an empty value passes, but a non-empty one must be exactly 15
        // characters and also pass AppUtils.isValidGstin.
        if(!GSTNumber.equals("") && (GSTNumber.length() != 15 || !AppUtils.isValidGstin(GSTNumber))) {
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            isValid = false;
            // Unlike most branches, the GST branch focuses the field at once instead of through
            // focusView.
            tabHost.setCurrentTab(0);
        } else if (ViewUtils.isAutoCompleteEqualTo(accountType,"")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_account_type));
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textEquals(firstName, "")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            focusView = firstName;
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textEquals(lastName, "")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            focusView = lastName;
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textEquals(mobileNumber, "")) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileNumber;
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(!FormUtils.textEquals(mobileNumber,"") && FormUtils.textLength(mobileNumber) != 10) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileNumber;
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if (FormUtils.textEquals(emailId,"")) {
            emailId.setError(getResources().getString(R.string.please_enter_email_id));
            focusView = emailId;
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(!FormUtils.textEquals(emailId,"") && !Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
            emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
            focusView = emailId;
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textEquals(birthDate,"")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textEquals(address,"")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            focusView = address;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if (FormUtils.textEquals(pincode, "")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pincode;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if (!FormUtils.textEquals(pincode, "") && FormUtils.textLength(pincode) != 6) {
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pincode;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if(FormUtils.textEquals(village,"")) {
            village.setError(getResources().getString(R.string.please_enter_village));
            focusView = village;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if(FormUtils.textEquals(taluka,"")) {
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            focusView = taluka;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if (FormUtils.textEquals(district,"")) {
            district.setError(getResources().getString(R.string.please_enter_district));
            focusView = district;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if(FormUtils.textEquals(state,"")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            focusView = state;
            isValid = false;
            tabHost.setCurrentTab(1);
        } else if(isVisible == View.VISIBLE && !Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$").matcher(ViewUtils.getTextInputValue(password)).find()) {
            password.setError(getResources().getString(R.string.please_enter_valid_password));
            focusView = password;
            isValid = false;
            tabHost.setCurrentTab(2);
        } else if (isVisible == View.VISIBLE && !ViewUtils.getTextInputValue(password).equals(confirmPassword.getText().toString().trim())) {
            AppUtils.showToast(this,getResources().getString(R.string.password_and_confirm_password_do_not_match));
            isValid = false;
            tabHost.setCurrentTab(2);
        } else if (isVisible == View.VISIBLE && ViewUtils.getTextInputLength(pin) != 4) {
            pin.setError(getResources().getString(R.string.please_enter_valid_pin));
            focusView = pin;
            isValid = false;
            tabHost.setCurrentTab(2);
        } else if (isVisible == View.VISIBLE && !ViewUtils.getTextInputValue(pin).equals(confirmPin.getText().toString().trim())) {
            AppUtils.showToast(this,getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
            isValid = false;
            tabHost.setCurrentTab(2);
        } else if (!termsCheckBox.isChecked()) {
            AppUtils.showToast(this,getResources().getString(R.string.please_check_terms_and_conditions));
            isValid = false;
        }

        // Focus is moved once, after the chain, to the single field that received an error.
        if (focusView != null) {
            focusView.requestFocus();
        }

        if(isValid) {
            HashMap<String, String> user_details = new HashMap<>();

            // The shown account label maps to a numeric type: the customer label to "6", the
            // retailer label to "5". Any other text leaves it empty, which is still encrypted and
            // sent.
            String customerType = "";
            if(ViewUtils.getAutoCompleteValue(accountType).equals(getResources().getString(R.string.customer))) {
                customerType = String.valueOf(6);
            } else if(ViewUtils.getAutoCompleteValue(accountType).equals(getResources().getString(R.string.retailer))){
                customerType = String.valueOf(5);
            }
            user_details.put("customer_type", AppUtils.encryptAes(customerType));
            FormUtils.putText(businessName, user_details, "business_name");
            FormUtils.putText(firstName, user_details, "first_name");
            FormUtils.putText(lastName, user_details, "last_name");
            FormUtils.putText(gstNumber, user_details, "gst_number");
            // The picker shows dd/MM/yyyy, but the request carries yyyy-MM-dd, so "05/03/1990"
            // becomes "1990-03-05". If parsing fails, the stack trace is printed and the empty
            // string is sent.
            String formattedDate = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            user_details.put("date_of_birth", AppUtils.encryptAes(formattedDate));
            FormUtils.putText(emailId, user_details, "email");
            FormUtils.putText(address, user_details, "address");
            FormUtils.putText(village, user_details, "village");
            FormUtils.putText(pincode, user_details, "pincode");
            FormUtils.putText(taluka, user_details, "taluka");
            FormUtils.putText(district, user_details, "district");
            FormUtils.putText(state, user_details, "state");
            FormUtils.putText(mobileNumber, user_details, "mobile");
            // The refer code is sent even though its layout is hidden. It comes from the launching
            // intent when one is given.
            ViewUtils.putTrimmedTextEntry(referCode, user_details, "refer_code");
            // Password and PIN are added only while the credentials tab is visible, matching the
            // condition under which they were validated.
            if (tabHost.getTabWidget().getChildAt(2).getVisibility() == View.VISIBLE) {
                ViewUtils.putTrimmedTextEntry(password, user_details, "user_password");
                ViewUtils.putTrimmedTextEntry(pin, user_details, "pin");
            }

            // Must be set before sendRequest so that navigateAfterLogin reads the reply as a
            // registration status code and not as pincode JSON.
            requestState = stateRegister;
            ApiRequestTask apiRequestTask = new ApiRequestTask(Registration.this, this, ApiUrls.REGISTER, user_details, this, true);
            apiRequestTask.sendRequest();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // TabHost.setup must run before addTab when the TabHost is found by id, not hosted by a
        // TabActivity.
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(getResources().getString(R.string.credentials));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.credentials));
        tabHost.addTab(spec);
        // Tab indices 0, 1 and 2 follow the order of the addTab calls above; onRegisterClick
        // relies on index 2 being the credentials tab.
        tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

        accountType = findViewById(R.id.txtAccount);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        emailId = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);

        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        TextInputLayout layoutGSTNumber = findViewById(R.id.txtIpGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        TextInputLayout layoutBirthDate = findViewById(R.id.txtIpBirthDate);
        TextInputLayout layoutEmailID = findViewById(R.id.txtIpEmail);

        password = findViewById(R.id.txtPassword);
        confirmPassword = findViewById(R.id.txtConfirmPassword);
        pin = findViewById(R.id.txtPIN);
        confirmPin = findViewById(R.id.txtConfirmPIN);
        referCode = findViewById(R.id.txtReferCode);
        layoutReferCode = findViewById(R.id.txtILReferCode);
        layoutAccount = findViewById(R.id.txtILAccount);
        layoutGender = findViewById(R.id.txtIpGender);
        AutoCompleteTextView gender = findViewById(R.id.txtGender);

        layoutMaritalStatus = findViewById(R.id.txtIpMaritalStatus);
        AutoCompleteTextView maritalStatus = findViewById(R.id.txtMaritalStatus);

        layoutOccupation = findViewById(R.id.txtIpOccupation);
        occupation = findViewById(R.id.txtOccupation);

        layoutNomineeName = findViewById(R.id.txtIpNomineeName);
        nomineeName = findViewById(R.id.txtNomineeName);
        layoutNomineeRelation = findViewById(R.id.txtIpNomineeRelation);
        AutoCompleteTextView nomineeRelation = findViewById(R.id.txtNomineeRelation);
        layoutLandmark = findViewById(R.id.txtIpLandmark);
        landmark = findViewById(R.id.txtLandmark);
        layoutMiddleName = findViewById(R.id.txtIpMiddleName);
        middleName = findViewById(R.id.txtMiddleName);

        layoutReferCode.setVisibility(View.GONE);
        layoutAccount.setVisibility(View.VISIBLE);
        layoutMiddleName.setVisibility(View.GONE);
        layoutGender.setVisibility(View.GONE);
        layoutMaritalStatus.setVisibility(View.GONE);
        layoutOccupation.setVisibility(View.GONE);
        layoutNomineeName.setVisibility(View.GONE);
        layoutNomineeRelation.setVisibility(View.GONE);
        layoutLandmark.setVisibility(View.GONE);

        // Set Terms And Conditions in Multiple Languages
        String termsText = "Terms and Conditions";
        // The terms link text is chosen by the app's language code: "hi" and "mr" get localized
        // strings, and any other code keeps the English text.
        if(AppUtils.getLanguageCode(this).equals("hi")) {
            termsText = "नियम और शर्तों";
        } else if(AppUtils.getLanguageCode(this).equals("mr")){
            termsText = "अटी व शर्तींशी";
        }

        // Make terms and conditions as click-able link
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(termsText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Terms and Conditions Activity
                Intent intent = new Intent(Registration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});

        Intent intent = getIntent();
        // Prefill happens only when both MobileNumber and ReferCode extras are present. The mobile
        // number is then locked; the email is filled and locked only if EmailID is also given.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
            mobileNumber.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailId.setText(intent.getStringExtra("EmailID"));
                emailId.setEnabled(false);
            }
            String refer_code = intent.getStringExtra("ReferCode");
            referCode.setText(refer_code);
        }

        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.customer));
        list.add(getResources().getString(R.string.retailer));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.list_item, R.id.txt, list);
        accountType.setAdapter(adapter);
        // A click opens the suggestion list without typing, so the field acts as a pick list of
        // the two account types.
        accountType.setOnClickListener(v -> accountType.showDropDown());

        // These address fields are bound here, before the pincode watcher and filters below that
        // use them.
        village = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincode.addTextChangedListener(new TextWatcher() {
            // must override this method
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // must override this method
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // must override this method
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each change that leaves exactly 6 characters sends a
                // new lookup, while shorter or longer text sends nothing.
                if (FormUtils.textLength(pincode) == 6) {
                    HashMap<String, String> user_details = new HashMap<>();
                    FormUtils.putText(pincode, user_details, "pincode");

                    // Marks the pending reply as a pincode lookup; if a registration request is
                    // still outstanding, its reply will then be read as pincode data.
                    requestState = statePincodeLookup;
                    ApiRequestTask apiRequestTask = new ApiRequestTask(Registration.this, Registration.this, ApiUrls.PINCODE_LOOKUP, user_details, Registration.this, true);
                    apiRequestTask.sendRequest();
                }
            }
        });

        // Opens a date picker that starts on the date already in the field, or on today when the
        // field is empty.
        birthDate.setOnClickListener(v -> {
            int year, month, day;
            final Calendar calendar = Calendar.getInstance();
            if (!FormUtils.textEquals(birthDate,"")) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure the date comes from ViewUtils.handleParseError and is
                    // passed to calendar.setTime.
                    date = ViewUtils.handleParseError(e);
                }
                calendar.setTime(date);
            }
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), which is the form DatePickerDialog
            // expects, so no adjustment is needed.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            // The chosen date is written back by DatePickerListener, which is given this activity.
            DatePickerDialog datePickerDialog = new DatePickerDialog(Registration.this, new DatePickerListener(Registration.this), year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            ViewUtils.showMaxDatePicker(datePicker, datePickerDialog);
        });

        com.fennotro.data.ViewUtils.applyClickEffect(registerButton, birthDate);

        // AllCaps turns typed letters into upper case. setFilters replaces any filters already on
        // the view, including ones set in the layout.
        businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        village.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        middleName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        occupation.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        nomineeName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        landmark.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    @Override
    public final void navigateAfterLogin(String flag, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(stateRegister) == 0) {
                // For registration, CODE_36 shows success and closes the screen, CODE_37 and
                // CODE_38 show a toast and keep the form, and any other code is ignored.
                if (flag.equals(StatusCodes2.CODE_36.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (flag.equals(StatusCodes2.CODE_37.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                } else if (flag.equals(StatusCodes2.CODE_38.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (requestState.compareTo(statePincodeLookup) == 0) {
                // For a pincode lookup, any reply other than CODE_41 is parsed as a JSON object
                // with taluka, district and state keys.
                if (!flag.equals(StatusCodes2.CODE_41.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(flag);
                        // The fields are filled in order, so a missing key raises JSONException
                        // partway through. For example, a reply without "state" still fills taluka
                        // and district first.
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                        // The country label is set to a fixed value whenever all three keys were
                        // read.
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                }
            }
        }
    }
}
