/*
 * Registers a new sender with a mobile number and name, and reports success to the calling screen.
 * onRegisterClick checks the fields and posts them. navigateAfterLogin reads the reply and, on
 * status "1", sets RESULT_OK and closes. A result that comes back under request code 1111 with
 * RESULT_OK closes the screen the same way.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkSenderRegistration extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText mobileInput, nameInput;
    public Button registerButton;

    public void onRegisterClick(View view) {
        Boolean cancel = false;
        // Checks stop at the first failure: an empty mobile number, then any length other than
        // exactly 10 (nine digits fails), then an empty name.
        if (ViewUtils.isTextInputEqualTo(mobileInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
            cancel = true;
        } else if (ViewUtils.getTextInputLength(mobileInput) != 10) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
            cancel = true;
        } else if (ViewUtils.isTextInputEqualTo(nameInput, "")) {
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            nameInput.requestFocus();
            cancel = true;
        }
        if (!cancel) {
            HashMap<String, String> registrationData = new HashMap<>();
            // The mobile number is added by putTrimmedTextEntry, while the name is passed through
            // AppUtils.encryptAes directly.
            ViewUtils.putTrimmedTextEntry(mobileInput, registrationData, "mobile_number");
            registrationData.put("name",  AppUtils.encryptAes(nameInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.NETLINK_SENDER_REGISTRATION, registrationData, this, true).sendRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                // Passes RESULT_OK back to the screen that started this one, with the same intent
                // as the registration success path.
                setResult(RESULT_OK, new Intent(NetlinkSenderRegistration.this, NetlinkMobileVerification.class));
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        nameInput = (TextInputEditText) findViewById(R.id.txtName);
        registerButton = (Button) findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // A number passed in by the caller is prefilled but stays editable and is still checked on
        // submit.
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
        }

        // Fully qualified because the imported ViewUtils is a different class,
        // com.fennotro.ViewUtils.
        com.fennotro.data.ViewUtils.applyClickEffect(registerButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // Replies flagged as errors are ignored. No request mode is needed here, since this screen
        // sends only one kind of request.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equals("1")) {
                    AppUtils.showToast(NetlinkSenderRegistration.this, message);
                    setResult(RESULT_OK, new Intent(NetlinkSenderRegistration.this, NetlinkMobileVerification.class));
                    finish();
                }  else {
                    AppUtils.showToast(NetlinkSenderRegistration.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
