/*
 * Lets the user pick a gift-voucher operator, enter a WhatsApp number and an amount, and passes
 * them to GiftVouchersConfirm. onCreate starts the operator-list request, which is handled in
 * navigateAfterLogin. That method fills operators and starts one OperatorImageTask per entry to
 * swap in an icon bitmap. onCreate also starts a second request, and its list callback
 * onListResult draws the recent purchases. onResume refreshes the wallet balance shown by
 * onResult. onActivityResult is the single return point: 9876 brings back the chosen operator,
 * 7001 the confirm screen's status code, and 7002 a status for the shared popup.
 */
package com.fennotro.recharge.more_services;

import forms.FormUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import app.network.ApiResponseHandler;
import app.recharge.listeners.GiftVouchersCloseListener;
import app.recharge.listeners.GiftVouchersHistoryListener;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import in.srplus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for three kinds of answer: a raw string result in navigateAfterLogin, a
 * balance string in onResult and a list of row maps in onListResult.
 */
public class GiftVouchers extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {

    public EditText operatorField, mobileNumberField, amountField;
    public Button proceedButton;
    public TextView operatorIdText, walletBalanceText;
    /**
     * Replaced by a new list on each operator reply, and then updated entry by entry with
     * icon-carrying copies by OperatorImageTask. The whole list is passed as an extra to
     * SelectOperator.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public LinearLayout recentRechargeLayout;

    /**
     * Set to expectedState just before the operator request; navigateAfterLogin ignores any result
     * that arrives while this holds a different value.
     */
    public Integer currentState = 0;
    public final Integer expectedState = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers);

        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        Boolean isConnected = true;
        HashMap<String, String> postData = new HashMap<>();
        currentState = expectedState;
        // Sends empty post data; the string reply is only acted on in navigateAfterLogin while
        // currentState equals expectedState.
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GIFT_VOUCHER_OPERATORS, postData, this, isConnected);
        task.sendRequest();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GiftVouchers.this, SelectOperator.class);
                i.putExtra("ServiceType", "Gift Vouchers");
                // The picker receives the current operators list, and the chosen ID and name come
                // back under request code 9876.
                i.putExtra("OperatorList", operators);
                startActivityForResult(i, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        HashMap<String, String> postData2 = new HashMap<>();
        // The service type value is encrypted with AppUtils.encryptAes before it is sent, like the
        // other request fields in this flow.
        postData2.put("service_type", AppUtils.encryptAes(String.valueOf(21)));
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, this, this, postData2, 9);
        apiResponseHandler.request();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Checks the fields in a fixed order and stops at the first one that fails, so each tap shows
     * only one error. On success it packs the form, the operator ID and the operator icon as
     * bytes, then opens GiftVouchersConfirm under 7001.
     */
    public void onProceedClick(View view) {
        Intent i;
        Double amount; Boolean formValidate = true;

        // Blank or non-numeric input such as "abc" throws and becomes 0.0, which the amount check
        // below then rejects.
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // An ID of "" or "0" counts as no operator chosen.
        if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            formValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(mobileNumberField, "")) {
            formValidate = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if (FormUtils.textLength(mobileNumberField) != 10 || !com.fennotro.ViewUtils.isEditTextFilled(mobileNumberField)) {
            formValidate = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            formValidate = false;
            amountField.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountField.requestFocus();
        }

        if (formValidate) {
            i = new Intent(this, GiftVouchersConfirm.class);
            FormUtils.putEditTextExtra(operatorField, i, "Operator");
            FormUtils.putEditTextExtra(mobileNumberField, i, "Number");
            FormUtils.putEditTextExtra(amountField , i, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, i, "OperatorID");
            // The bitmap is fetched from operators using the selected ID, then turned into bytes
            // so it can travel in the Intent.
            Bitmap bitmap = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
            byte[] byteArray = AppUtils.bitmapToBytes(bitmap);
            i.putExtra("OperatorImage", byteArray);
            startActivityForResult(i, 7001);
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (currentState.compareTo(expectedState) == 0) {
                if (result.equals("1")) {
                    AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A new list replaces the old one, so a repeated reply does not duplicate
                        // entries.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            // The bitmap slot starts as null and is filled when this operator's
                            // image task finishes.
                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);

                            // Starts one background download per operator; each task replaces only
                            // its own entry in operators.
                            GiftVouchers.OperatorImageTask op = new GiftVouchers.OperatorImageTask();
                            op.execute(operator);
                        }

                        // The form is prefilled only when all four extras are present; if any one
                        // is missing, the fields stay as they are.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            mobileNumberField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            // status is compared against StatusCodes2 strings; a code that matches none of the
            // branches below shows nothing.
            String status = data.getStringExtra("Response");
            if (status.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.service_not_active));
            } else if (status.equals(StatusCodes2.CODE_15.toString())) {
                // CODE_15 is what GiftVouchersConfirm.submitRecharge returns after sending, so
                // this dialog summarises the form values still shown on this screen.
                String message = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(GiftVouchers.this);
                // Back presses and outside taps do not close the dialog; btnOk receives a
                // GiftVouchersCloseListener for it.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(GiftVouchers.this);
                View view = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ImageView operatorImage = (ImageView) view.findViewById(R.id.ivOperator);
                TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = (TextView) view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                Button btnOk = (Button) view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                Bitmap bitmap = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
                operatorImage.setImageBitmap(bitmap);
                tvNumber.setText(mobileNumberField.getText().toString().trim());
                tvOperatorCircle.setText(operatorField.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " +amountField.getText().toString().trim());

                builder.setView(view);

                AlertDialog dialog = builder.create();
                // A transparent window background lets the inflated dialog_view draw its own
                // shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOk.setOnClickListener(new GiftVouchersCloseListener(GiftVouchers.this, dialog));
                ViewUtils.applyClickEffect(btnOk);

            } else if (status.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.your_balance_is_low));
            } else if (status.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (status.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.try_after_sometime));
            } else if (status.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.circle_not_active));
            } else if (status.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.operator_not_active));
            } else if (status.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (status.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.system_down));
            } else if (status.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(GiftVouchers.this, getResources().getString(R.string.service_down));
            }

        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {

            String id = data.getStringExtra("OperatorID");
            String name = data.getStringExtra("OperatorName");

            // operatorIdText holds the ID used by validation, icon lookup and the confirm extras,
            // while operatorField only shows the name.
            operatorIdText.setText(id);
            operatorField.setText(name);

        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("Response");
            AppUtils.showRechargeStatusPopup(status, this, this);
        }
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> result) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < result.size(); i++) {

            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View rechargeHistoryItem = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = (ImageView) rechargeHistoryItem.findViewById(R.id.ivOperator);
            TextView tvMobile = (TextView) rechargeHistoryItem.findViewById(R.id.tvNumber);
            TextView tvAmount = (TextView) rechargeHistoryItem.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) rechargeHistoryItem.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) rechargeHistoryItem.findViewById(R.id.tvStatus);

            HashMap<String, String> user = result.get(i);

            String recharge_id = user.get("recharge_id");
            String operator_id = user.get("operator_id");
            String operator_image = user.get("operator_image");
            String mobileNumber = user.get("number");
            String rechargeAmount = user.get("amount");
            String rechargeDate = user.get("date");
            String status = user.get("status");

            // This row's image comes from its operator_image value, not from the operators list.
            AppUtils.loadBannerImage(this, operatorImage, operator_image);
            tvMobile.setText(mobileNumber);
            tvAmount.setText(rechargeAmount);
            tvRechargeDate.setText(rechargeDate);

            // Status strings map to StatusCodes ONE through FIVE; any other value leaves tvStatus
            // with the text and colour set in the layout.
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row's listener receives that row's status and recharge_id.
            rechargeHistoryItem.setOnClickListener(new GiftVouchersHistoryListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(rechargeHistoryItem);

            recentRechargeLayout.addView(rechargeHistoryItem);
        }
    }

    @Override
    public final void onResult(String balance) {
        // walletBalanceText is only assigned in onResume, just before the balance request made
        // there.
        walletBalanceText.setText(balance);
    }

    /**
     * Downloads one operator's icon in the background, then on the main thread stores a copy of
     * the operator that carries the bitmap back into operators. As an inner class it reads this
     * activity's operators and operatorIdText directly.
     */
    public final class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;
        @Override
        public final Bitmap doInBackground(Operator... op) {
            Bitmap bitmap = null;
            // Only the first argument is used; it is also kept in the field so onPostExecute can
            // read it.
            operator = op[0];
            if (!operator.getImage_name().equals("")) {
                String src = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(src);
                    InputStream inputStream = FirebasePerfUrlConnection.openStream(url);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Replace the list entry with a copy that carries the downloaded icon
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            // The entry is found by ID when the task finishes, rather than from a position
            // remembered when the task started.
            int position = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(position, o);

            o.getOperator_id().equals(operatorIdText.getText().toString().trim());
        }
    }

    /**
     * Opens AddMoneyOptions with no extras and expects no result back.
     */
    public void onAddMoneyClick(View view) {
        Intent i = new Intent(GiftVouchers.this, AddMoneyOptions.class);
        startActivity(i);
    }

    /**
     * Starts the same picker as tapping operatorField; both return under 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent i = new Intent(GiftVouchers.this, SelectOperator.class);
        i.putExtra("ServiceType", "Gift Vouchers");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }

    @Override
    public final void onResume() {
        super.onResume();

        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        // Runs on every resume, so the balance is requested again each time the screen comes back,
        // for example from AddMoneyOptions.
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, this, this, false, 5);
        apiResponseHandler.request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes up navigation behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
