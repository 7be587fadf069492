/*
 * Runs an electricity bill-payment screen: the user picks a provider, fills in the consumer fields
 * the server asks for plus a mobile number, and the activity fetches the bill and hands it to
 * ElectricityBill for payment. Every ApiRequestTask answer is read in navigateAfterLogin, which
 * decides how to parse it from the request_code value set just before that request was sent. The
 * flow runs from operator list to operator parameters (sometimes followed by billing units) to
 * bill fetch. Each stage is reached from the previous stage's response or from a user action.
 * Results from the provider picker and the bill screen return through onActivityResult, and
 * onListResult renders recent transactions into their own layout.
 */
package com.fennotro.recharge;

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
import app.recharge.dialogs.ElectricityEuronetHistoryClickListener;
import app.recharge.dialogs.EuronetFinishClickListener;
import app.recharge.dialogs.FinishOnDoneListener;
import app.recharge.dialogs.RetryOnDoneListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmationDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogmodel.DialogButton;
import forms.FormUtils;

/**
 * navigateAfterLogin, the LoginResultCallback method, is where this class reads the responses of
 * its own ApiRequestTask calls, keyed by request_code; onListResult, from ListResultCallback2,
 * only fills the recent-transactions layout.
 */
public class ElectricityEuronet extends AppCompatActivity implements ListResultCallback2, LoginResultCallback {

    /**
     * txtOperatorID holds the selected operator's ID as text. Labels, validation, every request,
     * the bill screen extras and icon lookups all take the operator from here.
     */
    public TextView txtOperatorID, tvConsumerNumber, tvBillingUnit;
    public EditText txtProvider, txtConsumerNumber, txtCustomerMobileNumber;
    /**
     * The second consumer parameter. It is shown only when the operator's parameter list has a
     * second entry, and it gets a dropdown of server-provided units only when that entry's label
     * is exactly BU.
     */
    public AutoCompleteTextView txtBillingUnit;
    public Button btnProceed;
    /**
     * otherParametersLayout holds one inflated parameter_view row per operator parameter beyond
     * the second, in server order; that order is also the order in which their values are sent.
     */
    public LinearLayout lvBillingUnit, recent_recharge_layout, otherParametersLayout;

    /**
     * Filled from the operator-list response, passed to the provider picker, and used to look up
     * an operator's icon by ID; entries are replaced in place as their icons finish downloading.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();
    /**
     * Names the request whose answer navigateAfterLogin should expect next. It is a single slot,
     * so each sendRequest is preceded by setting it, and a response is interpreted by whichever
     * state was set last.
     */
    public Integer request_code = 0;

    /**
     * True only while a consumer number taken from the launching intent must survive the next
     * updateConsumerLabels, which clears the flag again.
     */
    private boolean keepPrefilledNumber = false;

    /**
     * Values for request_code. They are boxed Integers, so navigateAfterLogin compares them by
     * value through compareTo rather than by reference.
     */
    public final Integer STATE_OPERATOR_LIST = 1;
    public final Integer STATE_PARAMETERS = 2;
    public final Integer STATE_BILLING_UNITS = 3;
    public final Integer STATE_BILL_FETCH = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_euronet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtOperatorID = findViewById(R.id.txtOperatorID);
        txtProvider = findViewById(R.id.txtProvider);
        tvConsumerNumber = findViewById(R.id.tvConsumerNumber);
        txtConsumerNumber = findViewById(R.id.txtConsumerNumber);
        lvBillingUnit = findViewById(R.id.lvBillingUnit);
        tvBillingUnit = findViewById(R.id.tvBillingUnit);
        txtBillingUnit = findViewById(R.id.txtBillingUnit);
        txtCustomerMobileNumber = findViewById(R.id.txtCustomerMobileNumber);
        btnProceed = findViewById(R.id.btnProceed);
        recent_recharge_layout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // The billing-unit row starts hidden; only a parameters response with at least two entries
        // reveals it.
        lvBillingUnit.setVisibility(View.GONE);

