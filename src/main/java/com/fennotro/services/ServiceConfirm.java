/*
 * Shows a confirmation screen for a service payment and submits it. onCreate reads the service,
 * operator, parameter list, optional plan and optional bill JSON from the launching intent. It
 * fills the amount field and builds read-only rows for the other parameters and the bill fields. A
 * confirm tap checks the amount, then either goes through EnterPIN or submits at once;
 * submitService packs the fields with buildRequestParams, sends them to ApiUrls.SUBMIT_SERVICE and
 * hands REQUEST_SENT plus the amount back to the caller. A chosen promocode comes back from
 * SelectPromocode through onActivityResult and is kept only in TextViews, which buildRequestParams
 * later reads.
 */
package com.fennotro.services;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.BalanceCallback;
import com.fennotro.data.ResponseStatus;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.SelectPromocode;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.reflect.DateFormatConverter;

import org.json.JSONObject;

import app.network.ApiResponseHandler;

import app.payment.ResponseHandler;
import app.payment.PaymentOptionsListener;

import callbacks.StringCallback;

import app.click.services.ServiceParameterMenuListener;
import app.click.services.BalanceCheckClickListener;
import app.click.services.ServiceConfirmClickListener;

import util.IntentUtils;

public class ServiceConfirm extends AppCompatActivity implements BalanceCallback, PaymentOptionsListener, StringCallback {

    /**
     * Results with this request code are forwarded to ApiResponseHandler in onActivityResult; the
     * PIN (9874) and promocode (1234) codes are checked before it.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Only plan gets an explicit null here; it stays null unless the intent carries a "plan"
     * extra, and a non-null plan adds a Plan row.
     */
    public String servicename, serviceId, operatorId, operatorName, plan = null;
    public ServiceParameters serviceParameters;
    public TextView operatorNameView, promocodeIdView, promocodeView, applyPromocodeView, promocodeDescriptionView;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeButton;
    public LinearLayout parametersLayout, promocodeLayout, billDetailsLayout, billLayout;
    /**
     * Set only from the "bill" extra; when non-null its whole JSON text is sent as bill_details.
     */
    public JSONObject billDetails = null;
    /**
     * checkToken goes out with each submission: "1" after a successful PIN entry, "0" when PIN
     * checking is off. walletBalance holds the last balance text from onResult and is shown in the
     * payment dialog.
     */
    public String checkToken = "1", walletBalance = "0.00";

