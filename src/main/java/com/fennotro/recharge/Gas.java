/*
 * Runs a gas bill-payment screen where the user picks an operator, enters a customer ID and an
 * amount, and then either goes straight to a confirmation screen or first fetches the bill.
 * onCreate requests the operator list through ApiRequestTask, and the shared requestType field
 * tells navigateAfterLogin whether an answer is that list or a fetched bill. Each parsed operator
 * gets an OperatorImageTask, which downloads its icon and swaps the entry in operators for a copy
 * holding the bitmap. Results from the operator picker and the confirmation screen return through
 * onActivityResult, keyed by request code. onListResult rebuilds the recent-entries layout, and
 * onResult writes a string into walletBalanceText, which onResume binds before issuing its
 * request.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiResponseHandler;
import app.recharge.dialogs.GasFinishClickListener;
import app.recharge.dialogs.RechargeHistoryClickListener;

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
import com.fennotro.wallet.AddMoneyOptions;

import in.srplus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends AppCompatActivity implements LoginResultCallback, ListResultCallback2, StringCallback {

    /**
     * All views except walletBalanceText are bound in onCreate; walletBalanceText is bound in
     * onResume.
     */
    public TextView operatorIdText, walletBalanceText;
    public EditText operatorInput, customerIdInput, amountInput;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout;
    /**
     * Starts empty and is replaced as a whole when the operator list arrives; OperatorImageTask
     * later replaces single entries. It is passed to SelectOperator and searched by ID whenever an
     * operator image is needed.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    public static final int defaultCode = 0;
    /**
     * Holds the type of the most recent ApiRequestTask sent, so each response is parsed according
     * to whichever request was set last before it.
     */
    public Integer requestType = 0;
    /**
     * Compared against requestType with compareTo, so a value of 1 selects the operator-list
     * branch and 2 selects the bill branch.
     */
    public final Integer fetchOperatorsType = 1, viewBillType = 2;

    /**
     * Stops at the first failure, so only one message shows. An operator ID of "" or "0" counts as
     * no selection and gives a toast, and an empty customer ID gets an inline error and focus. The
     * amount is not checked here.
     */
    public final Boolean validateInputs() {
        if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            AppUtils.showToast(Gas.this, getResources().getString(R.string.please_select_operator));
            return false;
        }

        if (FormUtils.textEquals(customerIdInput, "")) {
            customerIdInput.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdInput.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7001 matches the startActivityForResult calls in onProceedClick and in the bill
        // branch of navigateAfterLogin. The result is used only when it is RESULT_OK and data is
        // present.
        if (requestCode == 7001 && resultCode == Activity.RESULT_OK && data != null) {
            // The "Response" string is matched against the string forms of StatusCodes2 constants;
            // a code that matches none of them shows nothing.
            String statusCode = data.getStringExtra("Response");
            String txnAmount = data.getStringExtra("Amount");

            if (statusCode.equals(StatusCodes2.CODE_6.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.service_not_active));
            else if (statusCode.equals(StatusCodes2.CODE_15.toString())) {
                // A successful submission shows a non-cancelable summary dialog filled from the
                // current form values plus the amount returned by the confirmation screen.
                String msg = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                builder.setCancelable(false);
                @SuppressLint("InflateParams") View dialog = LayoutInflater.from(Gas.this).inflate(R.layout.dialog_view, null);
                TextView title = dialog.findViewById(R.id.tvTitle);
                ImageView operatorImage = dialog.findViewById(R.id.ivOperator);
                TextView number = dialog.findViewById(R.id.tvNumber);
                TextView operatorCircle = dialog.findViewById(R.id.tvOperatorCircle);
                TextView amount = dialog.findViewById(R.id.tvAmount);
                Button btnOk = dialog.findViewById(R.id.btnOk);
                title.setText(msg);
                // The icon is looked up by the operator ID currently in operatorIdText, so it
                // reflects any change made after the confirmation screen opened.
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                number.setText(customerIdInput.getText().toString().trim());
                operatorCircle.setText(operatorInput.getText().toString().trim());
                // For example, an "Amount" extra of "250" is shown as the rupee string, a space,
                // then 250.
                amount.setText(getResources().getString(R.string.rupee) + " " + txnAmount);
                builder.setView(dialog);

                // The window background is made transparent between create and show so only the
                // inflated layout's own background is drawn.
                final AlertDialog backDialog = builder.create();
                backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                backDialog.show();
                // The OK listener receives the dialog itself, so it can act on the dialog as well
                // as the activity.
                btnOk.setOnClickListener(new GasFinishClickListener(Gas.this, backDialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (statusCode.equals(StatusCodes2.CODE_7.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.your_balance_is_low));
            else if (statusCode.equals(StatusCodes2.CODE_8.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.please_enter_valid_amount));
            else if (statusCode.equals(StatusCodes2.CODE_9.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.try_after_sometime));
            else if (statusCode.equals(StatusCodes2.CODE_10.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.circle_not_active));
            else if (statusCode.equals(StatusCodes2.CODE_11.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.operator_not_active));
            else if (statusCode.equals(StatusCodes2.CODE_12.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.system_error_please_contact_admin));
            else if (statusCode.equals(StatusCodes2.CODE_13.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.system_down));
            else if (statusCode.equals(StatusCodes2.CODE_14.toString()))
                AppUtils.showToast(Gas.this, getResources().getString(R.string.service_down));
        } else if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 9876 comes from SelectOperator. The ID written here is what validateInputs
            // checks and what the image lookups search for.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == Activity.RESULT_OK && data != null) {
            String statusCode = data.getStringExtra("Response");
            // This branch acts only on the "Response" extra and leaves the display to
            // AppUtils.showRechargeStatusPopup.
            AppUtils.showRechargeStatusPopup(statusCode, this, Gas.this);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);

        // This assumes the activity's theme supplies a support action bar; getSupportActionBar
        // would return null otherwise.
        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        customerIdInput = (EditText) findViewById(R.id.txtCustomerID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        // The operator list is requested with no parameters and with the progress indicator shown.
        HashMap<String, String> params = new HashMap<>();
        Boolean progressBar = true;
        // Set before sendRequest so the answer is parsed as an operator list in
        // navigateAfterLogin.
        requestType = fetchOperatorsType;
        ApiRequestTask apiRequestTask = new ApiRequestTask(Gas.this, Gas.this, ApiUrls.GET_OPERATORS_URL, params, Gas.this, progressBar);
        apiRequestTask.sendRequest();

        // This sends the current operators list, which is still empty if the server has not
        // answered yet.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Gas.this, SelectOperator.class);
                intent.putExtra("ServiceType", "GAS");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        }); ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> params2 = new HashMap<>();
        // The service_type value is encrypted with AppUtils.encryptAes before it is sent.
        params2.put("service_type", AppUtils.encryptAes(String.valueOf(7)));
        new ApiResponseHandler(Gas.this, Gas.this, Gas.this, params2, 9).request();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Sends the form values and the operator image bytes to GasBillConfirm without any bill
     * details, under request code 7001, once validation passes.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(Gas.this, GasBillConfirm.class);
            FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(customerIdInput, intent, "CustomerID");
            FormUtils.putEditTextExtra(amountInput, intent, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            // The bitmap comes from the matching entry in operators and may still be null if its
            // OperatorImageTask has not finished.
            byte[] opImage = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
            intent.putExtra("OperatorImage", opImage);
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Sends the customer ID under the key "mobile_number" and the operator ID under "operator_id".
     * requestType is switched first, so the response takes the bill branch.
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            String url = ApiUrls.FETCH_BILL_URL;
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(customerIdInput, params, "mobile_number");
            FormUtils.putText(operatorIdText, params, "operator_id");
            requestType = viewBillType;

            ApiRequestTask apiRequestTask = new ApiRequestTask(Gas.this, Gas.this, url, params, Gas.this, true);
            apiRequestTask.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(fetchOperatorsType) == 0) {
                // A plain "1" is taken as package-not-assigned rather than parsed as JSON.
                if (result.equals("1"))
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                else {
                    try {
                        // A fresh list replaces the old one, so a repeated response does not
                        // duplicate entries.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageUrl = jsonObject.getString("icon");

                            Operator operator = new Operator(operatorId, operatorName, imageUrl, null);
                            operators.add(operator);

                            // One background task per operator fills in its icon later; until then
                            // the entry's bitmap is null.
                            new OperatorImageTask().execute(operator);
                        }

                        // Prefilling happens only after the list parses and only when all four
                        // extras are present, so image lookups for that operator ID can find an
                        // entry.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            customerIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(viewBillType) == 0) {
                try {
                    // The intent is filled before the JSON is parsed; if parsing throws, nothing
                    // is started.
                    Intent intent = new Intent(Gas.this, GasBillConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("CustomerID", customerIdInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    byte[] opImage = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                    intent.putExtra("OperatorImage", opImage);

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // A status of "1" means a bill is present; any other status shows the server's
                    // message as a toast.
                    if (status.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("bill");
                        // The value is discarded, but getString throws if the key is absent, and
                        // the catch below then stops the confirmation screen from opening.
                        object.getString("consumer_number");
                        String dueDate = object.getString("due_date");
                        String amount = object.getString("amount");
                        String name = object.getString("name");
                        String distributorName = "";
                        // DistributorName and Lpg_Id are optional and default to empty strings.
                        if (object.has("DistributorName")) distributorName = object.getString("DistributorName");
                        String lpgId = "";
                        if (object.has("Lpg_Id")) lpgId = object.getString("Lpg_Id");

                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", amount);
                        intent.putExtra("Name", name);
                        intent.putExtra("DistributorName", distributorName);
                        intent.putExtra("LpgID", lpgId);
                        // The whole bill object also travels as a JSON string, along with the
                        // separately extracted fields.
                        intent.putExtra("BillDetails", object.toString());

                        startActivityForResult(intent, 7001);
                    } else AppUtils.showToast(Gas.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();
        for(int i = 0; i < list.size(); i++) {
            if (i > 0) {
                @SuppressLint("InflateParams") View dividerView = LayoutInflater.from(Gas.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            @SuppressLint("InflateParams") View rechargeView = LayoutInflater.from(Gas.this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = rechargeView.findViewById(R.id.ivOperator);
            TextView number = rechargeView.findViewById(R.id.tvNumber);
            TextView rechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView status = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = list.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");
            // The icon is loaded from the entry's own operator_image value and not from the
            // operators list.
            AppUtils.loadBannerImage(Gas.this, operatorImage, hashMap.get("operator_image"));
            number.setText(hashMap.get("number"));
            rechargeAmount.setText(hashMap.get("amount"));
            rechargeDate.setText(hashMap.get("date"));
            String statusType = hashMap.get("status");
            // The status is compared with StatusCodes string forms. An unmatched value leaves the
            // layout's default text and color, and a missing status key would throw here.
            if (statusType.equals(StatusCodes.CODE_ONE.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusType.equals(StatusCodes.CODE_TWO.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusType.equals(StatusCodes.CODE_THREE.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusType.equals(StatusCodes.CODE_FOUR.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusType.equals(StatusCodes.CODE_FIVE.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The click handler receives the raw status string and the recharge ID of this row.
            rechargeView.setOnClickListener(new RechargeHistoryClickListener(Gas.this, statusType, rechargeId));
            ViewUtils.applyClickEffect(rechargeView);

            recentRechargeLayout.addView(rechargeView);
        }
    }

    @Override
    public final void onResult(String result) {
        // walletBalanceText is bound in onResume, which runs before this result can be delivered.
        walletBalanceText.setText(result);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Looked up again on every resume, just before the request whose answer onResult writes
        // into it.
        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        // Issued on every resume, so the displayed string is reloaded each time the screen returns
        // to the foreground.
        new ApiResponseHandler(Gas.this, Gas.this, Gas.this, false, 5).request();
    }

    /**
     * As an inner class, it updates the activity's operators list from onPostExecute on the main
     * thread.
     */
    public final class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... operators) {
            // Only the first argument is used; it is kept in a field so onPostExecute knows which
            // entry to replace.
            operator = operators[0];
            // An empty image name skips the download and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                // The download URL is the base image URL with the image name appended.
                String url = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A new Operator with the same fields plus the bitmap replaces the old entry instead
            // of changing it in place.
            Operator obj = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            // The position is found by operator ID when the task finishes, not remembered from
            // when it started.
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(index, obj);

            String selectedOperatorCode = operator.getOperator_id();
            String enteredOperatorCode = operatorIdText.getText().toString().trim();

            if (selectedOperatorCode.equals(enteredOperatorCode)) {
            }
        }
    }

    /**
     * Opens the add-money options with a plain startActivity, so no result comes back here.
     */
    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(Gas.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Builds the same intent as a tap on the operator field, so both return through the 9876
     * branch of onActivityResult.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(Gas.this, SelectOperator.class);
        intent.putExtra("ServiceType", "GAS");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
