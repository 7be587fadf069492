/*
 * Runs the electricity bill-payment screen. On creation it asks the server for the operator list
 * and the recent recharges. Picking a provider fetches that operator's parameters, which relabel
 * the consumer field, may show a billing-unit field and add extra input rows. Proceed validates
 * the form and fetches the bill; a successful fetch opens ElectricityBill, whose result comes back
 * through onActivityResult. Responses from ApiRequestTask arrive in navigateAfterLogin and are
 * routed by the shared requestState field, so each request must set that field before it is sent.
 * Provider icons download in the background and replace their entries in providers.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.ApiResponseHandler;
import app.recharge.dialogs.ElectricityAllEFinishClickListener;
import app.recharge.dialogs.ElectricityAllEHistoryClickListener;
import app.recharge.dialogs.RefreshOnDoneListener;
import app.recharge.dialogs.ReloadOnDoneListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricityAllERecharge extends AppCompatActivity implements ListResultCallback2, LoginResultCallback {

    /**
     * Rebuilt from each operator-list response, with the MSEDCL entry moved to index 0. The list
     * is passed to SelectProvider and searched by operator id for icons, and its entries are
     * swapped in place as each icon finishes loading.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();
    /**
     * operatorIdText holds the chosen operator's id as plain text; onProceedClick treats "" or "0"
     * as no provider selected.
     */
    public TextView operatorIdText, consumerNumberLabel, billingUnitLabel;
    public EditText providerInput, consumerNumberInput, mobileNumberInput;
    public AutoCompleteTextView billingUnitInput;
    public Button proceedButton;
    /**
     * otherParametersLayout gets one inflated parameter_view for each operator parameter after the
     * second. onProceedClick expects every child to contain tvTitle and txtValue.
     */
    public LinearLayout recentRechargeLayout, billingUnitLayout, otherParametersLayout;

    // Tells which request the next server response belongs to
    public Integer requestState = 0;
    /**
     * Constants compared against requestState with compareTo; each names the request whose
     * response navigateAfterLogin should expect next.
     */
    public final Integer OPERATOR_LIST_STATE = 1, OPERATOR_DETAILS_STATE = 2, BILLING_UNIT_STATE = 3, BILL_FETCH_STATE = 4;

    /**
     * Set to true only when a consumer number was prefilled from the launching intent.
     * updateConsumerLabel reads it and then resets it, so the prefill survives just one parameter
     * load.
     */
    private boolean keepPrefilledNumber = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below must exist in this layout. Validation and request building
        // read them directly without null checks.
        setContentView(R.layout.activity_electricity_all_erecharge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorIdText = findViewById(R.id.txtOperatorID);
        providerInput = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // Starts hidden; it becomes visible only when the operator parameters include a second
        // entry.
        billingUnitLayout.setVisibility(View.GONE);

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and only marks the field with an error and focus. It never
                // blocks input; onProceedClick does the real length check.
                if (!com.fennotro.ViewUtils.isEditTextFilled(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        Boolean showProgress = true;
        HashMap<String, String> user = new HashMap<>();
        // Set before sending, because the response is routed by this state in navigateAfterLogin.
        requestState = OPERATOR_LIST_STATE;
        new ApiRequestTask(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.ELECTRICITY_OPERATORS, user, ElectricityAllERecharge.this, showProgress).sendRequest();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the current providers list, which is still the empty
                // initial list if the operator response has not arrived yet. The pick returns
                // under request code 9876.
                Intent i = new Intent(ElectricityAllERecharge.this, SelectProvider.class);
                i.putExtra("ServiceType", "Electricity");
                i.putExtra("OperatorList", providers);
                startActivityForResult(i, 9876);
            }
        });

        // Applies the shared press effect to the proceed button and the provider field.
        ViewUtils.applyClickEffect(proceedButton, providerInput);

        HashMap<String, String> user2 = new HashMap<String, String>();
        // Asks for recent recharges of service type 6; the value goes through AppUtils.encryptAes
        // like the other request parameters.
        user2.put("service_type", AppUtils.encryptAes(String.valueOf(6)));
        new ApiResponseHandler(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ElectricityAllERecharge.this, user2, 9).request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the three result branches needs RESULT_OK and non-null data; any other result is
        // ignored.
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorID);
            providerInput.setText(operatorName);

            // A provider chosen by hand must not keep an old consumer number, so the flag is
            // cleared before loadOperatorDetails leads to updateConsumerLabel.
            keepPrefilledNumber = false;
            loadOperatorDetails();
        } else if (requestCode == 4001 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("Response");
            // amount is used only by the CODE_15 dialog. A status that matches none of the listed
            // codes leaves the screen unchanged.
            String amount = data.getStringExtra("Amount");
            // The bill screen reports its outcome as a status code. Each code maps to a toast,
            // except CODE_15, which shows the submitted dialog.
            if (status.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (status.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (status.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (status.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (status.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (status.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (status.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (status.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (status.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            } else if (status.equals(StatusCodes2.CODE_15.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityAllERecharge.this);
                // Because it is not cancelable, back and outside touches do not close the dialog;
                // btnOk is the only exit.
                builder.setCancelable(false);

                View dialogView = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.dialog_view, null);

                TextView tvTitle, tvNumber, tvOperatorCircle, tvAmount;
                ImageView ivOperator;
                Button btnOk;

                tvTitle = dialogView.findViewById(R.id.tvTitle);
                ivOperator = dialogView.findViewById(R.id.ivOperator);
                tvNumber = dialogView.findViewById(R.id.tvNumber);
                tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                tvAmount = dialogView.findViewById(R.id.tvAmount);
                btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                // Reads the form fields, which still hold the operator and consumer the bill was
                // fetched for. The icon is looked up in providers by operator id.
                ivOperator.setImageBitmap(AppUtils.getProviderImage(operatorIdText.getText().toString(), providers));
                tvNumber.setText(consumerNumberInput.getText().toString().trim());
                tvOperatorCircle.setText(providerInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // The transparent window background means only the inflated dialog_view's own
                // background shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The listener is attached after show() and is given the dialog so it can act on
                // it.
                btnOk.setOnClickListener(new ElectricityAllEFinishClickListener(this, alertDialog));

                ViewUtils.applyClickEffect(btnOk);
            }
        } else if (requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("Response");
            // Result code 4002 hands the returned Response string straight to the shared status
            // popup.
            AppUtils.showRechargeStatusPopup(result, this, this);
        }
    }

    /**
     * Checks run in a fixed order: provider, consumer number, billing unit (only when visible),
     * each extra parameter, then mobile number. Each check runs only if the earlier ones passed,
     * so at most one field is flagged. When every check passes, it builds and sends the bill-fetch
     * request.
     */
    public void onProceedClick(View view) {
        Boolean isValid = true;

        // The provider check is the only one that reports through a toast; the later checks put an
        // error on their own field.
        if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_provider));
        } else {
            if (FormUtils.textEquals(consumerNumberInput, "")) {
                isValid = false;
            }
            if (!isValid) {
                // The error text includes the current consumer label, so it names whatever the
                // selected operator calls the field.
                consumerNumberInput.setError(getResources().getString(R.string.consumer_number_validation, com.fennotro.ViewUtils.getTextViewValue(consumerNumberLabel)));
                consumerNumberInput.requestFocus();
            }

            if (isValid) {
                // The billing unit is required only while its layout is visible, which means the
                // operator reported at least two parameters.
                if (billingUnitLayout.getVisibility() == View.VISIBLE) {
                    if (com.fennotro.ViewUtils.isAutoCompleteEqualTo(billingUnitInput, "")) {
                        isValid = false;
                        billingUnitInput.setError(getResources().getString(R.string.billing_unit_validation, com.fennotro.ViewUtils.getTextViewValue(billingUnitLabel)));
                        billingUnitInput.requestFocus();
                    }
                }
            }

            if (isValid) {
                // Each extra parameter row is checked in layout order, using its own title in the
                // billing_unit_validation message.
                isValid = true;
                for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                    View view1 = otherParametersLayout.getChildAt(i);
                    TextView title = view1.findViewById(R.id.tvTitle);
                    EditText value = view1.findViewById(R.id.txtValue);

                    if (FormUtils.textEquals(value, "")) {
                        isValid = false;
                        value.setError(getResources().getString(R.string.billing_unit_validation, com.fennotro.ViewUtils.getTextViewValue(title)));
                        value.requestFocus();
                        // Stops at the first empty row, so focus lands on that field and the other
                        // rows keep no error.
                        break;
                    }
                }
            }

            if (isValid) {
                if (FormUtils.textEquals(this.mobileNumberInput, "")) {
                    isValid = false;
                    this.mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    this.mobileNumberInput.requestFocus();
                } else if (FormUtils.textLength(this.mobileNumberInput) != 10 || !com.fennotro.ViewUtils.isEditTextFilled(this.mobileNumberInput)) {
                    isValid = false;
                    this.mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    this.mobileNumberInput.requestFocus();
                }

                if (isValid) {
                    // Set before the request, so the reply is handled as a bill fetch.
                    requestState = BILL_FETCH_STATE;
                    HashMap<String, String> user = new HashMap<>();
                    FormUtils.putText(operatorIdText, user, "operator_id");

                    // Builds a positional list: consumer number, billing unit, then each extra row
                    // in layout order. The billing unit is always included, and it is "" when
                    // hidden because loadOperatorDetails cleared it. Example: consumer "123456",
                    // hidden unit, one extra "X" gives ["123456","","X"].
                    ArrayList<String> parameteres = new ArrayList<>();
                    parameteres.add(consumerNumberInput.getText().toString().trim());
                    parameteres.add(billingUnitInput.getText().toString().trim());
                    for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                        EditText text = otherParametersLayout.getChildAt(i).findViewById(R.id.txtValue);
                        parameteres.add(text.getText().toString().trim());
                    }
                    JSONArray array = new JSONArray(parameteres);
                    // The JSON array text and the mobile number are each passed through encryptAes
                    // before being added; operator_id is added by FormUtils.putText.
                    user.put("parameteres", AppUtils.encryptAes(array.toString()));
                    user.put("customer_mobile", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));
                    new ApiRequestTask(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.FETCH_BILL, user, ElectricityAllERecharge.this, true).sendRequest();
                }
            }
        }
    }

    /**
     * Handles every ApiRequestTask reply, branching on requestState. Requests are chained: the
     * list reply can start the details request, and the details reply can start the billing-unit
     * request. Each step sets the state before it sends.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // When isError is true, the response is ignored whatever the state.
        if (!isError) {
            if (requestState.compareTo(OPERATOR_LIST_STATE) == 0) {
                // A bare "1" means no package is assigned; any other reply is parsed as a JSON
                // array of operators.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        providers = new ArrayList<>();
                        ElectricityProvider provider;
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String iconURL = jsonObject.getString("icon");
                            // Each entry starts with a null bitmap, an empty parameter and an
                            // empty list; ProviderIconLoader later swaps in a copy that holds the
                            // bitmap.
                            provider = new ElectricityProvider(operatorID, operatorName, iconURL, null, "", new ArrayList<>());

                            // Only MSEDCL is pulled to the front; the rest keep server order. For
                            // example, [A, MSEDCL, B] becomes [MSEDCL, A, B].
                            if (operatorID.equals(ElectricityProvider.MSEDCL)) {
                                providers.add(0, provider);
                            } else {
                                providers.add(provider);
                            }

                            // One download is started per provider. The loader finds its entry
                            // again by operator id, so insertions at index 0 do not misplace it.
                            new ProviderIconLoader().execute(provider);
                        }

                        Intent intent = getIntent();
                        // Prefill happens only when all three extras are present. It runs here,
                        // after providers has been rebuilt from the reply.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                            providerInput.setText(intent.getStringExtra("Provider"));

                            // Keeps the prefilled consumer number through the parameter load that
                            // loadOperatorDetails starts next.
                            keepPrefilledNumber = true;
                            loadOperatorDetails();
                        }

                    } catch (JSONException e) {
                        // A malformed entry stops parsing; providers keeps only the entries added
                        // before it, and any prefill is skipped.
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(OPERATOR_DETAILS_STATE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects status and message; with status "1" it also reads param_details, an
                    // array of objects that each carry paramName.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("param_details");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            String paramName = object.getString("paramName");

                            // Index 0 names the consumer field, and index 1 reveals the billing
                            // unit with its name. Each later index adds an input row. Example:
                            // ["CA Number","BU","Cycle"] sets both labels and adds one "Cycle"
                            // row.
                            if (i == 0) {
                                consumerNumberLabel.setText(paramName);
                            } else if (i == 1) {
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            } else {
                                View view = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.parameter_view, null);
                                TextView title = view.findViewById(R.id.tvTitle);
                                title.setText(paramName);

                                otherParametersLayout.addView(view);
                            }
                        }

                        // Runs only after a successful parameter list. It sets consumerNumberLabel
                        // in each of its branches, so its own operator table decides the final
                        // label text.
                        updateConsumerLabel();
                    } else {
                        // On any other status, the server message is shown and the form stays as
                        // loadOperatorDetails reset it.
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(BILLING_UNIT_STATE) == 0) {
                // Each item reads bu and name. A parse failure keeps the items read so far, and
                // the adapter is set even when the list is empty.
                ArrayList<BillingUnitItem> billingUnitList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String billingUnitCode = jsonObject.getString("bu");
                        String billingUnitName = jsonObject.getString("name");
                        BillingUnitItem billingUnitItem = new BillingUnitItem(billingUnitCode, billingUnitName);
                        billingUnitList.add(billingUnitItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllERechargeUnitAdapter allERechargeUnitAdapter = new AllERechargeUnitAdapter(ElectricityAllERecharge.this, ElectricityAllERecharge.this, billingUnitList);
                billingUnitInput.setAdapter(allERechargeUnitAdapter);
            } else if (requestState.compareTo(BILL_FETCH_STATE) == 0) {
                try {
                    // The outer catch only logs failures to parse the reply or read its status.
                    // The inner catch also shows failed_to_fetch_bill, for example when a CODE_27
                    // reply lacks its data object.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    try {
                        // Only CODE_27 opens the bill screen; every other status shows the server
                        // message in a confirmation dialog.
                        if (status.equals(StatusCodes2.CODE_27.toString())) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String transactionId = jsonObject1.getString("TransactionId");
                            String dueDate = jsonObject1.getString("DueDate");
                            String billDate = jsonObject1.getString("BillDate");
                            String billNumber = jsonObject1.getString("BillNumber");
                            String billPeriod = jsonObject1.getString("BillPeriod");
                            String name = jsonObject1.getString("CustomerName");
                            String parameteres = jsonObject1.getString("parameteres");
                            String billAmount = jsonObject1.getString("BillAmount");

                            Intent i = new Intent(ElectricityAllERecharge.this, ElectricityBill.class);
                            i.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            i.putExtra("Provider", providerInput.getText().toString().trim());
                            i.putExtra("CustomerMobileNumber", mobileNumberInput.getText().toString().trim());
                            // The provider icon is looked up by operator id and passed as bytes
                            // produced by AppUtils.bitmapToBytes.
                            i.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getProviderImage(operatorIdText.getText().toString(), providers)));
                            i.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            i.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            i.putExtra("ConsumerName", name);
                            i.putExtra("BillAmount", billAmount);
                            i.putExtra("DueDate", dueDate);
                            i.putExtra("Parameters", parameteres);

                            // TransactionId, DueDate, BillDate, BillNumber, BillPeriod and
                            // CustomerName go into one JSON string extra. BillAmount and
                            // parameteres are sent as separate extras.
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put("TransactionId", transactionId);
                            jsonObject3.put("DueDate", dueDate);
                            jsonObject3.put("BillDate", billDate);
                            jsonObject3.put("BillNumber", billNumber);
                            jsonObject3.put("BillPeriod", billPeriod);
                            jsonObject3.put("CustomerName", name);

                            i.putExtra("Object", jsonObject3.toString());

                            // When the billing unit is hidden, the extra holds the literal string
                            // "null" instead of a label.
                            String billingUnitText = billingUnitLayout.getVisibility() == View.VISIBLE ? billingUnitLabel.getText().toString().trim() : "null";
                            i.putExtra("BillingUnitLabel", billingUnitText);
                            // ElectricityBill reports back under request code 4001, which
                            // onActivityResult turns into a toast or the submitted dialog.
                            startActivityForResult(i, 4001);
                        } else {
                            String message = jsonObject.getString("message");
                            String buttonMessage = getResources().getString(R.string.ok);
                            String netButton = getResources().getString(R.string.no);
                            // The OK button gets RefreshOnDoneListener and the No button gets
                            // ReloadOnDoneListener.
                            dialogmodel.DialogButton button1 = new dialogmodel.DialogButton(buttonMessage, R.drawable.ic_baseline_check_30, new RefreshOnDoneListener());
                            dialogmodel.DialogButton button2 = new dialogmodel.DialogButton(netButton, R.drawable.ic_baseline_close_24, new ReloadOnDoneListener());

                            new dialog.ConfirmationDialog(ElectricityAllERecharge.this, getResources().getString(R.string.electricity_bill), message,
                                    false, button1, button2).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_fetch_bill));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String operatorImage = map.get("operator_image");
            String number = map.get("number");
            String amount = map.get("amount");
            String date = map.get("date");
            String status = map.get("status");

            // The operator image is loaded from the row's operator_image value, not from the local
            // providers list.
            AppUtils.loadBannerImage(this, ivOperator, operatorImage);

            tvNumber.setText(number);
            tvRechargeAmount.setText(amount);
            tvRechargeDate.setText(date);
            // CODE_ONE to CODE_FIVE map to success, failed, pending, refund and request, each with
            // its own color. Any other status leaves tvStatus as the layout defines it.
            if (status.equals(com.fennotro.data.StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(com.fennotro.data.StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(com.fennotro.data.StatusCodes.CODE_THREE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(com.fennotro.data.StatusCodes.CODE_FOUR.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(com.fennotro.data.StatusCodes.CODE_FIVE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row's click listener gets that row's status and recharge_id.
            view.setOnClickListener(new ElectricityAllEHistoryClickListener(this, status, rechargeID));

            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    // Downloads a provider's icon and replaces the provider entry with one holding the bitmap
    public final class ProviderIconLoader extends AsyncTask {
        /**
         * Holds the provider passed to execute, so onPostExecute can build the replacement entry.
         */
        public ElectricityProvider provider;

        @Override
        public final Object doInBackground(Object[] objects) {
            provider = (ElectricityProvider) objects[0];
            // An empty image name skips the download and yields a null bitmap.
            if (!provider.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE + provider.getImage_name();
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                    // On a failed download or decode, the method returns null. onPostExecute still
                    // replaces the entry, with a null bitmap.
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // A new ElectricityProvider is built that copies every field of the old one except the
            // bitmap, rather than changing the existing object.
            ElectricityProvider electricityProvider = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(),
                    provider.getImage_name(), bitmap, provider.getElectricity_parameter(), provider.getData_list());
            // The entry is found again by operator id through indexOfProvider, because its
            // position may have shifted after it was queued.
            providers.set(AppUtils.indexOfProvider(provider.getOperator_id(), providers), electricityProvider);
        }
    }

    /**
     * Needs operatorIdText to hold the new operator id before it is called. It first removes the
     * previous operator's billing unit and extra rows, then requests parameters with requestState
     * set to OPERATOR_DETAILS_STATE.
     */
    public final void loadOperatorDetails() {
        billingUnitLayout.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();
        billingUnitInput.setText("");
        // Restores focus and clears any click handler on the billing-unit field, so leftover setup
        // from the previous operator does not carry over.
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        // An empty adapter removes stale billing-unit suggestions until a new list arrives.
        ArrayAdapter<String> type = new ArrayAdapter<String>(ElectricityAllERecharge.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(type);

        HashMap<String, String> user = new HashMap<>();
        FormUtils.putText(operatorIdText, user, "operator_id");
        requestState = OPERATOR_DETAILS_STATE;
        new ApiRequestTask(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.OPERATOR_PARAMETERS, user, ElectricityAllERecharge.this, true).sendRequest();
    }

    // Billing unit entry; shown by its code
    public final class BillingUnitItem {
        /**
         * toString returns only the code, so any conversion that relies on toString shows the code
         * alone. For example, an item ("B1", "North") becomes "B1".
         */
        public final String billingUnitCode, billingUnitName;

        public BillingUnitItem(String billingUnitCode, String billingUnitName) {
            this.billingUnitCode = billingUnitCode;
            this.billingUnitName = billingUnitName;
        }


        @Override
        public final String toString() {
            return billingUnitCode;
        }
    }

    public final void updateConsumerLabel() {
        // The value read is the operator id text from operatorIdText, and the branches below
        // compare it with ElectricityProvider constants.
        String operatorName = com.fennotro.ViewUtils.getTextViewValue(operatorIdText);

        // Repeats the billing-unit reset from loadOperatorDetails, because this method also runs
        // after the parameter reply.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        ArrayAdapter<String> type = new ArrayAdapter<String>(ElectricityAllERecharge.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(type);
        if (billingUnitLayout.getVisibility() == View.VISIBLE) {
            // Only a second parameter labelled exactly "BU" fetches a billing-unit list. Any other
            // name leaves a free-text field with an empty adapter.
            if (FormUtils.textEquals(billingUnitLabel, "BU")) {
                billingUnitLayout.setVisibility(View.VISIBLE);

                requestState = BILLING_UNIT_STATE;
                new ApiRequestTask(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.BILLING_UNITS, new HashMap<>(), ElectricityAllERecharge.this, true).sendRequest();
            }
            // The billing-unit hint mirrors its label whenever the field is shown.
            billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());
        }
        // Clears the consumer number whenever parameters load, except one just prefilled from
        // the launching intent.
        if (!keepPrefilledNumber) {
            consumerNumberInput.setText("");
        }
        // The flag is cleared here in both cases, so a later provider change clears the consumer
        // number again.
        keepPrefilledNumber = false;
        if (operatorName.equals(ElectricityProvider.AJMER_VIDYUT) || operatorName.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorName.equals(ElectricityProvider.BIKANER_ELECTRICITY)
                || operatorName.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorName.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorName.equals(ElectricityProvider.KOTA_ELECTRICITY)
                || operatorName.equals(ElectricityProvider.TP_AJMER)) {
            // Each branch below picks a label resource for a group of operator ids; several groups
            // share the same resource.
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorName.equals(ElectricityProvider.RELIANCE_ENERGY) || operatorName.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorName.equals(ElectricityProvider.TORRENT_POWER) || operatorName.equals(ElectricityProvider.EASTERN_POWER_AP) || operatorName.equals(ElectricityProvider.SOUTHERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorName.equals(ElectricityProvider.NORTH_BIHAR) || operatorName.equals(ElectricityProvider.SOUTH_BIHAR) || operatorName.equals(ElectricityProvider.BSES_RAJDHANI)
                || operatorName.equals(ElectricityProvider.BSES_YAMUNA) || operatorName.equals(ElectricityProvider.TATA_POWER_DDL)
                || operatorName.equals(ElectricityProvider.TATA_POWER_MUMBAI)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorName.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorName.equals(ElectricityProvider.DAMAN_DIU) || operatorName.equals(ElectricityProvider.PUNJAB_STATE_POWER)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorName.equals(ElectricityProvider.JHARKHAND_BIJLI) || operatorName.equals(ElectricityProvider.INDIA_POWER_ASANSOL)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorName.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorName.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorName.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorName.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorName.equals(ElectricityProvider.ASSAM_POWER) || operatorName.equals(ElectricityProvider.MEGHALAYA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorName.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorName.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorName.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorName.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorName.equals(ElectricityProvider.NOIDA_POWER) || operatorName.equals(ElectricityProvider.GULBARGA_ELECTRICITY)
                || operatorName.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorName.equals(ElectricityProvider.UP_POWER_RURAL) || operatorName.equals(ElectricityProvider.UP_POWER_URBAN)
                || operatorName.equals(ElectricityProvider.MSEDCL) || operatorName.equals(ElectricityProvider.ODISHA_DISCOMS)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorName.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorName.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorName.equals(ElectricityProvider.SNDL_NAGPUR)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorName.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorName.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorName.equals(ElectricityProvider.PASCHIM_GUJARAT)
                || operatorName.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorName.equals(ElectricityProvider.UTTARAKHAND_POWER) || operatorName.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorName.equals(ElectricityProvider.TN_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorName.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else {
            // Only this branch changes the input type and filters. The named branches leave
            // whatever the field already has, including a setting made here for an earlier
            // operator.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[0]);
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // The hint always follows the final label text set above.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }
}
