/*
 * Collects a new member's account type, names, contact details, package and address, validates
 * them in a fixed order and posts them to the member registration endpoint. Three requests share
 * one callback. Choosing an account type loads that type's packages, a 6-character pincode looks
 * up district and state, and the register button submits the form. Before each send, the matching
 * constant is stored in requestType, and navigateAfterLogin uses it to decide how to read the
 * reply, so each reply is read against the most recently sent request. packageIdText holds the
 * chosen package id, with "0" meaning none is chosen.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import forms.FormUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistrationNew extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText packageInput, businessNameInput, firstNameInput, lastNameInput, mobileNumberInput,
            emailInput, addressInput, pincodeInput, districtInput, stateInput;
    public Button registerButton;
    public AutoCompleteTextView accountTypeInput;
    /**
     * packageIdText holds the chosen package's id as text and is submitted as package_id.
     * countryText is set only by a successful pincode lookup.
     */
    public TextView packageIdText, countryText;

    /**
     * Set to one of the three request constants just before each ApiRequestTask is sent. It stays
     * 0 until the first request, and 0 matches no branch in navigateAfterLogin.
     */
    public Integer requestType = 0;

    /**
     * These are Integer objects compared with requestType by value through compareTo.
     */
    public final Integer registerRequest = 1;
    public final Integer packageListRequest = 2;
    public final Integer pincodeRequest = 3;

    /**
     * Filled from the package-list reply and read each time the package field is clicked, so the
     * dialog shows whichever list arrived last. It is empty until an account type has been chosen
     * and its list has returned.
     */
    public ArrayList<PackageOption> packageOptions = new ArrayList<>();

    public TextInputLayout emailLayout, mobileNumberLayout;

    /**
     * Runs the checks in field order and stops at the first failure. f carries whether every
     * earlier check passed, so once one fails the later blocks are skipped. For example, with
     * first name and email both blank, only first name gets an error and focus. cancel then
     * decides between focusing the failed field and building the request.
     */
    public void onRegisterClick(View view) {
        Boolean f = false, cancel = false;
        View focusView = null;

        // The account type is checked first and reported only by toast, so focusView stays null
        // when this is the sole failure.
        if (ViewUtils.isAutoCompleteEqualTo(accountTypeInput, "")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_account_type));
        } else {
            f = true;
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(firstNameInput, "")) {
                f = false;
                cancel = true;
                focusView = firstNameInput;
                firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(lastNameInput, "")) {
                f = false;
                cancel = true;
                focusView = lastNameInput;
                lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(mobileNumberInput, "")) {
                f = false;
                cancel = true;
                focusView = mobileNumberInput;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            } else {
                f = true;
            }
        }

        if (f) {
            // This block is reached only with a non-empty number, so it rejects any length other
            // than 10. A 9-digit entry gets the valid-number error.
            if (!ViewUtils.isTextInputEqualTo(mobileNumberInput, "") && ViewUtils.getTextInputLength(mobileNumberInput) != 10) {
                f = false;
                cancel = true;
                focusView = mobileNumberInput;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(emailInput, "")) {
                f = false;
                cancel = true;
                focusView = emailInput;
                emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            } else {
                f = true;
            }
        }

        if (f) {
            // Matches the trimmed text against Android's EMAIL_ADDRESS pattern, so leading or
            // trailing spaces do not fail it.
            if (!ViewUtils.isTextInputEqualTo(emailInput, "") && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                f = false;
                cancel = true;
                focusView = emailInput;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
            } else {
                f = true;
            }
        }

        if (f) {
            // packageIdText reads "0" until a package is chosen, and it is reset to "0" whenever
            // the account type is picked again. This check therefore catches both a missing choice
            // and a choice made under an earlier type.
            if (FormUtils.textEquals(packageIdText, "0")) {
                f = false;
                cancel = true;
                AppUtils.showToast(this, getResources().getString(R.string.please_select_package));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(addressInput, "")) {
                f = false;
                cancel = true;
                focusView = addressInput;
                addressInput.setError(getResources().getString(R.string.please_enter_address));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(pincodeInput, "")) {
                f = false;
                cancel = true;
                focusView = pincodeInput;
                pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            } else {
                f = true;
            }
        }

        if (f) {
            // Same shape as the mobile check: a non-empty pincode must be exactly 6 long, so
            // "41100" is refused.
            if (!ViewUtils.isTextInputEqualTo(pincodeInput, "") && ViewUtils.getTextInputLength(pincodeInput) != 6) {
                f = false;
                cancel = true;
                focusView = pincodeInput;
                pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(districtInput, "")) {
                f = false;
                cancel = true;
                focusView = districtInput;
                districtInput.setError(getResources().getString(R.string.please_enter_district));
            } else {
                f = true;
            }
        }

        if (f) {
            if (ViewUtils.isTextInputEqualTo(stateInput, "")) {
                f = false;
                cancel = true;
                focusView = stateInput;
                stateInput.setError(getResources().getString(R.string.please_enter_state));
            } else {
                f = true;
            }
        }

        if (cancel) {
            // Toast-only failures have no field to focus
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Fields are written either directly through AppUtils.encryptAes or through
            // ViewUtils.putTrimmedTextEntry and FormUtils.putText, all keyed by the names the
            // registration endpoint receives.
            HashMap<String, String> postData = new HashMap<String, String>();
            String customerType = ViewUtils.getAutoCompleteValue(accountTypeInput);
            // Maps the shown label back to a numeric type: customer to 6, retailer to 5 and
            // distributor to 4. Any other text is sent as an empty string. The same mapping is
            // repeated in the account-type listener, so both places must change together.
            if (customerType.equals(getResources().getString(R.string.customer))) {
                customerType = String.valueOf(6);
            } else if (customerType.equals(getResources().getString(R.string.retailer))) {
                customerType = String.valueOf(5);
            } else if (customerType.equals(getResources().getString(R.string.distributor))) {
                customerType = String.valueOf(4);
            } else {
                customerType = "";
            }
            postData.put("customer_type", AppUtils.encryptAes(customerType));
            postData.put("business_name", AppUtils.encryptAes(businessNameInput.getText().toString().trim()));
            // gst_number, village and taluka have no fields on this screen and are always sent as
            // encrypted empty strings.
            postData.put("gst_number", AppUtils.encryptAes(""));
            ViewUtils.putTrimmedTextEntry(firstNameInput, postData, "first_name");
            ViewUtils.putTrimmedTextEntry(lastNameInput, postData, "last_name");
            postData.put("address", AppUtils.encryptAes(addressInput.getText().toString().trim()));
            postData.put("village", AppUtils.encryptAes(""));
            postData.put("pincode", AppUtils.encryptAes(pincodeInput.getText().toString().trim()));
            postData.put("taluka", AppUtils.encryptAes(""));
            ViewUtils.putTrimmedTextEntry(districtInput, postData, "district");
            ViewUtils.putTrimmedTextEntry(stateInput, postData, "state");
            ViewUtils.putTrimmedTextEntry(emailInput, postData, "email");
            ViewUtils.putTrimmedTextEntry(mobileNumberInput, postData, "mobile");
            // upline_id is filled from AppUtils.sessionToken rather than from any field on the
            // form.
            postData.put("upline_id", AppUtils.encryptAes(AppUtils.sessionToken));
            FormUtils.putText(packageIdText, postData, "package_id");

            // Set before sending so that navigateAfterLogin treats the reply as a registration
            // status code.
            requestType = registerRequest;
            // The activity is passed to ApiRequestTask several times, including as the
            // LoginResultCallback whose navigateAfterLogin handles the reply.
            ApiRequestTask registerUserTask = new ApiRequestTask(this, this, ApiUrls.registerMemberUrl, postData, this, true);
            registerUserTask.sendRequest();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration_new);

        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageIdText = findViewById(R.id.tvPackageID);
        accountTypeInput = findViewById(R.id.txtAccountType);
        TextInputLayout packageLayout = findViewById(R.id.txtIpSelectPackage);
        packageInput = findViewById(R.id.txtSelectPackage);
        businessNameInput = findViewById(R.id.txtBusinessName);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileNumberLayout = findViewById(R.id.txtIpMobileNumber);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);
        emailInput = findViewById(R.id.txtEmailID);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryText = findViewById(R.id.tvCountry);
        registerButton = findViewById(R.id.btnRegister);

        ArrayList<String> options = new ArrayList<String>();
        options.add(getResources().getString(R.string.customer));
        options.add(getResources().getString(R.string.retailer));

        // The distributor type is offered only when the current user's id starts with "MD". Other
        // users see customer and retailer only.
        if(AppUtils.currentUser.getId().startsWith("MD")) {
            options.add(getResources().getString(R.string.distributor));
        }

        ArrayAdapter<String> members = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, options);
        accountTypeInput.setAdapter(members);
        // Clicking the field opens the full option list at once instead of waiting for typed text
        // to filter it.
        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeInput.showDropDown();
            }
        });

        accountTypeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // A non-empty selection requests that type's packages using the same
                // label-to-number mapping as registration, with requestType set to
                // packageListRequest first.
                if (ViewUtils.isAutoCompleteEqualTo(accountTypeInput, "")) {
                    AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.please_select_account_type));
                } else {
                    requestType = packageListRequest;
                    HashMap<String, String> postData = new HashMap<String, String>();
                    String customerType = ViewUtils.getAutoCompleteValue(accountTypeInput);
                    if (customerType.equals(getResources().getString(R.string.customer))) {
                        customerType = String.valueOf(6);
                    } else if (customerType.equals(getResources().getString(R.string.retailer))) {
                        customerType = String.valueOf(5);
                    } else if (customerType.equals(getResources().getString(R.string.distributor))) {
                        customerType = String.valueOf(4);
                    } else {
                        customerType = "";
                    }
                    postData.put("type", AppUtils.encryptAes(customerType));

                    ApiRequestTask retailerListTask = new ApiRequestTask(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.packageListUrl, postData, MemberRegistrationNew.this, true);
                    retailerListTask.sendRequest();
                }

                // Runs whether or not a request was sent, so every selection clears the earlier
                // package choice back to "0" and an empty package field.
                packageIdText.setText("0");
                packageInput.setText("");
            }
        });

        Intent intent = getIntent();
        // When the caller supplies a mobile number, it is shown and locked, and the email is
        // locked only if EmailID is also supplied. Fields left editable get a white box background
        // and have their compound drawables removed.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
            mobileNumberInput.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            } else {
                emailLayout.setBoxBackgroundColor(Color.WHITE);
                emailInput.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileNumberLayout.setBoxBackgroundColor(Color.WHITE);
            mobileNumberInput.setCompoundDrawables(null, null, null, null);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
            emailInput.setCompoundDrawables(null, null, null, null);
        }

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit that leaves the field at 6 characters. Typing the sixth
                // digit sends a lookup, and replacing a digit in place sends another; each one
                // sets requestType to pincodeRequest.
                if (ViewUtils.getTextInputLength(pincodeInput) == 6) {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    ViewUtils.putTrimmedTextEntry(pincodeInput, postData, "pincode");
                    requestType = pincodeRequest;
                    new ApiRequestTask(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.pincodeDetailsUrl, postData, MemberRegistrationNew.this, true).sendRequest();
                }
            }
        });

        packageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new list dialog from the current packageOptions on every click. The
                // selection is handled by MemberRegistrationNewItemClickListener, which is given
                // this activity, the list and the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistrationNew.this);
                builder.setTitle(R.string.select_package);
                ListView modeList = new ListView(MemberRegistrationNew.this);
                ArrayAdapter<PackageOption> modeAdapter = new ArrayAdapter<PackageOption>(MemberRegistrationNew.this, android.R.layout.simple_list_item_1, packageOptions);
                modeList.setAdapter(modeAdapter);
                builder.setView(modeList);
                final AlertDialog categoryDialog = builder.create();
                // An exception from show() is only printed, and the form stays as it was.
                try {
                    categoryDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                modeList.setOnItemClickListener(new MemberRegistrationNewItemClickListener(MemberRegistrationNew.this, modeList, categoryDialog));
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(registerButton, packageInput);

        // These six fields convert letters to capitals as they are typed. setFilters replaces each
        // field's whole filter array with this single filter.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the superclass handles it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public static final int NO_STATE = 0;

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(registerRequest) == 0) {
                // Only the success code closes the screen. The other known codes, including the
                // literal "4" for a taken mobile number, show a toast and keep the form filled for
                // another try. An unmatched reply shows nothing.
                if (response.equals(StatusCodes2.CODE_36.toString())) {
                    AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(StatusCodes2.CODE_37.toString())) {
                    AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.registration_failed));
                } else if (response.equals(StatusCodes2.CODE_38.toString())) {
                    AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.email_id_already_exists));
                } else if (response.equals("4")) {
                    AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (requestType.compareTo(pincodeRequest) == 0) {
                // Any reply other than CODE_41 is parsed as an object with district and state
                // keys. If a key is missing, the exception is printed, and the fields not yet set
                // keep their typed text. The country label becomes India only after both fields
                // are filled.
                if (response.equals(StatusCodes2.CODE_41.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        districtInput.setText(obj.getString("district"));
                        stateInput.setText(obj.getString("state"));
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(packageListRequest) == 0) {
                // The list is replaced before parsing, so a malformed reply leaves only the
                // entries read before the failure. With three packages where the second lacks
                // package_name, packageOptions holds just the first.
                packageOptions = new ArrayList<>();
                try {
                    JSONArray packages = new JSONArray(response);
                    for (int i = 0; i < packages.length(); i++) {
                        JSONObject c = packages.getJSONObject(i);
                        String packageIdString = c.getString("package_id");
                        String packageNameString = c.getString("package_name");
                        packageOptions.add(new PackageOption(packageIdString, packageNameString));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs a package id with its display name. toString returns the name, which is the text the
     * ArrayAdapter in the selection dialog displays, while packageId carries the server's id
     * alongside it.
     */
    public final class PackageOption {
        public final String packageId;
        public final String packageName;

        public PackageOption(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public final String toString() {
            return packageName;
        }
    }
}
