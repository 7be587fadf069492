/*
 * Runs the FASTag recharge screen and links the operator list, vehicle form, bill lookup and
 * confirmation steps. Responses from each ApiRequestTask come back through navigateAfterLogin, and
 * the shared field requestAction tells it whether to read the response as the operator list or as
 * bill details. ApiResponseHandler requests, each given this activity as callback, report back
 * through onListResult (rebuilding the recent-recharge rows) and onResult (setting the wallet
 * balance text). Picking an operator goes out to SelectOperator, and proceeding goes out to
 * FastagConfirm; both answers return through onActivityResult. One background OperatorIconLoader
 * per operator downloads its icon and swaps the matching entry in the operators list.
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
import app.recharge.listeners.FastagCloseListener;
import app.recharge.listeners.FastagHistoryListener;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.Operator;
import com.fennotro.data.Defaults;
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
 * Implements three callback interfaces so the network helpers can pass their results back to this
 * same activity instance.
 */
public class Fastag extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {
    public EditText operatorInput;
    public EditText vehicleNumberInput;
    public EditText amountInput;
    public Button proceedButton;
    /**
     * Holds the id of the chosen operator as text; validation, bill lookup and the confirm screen
     * all read the id from here rather than from the operator name field.
     */
    public TextView operatorIdView;
    public TextView walletBalanceView;
    public LinearLayout recentRechargeLayout;
    /**
     * Built fresh from each operator-list response, then patched entry by entry as icons arrive;
     * it is also passed to SelectOperator and used to look up operator images.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Must be set before each ApiRequestTask is sent, because navigateAfterLogin uses it to decide
     * how to parse the response.
     */
    public Integer requestAction = 0;
    public final Integer ACTION_FETCH_OPERATORS = 1;
    public final Integer ACTION_VIEW_BILL = 2;

    public final static int

            DEFAULT_FLAG = 0;

