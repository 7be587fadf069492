/*
 * Collects a sender's mobile number and name, checks them locally, and posts them to the
 * sender-registration endpoint through ApiRequestTask, which calls back into navigateAfterLogin
 * with the raw response. The mobile number may arrive prefilled from the launching intent.
 * Whenever the response's status and message parse, the message is toasted. Only one status moves
 * on to DMTVerificationCode, carrying the reference number and the entered details, and closes
 * this screen.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTSenderRegistration extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText txtMobileNumber, txtSenderName;
    public Button btnRegister;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtMobileNumber = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        txtSenderName = (TextInputEditText) findViewById(R.id.txtSenderName);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        // A caller can prefill the number through the "MobileNumber" extra; without it the field
        // starts as the layout leaves it.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(btnRegister);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up is handled exactly like Back, so it closes this screen before the superclass handling
        // runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. The
     * order is an empty number, then a number whose length isn't exactly 10 (a 9-digit entry fails
     * here), then an empty name. Number errors appear as toasts; the name error is set on the
     * field itself and focus moves there.
     */
    public void onRegisterClick(View view) {
        Boolean valid = true;
        if (com.fennotro.ViewUtils.isTextInputEqualTo(txtMobileNumber, "")) {
            valid = false;
            AppUtils.showToast(DMTSenderRegistration.this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (com.fennotro.ViewUtils.getTextInputLength(txtMobileNumber) != 10) {
            valid = false;
            AppUtils.showToast(DMTSenderRegistration.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(txtSenderName, "")) {
            valid = false;
            txtSenderName.setError(getResources().getString(R.string.please_enter_sender_name));
            txtSenderName.requestFocus();
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<String, String>();
            com.fennotro.ViewUtils.putTrimmedTextEntry(txtMobileNumber, params, "mobile_number");
            // The name is trimmed before encryptAes, so surrounding spaces never reach the
            // request.
            params.put("name", AppUtils.encryptAes(txtSenderName.getText().toString().trim()));

            ApiRequestTask requestTask = new ApiRequestTask(DMTSenderRegistration.this, DMTSenderRegistration.this, ApiUrls.SENDER_REGISTRATION, params, DMTSenderRegistration.this, true);
            requestTask.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(DMTSenderRegistration.this, message);

                // Only this status navigates. ref_no is read after the toast, so a missing ref_no
                // leaves the message shown but the screen unchanged.
                if (status.equals(StatusCodes2.CODE_57.toString())) {
                    String refNo = jsonObject.getString("ref_no");
                    Intent intent = new Intent(DMTSenderRegistration.this, DMTVerificationCode.class);
                    intent.putExtra("ReferenceNumber", refNo);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    intent.putExtra("SenderName", txtSenderName.getText().toString().trim());
                    // finish() takes this form off the back stack, so Back from the verification
                    // screen skips it.
                    startActivity(intent);
                    finish();
                } else if (status.equals(StatusCodes2.CODE_58.toString())) {
                    // no further action; the message has already been shown
                } else if (status.equals(StatusCodes2.CODE_59.toString())) {
                    // no further action; the message has already been shown
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
