/*
 * Collects a new member's personal and address details across two tabs, checks them field by field
 * and posts an encrypted registration request under the current session as upline. Every server
 * call goes through ApiRequestTask with this activity as callback, and pendingRequestCode is set
 * just before each send so navigateAfterLogin can tell whether the reply is a package list, a
 * pincode lookup or a registration result. Choosing an account type fetches the packages for it, a
 * six-digit pincode fills taluka, district and state, and updateCommission switches the form
 * between package selection and commission display by setting selectedType.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.RegistrationView;
import com.fennotro.data.StatusCode;
import com.fennotro.data.TypeConstants;
import forms.FormUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistration extends AppCompatActivity implements LoginResultCallback, RegistrationView {

    public static final int ZERO = 0;
    
    public TabHost tabHost;
    public TextInputEditText firstNameInput, lastNameInput, mobileInput, emailInput, pincodeInput, packageInput, businessNameInput, gstInput, birthDateInput;
    public TextInputLayout commissionInputLayout, packageInputLayout, mobileInputLayout, emailInputLayout;
    public TextInputEditText villageInput, districtInput, stateInput, talukaInput, addressInput;
    public TextView countryView, packageIdView, commissionView;
    public LinearLayout commissionTypeLayout, commissionLayout;
    public Button registerButton;
    public AutoCompleteTextView accountTypeInput;
    /**
     * Holds the code of the request sent most recently; navigateAfterLogin reads a reply according
     * to whatever value is here when the reply arrives.
     */
    public Integer pendingRequestCode = 0;

    /**
     * Values stored in pendingRequestCode to tag which request a reply belongs to; they must stay
     * distinct, because navigateAfterLogin compares against each one in turn.
     */
    public final Integer registerRequestCode = 1;
    public final Integer pincodeRequestCode = 3;
    public final Integer packageListRequestCode = 2;

    /**
     * Filled from the package list reply and read each time the package dialog opens, so a fresh
     * reply replaces what the next dialog shows.
     */
    public ArrayList<PackageItem> packages = new ArrayList<>();

    /**
     * "1" means the package mode: package field shown, package list fetched on account-type
     * change, package selection required on submit; any other value set by updateCommission
     * switches to commission display instead.
     */
    public String selectedType = "1";

    /**
     * Pairs a server package id with its display name for the package selection dialog.
     */
    public final class PackageItem {
        public final String packageId, packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        /**
         * ArrayAdapter shows each row using toString, so the dialog lists package names rather
         * than object descriptions.
         */
        @NonNull
        @Override
        public String toString() {
            return packageName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);

        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab 0 holds the personal fields and tab 1 the address fields; onRegisterClick switches
        // to these indexes to show the field that failed, so the order tabs are added in must
        // match.
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        packageInput = findViewById(R.id.txtSelectPackage);
        accountTypeInput = findViewById(R.id.txtAccountType);
        packageIdView = findViewById(R.id.tvPackageID);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);

        commissionTypeLayout = findViewById(R.id.commissionTypeLayout);
        commissionLayout = findViewById(R.id.commissionLayout);
        packageInputLayout = findViewById(R.id.txtIpSelectPackage);
        commissionView = findViewById(R.id.tvCommission);
        commissionInputLayout = findViewById(R.id.txtIpCommission);
        TextInputEditText commissionInput = findViewById(R.id.txtCommission);
        mobileInputLayout = findViewById(R.id.txtIpMobileNumber);
        emailInputLayout = findViewById(R.id.txtIpEmail);
        TextInputLayout birthDateInputLayout = findViewById(R.id.txtIpBirthDate);

        // Account Type
        ArrayList<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));
        // The distributor type is offered only when the logged-in user's id starts with "MD";
        // other users see just customer and retailer.
        if (AppUtils.currentUser.getId().startsWith("MD")){
            accountTypes.add(getResources().getString(R.string.distributor));
        }

        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, accountTypes);
        accountTypeInput.setAdapter(accountTypeAdapter);

        // Tapping the field opens the whole list at once instead of waiting for typed text to
        // filter it.
        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeInput.showDropDown();
            }
        });

        accountTypeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Packages are fetched only in package mode; after updateCommission sets another
                // type, changing account type neither requests packages nor clears the package
                // fields.
                if (selectedType.equals("1")) {
                    if (ViewUtils.isAutoCompleteEqualTo(accountTypeInput, "")) {
                        AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_account_type));
                    } else {
                        // Set before the request goes out so the reply is parsed as a package
                        // list.
                        pendingRequestCode = packageListRequestCode;
                        HashMap<String, String> data = new HashMap<String, String>();
                        String accountType = ViewUtils.getAutoCompleteValue(accountTypeInput);
                        String customerType = "";
                        // Display names map to server codes: customer is 6, retailer 5,
                        // distributor 4; the same mapping is repeated in onRegisterClick and both
                        // must change together.
                        if (accountType.equals(getResources().getString(R.string.customer))) {
                            customerType = String.valueOf(6);
                        } else if (accountType.equals(getResources().getString(R.string.retailer))) {
                            customerType = String.valueOf(5);
                        } else if (accountType.equals(getResources().getString(R.string.distributor))) {
                            customerType = String.valueOf(4);
                        }
                        data.put("type", AppUtils.encryptAes(customerType));
                        new ApiRequestTask(MemberRegistration.this, MemberRegistration.this, ApiUrls.packageListUrl, data, MemberRegistration.this, Boolean.TRUE).sendRequest();
                    }
                    // Clears any package picked for the previous account type; with the id back at
                    // "0", onRegisterClick refuses to submit until a new package is chosen.
                    packageIdView.setText("0");
                    packageInput.setText("");
                }
            }
        });

        Intent intent = getIntent();
        // A mobile number passed in the intent is shown read-only, and EmailID is looked at only
        // in that case; fields left editable get a white box and lose their compound drawables.
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
            mobileInput.setEnabled(false);

            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            } else {
                emailInputLayout.setBoxBackgroundColor(Color.WHITE);
                emailInput.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileInputLayout.setBoxBackgroundColor(Color.WHITE);
            mobileInput.setCompoundDrawables(null, null, null, null);

            emailInputLayout.setBoxBackgroundColor(Color.WHITE);
            emailInput.setCompoundDrawables(null, null, null, null);
        }

        villageInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit whose resulting length is exactly 6, for example on
                // typing the sixth digit or pasting a new six-digit code, and each such edit sends
                // its own lookup.
                if (ViewUtils.getTextInputLength(pincodeInput) == 6) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    ViewUtils.putTrimmedTextEntry(pincodeInput, data, "pincode");
                    // Marks the reply as a pincode lookup; if another request is pending, its code
                    // is overwritten here.
                    pendingRequestCode = pincodeRequestCode;
                    new ApiRequestTask(MemberRegistration.this, MemberRegistration.this, ApiUrls.pincodeUrl, data, MemberRegistration.this, Boolean.TRUE).sendRequest();
                }
            }
        });

        packageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built fresh on each tap from the current packages list, so it
                // always reflects the latest package list reply.
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistration.this);
                builder.setTitle(R.string.select_package);

                final ListView listView = new ListView(MemberRegistration.this);

                final ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(MemberRegistration.this, android.R.layout.simple_list_item_1, packages);
                listView.setAdapter(adapter);

                builder.setView(listView);
                final AlertDialog dialog = builder.create();
                // A failure to show the dialog is only logged; the row click listener is still
                // attached afterwards.
                try {
                    dialog.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                listView.setOnItemClickListener(new MemberRegistrationItemClickListener(MemberRegistration.this, listView, dialog));
            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // An existing birth date is parsed in dd/MM/yyyy so the picker opens on it, e.g.
                // "05/03/1990" opens at 5 March 1990; with an empty field the picker opens on
                // today.
                if (!ViewUtils.isTextInputEqualTo(birthDateInput, "")){
                    Date currentDate;
                    try {
                        currentDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        currentDate = ViewUtils.handleParseError(e);
                    }
                    calendar.setTime(currentDate);
                }

                // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
                // adjustment is needed.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(MemberRegistration.this, new MemberRegistrationDateListener(MemberRegistration.this), year, month, day);
                ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(registerButton, packageInput, birthDateInput);

        // setFilters replaces the view's whole filter array, so any filters such as a length limit
        // set in the layout no longer apply to these fields; their text is forced to upper case as
        // typed.
        businessNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        villageInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Both commission sections start hidden, matching the initial package mode in
        // selectedType.
        commissionTypeLayout.setVisibility(View.GONE);
        commissionLayout.setVisibility(View.GONE);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, marking that field and
     * switching to its tab; only when all pass is the request built and sent.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = false;
        String gstNumber = ViewUtils.getTextInputValue(gstInput);

        // Without an account type nothing else is checked, and just a toast is shown.
        if (ViewUtils.isAutoCompleteEqualTo(accountTypeInput, "")){
            AppUtils.showToast(this, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(0);
        } else {
            if (ViewUtils.isTextInputEqualTo(firstNameInput, "")) {
                firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstNameInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(lastNameInput, "")) {
                lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastNameInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(mobileInput, "")) {
                mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                tabHost.setCurrentTab(0);
                mobileInput.requestFocus();
            } else if (!ViewUtils.isTextInputEqualTo(mobileInput, "") && ViewUtils.getTextInputLength(mobileInput) != 10) {
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                tabHost.setCurrentTab(0);
                mobileInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(emailInput, "")){
                emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                tabHost.setCurrentTab(0);
                emailInput.requestFocus();
            } else if (!ViewUtils.isTextInputEqualTo(emailInput, "") && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                tabHost.setCurrentTab(0);
                emailInput.requestFocus();
            } else if (selectedType.equals("1") && FormUtils.textEquals(packageIdView, "0")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_select_package));
                tabHost.setCurrentTab(0);
            } else if (!gstNumber.equals("") && (gstNumber.length() != 15 || !AppUtils.isValidGstin(gstNumber))) {
                gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstInput.requestFocus();
                tabHost.setCurrentTab(0);
            } else if (ViewUtils.isTextInputEqualTo(birthDateInput, "")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(0);
            }else if (ViewUtils.isTextInputEqualTo(addressInput, "")) {
                addressInput.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                addressInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(pincodeInput, "")) {
                pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincodeInput.requestFocus();
            } else if (!ViewUtils.isTextInputEqualTo(pincodeInput, "") && ViewUtils.getTextInputLength(pincodeInput) != 6) {
                pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincodeInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(villageInput, "")) {
                villageInput.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                villageInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(talukaInput, "")) {
                talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                talukaInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(districtInput, "")) {
                districtInput.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                districtInput.requestFocus();
            } else if (ViewUtils.isTextInputEqualTo(stateInput, "")) {
                stateInput.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                stateInput.requestFocus();
            } else {
                isValid = true;
            }
            if (isValid) {
                HashMap<String, String> data = new HashMap<String, String>();
                String customerType = "";
                String accountType = ViewUtils.getAutoCompleteValue(accountTypeInput);
                // Same name-to-code mapping as in the account type listener: 6, 5 or 4; an
                // unmatched name leaves an empty string.
                if (accountType.equals(getResources().getString(R.string.customer))) customerType = String.valueOf(6);
                else if (accountType.equals(getResources().getString(R.string.retailer))) customerType = String.valueOf(5);
                else if (accountType.equals(getResources().getString(R.string.distributor))) customerType = String.valueOf(4);
                data.put("customer_type", AppUtils.encryptAes(customerType));

                ViewUtils.putTrimmedTextEntry(businessNameInput, data, "business_name");
                ViewUtils.putTrimmedTextEntry(gstInput, data, "gst_number");
                ViewUtils.putTrimmedTextEntry(firstNameInput, data, "first_name");
                ViewUtils.putTrimmedTextEntry(lastNameInput, data, "last_name");

                // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd for the server, e.g.
                // "05/03/1990" becomes "1990-03-05"; if parsing fails the stack trace is printed
                // and an empty string is encrypted and sent.
                String birthDate = "";
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                data.put("date_of_birth", AppUtils.encryptAes(birthDate));

                ViewUtils.putTrimmedTextEntry(addressInput, data, "address");
                ViewUtils.putTrimmedTextEntry(villageInput, data, "village");
                ViewUtils.putTrimmedTextEntry(pincodeInput, data, "pincode");
                ViewUtils.putTrimmedTextEntry(talukaInput, data, "taluka");
                ViewUtils.putTrimmedTextEntry(districtInput, data, "district");
                ViewUtils.putTrimmedTextEntry(stateInput, data, "state");
                ViewUtils.putTrimmedTextEntry(emailInput, data, "email");
                ViewUtils.putTrimmedTextEntry(mobileInput, data, "mobile");


                // The session token, encrypted, is sent as upline_id, tying the new member to the
                // logged-in user.
                data.put("upline_id", AppUtils.encryptAes(AppUtils.sessionToken));
                // Sends whatever id the package view holds; outside package mode this can still be
                // "0" since that check is skipped.
                FormUtils.putText(packageIdView, data, "package_id");

                // Set just before sending so the reply is read as a registration result.
                pendingRequestCode = registerRequestCode;
                new ApiRequestTask(this, this, ApiUrls.registerUrl, data, this, Boolean.TRUE).sendRequest();
            }
        }
    }

    /**
     * Switches the form between modes: "1" shows the package field and hides the commission
     * sections; any other value hides the package field and shows the commission amount. When
     * planTypeName matches the percentage constant, the commission is parsed as BigDecimal, e.g.
     * "12.50" shows as "12.5%" and "100" as "100%" thanks to toPlainString, while an unparseable
     * value shows "0%"; otherwise the raw text is shown after the rupee sign.
     */
    public final void updateCommission(String commissionType, String commission, String planTypeName) {
        selectedType = commissionType;
        if (commissionType.equals("1")){
            commissionTypeLayout.setVisibility(View.GONE);
            commissionLayout.setVisibility(View.GONE);
            packageInputLayout.setVisibility(View.VISIBLE);
        }else{
            commissionTypeLayout.setVisibility(View.VISIBLE);
            commissionLayout.setVisibility(View.VISIBLE);
            packageInputLayout.setVisibility(View.GONE);
            if (planTypeName.equals(TypeConstants.percentage.toString())){
                BigDecimal totalCommission;
                try {
                    totalCommission = new BigDecimal(commission);
                }catch (Exception e){
                    totalCommission = BigDecimal.ZERO;
                }
                commissionView.setText(totalCommission.stripTrailingZeros().toPlainString() + "%");
                commissionInputLayout.setHint(getResources().getString(R.string.given_commission) + " (%)");
            }else{
                commissionView.setText(getResources().getString(R.string.rupee) + " " + commission);
                commissionInputLayout.setHint(getResources().getString(R.string.given_commission) + " (" + getResources().getString(R.string.rupee) + ")");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action bar's up arrow the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Replies flagged as errors are ignored here; no message is shown and no state changes.
        if (!isError) {
            if (pendingRequestCode.compareTo(registerRequestCode) == 0) {
                // Only a successful registration closes the screen; the other known results show a
                // toast and leave the form filled in so it can be corrected and sent again.
                if (response.equals(StatusCode.REGISTRATION_SUCCESSFUL.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(StatusCode.REGISTRATION_FAILED.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.registration_failed));
                } else if (response.equals(StatusCode.EMAIL_EXISTS.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.email_id_already_exists));
                } else if (response.equals("4")) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (pendingRequestCode.compareTo(pincodeRequestCode) == 0) {
                // Any reply other than the invalid-pincode code is parsed as a JSON object; a
                // missing key throws, leaving fields set before it in place, e.g. without
                // "district" only taluka is filled and country is not set.
                if (!response.equals(StatusCode.INVALID_PINCODE.toString())) {
                    try {
                        JSONObject data = new JSONObject(response);
                        talukaInput.setText(data.getString("taluka"));
                        districtInput.setText(data.getString("district"));
                        stateInput.setText(data.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.invalid_pincode));
                }
            } else if (pendingRequestCode.compareTo(packageListRequestCode) == 0) {
                // The old list is dropped before parsing, so a bad reply leaves just the items
                // read before the failure, or none, and the next dialog shows that.
                packages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String packageId = jsonObject.getString("package_id");
                        String packageName = jsonObject.getString("package_name");
                        packages.add(new PackageItem(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
