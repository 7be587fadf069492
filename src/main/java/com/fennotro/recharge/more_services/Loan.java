/*
 * Lets the user pick a loan operator and enter a loan number, amount and customer mobile number,
 * then hands them to LoanConfirm. On creation it requests the operator list, which
 * navigateAfterLogin parses into the shared operators list. It also starts one background icon
 * download per operator, and each finished download swaps in an entry that carries the icon. It
 * also requests recent transactions for onListResult to draw, and on every resume the wallet
 * balance for onResult to show. onActivityResult routes the replies from operator selection and
 * confirmation by request code.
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

import app.network.ApiResponseHandler;
import app.recharge.listeners.LoanExitListener;
import app.recharge.listeners.LoanReportListener;

import in.srplus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so the request helpers given this activity can deliver the
 * operator list, recent transactions and wallet balance back to it.
 */
public class Loan extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {

    /**
     * operatorField shows the chosen operator's name, while operatorIdView holds its id;
     * validation and icon lookup use only the id.
     */
    public EditText operatorField, loanNumberField, amountField, customerMobileField;
    public Button proceedButton;
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout recentRechargeLayout;
    /**
     * Rebuilt from each operator list reply. Entries start without an icon and are replaced one by
     * one as LoadOperatorImageTask finishes; the list is passed as-is to SelectOperator.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * navigateAfterLogin acts on a reply only while currentState equals readyState, and onCreate
     * sets it before sending the operator list request.
     */
    public Integer currentState = 0;
    public final Integer readyState = 1;

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String status = data.getStringExtra("Response");
                    // The Response extra is matched against StatusCodes2 values; a value not
                    // listed here leaves the screen unchanged and shows no message.
                    if (status.equals(StatusCodes2.CODE_6.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.service_not_active));
                    } else if (status.equals(StatusCodes2.CODE_15.toString())) {
                        String message = getResources().getString(R.string.payment_request_submitted);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Loan.this);
                        // Not cancelable, so the dialog closes only through the OK button's
                        // LoanExitListener.
                        builder.setCancelable(false);
                        View customDialog = LayoutInflater.from(Loan.this).inflate(R.layout.dialog_view, null);
                        TextView tvTitle = customDialog.findViewById(R.id.tvTitle);
                        ImageView ivOperator = customDialog.findViewById(R.id.ivOperator);
                        TextView tvNumber = customDialog.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = customDialog.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = customDialog.findViewById(R.id.tvAmount);
                        Button btnOk = customDialog.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        // The icon is looked up in operators by the selected id, so it appears
                        // only if that operator's image task has already finished.
                        ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                        tvNumber.setText(loanNumberField.getText().toString().trim());
                        tvOperatorCircle.setText(operatorField.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                        builder.setView(customDialog);
                        final AlertDialog alertDialog = builder.create();
                        // A transparent window background lets the custom layout's own shape show.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();
                        btnOk.setOnClickListener(new LoanExitListener(this, alertDialog));
                        ViewUtils.applyClickEffect(btnOk);
                    } else if (status.equals(StatusCodes2.CODE_7.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.your_balance_is_low));
                    } else if (status.equals(StatusCodes2.CODE_8.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (status.equals(StatusCodes2.CODE_9.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.try_after_sometime));
                    } else if (status.equals(StatusCodes2.CODE_10.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.circle_not_active));
                    } else if (status.equals(StatusCodes2.CODE_11.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.operator_not_active));
                    } else if (status.equals(StatusCodes2.CODE_12.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (status.equals(StatusCodes2.CODE_13.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.system_down));
                    } else if (status.equals(StatusCodes2.CODE_14.toString())) {
                        AppUtils.showToast(Loan.this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorId = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    // The id goes to the hidden view that validation and icon lookup read; the
                    // name is what the user sees.
                    operatorIdView.setText(operatorId);
                    operatorField.setText(operatorName);
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String status = data.getStringExtra("Response");

                    AppUtils.showRechargeStatusPopup(status, Loan.this, Loan.this);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        loanNumberField = findViewById(R.id.txtLoanNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        customerMobileField = findViewById(R.id.txtCustomerMobileNumber);

        HashMap<String, String> params = new HashMap<>();
        // Set before the request is sent so that navigateAfterLogin accepts its reply.
        currentState = readyState;

        // The operator list reply is parsed in navigateAfterLogin.
        new ApiRequestTask(Loan.this, Loan.this, ApiUrls.OPERATOR_LIST_URL, params, Loan.this, true).sendRequest();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent operator_list = new Intent(Loan.this, SelectOperator.class);
                operator_list.putExtra("ServiceType", "Loan Emi");
                // Sends the current operators list, so entries whose image task has not finished
                // yet carry no icon.
                operator_list.putExtra("OperatorList", operators);
                startActivityForResult(operator_list, 9876);
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(proceedButton, operatorField);

        HashMap<String, String> hashMap = new HashMap<>();
        // Requests recent transactions for this service, with service_type encrypted like other
        // request fields; the rows come back through onListResult.
        hashMap.put("service_type", AppUtils.encryptAes("12"));
        ApiResponseHandler responseHandler = new ApiResponseHandler(this, this, Loan.this, hashMap, 9);
        responseHandler.request();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure: an operator id that is empty or
     * "0", an empty loan number, an empty mobile number, then a mobile number that is not exactly
     * 10 characters. The amount itself is checked later, in LoanConfirm.
     */
    public void onProceedClick(View view) {
        Boolean cancel = false;

        Double amt = 0.0;
        try {
            amt = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = 0.0;
        }

        // An id of "0" is treated the same as no selection.
        if (FormUtils.textEquals(operatorIdView, "") || FormUtils.textEquals(operatorIdView, "0")) {
            cancel = false;
            AppUtils.showToast(Loan.this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(loanNumberField, "")) {
            cancel = false;
            loanNumberField.setError(getResources().getString(R.string.please_enter_loan_number));
            loanNumberField.requestFocus();
        } else if (FormUtils.textEquals(customerMobileField, "")) {
            cancel = false;
            customerMobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            customerMobileField.requestFocus();
        } else if (!(FormUtils.textLength(customerMobileField) == 10 && com.fennotro.ViewUtils.isEditTextFilled(customerMobileField))) {
            cancel = false;
            customerMobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            customerMobileField.requestFocus();
        } else {
            // cancel becomes true only when every check passed, and in that case it means proceed.
            cancel = true;
        }

        if (cancel) {
            Intent send_to = new Intent(this, LoanConfirm.class);
            FormUtils.putEditTextExtra(operatorField, send_to, "Operator");
            FormUtils.putEditTextExtra(loanNumberField, send_to, "LoanNumber");
            FormUtils.putEditTextExtra(amountField, send_to, "Amount");
            FormUtils.putEditTextExtra(customerMobileField, send_to, "CustomerMobileNumber");
            com.fennotro.ViewUtils.putTextExtra(operatorIdView, send_to, "OperatorID");
            // The icon is sent as bytes, which LoanConfirm turns back into a bitmap; the
            // confirmation result returns to onActivityResult under 7001.
            send_to.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
            startActivityForResult(send_to, 7001);
        }
    }

    @Override
    public final void navigateAfterLogin(String operatorList, boolean isError) {
        if (!isError) {
            if (currentState.compareTo(readyState) == 0) {
                if (operatorList.equals("1")) {
                    AppUtils.showToast(Loan.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated reply does not
                        // duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray array = new JSONArray(operatorList);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            final String id = object.getString("operator_id");
                            String name = object.getString("operator_name");
                            String image = object.getString("icon");
                            Operator operator = new Operator(id, name, image, null);
                            operators.add(operator);
                            // Each operator gets its own image task, and its entry stays without
                            // an icon until that task's onPostExecute replaces it.
                            new LoadOperatorImageTask().execute(operator);
                        }

                        Intent intent = getIntent();

                        // When this screen was opened with all four extras, the form is prefilled,
                        // and only after the operator list has been parsed.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            String Number = intent.getStringExtra("Number");
                            String Operator = intent.getStringExtra("Operator");
                            String Amount = intent.getStringExtra("Amount");
                            String OperatorID = intent.getStringExtra("OperatorID");

                            loanNumberField.setText(Number);
                            operatorField.setText(Operator);
                            amountField.setText(Amount);
                            operatorIdView.setText(OperatorID);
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
                View divider = LayoutInflater.from(Loan.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View view = LayoutInflater.from(Loan.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            final HashMap<String, String> hashMap = list.get(i);
            String rechargeID = hashMap.get("recharge_id");
            String operatorID = hashMap.get("operator_id");
            String operatorImage = hashMap.get("operator_image");
            String number = hashMap.get("number");
            String amount = hashMap.get("amount");
            String date = hashMap.get("date");
            String status = hashMap.get("status");

            AppUtils.loadBannerImage(Loan.this, ivOperator, operatorImage);
            tvNumber.setText(number);
            tvRechargeAmount.setText(amount);
            tvRechargeDate.setText(date);

            // Each status code maps to a colour and a label; any other value leaves tvStatus as
            // the layout defines it.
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

            // Tapping a row hands that row's status and recharge id to LoanReportListener.
            view.setOnClickListener(new LoanReportListener(Loan.this, status, rechargeID));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public final void onResult(String walletBalance) {
        walletBalanceView.setText(walletBalance);
    }

    /**
     * Opens SelectOperator the same way as tapping operatorField, from a separate view click.
     */
    public void onChangeOperatorClick(View view) {
        Intent operator_list = new Intent(this, SelectOperator.class);
        operator_list.putExtra("ServiceType", "Loan Emi");
        operator_list.putExtra("OperatorList", operators);
        startActivityForResult(operator_list, 9876);
    }

    /**
     * Downloads one operator icon off the main thread, then writes it back into operators on the
     * main thread. The operator is kept in a field because onPostExecute receives only the bitmap.
     */
    public final class LoadOperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... param) {
            operator = param[0];
            // An empty image name skips the download and yields a null bitmap. A failed download
            // or decode also yields null, so the replacement entry may still have no icon.
            if (!operator.getImage_name().equals("")) {
                // The image name is appended to the image base URL.
                String TAG = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();

                try {
                    URL url = new URL(TAG);
                    // FirebasePerfUrlConnection.openStream opens the URL under Firebase
                    // Performance monitoring, and BitmapFactory decodes the stream into a bitmap.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The Operator is rebuilt rather than updated: id, name and image name are copied and
            // the bitmap is added.
            Operator o = new Operator(
                    operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    bitmap
            );

            // Replace the placeholder entry with one that carries the loaded icon
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), o);

            String currentOperatorID = operator.getOperator_id();
            String selectedOperatorID = operatorIdView.getText().toString().trim();

            if (currentOperatorID.equals(selectedOperatorID)) {

            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, Loan.this, false, 5).request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