    /**
     * Checks the fields in order and reports only the first failure: an operator id of "" or "0"
     * shows a toast, and an empty vehicle number puts an error on that field and focuses it. The
     * amount is not checked, so an empty amount still passes.
     */
    public Boolean validateInput() {
        Boolean flag = false;
        if (FormUtils.textEquals(operatorIdView, "") || FormUtils.textEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(vehicleNumberInput, "")) {
            vehicleNumberInput.setError(getResources().getString(R.string.please_enter_vehicle_registration_number));
            vehicleNumberInput.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK) {
            if (data != null) {
                String code = data.getStringExtra("Response");
                String amount = data.getStringExtra("Amount");
                // Each recognized failure code replaces this value with a string resource, which
                // is shown as one toast at the end of the branch.
                int message = Defaults.NONE;
                // Codes are compared as strings against the StatusCodes2 values. CODE_15 shows a
                // dialog and returns early, and any unmatched code returns without a toast.
                if (code.equals(StatusCodes2.CODE_6.toString())) {
                    message = R.string.service_not_active;
                } else if (code.equals(StatusCodes2.CODE_15.toString())) {
                    String title = getResources().getString(R.string.recharge_request_submitted);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);

                    final View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                    TextView tvTitle = view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvNumber = view.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    tvTitle.setText(title);
                    // Uses the list entry for the current operator id; entries start with a null
                    // bitmap until their icon loader has replaced them.
                    ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                    tvNumber.setText(vehicleNumberInput.getText().toString().trim());
                    tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                    alertDialog.setView(view);

                    final AlertDialog dialog = alertDialog.create();
                    // Clears the default window background so only the inflated layout's own look
                    // shows.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    btnOk.setOnClickListener(new FastagCloseListener(this, dialog));
                    ViewUtils.applyClickEffect(btnOk);
                    // Returns here so the toast step below is skipped for the success dialog.
                    return;
                } else if (code.equals(StatusCodes2.CODE_7.toString())) {
                    message = R.string.your_balance_is_low;
                } else if (code.equals(StatusCodes2.CODE_8.toString())) {
                    message = R.string.please_enter_valid_amount;
                } else if (code.equals(StatusCodes2.CODE_9.toString())) {
                    message = R.string.try_after_sometime;
                } else if (code.equals(StatusCodes2.CODE_10.toString())) {
                    message = R.string.circle_not_active;
                } else if (code.equals(StatusCodes2.CODE_11.toString())) {
                    message = R.string.operator_not_active;
                } else if (code.equals(StatusCodes2.CODE_12.toString())) {
                    message = R.string.system_error_please_contact_admin;
                } else if (code.equals(StatusCodes2.CODE_13.toString())) {
                    message = R.string.system_down;
                } else if (code.equals(StatusCodes2.CODE_14.toString())) {
                    message = R.string.service_down;
                } else {
                    return;
                }
                AppUtils.showToast(this, getResources().getString(message));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK) {
            if (data != null) {
                // The picker returns both the id and the display name; the id goes into the id
                // view that validateInput and the requests read.
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");

                operatorIdView.setText(operatorID);
                operatorInput.setText(operatorName);
            }
        } else if (requestCode == 7002 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("Response");
                // Passes this activity both as the context and as the callback for the popup.
                AppUtils.showRechargeStatusPopup(response, this, this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        vehicleNumberInput = findViewById(R.id.txtVehicleRegistrationNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // Operators are fetched first so the picker and the image lookups have data; the progress
        // dialog is shown while the request runs.
        Boolean showDialog = true;
        HashMap<String, String> params = new HashMap<>();
        // Set before sending so that navigateAfterLogin treats the reply as the operator list.
        requestAction = ACTION_FETCH_OPERATORS;
        new ApiRequestTask(this, this, ApiUrls.OPERATOR_LIST_URL, params, this, showDialog).sendRequest();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int flag = DEFAULT_FLAG;
                Intent intent = new Intent(Fastag.this, SelectOperator.class);
                intent.putExtra("ServiceType", "FasTag");
                // Passes whatever is in operators now, which stays empty until the operator-list
                // response has been parsed.
                intent.putExtra("OperatorList", operators);
                // Uses the same request code as onChangeOperatorClick, so both routes end in the
                // 9876 branch of onActivityResult.
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> param = new HashMap<>();
        // The service type value is passed through AppUtils.encryptAes like the other request
        // parameters in this activity.
        param.put("service_type", AppUtils.encryptAes(String.valueOf(19)));
        new ApiResponseHandler(this, this, this, param, 9).request();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int flag = DEFAULT_FLAG;
            }
        });
    }

