/*
 * Takes a ten-digit sender mobile number from an in-app keyboard, checks it with the server and
 * routes the user by the returned status. The keyboard's submit action validates the input and
 * sends the AES-encrypted number. The response arrives in navigateAfterLogin, which fills a
 * non-cancelable verify dialog. Its continue button either opens the code-verification screen, the
 * beneficiary list or sender registration and then finishes this activity, or simply closes the
 * dialog. Statuses other than the three handled codes show no dialog.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.fennotro.data.ViewUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GPMobileVerification extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    /**
     * Registered as the keyboard's submit listener in onCreate; a false result does nothing.
     */
    @Override
    public final void onBooleanResult(Boolean result) {
        if (result) {
            Boolean valid = true;
            // An empty field gets one message, and a field that is not exactly 10 characters or
            // fails isTextInputFilled gets another; neither case sends a request.
            if(com.fennotro.ViewUtils.isTextInputEqualTo(mobileInput, "")){
                valid = false;
                AppUtils.showToast(GPMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
            } else if(com.fennotro.ViewUtils.getTextInputLength(mobileInput) != 10 || !com.fennotro.ViewUtils.isTextInputFilled(mobileInput)){
                valid = false;
                AppUtils.showToast(GPMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            }

            if(valid) {
                HashMap<String, String> data = new HashMap<>();
                // Sent trimmed and AES-encrypted; the same trimmed text is reused when building
                // the intents for the next screen.
                data.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
                ApiRequestTask task = new ApiRequestTask(GPMobileVerification.this, GPMobileVerification.this, ApiUrls.GP_VERIFY_MOBILE, data, this, true);
                task.sendRequest();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Input comes from the in-app keyboard; keep the text selectable
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);

        // Returning false leaves the touch to the view's default handling, so selection and cursor
        // placement still work.
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Add TextWatcher for validation
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; while isTextInputFilled is false it marks the field with
                // an error and pulls focus back to it.
                if (!com.fennotro.ViewUtils.isTextInputFilled(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The connection lets the in-app keyboard insert and delete text in mobileInput; a fresh
        // EditorInfo is passed only to obtain it.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                // status and message are required keys; if either is missing, the exception skips
                // the dialog entirely.
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(GPMobileVerification.this);
                // The dialog is not cancelable, so the continue button is the only way to close
                // it.
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(GPMobileVerification.this);
                View dialogView = inflater.inflate(R.layout.verify_dialog, null);

                TextView title = dialogView.findViewById(R.id.tvTitle);
                ImageView image = dialogView.findViewById(R.id.ivImage);
                // This layout is hidden in each handled status, so it never shows on this screen.
                LinearLayout sender_exists_layout = dialogView.findViewById(R.id.sender_exists_layout);
                TextView mobile = dialogView.findViewById(R.id.tvMobileNumber);
                TextView senderName = dialogView.findViewById(R.id.tvSenderName);
                Button continueButton = dialogView.findViewById(R.id.btnContinue);

                // Success status: the otp flag in the response decides the next screen.
                if (status.equals(StatusCodes2.CODE_54.toString())) {
                    sender_exists_layout.setVisibility(View.GONE);
                    // Read before the dialog is built, so a missing otp key means no dialog
                    // appears at all.
                    String otp = jsonObject.getString("otp");
                    title.setText(msg);
                    title.setTextColor(getResources().getColor(R.color.green));
                    image.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The listener can be attached after show because it targets the same inflated
                    // view that was set on the builder.
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Only the string "1" opens code verification; any other value goes
                            // straight to the beneficiary list.
                            if(otp.equals("1")) {
                                String transactionId = "";
                                try {
                                    // Read at click time; if the key is missing, the stack trace
                                    // is logged and an empty transaction id is passed on.
                                    transactionId = jsonObject.getString("trans_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent i = new Intent(GPMobileVerification.this, GPVerificationCode.class);
                                i.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                i.putExtra("TransactionID", transactionId);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(GPMobileVerification.this, GPBeneficiaries.class);
                                i.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                startActivity(i);
                            }
                            // Finishing in both branches removes this screen from the back stack,
                            // so pressing back on the next screen does not return here.
                            finish();
                        }
                    });
                    ViewUtils.applyClickEffect(continueButton);
                } else if (status.equals(StatusCodes2.CODE_55.toString())) {
                    sender_exists_layout.setVisibility(View.GONE);
                    title.setText(msg);
                    title.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    image.setImageResource(R.drawable.ic_baseline_error_red_24);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent i = new Intent(GPMobileVerification.this, GPSenderRegistration.class);
                            i.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            startActivity(i);
                            finish();
                        }
                    });
                    ViewUtils.applyClickEffect(continueButton);
                } else if (status.equals(StatusCodes2.CODE_56.toString())) {
                    // Informational status: the user stays on this screen with the number still
                    // entered.
                    sender_exists_layout.setVisibility(View.GONE);
                    title.setText(msg);
                    title.setTextColor(getResources().getColor(R.color.yellow));
                    image.setImageResource(R.drawable.ic_baseline_info_24);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Only closes the dialog; there is no navigation and the activity is not
                    // finished.
                    continueButton.setOnClickListener(new DismissClickListener(dialog));
                    ViewUtils.applyClickEffect(continueButton);
                }
            } catch (Exception e) {
                // JSON and view errors are only logged, and no dialog is shown.
                e.printStackTrace();
            }
        }
    }
}
