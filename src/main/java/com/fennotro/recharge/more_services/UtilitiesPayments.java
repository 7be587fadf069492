/*
 * Runs the entry screen for a utility bill payment. On creation it requests the operator list and
 * a second list, and on each resume it re-requests the wallet balance. navigateAfterLogin parses
 * the operator JSON into operators and starts one ImageLoadTask per entry, which later swaps in a
 * copy of that entry holding its icon. The user picks an operator through SelectOperator (request
 * code 9876), which fills operatorIdView and operatorInput. onProceedClick validates the form and
 * opens UtilitiesPaymentsConfirm under 7001, and onActivityResult turns the status string it
 * returns into a toast or a success dialog.
 */
package com.fennotro.recharge.more_services;

import forms.FormUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import app.recharge.listeners.UtilitiesExitListener;
import app.recharge.listeners.UtilitiesReportListener;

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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three callbacks at once: navigateAfterLogin parses an operator list, onListResult
 * renders rows of recent entries, and onResult writes a string into the wallet balance view.
 */
public class UtilitiesPayments extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {

    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    public TextView walletBalanceView, operatorIdView;
    public LinearLayout recentRechargeLayout;
    /**
     * Shared by SelectOperator (passed as an extra), by the getOperatorImage lookups for the
     * confirm and success screens, and by ImageLoadTask, which replaces entries in place;
     * navigateAfterLogin swaps in a new list each time it parses a reply.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * Starts at 0 and is set to readyState in onCreate just before the operator-list request;
     * navigateAfterLogin processes a reply only while the two compare equal.
     */
    public Integer currentState = 0;
    public final Integer readyState = 1;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7001 is the request code onProceedClick uses for UtilitiesPaymentsConfirm, which returns
        // a status string under "Response"; each known code maps to one message, and a code
        // matching no branch shows nothing.
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String responseStatus = data.getStringExtra("Response");

