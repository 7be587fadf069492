/*
 * Runs a DTH recharge screen. On creation it requests the operator list and other data, then lets
 * the user pick an operator, enter a customer number and an amount, and then fetch plan details,
 * check the commission or go on to a customer info screen. Replies to the operator, plan,
 * commission and add-money requests all arrive in navigateAfterLogin, which picks a parser from
 * the shared requestMode field, so every sender sets requestMode before sending. The operators
 * list is shared by the picker, the image lookups and OperatorImageLoader, which adds each
 * operator's bitmap in the background. Child screens report back through onActivityResult, which
 * dispatches on request codes and sends recharge outcomes to handleRechargeStatus.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import androidx.appcompat.widget.AppCompatButton;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Defaults;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;

import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.recharge.dialogs.AddMoneyClickListener;
import app.recharge.dialogs.CollectPayRequestClickListener;
import app.recharge.dialogs.DialogDismissClickListener;
import app.recharge.dialogs.DismissClickListener;
import app.recharge.dialogs.DthAddMoneyClickListener;
import app.recharge.dialogs.DthCloseClickListener;
import app.recharge.dialogs.DthCollectPayClickListener;
import app.recharge.dialogs.DthCreditCardCashfreeClickListener;
import app.recharge.dialogs.DthDebitCardCashfreeClickListener;
import app.recharge.dialogs.DthFundRequestClickListener;
import app.recharge.dialogs.DthHistoryClickListener;
import app.recharge.dialogs.DthIciciClickListener;
import app.recharge.dialogs.DthSelectUpiClickListener;
import app.recharge.dialogs.DthUpiCashfreeClickListener;
import app.recharge.dialogs.FundRequestClickListener;
import app.recharge.dialogs.IciciPaymentClickListener;
import app.recharge.dialogs.NetBankingClickListener;
import app.recharge.dialogs.PaytmPaymentClickListener;
import app.recharge.dialogs.SelectUpiAppClickListener;
import app.recharge.dialogs.VpaPaymentClickListener;
import app.recharge.dialogs.WalletPaymentClickListener;

import forms.FormUtils;
import util.IntentUtils;

import in.srplus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several callback interfaces so that network helpers built with this activity can
 * deliver results here: string replies, lists, a wallet balance string, payment options and
 * settings flags.
 */
public class DTHActivity extends AppCompatActivity implements LoginResultCallback, ListResultCallback2, StringCallback, PaymentOptionsListener, SettingsCallback {

