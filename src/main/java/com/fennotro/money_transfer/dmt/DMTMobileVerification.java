/*
 * Lets the user type a sender's mobile number on an in-app keyboard, checks it with the server and
 * routes to the next screen based on the result. onCreate links the keyboard to the input field
 * and registers this activity as the keyboard's submit listener, so the keyboard's result reaches
 * onBooleanResult, which validates the number and posts it encrypted to the verification endpoint.
 * The reply comes back through navigateAfterLogin. For the two handled status codes it shows a
 * dialog whose Continue button opens either the beneficiaries screen or the sender registration
 * screen, then finishes this activity.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTMobileVerification extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    /**
     * A false result does nothing. Checks run in order: an empty field gets the enter-number
     * toast, and text that is not exactly 10 characters or fails isTextInputFilled gets the
     * valid-number toast. Only input that passes both checks sends a request, so a 9-digit entry
     * stops at the second toast.
     */
    @Override
    public final void onBooleanResult(Boolean result) {
        if (result) {
            Boolean proceed = false;
            if (com.fennotro.ViewUtils.isTextInputEqualTo(mobileInput, "")) {
                proceed = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
            } else {
                if (com.fennotro.ViewUtils.getTextInputLength(mobileInput) == 10 && com.fennotro.ViewUtils.isTextInputFilled(mobileInput)) {
                    proceed = true;
                } else {
                    proceed = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
                }
            }

            if (proceed) {
                HashMap<String, String> params = new HashMap<>();

                // The number is trimmed before encryption, and the same trimmed text is later
                // passed on to the next screen.
                params.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));

                new ApiRequestTask(this, this, ApiUrls.DMT_MOBILE_VERIFICATION, params, this, true).sendRequest();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new MobileFieldTouchListener());
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit that leaves the field failing isTextInputFilled, this flags the
                // field with an error and pulls focus back to it.
                if (!com.fennotro.ViewUtils.isTextInputFilled(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The InputConnection created from the field is handed to the custom keyboard, so its keys
        // edit this field.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // Registers this activity as the keyboard's BooleanCallback, which is how onBooleanResult
        // gets called.
        keyboard.setSubmitListener(this);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Every reply must carry status and message. A missing key throws and is only logged, so no
     * dialog appears. Statuses other than CODE_54 and CODE_55 also show nothing.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // Not cancelable, so a back press or an outside tap cannot close it, and Continue
                // is the way forward.
                dialog.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivImage = view.findViewById(R.id.ivImage);
                LinearLayout senderExistsLayout = view.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
                TextView tvSenderName = view.findViewById(R.id.tvSenderName);
                Button btnContinue = view.findViewById(R.id.btnContinue);

                // Status is compared as a string against toString of the StatusCodes2 constants.
                if (status.equals(StatusCodes2.CODE_54.toString())) {
                    // name is read only in this branch, so a CODE_54 reply without it throws
                    // before the dialog is shown.
                    String senderName = jsonObject.getString("name");

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    tvMobileNumber.setText(mobileInput.getText().toString().trim());
                    tvSenderName.setText(senderName);

                    dialog.setView(view);
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    // The listener is attached after show and captures alertDialog. Calling finish
                    // removes this screen, so going back from the next screen does not return to
                    // verification.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(DMTMobileVerification.this, DMTBeneficiaries.class);
                            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            // The sender name is taken from the dialog's text view, which holds
                            // the reply's name value, and is trimmed.
                            intent.putExtra("SenderName", tvSenderName.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(btnContinue);
                } else if (status.equals(StatusCodes2.CODE_55.toString())) {
                    // This branch reads no name, so the sender details section is hidden and only
                    // the message and the error icon remain.
                    senderExistsLayout.setVisibility(View.GONE);

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);

                    dialog.setView(view);
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(DMTMobileVerification.this, DMTSenderRegistration.class);
                            // Only the mobile number is passed on. The registration screen
                            // receives no sender name.
                            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(btnContinue);
                }

            } catch (Exception e) {
                // Parse failures are only logged, and the user gets no dialog or toast.
                e.printStackTrace();
            }
        }
    }
}