        // Flags the mobile field on every edit while ViewUtils.isEditTextFilled rejects its
        // content and pulls focus back to it; onProceedClick still checks the same field again
        // before sending.
        txtCustomerMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!ViewUtils.isEditTextFilled(txtCustomerMobileNumber)) {
                    txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtCustomerMobileNumber.requestFocus();
                }
            }
        });

        // The operator list is fetched at once. Its response also applies any provider and number
        // handed in through the intent.
        request_code = STATE_OPERATOR_LIST;
        new ApiRequestTask(this, this, ApiUrls.ELECTRICITY_OPERATORS, new HashMap<>(), this, true).sendRequest();

        // The picker receives the current providers list, so it offers whatever has loaded so far,
        // and it answers under request code 9876 in onActivityResult.
        txtProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityEuronet.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", providers);
                startActivityForResult(intent, 9876);
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(btnProceed, txtProvider);

        // A second request goes through ApiResponseHandler with its own AES-encrypted service_type
        // parameter. It runs alongside the operator-list request and never touches request_code.
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encryptAes(String.valueOf(6)));

        ApiResponseHandler responseHandler =
                new ApiResponseHandler(ElectricityEuronet.this, ElectricityEuronet.this, ElectricityEuronet.this, params, 9);
        responseHandler.request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9876 is the provider picker: the chosen ID and name replace the current selection, and
        // the new operator's parameters are fetched.
        if(requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    txtOperatorID.setText(operatorID);
                    txtProvider.setText(operatorName);

                    // A provider picked by hand does not keep any prefilled number, so the
                    // consumer field is cleared when the new parameters arrive.
                    keepPrefilledNumber = false;
                    fetchOperatorParameters();
                }
            }
        } else if(requestCode == 4001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");

                    if(response.equals(StatusCodes2.CODE_6.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                    } else if(response.equals(StatusCodes2.CODE_15.toString())) {
                        // CODE_15 shows a non-cancelable summary built from this form's current
                        // fields, the Amount extra returned by the bill screen, and the operator
                        // icon looked up by ID in providers; OK is handled by
                        // EuronetFinishClickListener.
                        String title = getResources().getString(R.string.bill_payment_request_submitted);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                        TextView tvTitle = view.findViewById(R.id.tvTitle);
                        ImageView ivOperator = view.findViewById(R.id.ivOperator);
                        TextView tvNumber = view.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = view.findViewById(R.id.tvAmount);
                        Button btnOk = view.findViewById(R.id.btnOk);

                        tvTitle.setText(title);
                        ivOperator.setImageBitmap(AppUtils.getProviderImage(txtOperatorID.getText().toString(), providers));
                        tvNumber.setText(txtConsumerNumber.getText().toString().trim());
                        tvOperatorCircle.setText(txtProvider.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                        builder.setView(view);
                        final AlertDialog dialog = builder.create();
                        // The transparent window background lets the inflated dialog_view layout
                        // draw its own shape instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        btnOk.setOnClickListener(new EuronetFinishClickListener(ElectricityEuronet.this, dialog));
                        com.fennotro.data.ViewUtils.applyClickEffect(btnOk);
                    } else if(response.equals(StatusCodes2.CODE_7.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
                    } else if(response.equals(StatusCodes2.CODE_8.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if(response.equals(StatusCodes2.CODE_9.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    } else if(response.equals(StatusCodes2.CODE_10.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
                    } else if(response.equals(StatusCodes2.CODE_11.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
                    } else if(response.equals(StatusCodes2.CODE_12.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if(response.equals(StatusCodes2.CODE_13.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.system_down));
                    } else if(response.equals(StatusCodes2.CODE_14.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if(requestCode == 4002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    AppUtils.showRechargeStatusPopup(response, this, this);
                }
            }
        }
    }

    /**
     * Called at the end of each successful parameters response, after that response has set the
     * labels and the billing-unit visibility. It resets the billing-unit field, starts the
     * billing-unit request when that row is shown and labelled exactly BU, then sets the consumer
     * label from a fixed table keyed by operator ID. Every branch of the table sets the label, so
     * the first parameter name from the server is always replaced, and the hint is then copied
     * from the final label.
     */
    public void updateConsumerLabels() {
        // Emptying the adapter removes units left by a previous operator; the list is refilled
        // only by the STATE_BILLING_UNITS response.
        txtBillingUnit.setText("");
        txtBillingUnit.setFocusableInTouchMode(true);
        txtBillingUnit.setFocusable(true);
        txtBillingUnit.setOnClickListener(null);
        txtBillingUnit.setAdapter(new ArrayAdapter<String>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>()));
        if(lvBillingUnit.getVisibility() == View.VISIBLE) {
            // For example, a parameter list whose second paramName is BU loads the unit list; any
            // other second name leaves the field as free text, with that name as its hint.
            if (FormUtils.textEquals(tvBillingUnit, "BU")) {
                lvBillingUnit.setVisibility(View.VISIBLE);
                // Reassigning here does not disturb the parameters response, which is already
                // being handled when this runs.
                request_code = STATE_BILLING_UNITS;
                new ApiRequestTask(this, this, ApiUrls.BILLING_UNITS, new HashMap<>(), this, true).sendRequest();
            }
            txtBillingUnit.setHint(tvBillingUnit.getText().toString().trim());
        }

        // This runs after every parameter fetch, so it clears any consumer number typed
        // beforehand, except one just prefilled from the intent.
        if (!keepPrefilledNumber) {
            txtConsumerNumber.setText("");
        }
        // Reset right after use, so only the first parameter fetch after an intent prefill keeps
        // the number, and later operator changes clear it.
        keepPrefilledNumber = false;
        String operatorId = ViewUtils.getTextViewValue(txtOperatorID);

        // These branches only choose a label string, and several groups map to the same one. None
        // of them changes the field's input type or filters, so those keep whatever was last set.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) ||
                operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) ||
                operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) ||
                operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.TP_AJMER)
        ) {
            tvConsumerNumber.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) ||
                operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) ||
                operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            tvConsumerNumber.setText(R.string.consumer_id);
        } else if(operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) ||
                operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if(operatorId.equals(ElectricityProvider.BSES_RAJDHANI) ||
                operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            tvConsumerNumber.setText(R.string.ca_number);
        } else if(operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.CESC)) {
            tvConsumerNumber.setText(R.string.customer_id);
        } else if(operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            tvConsumerNumber.setText(R.string.business_partner_number);
        } else if(operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) ||
                operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) ||
                operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) ||
                operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) ||
                operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) ||
                operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if(operatorId.equals(ElectricityProvider.DNH_POWER)) {
            tvConsumerNumber.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            tvConsumerNumber.setText(R.string.service_number);
        } else if(operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) ||
                operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) ||
                operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) ||
                operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) ||
                operatorId.equals(ElectricityProvider.SNDL_NAGPUR) ||
                operatorId.equals(ElectricityProvider.TN_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.UP_POWER_RURAL) ||
                operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if(operatorId.equals(ElectricityProvider.NORTH_BIHAR)) {
            tvConsumerNumber.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTH_BIHAR) ||
                operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI) ||
                operatorId.equals(ElectricityProvider.TATA_POWER_DDL)) {
            tvConsumerNumber.setText(R.string.ca_number);
        } else if(operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP) ||
                operatorId.equals(ElectricityProvider.TORRENT_POWER)) {
            tvConsumerNumber.setText(R.string.service_number);
        } else if(operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.UTTAR_HARYANA)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            tvConsumerNumber.setText(R.string.service_connection_number);
        } else if(operatorId.equals(ElectricityProvider.WB_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.consumer_id);
        } else {
            // Only this fallback also changes input settings: it makes the field plain text and
            // removes all input filters before using the generic consumer-number label.
            txtConsumerNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            txtConsumerNumber.setFilters(new InputFilter[]{});
            tvConsumerNumber.setText(R.string.consumer_number);
        }

        txtConsumerNumber.setHint(tvConsumerNumber.getText().toString().trim());
    }

    /**
     * Clears everything the previous operator configured (the billing-unit row, its text and
     * adapter, and the extra parameter rows) before asking the server for the selected operator's
     * parameters. Without this reset, rows from the last operator would stay in
     * otherParametersLayout and be validated and sent with the next bill fetch. The request
     * carries only operator_id, copied from txtOperatorID by FormUtils.putText.
     */
    public void fetchOperatorParameters() {
        lvBillingUnit.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();

        txtBillingUnit.setText("");
        txtBillingUnit.setFocusableInTouchMode(true);
        txtBillingUnit.setFocusable(true);
        txtBillingUnit.setOnClickListener(null);
        txtBillingUnit.setAdapter(new ArrayAdapter<String>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>()));

        HashMap<String, String> params = new HashMap<>();
        FormUtils.putText(txtOperatorID, params, "operator_id");

        request_code = STATE_PARAMETERS;
        new ApiRequestTask(this, this, ApiUrls.OPERATOR_PARAMETERS, params, this, true).sendRequest();
    }

    /**
     * Validates the form in a fixed order and stops at the first failure: provider, then consumer
     * number, then billing unit when its row is shown, then each extra parameter in layout order,
     * then mobile number. Only when all of them pass does it set STATE_BILL_FETCH and send the
     * bill-fetch request.
     */
    public void onProceedClick(View view) {
        boolean proceed = true;

        // An operator ID that is empty or 0 counts as no provider chosen.
        if(FormUtils.textEquals(txtOperatorID, "") ||
                FormUtils.textEquals(txtOperatorID, "0")) {
            proceed = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_provider));
        }

        if(proceed) {
            if(FormUtils.textEquals(txtConsumerNumber, "")) {
                proceed = false;
                String consumerNumberLabel = ViewUtils.getTextViewValue(tvConsumerNumber);
                String error = getResources().getString(R.string.consumer_number_validation, consumerNumberLabel);
                txtConsumerNumber.setError(error);
                txtConsumerNumber.requestFocus();
            }

            if(proceed) {
                if(lvBillingUnit.getVisibility() == View.VISIBLE) {
                    if (ViewUtils.isAutoCompleteEqualTo(txtBillingUnit, "")) {
                        proceed = false;
                        String billingUnitLabel = ViewUtils.getTextViewValue(tvBillingUnit);
                        String error = getResources().getString(R.string.billing_unit_validation, billingUnitLabel);
                        txtBillingUnit.setError(error);
                        txtBillingUnit.requestFocus();
                    }
                }

                if(proceed) {
                    // Other parameters validation
                    boolean otherParametersValid = true;
                    // Only the first empty extra field gets an error and focus; the loop breaks
                    // there, so later empty fields are flagged on a later tap.
                    for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                        View child = otherParametersLayout.getChildAt(i);
                        TextView tvTitle = (TextView) child.findViewById(R.id.tvTitle);
                        EditText txtValue = (EditText) child.findViewById(R.id.txtValue);

                        if(FormUtils.textEquals(txtValue, "")) {
                            otherParametersValid = false;
                            String label = ViewUtils.getTextViewValue(tvTitle);
                            // billing_unit_validation is filled with this row's own title, so the
                            // message names the field that is empty.
                            String error = getResources().getString(R.string.billing_unit_validation, label);
                            txtValue.setError(error);
                            txtValue.requestFocus();
                            break;
                        }
                    }
                    proceed = otherParametersValid;

                    if(proceed) {
                        if (FormUtils.textEquals(txtCustomerMobileNumber, "")) {
                            proceed = false;
                            txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                            txtCustomerMobileNumber.requestFocus();
                        } else if (FormUtils.textLength(txtCustomerMobileNumber) != 10 ||
                                !ViewUtils.isEditTextFilled(txtCustomerMobileNumber)) {
                            proceed = false;
                            txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            txtCustomerMobileNumber.requestFocus();
                        }

                        if (proceed) {
                            // The response is read as a bill only if no other request changes
                            // request_code before it arrives.
                            request_code = STATE_BILL_FETCH;

                            HashMap<String, String> param = new HashMap<>();

                            // Prepare Parameters
                            ArrayList<String> parameters = new ArrayList<>();
                            // Values are sent by position: consumer number first, billing unit
                            // second even when its row is hidden (it is then the empty string left
                            // by fetchOperatorParameters), and each extra parameter after that in
                            // layout order. For example, consumer number 123, no billing unit and
                            // one extra value 7 give ["123","","7"], which is AES-encrypted before
                            // it is put in the request.
                            parameters.add(txtConsumerNumber.getText().toString().trim());
                            parameters.add(txtBillingUnit.getText().toString().trim());

                            for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                                View child = otherParametersLayout.getChildAt(i);
                                EditText txtValue = (EditText) child.findViewById(R.id.txtValue);
                                parameters.add(txtValue.getText().toString().trim());
                            }

                            param.put("parameteres", AppUtils.encryptAes(new JSONArray(parameters).toString()));
                            FormUtils.putText(txtOperatorID, param, "operator_id");
                            param.put("customer_mobile",
                                    AppUtils.encryptAes(txtCustomerMobileNumber.getText().toString().trim()));

                            new ApiRequestTask(this, this, ApiUrls.FETCH_BILL, param, this, true).sendRequest();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            if (request_code.compareTo(STATE_OPERATOR_LIST) == 0) {
                // A bare 1 instead of an array is answered with the package_not_assigned toast,
                // and no provider list is built.
                if (response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is rebuilt from scratch. The provider whose ID equals
                        // ElectricityProvider.MSEDCL is inserted at the front, so entries A,
                        // MSEDCL, B become MSEDCL, A, B.
                        providers = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            ElectricityProvider provider =
                                    new ElectricityProvider(operator_id, operator_name, imageName, null, "", new ArrayList<>());

                            if (operator_id.equals(ElectricityProvider.MSEDCL)) {
                                providers.add(0, provider);
                            } else {
                                providers.add(provider);
                            }

                            // Each provider starts with no bitmap and gets its own icon download,
                            // which later swaps in a copy that carries the image.
                            new LoadOperatorIconTask().execute(new ElectricityProvider[]{provider});
                        }

                        // The intent prefill applies only when the Number, Provider and OperatorID
                        // extras are all present. It runs after providers is built, and the
                        // parameters fetch it starts moves request_code to STATE_PARAMETERS only
                        // once the operator list has been handled.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider")) {
                            if (intent.hasExtra("OperatorID")) {
                                txtOperatorID.setText(intent.getStringExtra("OperatorID"));
                                txtConsumerNumber.setText(intent.getStringExtra("Number"));
                                txtProvider.setText(intent.getStringExtra("Provider"));

                                // Lets the intent's number pass the clearing step in
                                // updateConsumerLabels once.
                                keepPrefilledNumber = true;
                                fetchOperatorParameters();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (request_code.compareTo(STATE_PARAMETERS) == 0) {
                try {
                    // Expects status and message, plus param_details when status is 1; any other
                    // status only shows message as a toast.
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    if(status.equals("1")) {
                        JSONArray jsonArray = object.getJSONArray("param_details");
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String paramName = jsonObject.getString("paramName");

                            // A parameter's position decides its widget. Index 0 names the
                            // consumer field, index 1 reveals and names the billing-unit field,
                            // and each later index adds a parameter_view row. So three parameters
                            // produce one extra row, and a single parameter leaves the
                            // billing-unit row hidden.
                            if (i == 0) {
                                tvConsumerNumber.setText(paramName);
                            } else if (i == 1) {
                                lvBillingUnit.setVisibility(View.VISIBLE);
                                tvBillingUnit.setText(paramName);
                            } else {
                                View view = LayoutInflater.from(this).inflate(R.layout.parameter_view, null);
                                TextView tvTitle = view.findViewById(R.id.tvTitle);
                                tvTitle.setText(paramName);
                                otherParametersLayout.addView(view);
                            }
                        }

                        // Runs after the loop so that it sees the billing-unit visibility and
                        // label just set.
                        updateConsumerLabels();
                    }  else {
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(request_code.compareTo(STATE_BILLING_UNITS) == 0) {
                // Each entry needs bu and name. Parsing stops at the first bad entry, yet the
                // items gathered up to that point are still given to the adapter.
                ArrayList<BillingUnitItem> billingUnitItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");
                        billingUnitItems.add(new BillingUnitItem(code, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EuronetUnitAdapter adapter = new EuronetUnitAdapter(this, this, billingUnitItems);
                txtBillingUnit.setAdapter(adapter);
            } else if(request_code.compareTo(STATE_BILL_FETCH) == 0) {
                try {
                    // A status other than CODE_27 shows the server message in a confirmation
                    // dialog, whose OK uses FinishOnDoneListener and whose No uses
                    // RetryOnDoneListener.
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    try {
                        ConfirmationDialog confirmationDialog;
                        if(status.equals(StatusCodes2.CODE_27.toString())) {
                            // Every key read below is required. A missing one throws, and the
                            // inner catch then shows message as a toast instead of opening the
                            // bill screen.
                            JSONObject jsonObject = object.getJSONObject("data");
                            String paymentReferenceNumber = jsonObject.getString("PaymentRefNo");
                            JSONObject billDetails = jsonObject.getJSONObject("BillDetail");

                            JSONArray additionalAmounts = billDetails.getJSONArray("AdditionalAmount");
                            for(int i = 0; i < additionalAmounts.length(); i++) {
                                JSONObject additionalAmount = additionalAmounts.getJSONObject(i);
                                String name = additionalAmount.getString("name");
                                String value = additionalAmount.getString("value");
                            }

                            String customer_name = billDetails.getString("CustomerName");
                            String bill_amount = billDetails.getString("Amount");
                            String DueDate = billDetails.getString("DueDate");
                            String bill_processing_fee = billDetails.getString("CustConvFee");
                            String bill_processing_fee_description = billDetails.getString("CustConvDesc");
                            String billDate = billDetails.getString("BillDate");
                            String billNumber = billDetails.getString("BillNumber");
                            String billPeriod = billDetails.getString("BillPeriod");
                            String billPaymentToken = jsonObject.getString("BillPaymentToken");

                            JSONArray subscriptionDetails = jsonObject.getJSONArray("SubscriptionDetails");
                            for(int i = 0; i < subscriptionDetails.length(); i++) {
                                JSONObject subscriptionDetail = subscriptionDetails.getJSONObject(i);
                                String name = subscriptionDetail.getString("Name");
                                String value = subscriptionDetail.getString("Value");
                            }

                            String Pay2newRefNo = jsonObject.getString("Pay2newRefNo");

                            // The bill screen gets the form as entered plus the fetched bill, and
                            // it answers under request code 4001.
                            Intent intent = new Intent(this, ElectricityBill.class);
                            intent.putExtra("OperatorID", txtOperatorID.getText().toString().trim());
                            intent.putExtra("Provider", txtProvider.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", txtCustomerMobileNumber.getText().toString().trim());

                            // The icon is looked up by operator ID in providers and travels as
                            // bytes through AppUtils.bitmapToBytes.
                            Bitmap operatorImage = AppUtils.getProviderImage(txtOperatorID.getText().toString(), providers);
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(operatorImage));
                            intent.putExtra("ConsumerNumber", txtConsumerNumber.getText().toString().trim());
                            intent.putExtra("BillingUnit", txtBillingUnit.getText().toString().trim());

                            intent.putExtra("ConsumerName", customer_name);
                            BigDecimal billAmount;
                            // The amount is parsed as a decimal and divided by 100 before it is
                            // passed on, so 12345 becomes 123.45. An unparsable amount becomes
                            // zero. Dividing by 100 always gives a finite decimal, so
                            // BigDecimal.divide without a rounding mode does not throw here.
                            try {
                                billAmount = new BigDecimal(bill_amount);
                            } catch (Exception e) {
                                billAmount = BigDecimal.ZERO;
                            }

                            intent.putExtra("BillAmount", billAmount.divide(new BigDecimal(100)).toPlainString());
                            intent.putExtra("DueDate", DueDate);

                            // Prepare Parameters
                            ArrayList<String> parameters = new ArrayList<>();
                            // Rebuilt from the form in the same order as the bill-fetch request,
                            // but left unencrypted this time.
                            parameters.add(txtConsumerNumber.getText().toString().trim());
                            parameters.add(txtBillingUnit.getText().toString().trim());

                            for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                                View child = otherParametersLayout.getChildAt(i);
                                EditText txtValue = (EditText) child.findViewById(R.id.txtValue);
                                parameters.add(txtValue.getText().toString().trim());
                            }

                            intent.putExtra("Parameters", new JSONArray(parameters).toString());

                            // The reference numbers and bill fields from the response are bundled
                            // into one JSON string under the Object extra.
                            JSONObject obj = new JSONObject();
                            obj.put("Pay2newRefNo", Pay2newRefNo);
                            obj.put("PaymentRefNo", paymentReferenceNumber);
                            obj.put("BillPaymentToken", billPaymentToken);
                            obj.put("DueDate", DueDate);
                            obj.put("BillDate", billDate);
                            obj.put("BillNumber", billNumber);
                            obj.put("BillPeriod", billPeriod);
                            obj.put("CustomerName", customer_name);

                            intent.putExtra("Object", obj.toString());

                            // The literal text null tells the receiving screen that the
                            // billing-unit row was hidden.
                            String billingUnitLabel = "null";
                            if(lvBillingUnit.getVisibility() == View.VISIBLE) {
                                billingUnitLabel = tvBillingUnit.getText().toString().trim();
                            }
                            intent.putExtra("BillingUnitLabel", billingUnitLabel);

                            startActivityForResult(intent, 4001);
                        } else {
                            String popupTitle = getResources().getString(R.string.electricity_bill);
                            String positiveButtonText = getResources().getString(R.string.ok);
                            FinishOnDoneListener positiveDoneListener = new FinishOnDoneListener();
                            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveDoneListener);
                            String negativeButtonText = getResources().getString(R.string.no);
                            RetryOnDoneListener negativeDoneListener = new RetryOnDoneListener();
                            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeDoneListener);
                            confirmationDialog =
                                    new ConfirmationDialog(this, popupTitle, message, false, positiveButton, negativeButton);
                            confirmationDialog.show();
                        }
                    } catch (Exception e) {
                        // Reached when the CODE_27 body lacks a field or the dialog cannot be
                        // built. The outer catch only covers unreadable JSON or a missing status
                        // or message, and it just logs.
                        e.printStackTrace();
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onListResult(ArrayList<HashMap<String, String>> arrayList) {
        recent_recharge_layout.removeAllViews();

        for(int i = 0; i < arrayList.size(); i++) {
            if(i > 0) {
                View divideView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recent_recharge_layout.addView(divideView);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = arrayList.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String image = map.get("operator_image");
            AppUtils.loadBannerImage(this, ivOperator, image);
            String number = map.get("number");
            tvNumber.setText(number);
            String amount = map.get("amount");
            tvRechargeAmount.setText(amount);
            String date = map.get("date");
            tvRechargeDate.setText(date);
            String status = map.get("status");

            if(status.equals(StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if(status.equals(StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if(status.equals(StatusCodes.CODE_THREE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if(status.equals(StatusCodes.CODE_FOUR.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if(status.equals(StatusCodes.CODE_FIVE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            view.setOnClickListener(new ElectricityEuronetHistoryClickListener(this, status, rechargeID));
            com.fennotro.data.ViewUtils.applyClickEffect(view);

            recent_recharge_layout.addView(view);
        }
    }

    /**
     * Downloads one provider's icon off the main thread and writes it back into providers. The
     * provider is kept in a field so that onPostExecute, which runs on the main thread, can
     * rebuild it with the bitmap.
     */
    public final class LoadOperatorIconTask extends AsyncTask {

        public ElectricityProvider provider;

        @Override
        public Object doInBackground(Object[] operatorArray) {
            // The raw AsyncTask type delivers parameters as Object[]. The cast relies on execute
            // being given an ElectricityProvider[], as at its one call site.
            provider = ((ElectricityProvider[]) operatorArray)[0];
            // An empty image name skips the download and yields null, as does any network or
            // decode failure.
            if(!provider.getImage_name().equals("")) {
                String path = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();
                try {
                    // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                    // recording the request for Firebase Performance Monitoring.
                    InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(path));
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap)object;
            super.onPostExecute(bitmap);

            // The provider is replaced by a new instance carrying the bitmap. Its slot is found
            // again by operator ID because entries can shift, for example when the MSEDCL provider
            // is inserted at index 0 after this task started.
            ElectricityProvider theProvider = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(),
                    bitmap, provider.getElectricity_parameter(), provider.getData_list());
            int index = AppUtils.indexOfProvider(provider.getOperator_id(), providers);
            providers.set(index, theProvider);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One billing unit from the STATE_BILLING_UNITS response. toString returns the code rather
     * than the name, and Filter.convertResultToString uses toString by default, so an adapter
     * relying on that default puts the code into txtBillingUnit, which is what the bill fetch
     * sends.
     */
    public final class BillingUnitItem {
        public final String billingUnitCode;
        public final String billingUnitName;

        public BillingUnitItem(String billingUnitCode, String billingUnitName) {
            this.billingUnitCode = billingUnitCode;
            this.billingUnitName = billingUnitName;
        }

        @Override
        public String toString() {
            return billingUnitCode;
        }
    }
}