    public void onConfirmClick(View view) {
        Double amount_;
        try {
            // Text that does not parse, including an empty field, counts as 0.0, so "abc" and ""
            // hit the error branch just like "0" or "-5".
            amount_ = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount_ = 0.0;
        }

        if (amount_.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN validation is on unless the user has turned it off
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // Starts as TRUE when "validate_pin" was never stored; the false default in getBoolean
            // is never used, because contains is checked first.
            Boolean validatePin = Boolean.TRUE;
            if (sharedPreferences.contains("validate_pin")) {
                validatePin = sharedPreferences.getBoolean("validate_pin", false);
            }

            if (validatePin) {
                Intent intent = new Intent(ServiceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", serviceId);
                // The answer comes back in onActivityResult under 9874, and submission happens
                // there only when the returned "Status" is true.
                startActivityForResult(intent, 9874);
            } else {
                checkToken = "0";
                submitService();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN screen, a missing data intent or a false Status leaves this screen open
        // with nothing sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                checkToken = "1";
                submitService();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            // The promocode id is stored only as view text; buildRequestParams reads it back from
            // promocodeIdView, so this view is the one place the chosen code lives.
            promocodeIdView.setText(promocode_id);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);

            // Swaps the apply link for the applied-code panel; the remove button reverses this.
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);

        } else if (requestCode == REQUEST_CODE) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_confirm);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        operatorNameView = findViewById(R.id.tvOperator);
        parametersLayout = findViewById(R.id.parametersLayout);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        confirmButton = findViewById(R.id.btnConfirm);
        billDetailsLayout = findViewById(R.id.billDetailsLayout);
        billLayout = findViewById(R.id.billLayout);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        billDetailsLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        // All six extras must be present. If any is missing, none of the fields below are filled
        // and serviceParameters stays null.
        if (intent.hasExtra("service_id") && intent.hasExtra("service_name") && intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("operator_image") && intent.hasExtra("service_parameters")) {
            serviceId = intent.getStringExtra("service_id");
            servicename = intent.getStringExtra("service_name");
            operatorId = intent.getStringExtra("operator_id");
            operatorName = intent.getStringExtra("operator_name");
            // Cast to ServiceParameters, so the caller must put that Serializable type under
            // "service_parameters".
            serviceParameters = (ServiceParameters) intent.getSerializableExtra("service_parameters");
            byte[] image = intent.getByteArrayExtra("operator_image");
            if (intent.hasExtra("plan")) {
                plan = intent.getStringExtra("plan");
            }
            getSupportActionBar().setTitle(servicename);
            Bitmap bitmap = AppUtils.bytesToBitmap(image);
            operatorImage.setImageBitmap(bitmap);
            operatorNameView.setText(operatorName);
            try {
                JSONObject object2;
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                parametersLayout.removeAllViews();
                for (int i = 0; i < paramsList.size(); i++) {
                    ServiceParametersDetails serviceParametersDetails = paramsList.get(i);

                    // The amount parameter fills amountInput instead of getting its own row. For a
                    // "select" field the value is a JSON object whose "value" text is shown, and
                    // the input is made non-focusable so a tap opens ServiceParameterMenuListener.
                    if (serviceParametersDetails.getBackendName().equals("amount")) {
                        if (serviceParametersDetails.getField().equals("select")) {
                            JSONObject jsonObject = new JSONObject(serviceParametersDetails.getValue());
                            amountInput.setText(jsonObject.getString("value"));
                            amountInput.setFocusable(false);
                            amountInput.setOnClickListener(new ServiceParameterMenuListener(ServiceConfirm.this, serviceParametersDetails));
                        } else {
                            amountInput.setText(serviceParametersDetails.getValue());
                        }
                    } else {
                        // Each other parameter gets a label and value row inflated from
                        // service_confirm_view.
                        View view = LayoutInflater.from(this).inflate(R.layout.service_confirm_view, null);
                        TextView keyView = view.findViewById(R.id.tvParameterLabel);
                        TextView valueView = view.findViewById(R.id.tvParameter);

                        keyView.setText(serviceParametersDetails.getParamName());
                        if (serviceParametersDetails.getField().equals("select")) {
                            // Select fields show the JSON "value" text, while buildRequestParams
                            // sends the "key" text of the same JSON.
                            object2 = new JSONObject(serviceParametersDetails.getValue());
                            String key = object2.getString("value");
                            valueView.setText(key);
                        } else if (serviceParametersDetails.getField().equals("hidden")) {
                            valueView.setText(serviceParametersDetails.getValue());
                            // Hidden parameters still get a row, just not shown. They are sent
                            // anyway, because buildRequestParams reads the parameter list, not
                            // these views.
                            view.setVisibility(View.GONE);
                        } else {
                            valueView.setText(serviceParametersDetails.getValue());
                        }
                        parametersLayout.addView(view);
                    }
                }
                // The plan row is appended after all parameter rows.
                if (plan != null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.service_confirm_view, null);
                    TextView keyView = view.findViewById(R.id.tvParameterLabel);
                    TextView valueView = view.findViewById(R.id.tvParameter);

                    keyView.setText(R.string.plan);
                    valueView.setText(plan);
                    parametersLayout.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (serviceParameters.getHas_promo().equals("1")) {
                applyPromocodeView.setVisibility(View.VISIBLE);
            } else {
                applyPromocodeView.setVisibility(View.GONE);
            }

            // Only "1" enables the amount field; any other value disables it.
            if (serviceParameters.getAmount_editable().equals("1")) {
                amountInput.setEnabled(true);
            } else {
                amountInput.setEnabled(false);
            }

            // Runs after the parameter loop, so an amount found in the bill overrides the amount
            // set from the parameters.
            if (intent.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();
                    billDetails = new JSONObject(intent.getStringExtra("bill"));

                    Iterator<String> keys = billDetails.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = billDetails.getString(key);

                        // Turn snake_case keys into capitalized, space-separated labels
                        String[] words;
                        if (key.contains("_")) {
                            // Example: "due_date" splits into "due" and "date" and becomes "Due
                            // Date"; "amount" becomes "Amount". A key with a leading or doubled
                            // underscore yields an empty word, where substring(0, 1) throws, and
                            // the catch below ends the loop, keeping only the rows added so far.
                            words = key.split("_");
                        } else {
                            words = new String[]{key};
                        }

                        StringBuilder nameBuilder = new StringBuilder();
                        for (String w : words) {
                            if (nameBuilder.length() > 0) {
                                nameBuilder.append(" ");
                            }
                            nameBuilder.append(w.substring(0, 1).toUpperCase());
                            nameBuilder.append(w.substring(1));
                        }
                        String keyName = nameBuilder.toString();

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view;
                        // Values longer than 50 characters use bill_details_view; shorter ones use
                        // bill_details_view_3.
                        if (value.length() > 50) {
                            view = inflater.inflate(R.layout.bill_details_view, null);
                        } else {
                            view = inflater.inflate(R.layout.bill_details_view_3, null);
                        }
                        TextView tvKey = view.findViewById(R.id.tvKey);
                        TextView tvValue = view.findViewById(R.id.tvValue);

                        // Tested on the built label, so keys such as "customer_name" or "package"
                        // get a bold value.
                        if (keyName.toLowerCase().contains("name") || keyName.toLowerCase().contains("package")) {
                            tvValue.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        tvKey.setText(keyName);
                        tvValue.setText(value);

                        billLayout.addView(view);

                        // Also tested on the built label, so "amount" or "AMOUNT" matches, but
                        // "bill_amount" ("Bill Amount") does not.
                        if (keyName.equalsIgnoreCase("amount")) {
                            amountInput.setText(value);
                        }
                    }

                    // The bill section shows only when at least one row was added; an empty JSON
                    // object leaves it hidden.
                    if (billLayout.getChildCount() > 0) {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServiceConfirm.this, SelectPromocode.class);
                // SelectPromocode receives the amount as typed at this moment.
                intent.putExtra("recharge_amount", amountInput.getText().toString().trim());
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceId);
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view makes buildRequestParams send an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    @Override
    public final void onResult(String response) {
        // Stores the balance text where onPaymentOptions reads it, then requests
        // ApiUrls.PAYMENT_OPTIONS with an empty parameter map.
        walletBalance = response;
        HashMap<String, String> params = new HashMap<>();
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, params, this, true, 3);
        responseHandler.execute();
    }

    @Override
    public final void onPaymentOptions(Boolean wallet, Boolean cash, Boolean bank, Boolean upi, Boolean card, Boolean netbanking, String proceed_to_payment_text, String payment_descriptions, String upi_api_link, String gst_charges, Boolean checkboxSelected, String instruction) {
        String balance = walletBalance;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView wallet_name = dialogView.findViewById(R.id.tvWallet);
        TextView wallet_balance = dialogView.findViewById(R.id.tvWalletBalance);

        // Of the option flags, only upi changes the dialog; the wallet row's visibility is never
        // changed here, and the other flags and texts go unused.
        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label is the app_name_wallet string formatted with the app name.
        String wallet_ = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));

