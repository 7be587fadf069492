/*
 * Collects a water bill payment request: it loads the operator list from the server, downloads
 * each operator's icon in the background, lets the user pick an operator, checks the form and
 * passes it to WaterConfirm. It then turns the status string that comes back into a toast or a
 * summary dialog. The operators list is shared by the icon loaders, the operator picker and the
 * icon lookups for the dialog and the confirm screen. operatorIdText holds the chosen operator id
 * and is what validation checks. Each resume also refreshes the wallet balance, and recent
 * payments are drawn into recentRechargeLayout when that list arrives.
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

import app.network.ApiResponseHandler;
import app.recharge.listeners.WaterCloseListener;
import app.recharge.listeners.WaterHistoryListener;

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

import in.srplus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Water extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {

    /**
     * The form fields are filled by onCreate, by the operator picker result, or by the prefill in
     * navigateAfterLogin.
     */
    public EditText operatorInput, consumerIdInput, amountInput;
    public Button proceedButton;
    /**
     * walletBalanceText is only looked up in onResume, so onResult relies on onResume having run
     * first.
     */
    public TextView operatorIdText, walletBalanceText;
    public LinearLayout recentRechargeLayout;
    /**
     * Starts at 0; navigateAfterLogin parses the operator response only when this equals
     * READY_STATE, which onCreate sets before sending the request.
     */
    public Integer currentState = 0;
    public final Integer READY_STATE = 1;
    /**
     * Entries start without a bitmap; each OperatorIconLoader later replaces its entry with a copy
     * that carries the downloaded icon.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7001 pairs with the WaterConfirm launch in onProceedClick, and the Response extra is
        // matched against StatusCodes2 names. A string that matches none of them shows nothing.
        if (requestCode == 7001) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    if (response.equals(StatusCodes2.SERVICE_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(StatusCodes2.REQUEST_SUBMITTED.toString())) {
                        // The dialog is built from the form fields, which still hold what was
                        // confirmed. The icon is looked up again from operators by the selected
                        // id.
                        String title = getResources().getString(R.string.bill_payment_request_submitted);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so it can only be closed through the OK button's
                        // WaterCloseListener.
                        builder.setCancelable(false);

                        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                        TextView tvTitleOfDialog = (TextView) dialogView.findViewById(R.id.tvTitle);
                        ImageView ivOperatorOfDialog = (ImageView) dialogView.findViewById(R.id.ivOperator);
                        TextView tvNumberOfDialog = (TextView) dialogView.findViewById(R.id.tvNumber);
                        TextView tvCircleOfDialog = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmountOfDialog = (TextView) dialogView.findViewById(R.id.tvAmount);
                        Button btnOkOfDialog = (Button) dialogView.findViewById(R.id.btnOk);

                        tvTitleOfDialog.setText(title);
                        ivOperatorOfDialog.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                        tvNumberOfDialog.setText(consumerIdInput.getText().toString().trim());
                        tvCircleOfDialog.setText(operatorInput.getText().toString().trim());
                        tvAmountOfDialog.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                        builder.setView(dialogView);

                        AlertDialog alertDialog = builder.create();
                        // The transparent window background lets the rounded layout of dialog_view
                        // show through. It is set before show().
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();

                        btnOkOfDialog.setOnClickListener(new WaterCloseListener(this, alertDialog));

                        ViewUtils.applyClickEffect(btnOkOfDialog);
                    } else if (response.equals(StatusCodes2.BALANCE_LOW.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(StatusCodes2.INVALID_AMOUNT.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(StatusCodes2.TRY_AFTER_SOMETIME.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(StatusCodes2.CIRCLE_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(StatusCodes2.OPERATOR_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(StatusCodes2.SYSTEM_ERROR.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(StatusCodes2.SYSTEM_DOWN.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.system_down));
                    } else if (response.equals(StatusCodes2.SERVICE_DOWN.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            // 9876 pairs with the SelectOperator launches. The returned id goes into
            // operatorIdText, which validation and icon lookups read, and the name goes into the
            // visible field.
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdText.setText(operatorID);
                    operatorInput.setText(operatorName);
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");

                    // The raw response string and this activity are handed to the shared status
                    // popup helper.
                    AppUtils.showRechargeStatusPopup(response, this, this);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        consumerIdInput = (EditText) findViewById(R.id.txtConsumerID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        // Passing true as the last argument asks ApiRequestTask to show progress while the
        // operator list loads. Its reply comes back through navigateAfterLogin.
        Boolean setProgress = true;
        HashMap<String, String> params = new HashMap<>();
        // Must be set before sendRequest so that the reply is accepted by the state check in
        // navigateAfterLogin.
        Water.this.currentState = READY_STATE;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.WATER_OPERATORS, params, this, setProgress);
        apiRequestTask.sendRequest();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectOperator = new Intent(Water.this, SelectOperator.class);
                selectOperator.putExtra("ServiceType", "Water");
                // The picker receives the current operators list, so icons that have not finished
                // loading are still null in what it gets.
                selectOperator.putExtra("OperatorList", operators);
                startActivityForResult(selectOperator, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> serviceParams = new HashMap<>();
        // The service type is sent AES-encrypted by AppUtils, like the other request parameters in
        // this package.
        serviceParams.put("service_type", AppUtils.encryptAes(String.valueOf(14)));
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, this, this, serviceParams, 9);
        apiResponseHandler.request();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
    }

    /**
     * Handler for the proceed button. It stops at the first failed check, so only one message is
     * shown at a time.
     */
    public void onProceedClick(View v) {
        Boolean valid = true;

        try {
            Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored1) {
        }

        // An id of "" or "0" counts as no provider selected. The user gets a toast, because
        // operatorIdText is not an editable field.
        if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_provider));
        } else if (FormUtils.textEquals(consumerIdInput, "")) {
            valid = false;
            // The error marker and focus go on the consumer id field itself so the user lands
            // where input is needed.
            consumerIdInput.setError(getResources().getString(R.string.please_enter_consumer_id));
            consumerIdInput.requestFocus();
        }

        if (valid) {
            Intent intent = new Intent(this, WaterConfirm.class);
            FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(consumerIdInput, intent, "ConsumerID");
            FormUtils.putEditTextExtra(amountInput, intent, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            // The operator icon is sent as bytes because a Bitmap from the operators list is
            // converted with bitmapToBytes. The result comes back under request code 7001.
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators)));
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and then swaps the operator's entry in the
     * outer operators list for a copy that holds the bitmap.
     */
    public final class OperatorIconLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Expects exactly one Operator in the argument array, as navigateAfterLogin passes it.
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the download and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                Bitmap bitmap = null;

                try {
                    URL url = new URL(imageURL);
                    // A bad URL or a network or decode failure is only logged, and bitmap stays
                    // null. The entry is still replaced in onPostExecute, just without an icon.
                    bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return bitmap;
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object bmp) {
            Bitmap image_bmp = (Bitmap) bmp;
            super.onPostExecute(image_bmp);
            // Operator is rebuilt rather than changed, keeping id, name and image name and adding
            // the bitmap.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image_bmp);
            // The replacement goes at the index found by operator id in the current list, which
            // runs on the main thread and so does not race with readers of operators.
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), op);
            if (op.getOperator_id().equals(operatorIdText.getText().toString().trim()))
                ;
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (Water.this.currentState.compareTo(READY_STATE) == 0) {
                // A bare "1" is the server's sign that no package is assigned. Anything else is
                // parsed as a JSON array of operators.
                if (response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so repeated loads do not duplicate
                        // operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);
                            Water.OperatorIconLoader operatorIconLoader = new Water.OperatorIconLoader();
                            // One AsyncTask per operator. For example, a three-entry array starts
                            // three downloads whose results arrive in any order.
                            operatorIconLoader.execute(new Operator[]{operator});
                        }

                        Intent intent = getIntent();

                        // Prefill happens only when all four extras are present, so a partial set
                        // from the launching screen leaves the form empty.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            consumerIdInput.setText(intent.getStringExtra("Number"));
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

    /**
     * Receives the wallet balance requested in onResume and shows it as given.
     */
    @Override
    public final void onResult(String walletRupee) {
        walletBalanceText.setText(walletRupee);
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();

        View view;
        ImageView ivOperator;
        TextView tvNumber, tvRechargeAmount, tvRechargeDate, tvStatus;

        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes only between entries. For example, three entries add five views: row,
            // divider, row, divider, row.
            if (i > 0) {
                view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
            tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            tvRechargeAmount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            tvRechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recentRecharges.get(i);

            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");
            String number = map.get("number");
            String amount = map.get("amount");
            String date = map.get("date");
            String status = map.get("status");

            AppUtils.loadBannerImage(this, ivOperator, operator_image);
            tvNumber.setText(number);
            tvRechargeAmount.setText(amount);
            tvRechargeDate.setText(date);

            // Status strings are matched against StatusCodes names to choose a colour and a label.
            // An unmatched status keeps the layout's default text and colour.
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

            // Each row passes its own status and recharge id to WaterHistoryListener.
            view.setOnClickListener(new WaterHistoryListener(this, status, recharge_id));

            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    public void onAddMoneyClick(View v) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Same launch as tapping the operator field in onCreate, and it also returns under 9876.
     */
    public void onChangeOperatorClick(View v) {
        Intent selectOperator = new Intent(Water.this, SelectOperator.class);
        selectOperator.putExtra("ServiceType", "Water");
        selectOperator.putExtra("OperatorList", operators);
        startActivityForResult(selectOperator, 9876);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Looked up here rather than in onCreate, and before the balance request, so onResult has
        // a view to write to.
        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, this, this, false, 5);
        apiResponseHandler.request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
