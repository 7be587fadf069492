/*
 * Runs the electricity bill-payment screen. It downloads the provider list and lets the user pick
 * a provider in SelectProvider. It then reshapes the form for that provider's extra field and
 * customer-reference label, requests the bill, and opens ElectricityBill with whatever the server
 * returned. Server replies for providers, bills and billing units all arrive in
 * navigateAfterLogin, which picks its branch from requestState, so each request sets that field
 * just before it is sent. operatorProviders is shared by the provider parser, the background image
 * loaders that swap in providers carrying bitmaps, and the intents that pass the list to other
 * screens.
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

import app.recharge.dialogs.ElectricityDialogDismiss;
import app.recharge.dialogs.ElectricityHistoryClickListener;
import app.network.ApiResponseHandler;
import forms.FormUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ElectricityFieldType;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.AddMoneyOptions;

import in.srplus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through LoginResultCallback, list results through ListResultCallback2,
 * and a single string through StringCallback, passing itself as the callback to each request
 * helper.
 */
public class Electricity extends AppCompatActivity implements LoginResultCallback, ListResultCallback2, StringCallback {

    public EditText providerInput, consumerNumberInput, customerMobileInput;
    public AutoCompleteTextView billingUnitInput;
    public Button proceedButton;
    public LinearLayout billingUnitLayout, recentRechargeLayout;
    public TextView operatorIdInput, electricityParameterView, billingUnitLabel, consumerNumberLabel, walletBalanceView;
    /**
     * Rebuilt as a new list on every provider reply and sent whole to SelectProvider as the
     * OperatorList extra. Image loaders write into whatever list this field holds when they
     * finish.
     */
    public ArrayList<ElectricityProvider> operatorProviders = new ArrayList<>();
    /**
     * Option strings for the selected provider, used as the CITY dropdown in updateFormFields. It
     * is replaced either by the picker's DataList extra or by the prefill lookup in
     * navigateAfterLogin.
     */
    public ArrayList<String> dataList = new ArrayList<>();
    // Tells the shared server callback which request it is answering
    public Integer requestState = UNSET_STATE;
    /**
     * No branch in navigateAfterLogin matches 0, so a reply that arrives while the state is still
     * unset is ignored.
     */
    public final static int UNSET_STATE = 0;
    /**
     * These state values are compared with compareTo, so a result of 0 means the values are equal.
     * The values 1, 2 and 3 are distinct, so at most one branch of navigateAfterLogin runs per
     * reply.
     */
    public final Integer STATE_PROVIDERS = 1;
    public final Integer STATE_BILL = 2;
    final public Integer STATE_BILLING_UNITS = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        providerInput = findViewById(R.id.txtProvider);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        customerMobileInput = findViewById(R.id.txtCustomerMobileNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdInput = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityParameterView = findViewById(R.id.tvElectricityParameter);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);

        customerMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty mobile number is accepted at this point. The error appears only once
                // something has been typed that AppUtils.isValidMobile rejects, and onProceedClick
                // catches the empty case later.
                String mobile = com.fennotro.ViewUtils.getEditTextValue(customerMobileInput);
                if (!mobile.equals("") && !AppUtils.isValidMobile(mobile)) {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                }

            }
        });

        // Hidden until updateFormFields learns from the chosen provider whether an extra field is
        // needed.
        billingUnitLayout.setVisibility(View.GONE);

        Boolean showProgress = true;
        HashMap<String, String> params = new HashMap<>();
        // Set before sending so that navigateAfterLogin parses the reply as the provider array.
        requestState = STATE_PROVIDERS;
        new ApiRequestTask(this, this, ApiUrls.PROVIDERS_URL, params, this, showProgress).sendRequest();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker answers with request code 9876, which fills the operator ID, name,
                // parameter and data list.
                Intent intent = new Intent(Electricity.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", operatorProviders);
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.applyClickEffect(proceedButton, providerInput);

        HashMap<String, String> requestParams = new HashMap<>();
        // Sends service type 6, encrypted with AppUtils.encryptAes, through ApiResponseHandler.
        // The activity is passed as every callback argument.
        requestParams.put("service_type", AppUtils.encryptAes(String.valueOf(6)));
        new ApiResponseHandler(this, this, this, requestParams, 9).request();

        operatorIdInput.addTextChangedListener(new TextWatcher() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on each resume before the balance request is sent, because onResult writes
        // straight into this view.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, false, 5).request();
    }

    /**
     * Pairs a billing-unit code with its display name, both read from the bu and name fields of
     * the billing-units reply.
     */
    public final class BillingUnit {
        public final String billingUnitCode;
        public final String unitName;

        public BillingUnit(String billingUnitCode, String unitName) {
            this.billingUnitCode = billingUnitCode;
            this.unitName = unitName;
        }

        /**
         * Returns only the code, so anything that converts a BillingUnit to text through toString
         * shows or inserts the code, not the name.
         */
        @Override
        public final String toString() {
            return billingUnitCode;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4001: bill payment, 9876: provider selection, 4002: recharge status
        if (requestCode == 4001 && resultCode == RESULT_OK && data != null) {
            String rStatus = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            int errorMessageId;

            // Maps the Response extra to a message. CODE_15 shows a summary dialog and returns
            // early. Every other known code falls through to the single toast at the end of this
            // branch.
            if (rStatus.equals(StatusCodes2.CODE_6.toString())) {
                errorMessageId = R.string.service_not_active;
            } else if (rStatus.equals(StatusCodes2.CODE_15.toString())) {
                String msg = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_view, null);
                TextView title = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                title.setText(msg);
                // The operator image comes from operatorProviders, so it shows only if that
                // provider's background image load has already finished.
                ivOperator.setImageBitmap(AppUtils.getProviderImage(operatorIdInput.getText().toString(), operatorProviders));
                tvNumber.setText(consumerNumberInput.getText().toString().trim());
                tvOperatorCircle.setText(providerInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(view);

                final AlertDialog dialog = builder.create();
                // A transparent window background lets the inflated dialog_view layout provide the
                // dialog's whole visible shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOk.setOnClickListener(new ElectricityDialogDismiss(this, dialog));

                ViewUtils.applyClickEffect(btnOk);
                // Returns so the toast below is not also shown for a submitted request.
                return;
            } else if (rStatus.equals(StatusCodes2.CODE_7.toString())) {
                errorMessageId = R.string.your_balance_is_low;
            } else if (rStatus.equals(StatusCodes2.CODE_8.toString())) {
                errorMessageId = R.string.please_enter_valid_amount;
            } else if (rStatus.equals(StatusCodes2.CODE_9.toString())) {
                errorMessageId = R.string.try_after_sometime;
            } else if (rStatus.equals(StatusCodes2.CODE_10.toString())) {
                errorMessageId = R.string.circle_not_active;
            } else if (rStatus.equals(StatusCodes2.CODE_11.toString())) {
                errorMessageId = R.string.operator_not_active;
            } else if (rStatus.equals(StatusCodes2.CODE_12.toString())) {
                errorMessageId = R.string.system_error_please_contact_admin;
            } else if (rStatus.equals(StatusCodes2.CODE_13.toString())) {
                errorMessageId = R.string.system_down;
            } else if (rStatus.equals(StatusCodes2.CODE_14.toString())) {
                errorMessageId = R.string.service_down;
            } else {
                // An unrecognised status code produces no message at all.
                return;
            }
            AppUtils.showToast(Electricity.this, getResources().getString(errorMessageId));
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String selectedElectricityParameter = data.getStringExtra("ElectricityParameter");
            // Replaces the field with the chosen provider's option list before updateFormFields
            // builds the CITY dropdown from it.
            dataList = data.getStringArrayListExtra("DataList");

            operatorIdInput.setText(operatorID);
            providerInput.setText(operatorName);
            electricityParameterView.setText(selectedElectricityParameter);
            // Runs after the parameter view is set, because updateFormFields reads that view to
            // decide which extra field to show.
            updateFormFields();
        } else if (requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String rStatus = data.getStringExtra("Response");
            // A status result from another screen is shown as a popup instead of one of the
            // messages above.
            AppUtils.showRechargeStatusPopup(rStatus, this, this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the system back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Error replies are dropped without any message. Only successful replies are routed by
        // requestState.
        if (!isError) {
            if (requestState.compareTo(STATE_PROVIDERS) == 0) {
                // A body of exactly "1" means no package is assigned. Any other body is parsed as
                // a JSON array of providers.
                if (!response.equals("1")) {
                    try {
                        // Starts a fresh list so that reloading providers does not append
                        // duplicates to an earlier result.
                        operatorProviders = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            String validator = jsonObject.getString("validator2");
                            String list = jsonObject.getString("data");

                            // The literal text "null" for validator2 is normalised to "0". The
                            // value is passed in the constructor position that onPostExecute later
                            // refills from getElectricity_parameter, and "0" is the value
                            // onProceedClick treats as no extra field.
                            if (validator.equals("null") || validator.equals(null)) {
                                validator = "0";
                            }
                            // This local list shadows the dataList field. Each provider keeps its
                            // own list, and the field is set only when a provider is chosen.
                            ArrayList<String> dataList = new ArrayList<>();
                            // Splits the data field on commas. For example, "A,B,C" gives [A, B,
                            // C], "A" gives [A], and "" or "null" in any case gives an empty list.
                            if (!list.equals("") && !list.equalsIgnoreCase("null")) {
                                if (list.contains(",")) {
                                    String[] str = list.split(",");
                                    for (int index = 0; index < str.length; index++) {
                                        dataList.add(str[index]);
                                    }
                                } else {
                                    dataList.add(list);
                                }
                            }

                            // Created without a bitmap. ProviderImageLoader later replaces this
                            // entry with a copy that carries the downloaded image.
                            ElectricityProvider electricityProvider = new ElectricityProvider(operatorID, operatorName, imageName, null, validator, dataList);
                            operatorProviders.add(electricityProvider);

                            // Starts one background download per provider. The list is complete
                            // before any loader writes back, because onPostExecute runs on the UI
                            // thread after this loop has finished.
                            new ProviderImageLoader().execute(new ElectricityProvider[]{electricityProvider});
                        }

                        Intent intent = getIntent();
                        // Prefill runs only when the launching intent carries all three of Number,
                        // Provider and OperatorID. It mirrors what a picker result would set.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdInput.setText(intent.getStringExtra("OperatorID"));
                            providerInput.setText(intent.getStringExtra("Provider"));

                            // Defaults to "0" (no extra field) when the given operator ID is not
                            // in the freshly parsed list.
                            String selectedElectricityParameter = "0";
                            String selectedOperatorID = operatorIdInput.getText().toString().trim();
                            for (int i = 0; i < operatorProviders.size(); i++) {
                                ElectricityProvider provider = operatorProviders.get(i);
                                if (provider.getOperator_id().equals(selectedOperatorID)) {
                                    selectedElectricityParameter = provider.getElectricity_parameter();
                                    break;
                                }
                            }
                            electricityParameterView.setText(selectedElectricityParameter);

                            String operatorID = operatorIdInput.getText().toString().trim();
                            // Stays an empty list when no provider matches, so the CITY dropdown
                            // would have no entries.
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < operatorProviders.size(); i++) {
                                ElectricityProvider provider = operatorProviders.get(i);
                                if (provider.getOperator_id().equals(operatorID)) {
                                    list = provider.getData_list();
                                    break;
                                }
                            }
                            dataList = list;
                            // updateFormFields clears the consumer number, so the prefilled number
                            // is written only after it returns. Swapping these two steps would
                            // erase the number.
                            updateFormFields();

                            // If the prefilled provider needs billing units, updateFormFields has
                            // already set requestState to STATE_BILLING_UNITS for its own request.
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shown when the body is exactly "1", meaning no provider package is assigned.
                    AppUtils.showToast(Electricity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestState.compareTo(STATE_BILL) == 0) {
                // CODE_18 means the provider is down. Any other body is parsed as a JSON object
                // with a status field.
                if (!response.equals(StatusCodes2.CODE_18.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Only a CODE_27 status carries a bill object. Its values are forwarded to
                        // ElectricityBill together with the form's provider details.
                        if (status.equals(StatusCodes2.CODE_27.toString())) {
                            JSONObject advBill = jsonObject.getJSONObject("bill");

                            String consumerNumber = advBill.getString("consumer_number");
                            String billingUnit = advBill.getString("billing_unit");
                            String dueDate = advBill.getString("due_date");
                            String amount = advBill.getString("amount");
                            String name = advBill.getString("name");
                            String validator = advBill.getString("validator3");

                            // When the server returns an empty billing unit, the value the user
                            // typed is sent instead.
                            if (billingUnit.equals("")) {
                                billingUnit = billingUnitInput.getText().toString().trim();
                            }

                            Intent intent = new Intent(this, ElectricityBill.class);

                            intent.putExtra("OperatorID", operatorIdInput.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getProviderImage(operatorIdInput.getText().toString(), operatorProviders)));

                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", name);
                            intent.putExtra("BillAmount", amount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Validator", validator);
                            // The full bill JSON is passed only in this branch. The other branch
                            // omits BillDetails.
                            intent.putExtra("BillDetails", advBill.toString());
                            startActivityForResult(intent, 4001);
                        } else {
                            // Without a fetched bill, ElectricityBill still opens with the typed
                            // consumer number and billing unit, an empty name and due date, and an
                            // amount of "0". Its result returns through request code 4001 in
                            // either case.
                            Intent intent = new Intent(this, ElectricityBill.class);

                            intent.putExtra("OperatorID", operatorIdInput.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getProviderImage(operatorIdInput.getText().toString(), operatorProviders)));

                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", "");
                            intent.putExtra("BillAmount", "0");
                            intent.putExtra("DueDate", "");
                            intent.putExtra("Validator", "");
                            startActivityForResult(intent, 4001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(Electricity.this, getResources().getString(R.string.service_provider_down));
                }
            } else if (requestState.compareTo(STATE_BILLING_UNITS) == 0) {
                // If parsing fails partway, the units read before the failure are kept. The
                // adapter is still installed, possibly with an empty list.
                ArrayList<BillingUnit> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String unitCode = jsonObject.getString("bu");
                        String unitName = jsonObject.getString("name");
                        list.add(new BillingUnit(unitCode, unitName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BillingUnitAdapter adapter = new BillingUnitAdapter(this, this, list);
                // Replaces the blank adapter that updateFormFields installed before this request
                // was sent.
                billingUnitInput.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onListResult(ArrayList<HashMap<String, String>> recentRechargeList) {
        // Clears earlier rows so each callback shows only the latest list.
        recentRechargeLayout.removeAllViews();
        for (int index = 0; index < recentRechargeList.size(); index++) {
            // A divider goes before every row except the first, so three entries give three rows
            // and two dividers.
            if (index > 0) {
                LayoutInflater divider = LayoutInflater.from(Electricity.this);
                View mView = divider.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(mView);
            }

            LayoutInflater inflater = LayoutInflater.from(Electricity.this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recentMap = recentRechargeList.get(index);

            String rechargeId = recentMap.get("recharge_id");
            String operatorId = recentMap.get("operator_id");
            AppUtils.loadBannerImage(this, operatorImage, recentMap.get("operator_image"));
            tvNumber.setText(recentMap.get("number"));
            tvRechargeAmount.setText(recentMap.get("amount"));
            tvRechargeDate.setText(recentMap.get("date"));
            // Status codes one to five set a colour and a label. Any other value leaves tvStatus
            // as the inflated layout defines it.
            String status = recentMap.get("status");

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

            // Each row's click handler receives that row's raw status code and recharge ID.
            view.setOnClickListener(new ElectricityHistoryClickListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Downloads one provider's icon off the UI thread, then swaps a copy that carries the bitmap
     * into operatorProviders on the UI thread.
     */
    public final class ProviderImageLoader extends AsyncTask {
        public ElectricityProvider electricityProvider;

        @Override
        public Object doInBackground(Object[] objects) {
            // Only the first array element is used. It is stored in a field so onPostExecute can
            // rebuild that provider.
            electricityProvider = ((ElectricityProvider[]) objects)[0];
            // An empty image name skips the download, and the provider is stored with a null
            // bitmap.
            if (!electricityProvider.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + electricityProvider.getImage_name();
                try {
                    // Decodes the stream opened by FirebasePerfUrlConnection. Any exception during
                    // open or decode is printed, and the method returns null.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            Bitmap bitmap = (Bitmap) object;
            // ElectricityProvider is rebuilt rather than changed in place, copying every field and
            // adding the bitmap, which may be null.
            ElectricityProvider updatedProvider = new ElectricityProvider(electricityProvider.getOperator_id(), electricityProvider.getOperator_name(), electricityProvider.getImage_name(), bitmap, electricityProvider.getElectricity_parameter(), electricityProvider.getData_list());
            // The slot is looked up by operator ID in whatever list the field holds now, not by
            // the loader's original position.
            operatorProviders.set(AppUtils.indexOfProvider(electricityProvider.getOperator_id(), operatorProviders), updatedProvider);

            updatedProvider.getOperator_id().equals(operatorIdInput.getText().toString().trim());
        }
    }

    @Override
    public void onResult(String walletBalence) {
        walletBalanceView.setText(walletBalence);
    }

    public void onAddMoneyClick(View view) {
        Intent addMoney = new Intent(this, AddMoneyOptions.class);
        startActivity(addMoney);
    }

    /**
     * Opens the same picker as a tap on the provider field. The result arrives under request code
     * 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectProvider.class);
        intent.putExtra("ServiceType", "Electricity");
        intent.putExtra("OperatorList", operatorProviders);
        startActivityForResult(intent, 9876);
    }

    /**
     * Resets the extra field for the current provider, then picks the consumer-number label. It
     * reads electricityParameterView and operatorIdInput, so both must be set before it is called.
     */
    public void updateFormFields() {
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        // An empty adapter clears the previous provider's suggestions before a new set is chosen
        // below.
        ArrayAdapter<String> blankAdapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());

        billingUnitInput.setAdapter(blankAdapter);

        String operatorParameterValue = com.fennotro.ViewUtils.getTextViewValue(electricityParameterView);
        if (operatorParameterValue.equals(ElectricityFieldType.SUBDIVISION.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        } else if (operatorParameterValue.equals(ElectricityFieldType.CYCLE_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        } else if (operatorParameterValue.equals(ElectricityFieldType.BILLING_UNIT.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);

            // Only the BILLING_UNIT type fetches from the server. The reply fills the adapter in
            // navigateAfterLogin.
            requestState = STATE_BILLING_UNITS;
            new ApiRequestTask(this, Electricity.this, ApiUrls.BILLING_UNITS_URL, new HashMap<>(), this, true).sendRequest();
        } else if (operatorParameterValue.equals(ElectricityFieldType.ACCOUNT_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        } else if (operatorParameterValue.equals(ElectricityFieldType.CITY.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);

            // For CITY, typing is blocked and a tap opens the dropdown, so the value can only come
            // from dataList.
            billingUnitInput.setFocusable(false);
            billingUnitInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billingUnitInput.showDropDown();
                }
            });

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, dataList);

            billingUnitInput.setAdapter(adapter);
        } else {
            // Any other parameter value, such as "0", hides the extra field. Its label keeps
            // whatever text it had before.
            billingUnitLayout.setVisibility(View.GONE);
        }
        // The hint copies the label. When the field is hidden, this is the previous provider's
        // label.
        billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());

        // Clears the consumer number, so a number typed for one provider is not sent with another.
        consumerNumberInput.setText("");
        String operatorID = com.fennotro.ViewUtils.getTextViewValue(operatorIdInput);
        // Operator IDs are grouped by the name each provider uses for its customer reference. Only
        // the label text changes between groups.
        if (operatorID.equals(ElectricityProvider.AJMER_VIDYUT) || operatorID.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorID.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorID.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorID.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorID.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorID.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorID.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorID.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorID.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorID.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorID.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || operatorID.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorID.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals(ElectricityProvider.BSES_RAJDHANI) || operatorID.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorID.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorID.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorID.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorID.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorID.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorID.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorID.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorID.equals(ElectricityProvider.PUNJAB_STATE_POWER) || operatorID.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorID.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorID.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals(ElectricityProvider.MSEDCL) || operatorID.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorID.equals(ElectricityProvider.ODISHA_DISCOMS) || operatorID.equals(ElectricityProvider.SNDL_NAGPUR) || operatorID.equals(ElectricityProvider.TN_ELECTRICITY) || operatorID.equals(ElectricityProvider.UP_POWER_RURAL) || operatorID.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals(ElectricityProvider.SOUTH_BIHAR) || operatorID.equals(ElectricityProvider.TATA_POWER_MUMBAI) || operatorID.equals(ElectricityProvider.TATA_POWER_DDL)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals(ElectricityProvider.SOUTHERN_POWER_AP) || operatorID.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorID.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{});
            // Unlisted operator IDs get the generic consumer-number label.
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // Every branch, listed or not, ends with free text input and no length filters.
        consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
        consumerNumberInput.setFilters(new InputFilter[]{});
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Validates provider, consumer number, then either the extra field or the mobile number, and
     * sends the bill request only if every check passes. Each failure marks the offending field or
     * shows a toast.
     */
    public void onProceedClick(View view) {
        Boolean isOK = false;
        // An operator ID of "" or "0" means no provider has been chosen yet.
        if (!FormUtils.textEquals(operatorIdInput, "") && !FormUtils.textEquals(operatorIdInput, "0")) {
            if (!FormUtils.textEquals(consumerNumberInput, "")) {
                isOK = true;
            }
            if (!isOK) {
                // The error text includes the current label, for example the k-number wording, so
                // it matches what the user sees.
                consumerNumberInput.setError(getResources().getString(R.string.consumer_number_validation, com.fennotro.ViewUtils.getTextViewValue(consumerNumberLabel)));
                consumerNumberInput.requestFocus();
            }
            if (isOK) {
                isOK = false;
                // This branch runs only when the provider needs an extra field and that field is
                // empty. Only the NONE type passes here, and it skips the mobile check in the else
                // branch.
                if (!FormUtils.textEquals(electricityParameterView, "0") && com.fennotro.ViewUtils.isAutoCompleteEqualTo(billingUnitInput, "")) {
                    String parameterValue = com.fennotro.ViewUtils.getTextViewValue(electricityParameterView);
                    if (parameterValue.equals(ElectricityFieldType.SUBDIVISION.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_subdivision));
                        billingUnitInput.requestFocus();
                    } else if (parameterValue.equals(ElectricityFieldType.CYCLE_NUMBER.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_cycle_number));
                        billingUnitInput.requestFocus();
                    } else if (parameterValue.equals(ElectricityFieldType.BILLING_UNIT.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_billing_unit));
                        billingUnitInput.requestFocus();
                    } else if (parameterValue.equals(ElectricityFieldType.ACCOUNT_NUMBER.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_account_number));
                        billingUnitInput.requestFocus();
                    } else if (parameterValue.equals(ElectricityFieldType.CITY.toString())) {
                        // A missing city shows a toast instead of a field error, because the CITY
                        // field is not focusable.
                        AppUtils.showToast(Electricity.this, getResources().getString(R.string.please_select_city));
                    } else if (parameterValue.equals(ElectricityFieldType.NONE.toString())) {
                        isOK = true;
                    }
                } else {
                    // Reached when the extra field is filled or not needed. The mobile number must
                    // then be exactly 10 characters and pass isEditTextFilled.
                    isOK = false;
                    if (FormUtils.textEquals(customerMobileInput, "")) {
                        customerMobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                        customerMobileInput.requestFocus();
                    } else if (FormUtils.textLength(customerMobileInput) == 10 && com.fennotro.ViewUtils.isEditTextFilled(customerMobileInput)) {
                        isOK = true;
                    } else {
                        customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        customerMobileInput.requestFocus();
                    }
                }
            }
        } else {
            AppUtils.showToast(Electricity.this, getResources().getString(R.string.please_select_provider));
        }
        if (isOK) {
            // Set before sending so that navigateAfterLogin treats the reply as a bill lookup.
            requestState = STATE_BILL;

            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(operatorIdInput, params, "operator_id");
            String url = ApiUrls.BILL_URL;
            FormUtils.putText(consumerNumberInput, params, "consumer_number");
            // The billing unit, sent as "validator", and the mobile number are encrypted with
            // AppUtils.encryptAes. The other two values go through FormUtils.putText.
            params.put("validator", AppUtils.encryptAes(billingUnitInput.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encryptAes(customerMobileInput.getText().toString().trim()));
            new ApiRequestTask(this, Electricity.this, url, params, this, true).sendRequest();
        }
    }

}