    /**
     * After validation, copies the form values into the intent, including the amount, which may be
     * empty. The operator image is converted to bytes so it can travel as an Intent extra.
     */
    public void onProceedClick(View view) {
        if (validateInput()) {
            Intent intent = new Intent(this, FastagConfirm.class);
            FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(vehicleNumberInput, intent, "VehicleRegistrationNumber");
            FormUtils.putEditTextExtra(amountInput, intent, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Sets requestAction to ACTION_VIEW_BILL before sending, so the reply is parsed as bill data.
     * The operator id is copied from its view, the trimmed vehicle number is encrypted, and
     * other_value is sent as an encrypted empty string.
     */
    public void onViewInfoClick(View view) {
        if (validateInput()) {
            requestAction = ACTION_VIEW_BILL;
            Boolean showDialog = true;
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(operatorIdView, params, "operator_id");
            params.put("number", AppUtils.encryptAes(vehicleNumberInput.getText().toString().trim()));
            params.put("other_value", AppUtils.encryptAes(""));
            new ApiRequestTask(this, this, ApiUrls.FETCH_BILL_URL, params, this, showDialog).sendRequest();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        int message = Defaults.NONE;
        // Only a false isError is handled. When isError is true this method does nothing.
        if (!isError) {
            // Integer values are compared with compareTo, so the check is by value and not by
            // object identity.
            if (requestAction.compareTo(ACTION_FETCH_OPERATORS) == 0) {
                // A plain "1" reply is treated as a message rather than as an operator array.
                if (response.equals("1")) {
                    message = R.string.package_not_assigned_please_contact_admin;
                    AppUtils.showToast(this, getResources().getString(message));
                } else {
                    try {
                        // Replaces the list object; icon tasks look up their slot by operator id
                        // in whichever list is current when they finish.
                        operators = new ArrayList<>();
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String operatorID = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String imageName = object.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, imageName, null);
                            operators.add(operator);

                            // Starts one download task per operator; the list is usable straight
                            // away, with null images until each task completes.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        // Fills the form from the launching intent only when all four extras are
                        // present, for example when repeating an earlier recharge. This runs after
                        // the list is built, so the operator id it sets can be found in operators.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            vehicleNumberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestAction.compareTo(ACTION_VIEW_BILL) == 0) {
                try {
                    // The intent is built from the current form values before the response is
                    // parsed, so it carries them whether or not the bill fetch succeeded.
                    Intent intent = new Intent(this, FastagConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("VehicleRegistrationNumber", vehicleNumberInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));

                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String msg = object.getString("message");

                    // Only status "1" opens FastagConfirm, with all nine bill fields added as
                    // extras under request code 7001; any other status shows the server's message
                    // as a toast.
                    if (status.equals("1")) {
                        JSONObject data = object.getJSONObject("data");
                        String customerName = data.getString("CustomerName");
                        String billNumber = data.getString("BillNumber");
                        String billPeriod = data.getString("BillPeriod");
                        String billDate = data.getString("BillDate");
                        String billDueDate = data.getString("BillDueDate");
                        String billAmount = data.getString("BillAmount");
                        String maxRechargeAmount = data.getString("max_recharge_amount");
                        String tagStatus = data.getString("tag_status");
                        String vehicalModel = data.getString("vehical_model");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("max_recharge_amount", maxRechargeAmount);
                        intent.putExtra("tag_status", tagStatus);
                        intent.putExtra("vehical_model", vehicalModel);

                        startActivityForResult(intent, 7001);
                    } else {
                        AppUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onListResult(ArrayList<HashMap<String, String>> list) {
        // Clears the old rows first so that repeated results replace the list instead of adding to
        // it.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            // Places a divider before every row except the first: three items give row, divider,
            // row, divider, row, which is five views.
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            final View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> obj = list.get(i);

            String rechargeID = obj.get("recharge_id");
            String operatorID = obj.get("operator_id");
            AppUtils.loadBannerImage(this, ivOperator, obj.get("operator_image"));
            tvNumber.setText(obj.get("number"));
            tvRechargeAmount.setText(obj.get("amount"));
            tvRechargeDate.setText(obj.get("date"));
            String status = obj.get("status");
            // Maps status codes one to five to a colour and label. Any other value leaves the
            // row's status text as it is in the layout.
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

            // Each row carries its own status and recharge id to its click listener.
            view.setOnClickListener(new FastagHistoryListener(this, status, rechargeID));

            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public void onResult(String result) {
        // walletBalanceView is looked up in onResume, which runs before any result from the
        // request started there.
        walletBalanceView.setText(result);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Same picker launch as the click on the operator field, with the same service type and
     * request code 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "FasTag");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * Raw AsyncTask: the first element of the argument array is the operator whose icon is fetched
     * off the main thread.
     */
    public final class OperatorIconLoader extends AsyncTask {
        public Operator currentOperator;

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            // Stored in a field so onPostExecute knows which operator the bitmap belongs to.
            currentOperator = ((Operator[]) objects)[0];
            // An empty image name skips the download, so the task finishes with a null bitmap.
            if (!currentOperator.getImage_name().equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE_URL + currentOperator.getImage_name();

                try {
                    // Opens the stream through Firebase Performance's URL wrapper; any failure,
                    // including a bad URL or a decode error, is printed and leaves the bitmap
                    // null.
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            // Runs on the main thread, so changing operators here does not race with the UI code
            // that reads it.
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);

            // Builds a new Operator with the downloaded bitmap and swaps it into the slot that
            // currently holds that operator id, keeping the list order unchanged.
            Operator operator = new Operator(currentOperator.getOperator_id(), currentOperator.getOperator_name(), currentOperator.getImage_name(), bitmap);
            int index = AppUtils.indexOfOperator(currentOperator.getOperator_id(), operators);
            operators.set(index, operator);

            if (operator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view and balance request are set up on every resume, so the balance is fetched again
        // whenever the user returns, for example from AddMoneyOptions.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, false, 5).request();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