        wallet_name.setText(wallet_);
        wallet_balance.setText(balance);

        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The transparent window background lets the dialog layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show(). Both receive the dialog, and the wallet one also
        // gets the balance view.
        walletLayout.setOnClickListener(new BalanceCheckClickListener(ServiceConfirm.this, alertDialog, wallet_balance));

        upiLayout.setOnClickListener(new ServiceConfirmClickListener(ServiceConfirm.this, alertDialog));
    }

    @Override
    public final void onResult2(String response) {
        // Returns the server response and the trimmed amount to the caller with RESULT_OK, then
        // closes this screen.
        Intent intent = new Intent(ServiceConfirm.this, Service.class);
        intent.putExtra("Response", response);
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Every value passes through AppUtils.encryptAes. Select fields send their JSON "key", date
     * fields go through DateFormatConverter.convert with getBill_pay() as its first argument, and
     * other fields send their stored value. An exception partway through returns the map built so
     * far.
     */
    public final HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("service_type", AppUtils.encryptAes(serviceId));
            params.put("operator_id", AppUtils.encryptAes(operatorId));
            params.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
            params.put("checkToken", AppUtils.encryptAes(checkToken));
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int i = 0; i < paramsList.size(); i++) {
                ServiceParametersDetails serviceParametersDetails = paramsList.get(i);
                if (serviceParametersDetails.getBackendName().equals("amount")) {
                    // The amount is read from amountInput rather than the stored parameter, so
                    // edits and bill overrides are what gets sent.
                    params.put(serviceParametersDetails.getBackendName(), AppUtils.encryptAes(amountInput.getText().toString().trim()));
                } else if (serviceParametersDetails.getField().equals("select")) {
                    JSONObject jsonObject = new JSONObject(serviceParametersDetails.getValue());
                    params.put(serviceParametersDetails.getBackendName(), AppUtils.encryptAes(jsonObject.getString("key")));
                } else if (serviceParametersDetails.getField().equals("date")) {
                    String parsedValue = DateFormatConverter.convert(serviceParametersDetails.getBill_pay(), serviceParametersDetails.getValue());
                    params.put(serviceParametersDetails.getBackendName(), AppUtils.encryptAes(parsedValue));
                } else {
                    params.put(serviceParametersDetails.getBackendName(), AppUtils.encryptAes(serviceParametersDetails.getValue()));
                }
            }

            if (billDetails != null) {
                params.put("bill_details", AppUtils.encryptAes(billDetails.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Sends the request and then at once returns REQUEST_SENT and the current amount to the caller
     * and finishes, without waiting for a server reply. If building or sending throws, the screen
     * stays open.
     */
    public final void submitService() {
        try {
            HashMap<String, String> params = buildRequestParams();
            ServerRequestSender requestSender = new ServerRequestSender(this, ApiUrls.SUBMIT_SERVICE, params);
            requestSender.send();
            Intent intent = new Intent(ServiceConfirm.this, Service.class);
            intent.putExtra("Response", ResponseStatus.REQUEST_SENT.toString());
            intent.putExtra("Amount", amountInput.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