    public EditText customerNumberInput, amountInput, operatorInput;
    /**
     * operatorIdText holds the selected operator's id. Validation, plan requests, cashback checks
     * and image lookups all read it, and it is set by the operator picker result or by the launch
     * extras.
     */
    public TextView operatorIdText, walletBalanceText;
    public Button proceedButton, viewPlanButton;
    public LinearLayout recentRechargeLayout;
    /**
     * Index 0 takes the top speech-recognition match and the single Operator passed to each
     * OperatorImageLoader.
     */
    public final static int defaultIndex = 0;
    /**
     * Request code for the speech recognizer. onActivityResult compares against it to route the
     * spoken text into the customer number field.
     */
    public final int voiceInputRequestCode = 3012;
    public AppCompatButton cashbackButton;
    public RoundRectView planDetailsView;
    /**
     * Tells navigateAfterLogin how to parse the next reply. The starting value 0 matches none of
     * the four modes below, so a reply that arrives in that state is ignored. Only one mode is
     * held at a time, so whichever request set it last decides how the next reply is parsed.
     */
    public Integer requestMode = 0;
    public final Integer modeLoadOperators = 1;
    public final Integer modeFetchPlan = 2;
    public final Integer modeCashback = 3;
    public final Integer modeAddMoney = 4;
    /**
     * Operators from the server. Entries start without bitmaps, and OperatorImageLoader replaces
     * each one by id once its image is fetched. The list is passed to the operator picker and
     * searched by id for icons.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        amountInput = findViewById(R.id.txtAmount);
        operatorInput = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        TextView customerName = findViewById(R.id.tvCustomerName);
        TextView planAmount = findViewById(R.id.tvPlanAmount);
        TextView balance = findViewById(R.id.tvBalance);
        TextView dueDate = findViewById(R.id.tvDueDate);
        TextView lastRecharge = findViewById(R.id.tvLastRecharge);
        TextView lastRechargeDate = findViewById(R.id.tvLastRechargeDate);
        TextView plan = findViewById(R.id.tvPlan);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        LinearLayout billLayout = findViewById(R.id.billLayout);

        HashMap<String, String> params = new HashMap<>();
        // The mode is set before the request is sent, so its reply is parsed in navigateAfterLogin
        // as the operator list.
        requestMode = modeLoadOperators;
        new ApiRequestTask(this, this, ApiUrls.DTH_OPERATORS, params, this, true).sendRequest();

        planDetailsView.setVisibility(View.GONE);

        // Tapping the operator field opens the picker with the current operators list. Its choice
        // returns under request code 9876 and fills both the name field and the id field.
        operatorInput.setOnClickListener(view -> {
            Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
            intent.putExtra("ServiceType", "DTH");
            intent.putExtra("OperatorList", operators);
            startActivityForResult(intent, 9876);
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput, cashbackButton);

        HashMap<String, String> hashMap = new HashMap<>();
        // The service type 4 is AES-encrypted through AppUtils, the same way as in
        // onCashbackClick. The request is made through ApiResponseHandler with the argument 9, and
        // its reply reaches this activity through the callback interfaces it implements.
        hashMap.put("service_type", AppUtils.encryptAes(String.valueOf(4)));
        new ApiResponseHandler(this, this, this, hashMap, 9).request();

        viewPlanButton.setOnClickListener(view -> {
            // A plan lookup needs only a customer number and an operator id. The amount field
            // plays no part in this check.
            if (validateInputs(true)) {
                fetchPlanDetails();
            }
        });
        ViewUtils.applyClickEffect(viewPlanButton);

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks the customer number first and stops at the first failure. An empty number sets an
     * error on that field and focuses it; otherwise an operator id of "" or "0" shows a toast. It
     * returns true only when both checks pass. For example, number "1234" with operator id "0"
     * shows the select-operator toast and returns false.
     */
    public final Boolean validateInputs(Boolean IsDetailsView) {
        Boolean inputsAreValid = true;
        String number = com.fennotro.ViewUtils.getEditTextValue(customerNumberInput);
        String value = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        Double amount;
        try {
            // Text that cannot be parsed, including an empty field, falls back to 0.0 instead of
            // throwing.
            amount = Double.parseDouble(value);
        } catch (Exception e) {
            amount = 0.0;
        }

        if (number.equals("")) {
            inputsAreValid = false;
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
        } else if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            inputsAreValid = false;
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        }
        return inputsAreValid;
    }

    /**
     * Sends the customer number and operator id under the keys "number" and "operator".
     * requestMode is set first so that navigateAfterLogin parses the reply as plan details; on
     * success that opens the customer info screen with the fetched data.
     */
    public final void fetchPlanDetails() {
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putText(customerNumberInput, params, "number");
        FormUtils.putText(operatorIdText, params, "operator");
        requestMode = modeFetchPlan;
        new ApiRequestTask(this, this, ApiUrls.DTH_PLAN, params, this, true).sendRequest();
    }

    /**
     * Opens DTHCustomerInfo with the entered fields and the operator icon. IsDetailsView is true
     * when this is called after a plan lookup answers record-not-found, and false from the proceed
     * button. The screen's result returns under request code 3001 and goes to
     * handleRechargeStatus.
     */
    public final void openCustomerInfo(Boolean IsDetailsView) {
        Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
        FormUtils.putEditTextExtra(customerNumberInput, intent, "CustomerNumber");
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
        com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "OperatorID");
        // The bitmap comes from the operators entry that matches the current id;
        // OperatorImageLoader fills it in once the download finishes.
        Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
        // The bitmap is turned into a byte array so it can travel as an Intent extra.
        byte[] imageInfo = AppUtils.bitmapToBytes(operatorImage);
        intent.putExtra("OperatorImage", imageInfo);
        intent.putExtra("IsDetailsView", IsDetailsView);
        startActivityForResult(intent, 3001);
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        // The recent-recharge list is rebuilt from scratch, so results that arrive more than once
        // do not pile up.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // A divider goes before every row except the first, so three rows give two dividers.
            if (i > 0) {
                View dividerView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View recentRechargeView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = recentRechargeView.findViewById(R.id.ivOperator);
            TextView customerNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView rechargeAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView status = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = list.get(i);
            String recharge_id = hashMap.get("recharge_id");
            String operator_id = hashMap.get("operator_id");
            String number = hashMap.get("number");
            String amount = hashMap.get("amount");
            String date = hashMap.get("date");
            String statusCode = hashMap.get("status");
            String operatorImageBase64 = hashMap.get("operator_image");
            // Each row's own image value is loaded, so this list does not wait on the operators
            // list or its images.
            AppUtils.loadBannerImage(this, operatorImage, operatorImageBase64);
            customerNumber.setText(number);
            rechargeAmount.setText(amount);
            rechargeDate.setText(date);
            // Status codes one to five map to success (green), failed (red), pending (yellow),
            // refund (blue) and request (gray). Any other code leaves the status view as it was
            // inflated.
            if (statusCode.equals(StatusCodes.CODE_ONE.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusCode.equals(StatusCodes.CODE_TWO.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusCode.equals(StatusCodes.CODE_THREE.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusCode.equals(StatusCodes.CODE_FOUR.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusCode.equals(StatusCodes.CODE_FIVE.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Tapping a row passes its operator id, number view, status code and recharge id to
            // DthHistoryClickListener.
            recentRechargeView.setOnClickListener(new DthHistoryClickListener(this, operator_id, customerNumber, statusCode, recharge_id));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (requestMode.compareTo(modeLoadOperators) == 0) {
                // A reply of exactly "1" means no package is assigned and shows a toast. Anything
                // else is parsed as a JSON array of operator objects.
                if (!result.equals("1")) {
                    try {
                        // A fresh list replaces the old one, so a repeated load does not duplicate
                        // operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");
                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);
                            // Every operator gets its own background image download. The entry is
                            // added with a null bitmap first, so the loader can find it by id and
                            // swap in the finished copy.
                            new OperatorImageLoader().execute(new Operator[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = getIntent();
                    // The form is prefilled only when the launching intent carries all four
                    // extras. If any one is missing, the fields are left as they are.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }
                } else {
                    int errorMessage = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestMode.compareTo(modeFetchPlan) == 0) {
                // CODE_16 shows a record-not-found toast and still opens customer info with
                // IsDetailsView true. CODE_17 shows an incorrect-details toast and stays on this
                // screen.
                if (result.equals(StatusCodes2.CODE_16.toString())) {
                    int errorMessage = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (result.equals(StatusCodes2.CODE_17.toString())) {
                    int errorMessage = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        // Any other reply is JSON whose "status" must be the string "true". Every
                        // field read below must then be present, because a missing key throws
                        // JSONException, which is only logged, and nothing is opened.
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        if (status.equals("true")) {
                            String monthlyPlan = object.getString("monthly_plan");
                            String accountBalance = object.getString("account_balance");
                            String customerName = object.getString("customer_name");
                            String nextDueDate = object.getString("next_due");
                            String lastRechargeDate = object.getString("last_recharge_date");
                            String lastRecharge = object.getString("last_recharge");
                            String planDetails = object.getString("plan_details");

                            // Builds the same target as openCustomerInfo but adds the fetched
                            // customer details. The result still comes back under request code
                            // 3001.
                            Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
                            intent.putExtra("CustomerNumber", customerNumberInput.getText().toString().trim());
                            intent.putExtra("CustomerName", customerName);
                            intent.putExtra("CustomerPlanName", planDetails);
                            intent.putExtra("CustomerPlanAmount", monthlyPlan);
                            intent.putExtra("CustomerBalance", accountBalance);
                            intent.putExtra("Amount", amountInput.getText().toString().trim());
                            intent.putExtra("Operator", operatorInput.getText().toString().trim());
                            intent.putExtra("NextDueDate", nextDueDate);
                            intent.putExtra("LastRechargeDate", lastRechargeDate);
                            intent.putExtra("LastRecharge", lastRecharge);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
                            byte[] imageInfo = AppUtils.bitmapToBytes(operatorImage);
                            intent.putExtra("OperatorImage", imageInfo);
                            intent.putExtra("IsDetailsView", true);
                            startActivityForResult(intent, 3001);
                        } else {
                            int errorMessage = Defaults.NONE;
                            AppUtils.showToast(this, getResources().getString(R.string.incorrect_customer_details));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(modeCashback) == 0) {
                // Commission check. When "status" is "1", the "message" value is shown in a dialog
                // after the commission label and rupee sign; for example, message "5.25" becomes
                // "<commission>: <rupee> 5.25". Otherwise the server's message is shown as a
                // toast. Any parse error is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        message = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                        builder.setMessage(message);
                        builder.setNeutralButton(R.string.ok, new DialogDismissClickListener());
                        builder.create().show();
                    } else {
                        int errorMessage = Defaults.NONE;
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(modeAddMoney) == 0) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    JSONObject object = new JSONObject(result);

                    // Each option flag counts as enabled only when its value is exactly the string
                    // "1"; "true" or 1.0 would count as off.
                    Boolean upi = object.getString("upi").equals("1");
                    Boolean upiApps = object.getString("upi_apps").equals("1");
                    String upiMsg = object.getString("upi_msg");
                    String upiAppsMsg = object.getString("upi_app_msg");

                    Boolean cashFreeWallet = object.getString("pgw_status").equals("1");
                    Boolean cashfreeNB = object.getString("pgw_netbanking").equals("1");
                    Boolean cashfreeUPI = object.getString("pgw_upi").equals("1");
                    Boolean cashfreeDC, cashfreeCC;

                    // Several settings have two possible key names. The first one is read when
                    // present, otherwise the other is read. A reply with neither throws, and no
                    // dialog appears. For example, a reply with "pgw_card" but no "pgw_debit_card"
                    // takes the debit card flag from "pgw_card".
                    String key;
                    if (object.has("pgw_debit_card")) {
                        key = "pgw_debit_card";
                    } else {
                        key = "pgw_card";
                    }

                    cashfreeDC = object.getString(key).equals("1");
                    cashfreeCC = object.getString("pgw_credit_card").equals("1");
                    Boolean cashfreeWallet = object.getString("pgw_wallet").equals("1");
                    String cashfreeMsg = object.getString("pgw_msg");

                    String cashfreeCCMsg;
                    if (object.has("pg_cc_message")) {
                        key = "pg_cc_message";
                    } else {
                        key = "cc_msg";
                    }

                    cashfreeCCMsg = object.getString(key);

                    // The debit card message defaults to the general "pgw_msg" text and is
                    // replaced only when "pg_dc_message" is present.
                    String cashfreeDCMsg = cashfreeMsg;
                    if (object.has("pg_dc_message")) {
                        key = "pg_dc_message";
                        cashfreeDCMsg = object.getString(key);
                    }

                    String cashfreeNBMsg;
                    if (object.has("pg_nb_message")) {
                        key = "pg_nb_message";
                    } else {
                        key = "nb_msg";
                    }

                    cashfreeNBMsg = object.getString(key);

                    String cashfreeUPIMsg;
                    if (object.has("pg_upi_message")) {
                        key = "pg_upi_message";
                    } else {
                        key = "pg_upi_msg";
                    }

                    cashfreeUPIMsg = object.getString(key);

                    String cashfreeWalletMsg;
                    if (object.has("pg_wallet_message")) {
                        key = "pg_wallet_message";
                    } else {
                        key = "wallet_msg";
                    }

                    cashfreeWalletMsg = object.getString(key);

                    // The VPA fields are optional. When they are absent, the VPA option stays
                    // hidden with empty text and an empty vpa value.
                    Boolean cashfreeVPA = false;
                    String cashfreeVPAMsg = "", vpa = "";
                    if (object.has("cashfree_vpa")) {
                        cashfreeVPA = object.getString("cashfree_vpa").equals("1");

                    }

                    if (object.has("cashfree_vpa_msg")) {
                        cashfreeVPAMsg = object.getString("cashfree_vpa_msg");
                    }

                    if (object.has("vpa")) {
                        vpa = object.getString("vpa");
                    }


                    View dialog = LayoutInflater.from(DTHActivity.this).inflate(R.layout.add_money_dialog_1, null);

                    RoundRectView upiLayout = dialog.findViewById(R.id.upi_layout);
                    RoundRectView bankLayout = dialog.findViewById(R.id.bank_layout);
                    RoundRectView upiAppsLayout = dialog.findViewById(R.id.upi_apps_layout);
                    RoundRectView iciciLayout = dialog.findViewById(R.id.icici_layout);
                    RoundRectView collectPayLayout = dialog.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView pgUpiLayout = dialog.findViewById(R.id.pg_upi_layout);
                    RoundRectView pgCcLayout = dialog.findViewById(R.id.pg_cc_layout);
                    RoundRectView pgDcLayout = dialog.findViewById(R.id.pg_dc_layout);
                    RoundRectView pgNbLayout = dialog.findViewById(R.id.pg_nb_layout);
                    RoundRectView pgWalletLayout = dialog.findViewById(R.id.pg_wallet_layout);
                    RoundRectView vpaLayout = dialog.findViewById(R.id.vpa_layout);
                    TextView upiMsgTextView = dialog.findViewById(R.id.tvUPIMsg);
                    TextView bankMsgTextView = dialog.findViewById(R.id.tvBankMsg);
                    TextView upiAppsMsgView = dialog.findViewById(R.id.tvUPIAppMsg);
                    TextView iciciMsgTextView = dialog.findViewById(R.id.tvICICIMsg);
                    TextView pgUpiMsgTextView = dialog.findViewById(R.id.tvPGUPIMsg);
                    TextView pgCcMsgTextView = dialog.findViewById(R.id.tvPGCCMsg);
                    TextView pgDcMsgTextView = dialog.findViewById(R.id.tvPGDCMsg);
                    TextView pgNbMsgTextView = dialog.findViewById(R.id.tvPGNBMsg);
                    TextView pgWalletMsgTextView = dialog.findViewById(R.id.tvPGWalletMsg);
                    TextView vpaMsgTextView = dialog.findViewById(R.id.tvVPAMsg);

                    upiMsgTextView.setText(upiMsg);
                    upiAppsMsgView.setText(upiAppsMsg);
                    iciciMsgTextView.setText("");
                    pgUpiMsgTextView.setText(cashfreeUPIMsg);
                    pgCcMsgTextView.setText(cashfreeCCMsg);
                    pgDcMsgTextView.setText(cashfreeDCMsg);
                    pgNbMsgTextView.setText(cashfreeNBMsg);
                    pgWalletMsgTextView.setText(cashfreeWalletMsg);
                    vpaMsgTextView.setText(cashfreeVPAMsg);

                    if (upi) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }

                    if (upiApps) {
                        upiAppsLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiAppsLayout.setVisibility(View.GONE);
                    }

                    // These two options are always hidden in this dialog, whatever the reply says.
                    iciciLayout.setVisibility(View.GONE);
                    collectPayLayout.setVisibility(View.GONE);

                    // The gateway options appear only when "pgw_status" is "1" and their own flag
                    // is also "1". cashFreeWallet, from "pgw_status", gates the whole group, while
                    // cashfreeWallet, from "pgw_wallet", controls only the wallet row.
                    if (cashFreeWallet) {
                        // ----------  UPI  ----------
                        if (cashfreeUPI)
                            pgUpiLayout.setVisibility(View.VISIBLE);
                        else
                            pgUpiLayout.setVisibility(View.GONE);
                        // ----------  Credit Card  ----------
                        if (cashfreeCC)
                            pgCcLayout.setVisibility(View.VISIBLE);
                        else
                            pgCcLayout.setVisibility(View.GONE);
                        // ----------  Debit Card  ----------
                        if (cashfreeDC)
                            pgDcLayout.setVisibility(View.VISIBLE);
                        else
                            pgDcLayout.setVisibility(View.GONE);
                        // ----------  Net Banking  ----------
                        if (cashfreeNB)
                            pgNbLayout.setVisibility(View.VISIBLE);
                        else
                            pgNbLayout.setVisibility(View.GONE);
                        // ----------  Wallet  ----------
                        if (cashfreeWallet)
                            pgWalletLayout.setVisibility(View.VISIBLE);
                        else
                            pgWalletLayout.setVisibility(View.GONE);
                    } else {
                        pgUpiLayout.setVisibility(View.GONE);
                        pgCcLayout.setVisibility(View.GONE);
                        pgDcLayout.setVisibility(View.GONE);
                        pgNbLayout.setVisibility(View.GONE);
                        pgWalletLayout.setVisibility(View.GONE);
                    }

                    if (cashfreeVPA)
                        vpaLayout.setVisibility(View.VISIBLE);
                    else
                        vpaLayout.setVisibility(View.GONE);

                    // A transparent window background lets the rounded layout show without the
                    // default dialog frame around it.
                    builder.setView(dialog);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // Each option's listener receives this activity and the dialog already shown.
                    // The VPA listener also gets the "vpa" value read above, which is empty when
                    // absent.
                    upiLayout.setOnClickListener(new DthAddMoneyClickListener(this, alertDialog));
                    bankLayout.setOnClickListener(new DthFundRequestClickListener(this, alertDialog));
                    upiAppsLayout.setOnClickListener(new DthSelectUpiClickListener(this, alertDialog));
                    iciciLayout.setOnClickListener(new DthIciciClickListener(this, alertDialog));
                    collectPayLayout.setOnClickListener(new DthCollectPayClickListener(this, alertDialog));
                    pgUpiLayout.setOnClickListener(new DthUpiCashfreeClickListener(this, alertDialog));
                    pgCcLayout.setOnClickListener(new DthCreditCardCashfreeClickListener(this, alertDialog));
                    pgDcLayout.setOnClickListener(new DthDebitCardCashfreeClickListener(this, alertDialog));
                    pgNbLayout.setOnClickListener(new NetBankingClickListener(this, alertDialog));
                    pgWalletLayout.setOnClickListener(new WalletPaymentClickListener(this, alertDialog));
                    vpaLayout.setOnClickListener(new VpaPaymentClickListener(this, alertDialog, vpa));

                    // All eleven option views get the click effect, including the ones hidden
                    // above.
                    ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, pgUpiLayout, pgCcLayout, pgDcLayout, pgNbLayout, pgWalletLayout, vpaLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3001 comes from DTHCustomerInfo. Its "Response" status and "Amount" go through
        // handleRechargeStatus.
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            String responseStatus = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            handleRechargeStatus(responseStatus, amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The picker returns both the id and the name. The id field drives validation and
            // requests, while the name is what the user sees.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Code 9874: when "Status" is true (a missing extra counts as false), the recharge
            // request is sent with the entered number, operator id and amount, a circle value of
            // 25, an empty promo code id and a check token of "1". Each value is AES-encrypted
            // through AppUtils.
            Boolean promoApply = IntentUtils.getBooleanExtra(data, "Status", false);
            if (promoApply) {
                HashMap<String, String> params = new HashMap<>();
                FormUtils.putText(customerNumberInput, params, "dth_number");
                params.put("dth_operator", AppUtils.encryptAes(operatorIdText.getText().toString().trim()));
                params.put("dth_circle", AppUtils.encryptAes(String.valueOf(25)));
                params.put("dth_amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
                params.put("promocode_id", AppUtils.encryptAes(""));
                params.put("checkToken", AppUtils.encryptAes("1"));
                new ServerRequestSender(this, ApiUrls.DTH_RECHARGE, params).send();
                // The submitted dialog is shown with CODE_15 right after send() is called, not
                // from a reply read in this method.
                String responseStatus = StatusCodes2.CODE_15.toString();
                String amount = amountInput.getText().toString().trim();
                handleRechargeStatus(responseStatus, amount);
            }
        }  else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            // Code 6489 returns an amount that fills the amount field.
            String number = data.getStringExtra("Amount");
            amountInput.setText(number);
        } else if (requestCode == 3002 && resultCode == RESULT_OK && data != null) {
            String responseStatus = data.getStringExtra("Response");
            // Code 3002 passes its "Response" to the shared status popup in AppUtils.
            AppUtils.showRechargeStatusPopup(responseStatus, this, this);
        } else if (requestCode == voiceInputRequestCode && resultCode == RESULT_OK && data != null) {
            // Voice Input
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The top match is used with its spaces removed, so spoken "98 76 54" becomes "987654"
            // before the digit check.
            String text = result.get(defaultIndex).replaceAll(" ", "");
            // Only text made of digits alone passes: "12345" does, "ab12" does not.
            Boolean isNumeric = Pattern.compile("\\d+").matcher(text).matches();
            if (isNumeric) {
                customerNumberInput.setText(text);
            } else {
                int errorMessage = Defaults.NONE;
                AppUtils.showToast(this, getResources().getString(R.string.invalid_customer_number));
            }
        }
    }

    /**
     * Turns a status code string into feedback. CODE_15 shows a confirmation dialog that cannot be
     * cancelled; CODE_6 and CODE_7 through CODE_14 each show one toast; any other value shows
     * nothing. For example, CODE_7 shows the low-balance toast.
     */
    public final void handleRechargeStatus(String responseStatus, String rechargeAmount) {
        if (responseStatus.equals(StatusCodes2.CODE_6.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
        } else if (responseStatus.equals(StatusCodes2.CODE_15.toString())) {
            String msg = getResources().getString(R.string.recharge_request_submitted);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Back presses and outside taps do not close this dialog. btnOk, which carries
            // DthCloseClickListener, is how it is dismissed.
            builder.setCancelable(false);
            View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
            TextView title = dialog.findViewById(R.id.tvTitle);
            ImageView operatorImage = dialog.findViewById(R.id.ivOperator);
            TextView number = dialog.findViewById(R.id.tvNumber);
            TextView circle = dialog.findViewById(R.id.tvOperatorCircle);
            TextView amount = dialog.findViewById(R.id.tvAmount);
            Button btnOk = dialog.findViewById(R.id.btnOk);

            title.setText(msg);
            // The dialog reads the current form fields and operator icon, not values from a
            // response, so it shows whatever number and operator are entered at that moment.
            Bitmap b = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
            operatorImage.setImageBitmap(b);
            number.setText(customerNumberInput.getText().toString().trim());
            circle.setText(operatorInput.getText().toString().trim());
            // For example, a rechargeAmount of "299" shows as the rupee sign, a space and "299".
            amount.setText(getResources().getString(R.string.rupee) + " " + rechargeAmount);
            builder.setView(dialog);
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            btnOk.setOnClickListener(new DthCloseClickListener(this, alertDialog));
            ViewUtils.applyClickEffect(btnOk);
        } else if (responseStatus.equals(StatusCodes2.CODE_7.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
        } else if (responseStatus.equals(StatusCodes2.CODE_8.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
        } else if (responseStatus.equals(StatusCodes2.CODE_9.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
        } else if (responseStatus.equals(StatusCodes2.CODE_10.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
        } else if (responseStatus.equals(StatusCodes2.CODE_11.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
        } else if (responseStatus.equals(StatusCodes2.CODE_12.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
        } else if (responseStatus.equals(StatusCodes2.CODE_13.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.system_down));
        } else if (responseStatus.equals(StatusCodes2.CODE_14.toString())) {
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.service_down));
        }
    }

    /**
     * Needs a valid number and operator, then a positive amount. Text that fails to parse counts
     * as 0.0, so "" or "abc" set an error on the amount field. An amount of "150" sends the
     * commission check, with requestMode set to modeCashback before sending.
     */
    public void onCashbackClick(View view) {
        if (validateInputs(false)) {
            String value = com.fennotro.ViewUtils.getEditTextValue(amountInput);
            Double amount;
            try {
                amount = Double.parseDouble(value);
            } catch (Exception e) {
                amount = 0.0;
            }

            if (amount.compareTo(0.0) <= 0) {
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else {
                // Service type 4, the same value sent in onCreate.
                String serviceType = String.valueOf(4);
                requestMode = modeCashback;
                HashMap<String, String> params = new HashMap<>();
                params.put("service_type", AppUtils.encryptAes(serviceType));
                FormUtils.putText(customerNumberInput, params, "number");
                FormUtils.putText(operatorIdText, params, "operator_id");
                params.put("amount", AppUtils.encryptAes(amountInput.getText().toString()));
                new ApiRequestTask(this, this, ApiUrls.CHECK_COMMISSION, params, this, true).sendRequest();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Proceed skips the plan lookup and opens customer info with IsDetailsView false.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * Same picker launch as the operator field's click listener, also under request code 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void onSettingsChanged(Boolean UPI, Boolean bank, Boolean UPIApps, Boolean icici, Boolean collectPayRequest, Boolean PGWUPI, Boolean PGWallet, Boolean paymentGateway) {
        TextView button = findViewById(R.id.btnAddMoney);
        if (paymentGateway)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The balance view is looked up before the request so onResult has a view to write into.
        // The balance is requested again each time this screen comes back to the front.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, false, 5).request();
    }

    @Override
    public final void onResult(String walletBalance) {
        // Shows the balance string delivered for the request made in onResume, exactly as
        // received.
        walletBalanceText.setText(walletBalance);
    }

    public void onVoiceInputClick(View view) {
        // Launches the platform speech recognizer. On a device with no recognizer, starting the
        // activity throws; that is caught and shown as a not-supported toast.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, voiceInputRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            int errorMessage = Defaults.NONE;
            AppUtils.showToast(this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    public void onAddMoneyClick(View view) {
    }

    @Override
    public final void onPaymentOptions(Boolean UPI, Boolean UPIApps, Boolean bank, Boolean icici, Boolean collectPayRequest, Boolean PGWUPI, String upiMsg, String UPIAppsMsg, String bankMsg, String iciciMsg, Boolean paymentGateway, String pgwMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = dialog.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialog.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialog.findViewById(R.id.upi_apps_layout);
        RoundRectView pgLayout = dialog.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialog.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = dialog.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = dialog.findViewById(R.id.vpa_layout);
        TextView upiMsgTextView = dialog.findViewById(R.id.tvUPIMsg);
        TextView bankMsgTextView = dialog.findViewById(R.id.tvBankMsg);
        TextView upiAppsMsgView = dialog.findViewById(R.id.tvUPIAppMsg);
        TextView pgMsgTextView = dialog.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciMsgTextView = dialog.findViewById(R.id.tvICICIMsg);
        TextView vpaMsgTextView = dialog.findViewById(R.id.tvVPAMsg);

        upiMsgTextView.setText(upiMsg);
        upiAppsMsgView.setText(UPIAppsMsg);
        pgMsgTextView.setText(pgwMsg);
        iciciMsgTextView.setText(iciciMsg);
        vpaMsgTextView.setText("");

        if (UPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (UPIApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        // Here a single payment gateway row stands for every gateway method, unlike the per-method
        // rows in the add-money branch of navigateAfterLogin.
        if (paymentGateway) {
            pgLayout.setVisibility(View.VISIBLE);
        } else {
            pgLayout.setVisibility(View.GONE);
        }

        if (icici) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPayRequest) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        vpaLayout.setVisibility(View.GONE);

        builder.setView(dialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        upiLayout.setOnClickListener(new AddMoneyClickListener(this, alertDialog));
        bankLayout.setOnClickListener(new FundRequestClickListener(this, alertDialog));
        upiAppsLayout.setOnClickListener(new SelectUpiAppClickListener(this, alertDialog));
        pgLayout.setOnClickListener(new PaytmPaymentClickListener(this, alertDialog));
        iciciLayout.setOnClickListener(new IciciPaymentClickListener(this, alertDialog));
        collectPayLayout.setOnClickListener(new CollectPayRequestClickListener(this, alertDialog));
        // The VPA row's listener only dismisses the dialog.
        vpaLayout.setOnClickListener(new DismissClickListener(alertDialog));

        // The click effect is applied to every row except the VPA row.
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, pgLayout, iciciLayout, collectPayLayout);
    }

    /**
     * Downloads one operator's icon off the main thread. Back on the main thread, it swaps a copy
     * carrying the bitmap into operators.
     */
    public final class OperatorImageLoader extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute, so each loader instance handles exactly
         * one operator.
         */
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[defaultIndex];
            Bitmap bitmap = null;
            // An empty image name gives a null bitmap with no network call. A failed download or
            // decode is logged and also gives null.
            if (!operator.getImage_name().equals("")) {
                // The URL is the base image URL with the image name appended unchanged.
                String imageurl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imageurl);
                    // Opening the stream through FirebasePerfUrlConnection records the request for
                    // Firebase Performance Monitoring and still returns the stream for decoding.
                    bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object bitmap) {
            super.onPostExecute(bitmap);
            // A new Operator is built rather than changing the old one, and it is placed by
            // looking up its id, so it keeps its slot whatever order the downloads finish in.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), (Bitmap) bitmap);
            int i = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(i, op);
            if (op.getOperator_id().equals(operatorIdText.getText().toString().trim())) {

            }
        }
    }
}
