/*
 * Runs the broadband bill payment screen. On create it requests the operator list and the recent
 * recharge history, and each resume refreshes the wallet balance. The user picks an operator
 * through SelectOperator, and inputs are validated. The user then either goes straight to
 * BroadbandConfirm or first fetches bill details, which navigateAfterLogin adds to the confirm
 * intent. requestType is the shared state that tells navigateAfterLogin how to parse each
 * response, so it must be set before each request is sent. The operators list is replaced by every
 * operator-list response and patched entry by entry as background icon downloads finish.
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
import app.recharge.listeners.BroadbandCloseListener;
import app.recharge.listeners.BroadbandHistoryListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ListResultCallback2;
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

public class Broadband extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {

    /**
     * operatorInput shows the chosen operator's name, while operatorIdText holds its id;
     * validation and lookups use the id, not the name.
     */
    public EditText operatorInput, broadbandNumber, amountInput, mobileNumberInput;
    public Button proceedButton;
    /**
     * Sent whole to SelectOperator and searched by operator id for icons; navigateAfterLogin
     * rebuilds it, and OperatorIconLoader swaps entries in place once their bitmaps arrive.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * walletBalanceText is bound only in onResume, so onResult relies on onResume having run
     * before a balance arrives.
     */
    public TextView operatorIdText, walletBalanceText;
    public LinearLayout recentRechargeLayout;
    // Tells navigateAfterLogin which request the response belongs to
    public Integer requestType = 0;
    /**
     * These are compared with requestType through compareTo, so their values only need to differ
     * from each other.
     */
    public final Integer MODE_PACKAGE = 1, MODE_BILL_INFO = 2;

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time: operator, then customer id, then mobile presence, then length. An operator id of "0"
     * counts as no selection. A mobile entry of "98765" passes the presence check but fails the
     * length check, since it is not exactly 10 characters. The amount field is never checked here.
     */
    public final Boolean validateInputs() {
        if (FormUtils.textEquals(operatorIdText,"") || FormUtils.textEquals(operatorIdText,"0"))  {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (FormUtils.textEquals(broadbandNumber,"")) {
            broadbandNumber.setError(getResources().getString(R.string.please_enter_customer_id));
            broadbandNumber.requestFocus();
            return false;
        } else if (FormUtils.textEquals(mobileNumberInput,"")) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        } else if (FormUtils.textLength(mobileNumberInput) != 10 ||
                !com.fennotro.ViewUtils.isEditTextFilled(mobileNumberInput)) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dispatches on request code: 7001 is the confirm screen's outcome, 9876 an operator choice,
     * and 7002 a status to show in the shared recharge popup.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            // The returned code is matched against the string forms of StatusCodes2 values; a code
            // matching none of these branches gives the user no feedback at all.
            if (response.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(StatusCodes2.CODE_15.toString())) {
                // The success dialog is filled from the current form fields, and only the amount
                // comes from the returned intent, so the form must still hold what was submitted.
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = v.findViewById(R.id.tvTitle);
                ImageView ivOperator = v.findViewById(R.id.ivOperator);
                TextView tvNumber = v.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = v.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = v.findViewById(R.id.tvAmount);
                Button btnOk = v.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                // The icon is looked up by the selected operator id in the operators list, the
                // same lookup used when opening the confirm screen.
                Bitmap operatorIcon = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
                ivOperator.setImageBitmap(operatorIcon);
                tvNumber.setText(broadbandNumber.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(v);
                AlertDialog dialog = builder.create();
                // The transparent window background lets the inflated layout's own background
                // define the dialog's shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The OK listener is attached after show, using the created dialog so the listener
                // can act on it.
                btnOk.setOnClickListener(new BroadbandCloseListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The chosen id goes into operatorIdText for validation and requests, and the name
            // goes into operatorInput for display.
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorID);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatusPopup(response, this, this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband);

        // Assumes the activity theme provides a support action bar; the up arrow is handled in
        // onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        broadbandNumber = findViewById(R.id.txtBroadbandNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);

        Boolean isDialogShow = true;
        HashMap<String, String> postData = new HashMap<>();
        // requestType must be MODE_PACKAGE before this request goes out so that navigateAfterLogin
        // parses the reply as an operator list.
        requestType = MODE_PACKAGE;
        new ApiRequestTask(this, this, ApiUrls.BROADBAND_OPERATORS, postData, this, isDialogShow).sendRequest();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broadband.this, SelectOperator.class);
                intent.putExtra("ServiceType", "BroadBand");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> map = new HashMap<>();
        // The service type is sent AES-encrypted through AppUtils, the same way the mobile number
        // is sent in onViewInfoClick.
        map.put("service_type", AppUtils.encryptAes(String.valueOf(10)));

        new ApiResponseHandler(this, this, this, map, 9).request();

        final TextWatcher mobileNumberValidateInputs = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        operatorIdText.addTextChangedListener(mobileNumberValidateInputs);
    }

    /**
     * Skips the bill lookup and opens BroadbandConfirm with only the form values and the operator
     * icon; its result comes back under 7001 like the bill-info path.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(Broadband.this, BroadbandConfirm.class);
            FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(broadbandNumber, intent, "Number");
            FormUtils.putEditTextExtra(amountInput, intent, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorIdText,intent,"OperatorID");
            FormUtils.putEditTextExtra(mobileNumberInput, intent, "MobileNumber");
            // The icon is passed as bytes because a Bitmap from the operators list is converted by
            // AppUtils before being put in the intent.
            byte[] byteArray = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
            intent.putExtra("OperatorImage", byteArray);
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Uses the same validation as proceeding, then switches requestType to MODE_BILL_INFO so the
     * reply is read as bill data rather than an operator list.
     */
    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            requestType = MODE_BILL_INFO;
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putText(operatorIdText, postData,"operator_id");
            FormUtils.putText(broadbandNumber, postData,"number");
            // Operator id and customer number go in through FormUtils, while the mobile number is
            // trimmed and encrypted here and sent as other_value.
            postData.put("other_value", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.BROADBAND_BILL_INFO, postData, this, true).sendRequest();
        }
    }

    /**
     * Error responses are ignored entirely; on success the branch is chosen by the requestType set
     * before the request was sent.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(MODE_PACKAGE) == 0) {
                // A bare "1" instead of a JSON array means no package is assigned to the account.
                if (response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A new list is made on every reply, so icon loaders look entries up by id
                        // in the current list rather than keeping positions.
                        operators = new ArrayList<>();
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);

                            // One loader starts per operator, and downloads may finish in any
                            // order, which is why onPostExecute finds the entry by id.
                            OperatorIconLoader operatorIconLoader = new OperatorIconLoader();
                            operatorIconLoader.execute(operator);
                        }

                        // Fields are prefilled from the launching intent only when all four extras
                        // are present, and only after the list is parsed. The mobile number is
                        // never prefilled.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") &&
                                intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            broadbandNumber.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(MODE_BILL_INFO) == 0) {
                try {
                    // The intent is filled from the form before the response is parsed, so the
                    // confirm screen gets both the user's input and the bill fields.
                    Intent intent = new Intent(Broadband.this, BroadbandConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("Number", broadbandNumber.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    byte[] byteArray = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                    intent.putExtra("OperatorImage", byteArray);

                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Status "1" means the bill was found. Otherwise the server's message is shown
                    // and no screen opens.
                    if (status.equals("1")) {
                        JSONObject data = object.getJSONObject("data");

                        String customerName = data.getString("CustomerName");
                        String billNumber = data.getString("BillNumber");
                        String billPeriod = data.getString("BillPeriod");
                        String billDate = data.getString("BillDate");
                        String billDueDate = data.getString("BillDueDate");
                        String billAmount = data.getString("BillAmount");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);

                        startActivityForResult(intent, 7001);
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread, then stores it back into the activity's
     * operators list on the main thread.
     */
    public final class OperatorIconLoader extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;

        @Override
        protected Bitmap doInBackground(Operator... params) {
            operator = params[0];
            // An empty icon name skips the network and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    // The stream is opened through Firebase Performance's URL wrapper so the
                    // request is traced.
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null is also returned after a failed download, and onPostExecute still stores it in
            // the list.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A new Operator carrying the bitmap replaces the old entry at the position found by
            // its id in the current list.
            Operator temp = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(index, temp);

            if (temp.getOperator_id().equals(operatorIdText.getText().toString().trim())) {

            }
        }
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        // Clearing first keeps repeat results from stacking. Dividers go only between rows, so 3
        // entries give 3 rows, 2 dividers and 5 child views.
        recentRechargeLayout.removeAllViews();
        for(int i = 0; i < list.size(); i++) {
            if(i > 0) {
                LayoutInflater divider = LayoutInflater.from(this);
                View line = divider.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(line);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.recent_recharge_view,null);

            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = v.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = v.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = v.findViewById(R.id.tvStatus);

            HashMap < String, String > map = list.get(i);
            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");
            String number = map.get("number");
            String rechargeAmount = map.get("amount");
            String date = map.get("date");
            String status = map.get("status");

            // The row icon is loaded from the image name in the history entry, not from the
            // operators list.
            AppUtils.loadBannerImage(Broadband.this, ivOperator, operator_image);
            tvNumber.setText(number);
            tvRechargeAmount.setText(rechargeAmount);
            tvRechargeDate.setText(date);

            // Statuses map to a colour and label; any other status leaves the layout's default
            // text on the row.
            if(status.equals(StatusCodes.CODE_ONE.toString()))
            {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            }
            else if(status.equals(StatusCodes.CODE_TWO.toString()))
            {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }
            else if(status.equals(StatusCodes.CODE_THREE.toString()))
            {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }
            else if(status.equals(StatusCodes.CODE_FOUR.toString()))
            {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            }
            else if(status.equals(StatusCodes.CODE_FIVE.toString()))
            {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row opens its history detail with its own status and recharge id.
            v.setOnClickListener(new BroadbandHistoryListener(this, status, recharge_id));

            ViewUtils.applyClickEffect(v);

            recentRechargeLayout.addView(v);
        }
    }

    @Override
    public final void onResult(String result) {
        // Shows the balance string as received, with no formatting.
        walletBalanceText.setText(result);
    }

    public void onAddMoneyClick(View v) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Does the same as tapping the operator field, and the choice comes back through the 9876
     * branch of onActivityResult.
     */
    public void onChangeOperatorClick(View v) {
        Intent intent = new Intent(Broadband.this, SelectOperator.class);
        intent.putExtra("ServiceType", "BroadBand");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinding and refetching on every resume refreshes the balance after returning from
        // other screens, such as adding money.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, this, this, false, 5);
        apiResponseHandler.request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Back handling does the navigation; the result of super is returned only to meet the
        // method's contract.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