                    if (responseStatus.equals(StatusCodes2.CODE_6.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.service_not_active));
                    } else if (responseStatus.equals(StatusCodes2.CODE_15.toString())) {
                        // CODE_15 is what UtilitiesPaymentsConfirm.submitRequest sets right after
                        // sending, so this dialog reports a submitted request; its summary is
                        // rebuilt from this screen's own fields, which still hold what the user
                        // entered.
                        String successMessage = getResources().getString(R.string.recharge_request_submitted);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                        TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

                        tvTitle.setText(successMessage);
                        ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                        tvNumber.setText(numberInput.getText().toString().trim());
                        tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                        builder.setView(dialogView);
                        AlertDialog alertDialog = builder.create();
                        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's
                        // own background shows.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        alertDialog.show();

                        // The dialog is not cancelable, so the back key cannot close it; the OK
                        // handler is given both the activity and the dialog.
                        btnOk.setOnClickListener(new UtilitiesExitListener(this, alertDialog));
                        ViewUtils.applyClickEffect(btnOk);
                    } else if (responseStatus.equals(StatusCodes2.CODE_7.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.your_balance_is_low));
                    } else if (responseStatus.equals(StatusCodes2.CODE_8.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (responseStatus.equals(StatusCodes2.CODE_9.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.try_after_sometime));
                    } else if (responseStatus.equals(StatusCodes2.CODE_10.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.circle_not_active));
                    } else if (responseStatus.equals(StatusCodes2.CODE_11.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.operator_not_active));
                    } else if (responseStatus.equals(StatusCodes2.CODE_12.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (responseStatus.equals(StatusCodes2.CODE_13.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.system_down));
                    } else if (responseStatus.equals(StatusCodes2.CODE_14.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorId = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdView.setText(operatorId);
                    operatorInput.setText(operatorName);
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String responseStatus = data.getStringExtra("Response");
                    AppUtils.showRechargeStatusPopup(responseStatus, this, UtilitiesPayments.this);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        numberInput = (EditText) findViewById(R.id.txtNumber);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdView = (TextView) findViewById(R.id.tvOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        Boolean hasLoading = true;
        HashMap<String, String> operatorParams = new HashMap<>();
        // Set before the request is sent, so navigateAfterLogin accepts the reply; until that
        // reply arrives, operators is empty and the picker receives an empty list.
        currentState = readyState;
        new ApiRequestTask(UtilitiesPayments.this, UtilitiesPayments.this, ApiUrls.operatorListUrl, operatorParams, UtilitiesPayments.this, hasLoading).sendRequest();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent selectOperator = new Intent(UtilitiesPayments.this, SelectOperator.class);
                selectOperator.putExtra("ServiceType", "Utilities Payments");
                selectOperator.putExtra("OperatorList", operators);
                startActivityForResult(selectOperator, 9876);
            }
        });
        ViewUtils.applyClickEffect(proceedButton, operatorInput);
        HashMap<String, String> serviceParams = new HashMap<>();
        // The service type value is AES-encrypted through AppUtils, like the other request
        // parameters on these screens.
        serviceParams.put("service_type", AppUtils.encryptAes(String.valueOf(20)));

        new ApiResponseHandler(UtilitiesPayments.this, UtilitiesPayments.this, this, serviceParams, 9).request();

        operatorIdView.addTextChangedListener(new TextWatcher() {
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
     * Called from the layout (it takes a View and nothing in this file calls it). An amount that
     * does not parse, including an empty field, becomes 0.0, so it fails the positive-amount check
     * instead of throwing; for example "abc" gives 0.0 and an error on amountInput, while "150.5"
     * passes.
     */
    public void onProceedClick(View v) {
        Double amount;

        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean isValid;
        // An operator ID of "" (nothing picked) or "0" counts as no operator. The checks run as
        // operator, then number, then amount, and only the first failure is reported.
        if (FormUtils.textEquals(operatorIdView, "") || FormUtils.textEquals(operatorIdView, "0")) {
            isValid = false;
            AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(numberInput, "")) {
            isValid = false;
            numberInput.setError(getResources().getString(R.string.please_enter_number));
            numberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Forwards the form values and the operator icon as bytes. The icon comes from the
            // current operators list, and an entry holds a bitmap only after its ImageLoadTask has
            // completed.
            Intent upConfirm = new Intent(UtilitiesPayments.this, UtilitiesPaymentsConfirm.class);
            FormUtils.putEditTextExtra(operatorInput, upConfirm, "Operator");
            FormUtils.putEditTextExtra(numberInput, upConfirm, "Number");
            FormUtils.putEditTextExtra(amountInput, upConfirm, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorIdView, upConfirm, "OperatorID");

            ArrayList<Operator> operatorList = operators;
            String operatorId = operatorIdView.getText().toString();
            Bitmap bmpIcon = AppUtils.getOperatorImage(operatorId, operatorList);
            byte[] operatorImage = AppUtils.bitmapToBytes(bmpIcon);
            upConfirm.putExtra("OperatorImage", operatorImage);

            // The confirm screen's answer comes back to onActivityResult under 7001.
            startActivityForResult(upConfirm, 7001);
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Error callbacks and replies arriving while currentState differs from readyState are
        // dropped. A reply of exactly "1" shows the package-not-assigned message instead of being
        // parsed as JSON.
        if (!isError && currentState.compareTo(readyState) == 0) {
            if (result.equals("1")) {
                AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A new list replaces the old one instead of clearing it. Each entry starts
                    // with a null bitmap until its ImageLoadTask replaces it.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String operatorIcon = jsonObject.getString("icon");

                        Operator twoOperators = new Operator(operatorId, operatorName, operatorIcon, null);
                        operators.add(twoOperators);
                        // One AsyncTask per operator; with execute() on the default serial
                        // executor, the downloads run one after another.
                        new ImageLoadTask().execute(twoOperators);
                    }

                    // Refills the form when this activity was started with all four extras, the
                    // same keys onProceedClick sends to the confirm screen. This runs only after
                    // the whole array has parsed, so a JSON error skips it.
                    Intent upConfirm = getIntent();
                    if (upConfirm.hasExtra("Number") && upConfirm.hasExtra("Operator") &&
                            upConfirm.hasExtra("Amount") && upConfirm.hasExtra("OperatorID")) {
                        numberInput.setText(upConfirm.getStringExtra("Number"));
                        operatorInput.setText(upConfirm.getStringExtra("Operator"));
                        amountInput.setText(upConfirm.getStringExtra("Amount"));
                        operatorIdView.setText(upConfirm.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves operators holding only the entries parsed before
                    // the failure, and their image tasks have already started.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread, then, back on the main thread, puts a new
     * Operator holding the bitmap at that operator's index in the outer operators list.
     */
    public final class ImageLoadTask extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... operators) {
            Bitmap operatorIcon = null;
            // Kept in a field because onPostExecute receives only the bitmap and needs to know
            // which operator it belongs to.
            operator = operators[0];

            // An empty image name skips the network and yields null. A download or decode failure
            // is only logged and also yields null, so the entry is still replaced, just without an
            // icon.
            if (!operator.getImage_name().equals("")) {
                // The image name is appended directly to the base URL, so it must carry any path
                // needed after the base.
                String imageUrl = ApiUrls.imageBaseUrl + operator.getImage_name();
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl));
                    operatorIcon = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return operatorIcon;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The entry is rebuilt rather than changed: ID, name and image name are copied, and
            // the loaded bitmap is added.
            Operator operators1 = new Operator(operator.getOperator_id(), operator.getOperator_name(),
                    operator.getImage_name(), result);

            // The index is looked up by ID in whatever list operators holds now, rather than in
            // the list the task started from.
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(index, operators1);

            String operatorId = operatorIdView.getText().toString().trim();
            if (operators1.getOperator_id().equals(operatorId)) {
            }
        }
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> result) {
        // Old rows are cleared first, so a repeated result replaces the rows instead of appending.
        // A divider goes before every row but the first, so 3 entries render as row, divider, row,
        // divider, row.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < result.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View viewRecharge = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperatorImage = viewRecharge.findViewById(R.id.ivOperator);
            TextView tvNumber = viewRecharge.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = viewRecharge.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = viewRecharge.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = viewRecharge.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = result.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");

            // The row icon comes from the row's own operator_image field through loadBannerImage,
            // not from operators.
            AppUtils.loadBannerImage(this, ivOperatorImage, hashMap.get("operator_image"));

            tvNumber.setText(hashMap.get("number"));
            tvRechargeAmount.setText(hashMap.get("amount"));
            tvRechargeDate.setText(hashMap.get("date"));

            String status = hashMap.get("status");

            // Five status codes map to five coloured labels; any other value leaves tvStatus with
            // its layout defaults. The raw status and the recharge ID go to the row's click
            // listener.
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

            viewRecharge.setOnClickListener(new UtilitiesReportListener(UtilitiesPayments.this, status, rechargeId));
            ViewUtils.applyClickEffect(viewRecharge);
            recentRechargeLayout.addView(viewRecharge);
        }
    }

    @Override
    public final void onResult(String result) {
        // Shows the returned string unchanged in the balance view that onResume looks up.
        walletBalanceView.setText(result);
    }

    public void onAddMoneyClick(View v) {
        startActivity(new Intent(UtilitiesPayments.this, AddMoneyOptions.class));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The balance is re-requested on every resume, so coming back from AddMoneyOptions or the
        // confirm screen refreshes it.
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, UtilitiesPayments.this, this, false, 5).request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens the same picker as tapping the operator field, with the same request code, so
     * onActivityResult handles both the same way.
     */
    public void onChangeOperatorClick(View v) {
        Intent selectOperator = new Intent(UtilitiesPayments.this, SelectOperator.class);
        selectOperator.putExtra("ServiceType", "Utilities Payments");
        selectOperator.putExtra("OperatorList", operators);
        startActivityForResult(selectOperator, 9876);
    }
}
