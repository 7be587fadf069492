/*
 * Runs the metro card recharge form: a card number, an amount and an operator chosen from a list
 * that is loaded from the server when the screen is created. The operator list arrives in
 * navigateAfterLogin, which fills operators and starts one OperatorImageTask per entry to download
 * its icon in the background. Picking an operator goes through SelectOperator (request 9876), and
 * a valid form is handed to MetroConfirm (request 7001), whose answer onActivityResult turns into
 * a toast or a summary dialog. The same screen also shows recent recharges through onListResult
 * and refreshes the wallet balance on every resume through onResult.
 */
package com.fennotro.recharge.more_services;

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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import forms.FormUtils;

import in.srplus.R;

import app.recharge.listeners.MetroExitListener;
import app.recharge.listeners.MetroReportListener;

import app.network.ApiResponseHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each callback interface has its own job here: navigateAfterLogin parses the operator list JSON,
 * onResult writes the wallet balance text, and onListResult rebuilds the recent recharge rows.
 */
public class Metro extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {

    public LinearLayout recentRechargeLayout;
    public EditText numberInput, amountInput, operatorInput;
    public Button proceedButton;
    public TextView operatorIdText, walletBalanceText;
    /**
     * Filled by navigateAfterLogin with icons still null, then each entry is swapped for a copy
     * that holds its bitmap when its OperatorImageTask finishes; it is passed to SelectOperator
     * and searched by operator ID for images.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * navigateAfterLogin parses its result only while this equals expectedState (1); onCreate sets
     * it just before the operator list request.
     */
    public Integer fetchState = 0;
    public final Integer expectedState = 1;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The "Response" extra holds the toString of a ResponseCodes value, so each
                    // branch compares against that string; a value that matches no branch shows
                    // nothing.
                    String response = data.getStringExtra("Response");
                    if (response.equals(ResponseCodes.SERVICE_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseCodes.REQUEST_SUBMITTED.toString())) {
                        // On a submitted request this builds a non-cancelable summary dialog from
                        // the values still in the form inputs, so it can only be closed through
                        // the OK button's MetroExitListener.
                        String message = getResources().getString(R.string.recharge_request_submitted);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialog = inflater.inflate(R.layout.dialog_view, null);
                        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                        ImageView ivOperator = dialog.findViewById(R.id.ivOperator);
                        TextView tvNumber = dialog.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = dialog.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = dialog.findViewById(R.id.tvAmount);
                        Button btnOk = dialog.findViewById(R.id.btnOk);
                        tvTitle.setText(message);
                        // The icon is found by the hidden operator ID text in operators, so it
                        // depends on that operator's image download having finished.
                        Bitmap image = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
                        ivOperator.setImageBitmap(image);
                        tvNumber.setText(numberInput.getText().toString().trim());
                        tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());
                        alertDialog.setView(dialog);
                        AlertDialog alert = alertDialog.create();
                        // A transparent window background lets the inflated dialog layout draw its
                        // own shape instead of the default dialog frame.
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alert.show();
                        btnOk.setOnClickListener(new MetroExitListener(this, alert));
                        ViewUtils.applyClickEffect(btnOk);
                    } else if (response.equals(ResponseCodes.LOW_BALANCE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseCodes.INVALID_AMOUNT.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseCodes.TRY_LATER.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(ResponseCodes.CIRCLE_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(ResponseCodes.OPERATOR_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(ResponseCodes.SYSTEM_ERROR.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(ResponseCodes.SYSTEM_DOWN.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.system_down));
                    } else if (response.equals(ResponseCodes.SERVICE_DOWN.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The ID goes into the hidden operatorIdText that onProceedClick validates and
                    // uses for the image lookup, while the name is what the user sees.
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");
                    operatorIdText.setText(operatorID);
                    operatorInput.setText(operatorName);
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    AppUtils.showRechargeStatusPopup(response, this, this);
                }
            }
        }
    }

    /**
     * Downloads one operator icon off the main thread and then, on the main thread, replaces that
     * operator's entry in operators with a copy holding the bitmap. It is a raw AsyncTask, so the
     * argument arrives as Object[] and must really be an Operator[] or the cast fails.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] param) {
            // Kept in a field so onPostExecute, which only receives the bitmap, knows which
            // operator to rebuild.
            operator = ((Operator[]) param)[0];
            Bitmap image = null;
            // An empty icon name skips the download, and the task then stores a null bitmap for
            // that operator.
            if (!operator.getImage_name().equals("")) {
                String path = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    URL url = new URL(path);
                    // FirebasePerfUrlConnection.openStream opens the URL with network performance
                    // tracing; any network or decoding exception is printed and leaves the image
                    // null.
                    image = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap img = (Bitmap) result;
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), img);
            // The entry is found again by operator ID rather than by a saved position, because the
            // tasks can finish in any order.
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(index, newOperator);
            // The comparison result is not used
            newOperator.getOperator_id().equals(operatorIdText.getText().toString().trim());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Starts two requests (the operator list and a request carrying an encrypted service_type)
        // and wires the operator field to open SelectOperator.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);
        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        Boolean show = true;
        HashMap<String, String> hashMap = new HashMap<>();
        // Must be set before sendRequest so that the reply reaching navigateAfterLogin passes its
        // state check.
        fetchState = expectedState;
        new ApiRequestTask(this, this, ApiUrls.METRO_OPERATOR_LIST, hashMap, this, show).sendRequest();
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(Metro.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Metro");
                // Sends the current list, in which icons whose downloads are still running are
                // null.
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.applyClickEffect(proceedButton, operatorInput);
        HashMap<String, String> hashMap1 = new HashMap<>();
        // The service_type value is encrypted with AppUtils.encryptAes before it is put into the
        // request parameters.
        hashMap1.put("service_type", AppUtils.encryptAes(String.valueOf(22)));
        ApiResponseHandler responseTask = new ApiResponseHandler(this, this, this, hashMap1, 9);
        responseTask.request();
        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks, in order, the operator, the card number and the amount, and reports only the first
     * failure, then sends the form to MetroConfirm. An amount that does not parse becomes 0.0 and
     * so fails the positive check: "abc" gives 0.0 and shows the amount error, while "50" gives
     * 50.0 and passes.
     */
    public void onProceedClick(View view) {
        Double number;
        try {
            number = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            number = 0.0;
        }
        Boolean valid = true;
        // An ID of "0" is treated the same as no operator selected.
        if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(numberInput, "")) {
            valid = false;
            numberInput.setError(getResources().getString(R.string.please_enter_card_number));
            numberInput.requestFocus();
        } else if (!(number.compareTo(0.0) > 0)) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        }
        if (valid) {
            Intent intent = new Intent(this, MetroConfirm.class);
            FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(numberInput, intent, "Number");
            FormUtils.putEditTextExtra(amountInput, intent, "Amount");
            // operatorIdText is a TextView rather than an EditText, so it goes through a different
            // putTextExtra helper than the three inputs above.
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
            // The Bitmap is sent as bytes, which MetroConfirm turns back into an image with
            // AppUtils.bytesToBitmap.
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(operatorImage));
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (fetchState.compareTo(expectedState) == 0) {
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the previous one, so each load starts from empty
                        // instead of appending duplicates.
                        this.operators = new ArrayList<>();
                        JSONArray operatorArray = new JSONArray(result);
                        for (int k = 0; k < operatorArray.length(); k++) {
                            JSONObject object = operatorArray.getJSONObject(k);
                            String operatorID = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String image_name = object.getString("icon");
                            Operator operator = new Operator(operatorID, operatorName, image_name, null);
                            operators.add(operator);
                            // The operator is added to the list before its task starts, so the
                            // task's lookup by ID in onPostExecute can find it.
                            new OperatorImageTask().execute(new Operator[]{operator});
                        }
                        // If this screen was opened with all four form extras, the form is
                        // prefilled only after the operator list exists, so later image lookups by
                        // that ID can succeed.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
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
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View recentRechargeView = inflater.inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargeView.findViewById(R.id.tvStatus);
            HashMap<String, String> data = list.get(i);
            String recharge_id = data.get("recharge_id");
            String operator_id = data.get("operator_id");
            String operator_image = data.get("operator_image");
            String number = data.get("number");
            String amount = data.get("amount");
            String date = data.get("date");
            String status = data.get("status");
            AppUtils.loadBannerImage(this, ivOperator, operator_image);
            tvNumber.setText(number);
            tvAmount.setText(amount);
            tvDate.setText(date);
            // The status is matched against StatusCodes strings to choose a color and label; an
            // unmatched status keeps the layout's default text.
            if (status.equals(StatusCodes.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(StatusCodes.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(StatusCodes.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }
            // Each row passes its own status and recharge_id to MetroReportListener.
            recentRechargeView.setOnClickListener(new MetroReportListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    @Override
    public final void onResult(String result) {
        // walletBalanceText is looked up in onResume, before the balance request that leads here
        // is sent.
        walletBalanceText.setText(result);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Metro");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void onResume() {
        super.onResume();
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        ApiResponseHandler responseTask = new ApiResponseHandler(this, this, this, Boolean.FALSE, 5);
        responseTask.request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the action bar up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
