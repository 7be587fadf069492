/*
 * Registers a new sender. On creation it fills the mobile number from the launching intent and
 * requests the list of states, which fills the state spinner. Register checks the fields in a
 * fixed order and sends the registration request. A reply with status 57 opens
 * GPMobileVerification and closes this screen. As in the transfer screen, a shared requestType
 * field, set before each request, tells navigateAfterLogin which of the two replies it is reading.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StateItem;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSenderRegistration extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText mobileNumberInput, customerNameInput, addressInput, cityInput, pincodeInput;
    public SmartMaterialSpinner stateSpinner;
    public Button registerButton;

    /**
     * Set before each request. A reply is read as whichever request set it last.
     */
    public Integer requestType = 0;
    public final Integer STATE_REGISTER_REQUEST = 1;
    public final Integer STATE_LOAD_STATES_REQUEST = 2;

    /**
     * Only the first failed check is reported. Length checks run after the empty checks, so an
     * empty mobile number gets the "enter" message and not the "valid" one.
     */
    public void onRegisterClick(View view) {
        Boolean isValidate = true;
        if(com.fennotro.ViewUtils.isTextInputEqualTo(mobileNumberInput, "")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if(com.fennotro.ViewUtils.getTextInputLength(mobileNumberInput) != 10) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(customerNameInput, "")) {
            isValidate = false;
            customerNameInput.setError(getResources().getString(R.string.please_enter_customer_name));
            customerNameInput.requestFocus();
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(addressInput, "")) {
            isValidate = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            addressInput.requestFocus();
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(cityInput, "")) {
            isValidate = false;
            cityInput.setError(getResources().getString(R.string.please_enter_city));
            cityInput.requestFocus();
        } else if(stateSpinner.getSelectedItem() == null) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_state));
        } else if(com.fennotro.ViewUtils.isTextInputEqualTo(pincodeInput, "")) {
            isValidate = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeInput.requestFocus();
        } else if(com.fennotro.ViewUtils.getTextInputLength(pincodeInput) != 6) {
            isValidate = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeInput.requestFocus();
        }

        if (isValidate) {
            HashMap<String, String> params = new HashMap<>();
            com.fennotro.ViewUtils.putTrimmedTextEntry(mobileNumberInput, params, "mobile_number");
            com.fennotro.ViewUtils.putTrimmedTextEntry(customerNameInput, params, "name");
            com.fennotro.ViewUtils.putTrimmedTextEntry(addressInput, params, "address");
            com.fennotro.ViewUtils.putTrimmedTextEntry(cityInput, params, "city");
            // The cast depends on the spinner holding StateItem objects, which navigateAfterLogin
            // puts there.
            StateItem state = (StateItem) stateSpinner.getSelectedItem();
            // The state's code is sent, not its name, and it is passed through encryptAes here
            // directly.
            params.put("state", AppUtils.encryptAes(state.code));
            com.fennotro.ViewUtils.putTrimmedTextEntry(pincodeInput, params, "pincode");

            requestType = STATE_REGISTER_REQUEST;
            new ApiRequestTask(GPSenderRegistration.this, GPSenderRegistration.this, ApiUrls.GP_SENDER_REGISTRATION, params, GPSenderRegistration.this, true).sendRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_sender_registration);

        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        customerNameInput = findViewById(R.id.txtCustomerName);
        addressInput = findViewById(R.id.txtAddress);
        cityInput = findViewById(R.id.txtCity);
        stateSpinner = findViewById(R.id.spState);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        // The state list is requested on every onCreate, before the user can register.
        requestType = STATE_LOAD_STATES_REQUEST;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(GPSenderRegistration.this, GPSenderRegistration.this, ApiUrls.GET_STATES, params, GPSenderRegistration.this, true).sendRequest();
        ViewUtils.applyClickEffect(registerButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String data, boolean isError) {
        // Replies flagged as errors are ignored without any message.
        if(!isError) {
            if (requestType.compareTo(STATE_REGISTER_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    String statusCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server message is shown for every status, including failures, before the
                    // code is checked.
                    AppUtils.showToast(this, message);

                    // Only status 57 moves on. Status 58 and any other status leave the user on
                    // the filled form, with only the message shown.
                    if (statusCode.equals(StatusCodes2.CODE_57.toString())) {
                        // No extras are passed to the verification screen.
                        Intent intent = new Intent(GPSenderRegistration.this, GPMobileVerification.class);
                        startActivity(intent);
                        finish();
                    } else if (statusCode.equals(StatusCodes2.CODE_58.toString())) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(STATE_LOAD_STATES_REQUEST) == 0) {
                ArrayList<StateItem> list = new ArrayList<>();
                try {
                    // The states reply is a JSON array of objects with state_name and state_code.
                    // StateItem takes the code first and then the name.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String state = jsonObject.getString("state_name");
                        String code = jsonObject.getString("state_code");
                        list.add(new StateItem(code, state));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The spinner is filled even when the list is empty, which leaves the state check
                // in onRegisterClick failing.
                stateSpinner.setItem(list);
            }
        }
    }
}
