/*
 * Asks the server to send a PIN reset by SMS and reports the outcome. The Continue button posts a
 * request with an empty map to forgotPin, passing this activity as the callback.
 * navigateAfterLogin then compares the raw reply string with two status codes.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.HashMap;

public class ForgotPIN extends AppCompatActivity implements LoginResultCallback {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_p_i_n);

        Button continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> data = new HashMap<>();
                new ApiRequestTask(ForgotPIN.this, ForgotPIN.this, ApiUrls.forgotPin, data, ForgotPIN.this, true).sendRequest();
            }
        });
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if(!isError) {
            // CODE_34 means the SMS went out, so a toast is shown and onBackPressed leaves the
            // screen. CODE_35 shows a failure toast. Any other reply, or an error, changes
            // nothing.
            if (result.equals(StatusCodes2.CODE_34.toString())) {
                AppUtils.showToast(ForgotPIN.this, getResources().getString(R.string.sms_sent));
                onBackPressed();
            } else if(result.equals(StatusCodes2.CODE_35.toString()))
                AppUtils.showToast(ForgotPIN.this, getResources().getString(R.string.failed_to_send_sms));
        }
    }
}
