/*
 * Shows an amount field and a list of Paytm payment modes, checks the entry, and starts a Paytm
 * transaction for the chosen mode. onCreate requests the Paytm settings, and the reply builds the
 * mode list. It then chains a request for the fund-request lock, which sets the minimum amount.
 * Every API reply arrives at navigateAfterLogin, which uses currentStep to decide which reply it
 * is, so currentStep must be set before each request is sent. The pay button validates the entry
 * and sends the initiate-transaction request. startPayment launches PaytmPaymentActivity, and
 * onActivityResult shows its outcome and closes this screen on success.
 */
package com.fennotro.payment_gateway.paytm;

import forms.FormUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.payumoney.PaymentRequestCallback;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * navigateAfterLogin is the LoginResultCallback entry for every request this activity sends.
 * startPayment is the PaymentStartListener hook that opens the payment screen.
 */
public class AddMoneyPaytm extends AppCompatActivity implements LoginResultCallback, gateway.PaymentStartListener {

    public EditText amountInput;
    public Button payButton;

    public TextView instructionText, maxLimitText;
    public LinearLayout maxLimitLayout;
    /**
     * Limits are kept as strings, as the server sent them. onPayAmountClick parses them, and an
     * empty or unparseable value counts as 0.0.
     */
    public String minAmount = "";
    public String maxAmount = "";
    public ListView paymentModeList;
    /**
     * Holds the step whose reply is expected next. It starts at 0, which matches no branch in
     * navigateAfterLogin until onCreate sets it to configStep.
     */
    public Integer currentStep = 0;
    public final Integer fundLockStep = 1;
    public final Integer paymentModesStep = 2;
    public final Integer configStep = 3;
    /**
     * Equals 2, the same value as paymentModesStep. onActivityResult reads the lowercase
     * "response" extra for this code, while startPayment launches with 9999.
     */
    public final Integer paytmRequestCode = paymentModesStep;

    // ── PaymentMode data holder ────────────────────────────────────────────────
    public final class PaymentMode {
        /**
         * In this activity the codes are 9 for UPI, 7 for net banking, 10 for credit card, 11 for
         * debit card and 8 for wallet, as set in the configStep branch.
         */
        public final int paymentMode;      // e.g. 7, 8, 9, 10, 11
        public final int iconResId;        // drawable resource
        public final int labelResId;       // string resource
        public final String message; // message shown below the option

        public PaymentMode(int paymentMode, int iconResId, int labelResId, String message) {
            this.paymentMode = paymentMode;
            this.iconResId = iconResId;
            this.labelResId = labelResId;
            this.message = message;
        }
    }

    // ── Adapter ───────────────────────────────────────────────────────────────
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<PaymentMode> items;
        /**
         * A value of -1 means no row is selected, and onPayAmountClick rejects any negative value.
         */
        public int selectedPosition = -1;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.layoutResId = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // highlight and click listener are set from scratch.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            // ── View references ───────────────────────────────────────────────
            ImageView ivImage = view.findViewById(R.id.ivImage);
            TextView tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout bgLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangle = view.findViewById(R.id.triangle_layout);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            // ── Populate from model ───────────────────────────────────────────
            PaymentMode pm = items.get(position);

            ivImage.setImageResource(pm.iconResId);
            tvPaymentMode.setText(pm.labelResId);
            tvMessage.setText(pm.message);

            // ── Selection highlight ───────────────────────────────────────────
            // background_white_color_primary_border → selected
            // background_white_gray_border          → default
            Resources res = context.getResources();
            // Only the row at selectedPosition gets the primary border and the triangle. Every
            // other row is reset to the default look.
            if (selectedPosition == position) {
                bgLayout.setBackground(res.getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                bgLayout.setBackground(res.getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            // ── Select on tap ─────────────────────────────────────────────────
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Storing the position and redrawing every row keeps the selection single: the
                    // old row loses its highlight on the same pass.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }


    /**
     * The checks run in this order: amount above zero, amount not below minAmount, then a mode
     * selected. Only the first failing check is reported. For example, with minAmount "100", an
     * entry of 50 gets the inst_1 error and an entry of 150 passes.
     */
    public void onPayAmountClick(View view) {
        Double amount = 0.0, min_fund_request_amount = 0.0, max_fund_request_amount = 0.0;

        String amountText = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        try {
            // Empty or non-numeric text leaves amount at 0.0, so it fails the first check.
            amount = Double.parseDouble(amountText);
        } catch (Exception ignored) {

        }

        try {
            // If minAmount is empty or unparseable the minimum is 0.0, so any positive amount
            // passes this check.
            min_fund_request_amount = Double.parseDouble(minAmount);
        } catch (Exception ignored) {
        }

        final PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        // The adapter is null until the settings reply has set it, and that case counts as no
        // selection.
        final int selectedPosition = adapter != null ? adapter.selectedPosition : -1;

        try {
            max_fund_request_amount = Double.parseDouble(maxAmount);
        } catch (Exception ignored) {
        }

        Boolean isValid = false;
        Resources resources;

        if (amount.compareTo(0.0) <= 0) {
            resources = getResources();
            amountInput.setError(resources.getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(min_fund_request_amount) < 0) {
            resources = getResources();
            amountInput.setError(resources.getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (selectedPosition < 0) {
            isValid = false;
            resources = getResources();
            AppUtils.showToast(this, resources.getString(R.string.please_select_payment_mode));
        } else {
            isValid = true;
        }

        if (isValid) {
            PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
            PaymentMode paymentMode = paymentModeAdapter.getItem(paymentModeAdapter.selectedPosition);

            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(amountInput, params, "amount");
            // The mode code goes to the server as its decimal string passed through
            // AppUtils.encryptAes, for example "9" for UPI.
            params.put("payment_mode", AppUtils.encryptAes(String.valueOf(paymentMode.paymentMode)));

            // The amount and the encrypted mode go to PAYTM_INITIATE_TRANSACTION. currentStep is
            // not changed by this request.
            new PaymentRequestCallback(this, this, ApiUrls.PAYTM_INITIATE_TRANSACTION, params, this, Boolean.TRUE, 1).execute();
        }

    }

    // Start Paytm PaymentAPi

    @Override
    public final void startPayment(String orderId, String mid, String txnToken, String callbackUrl) {

        // The selection is read again here, so the mode sent is the row selected at the time this
        // runs.
        final PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        PaymentMode paymentMode = adapter.getItem(adapter.selectedPosition);

        Intent i = new Intent(this, PaytmPaymentActivity.class);
        FormUtils.putEditTextExtra(amountInput, i, "amount");
        i.putExtra("payment_mode", paymentMode.paymentMode);
        i.putExtra("order_id", orderId);
        i.putExtra("mid", mid);
        i.putExtra("txnToken", txnToken);
        i.putExtra("callbackurl", callbackUrl);
        // Launched with 9999, so the result is handled by the branch of onActivityResult that
        // reads the capitalised "Response" extra.
        startActivityForResult(i, 9999);
    }


    /**
     * Binds the views and starts the chain: first the settings request, then the fund-lock request
     * sent from navigateAfterLogin.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_paytm);

        // Initialises the Paytm native SDK with the application before the payment screen can use
        // it.
        PaytmSDK.init(this.getApplication());

		getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);

        instructionText = findViewById(R.id.text1);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        maxLimitText = findViewById(R.id.text2);
        paymentModeList = findViewById(R.id.lvPaymentModes);

        maxLimitLayout.setVisibility(View.GONE);

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        boolean isDMT = false;
        if(intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // Must be set before sendRequest so the settings reply is routed to the configStep branch.
        currentStep = configStep;

        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.PAYTM_SETTINGS, params, this, Boolean.TRUE).sendRequest();
    }

    /**
     * Each branch handles one reply, chosen by currentStep. The configStep branch also moves the
     * flow on by sending the fund-lock request.
     */
    @Override
    public void navigateAfterLogin(String outputResponse, boolean isError) {
        if (currentStep.compareTo(fundLockStep) == 0) {
            try {
                JSONObject object = new JSONObject(outputResponse);

                BigDecimal minimumLoadAmount;
                try {
                    // A missing or non-numeric fund_request_lock counts as zero.
                    minimumLoadAmount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception ignored) {
                    minimumLoadAmount = BigDecimal.ZERO;
                }

                // Trailing zeros are dropped for display and parsing, for example "500.00" becomes
                // "500" and "250.50" becomes "250.5".
                minAmount = minimumLoadAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the reply is not valid JSON, minAmount keeps its earlier value and the text is
            // still refreshed.
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));

        } else if (currentStep.compareTo(paymentModesStep) == 0) {

            try {
                JSONArray array = new JSONArray(outputResponse);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    // A missing key throws, which ends the loop and leaves any values already
                    // taken.
                    String payment_mode = jsonObject.getString("payment_mode");
                    String min_amount = jsonObject.getString("min_amount");
                    String max_amount = jsonObject.getString("max_amount");

                    // Only the first entry whose mode is "7" supplies the minimum and maximum.
                    if (payment_mode.equals(String.valueOf(7))) {
                        minAmount = min_amount;
                        maxAmount = max_amount;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));

        } else if (currentStep.compareTo(configStep) == 0) { //PAYTM
            try {
                JSONObject jsonObject = new JSONObject(outputResponse);

                // A mode is enabled only when its flag is exactly "1". A missing flag throws, so
                // no adapter is set, but the fund-lock request below is still sent.
                Boolean isNBEnabled = jsonObject.getString("paytm_nb").equals("1");
                Boolean isDCEnabled = jsonObject.getString("paytm_dc").equals("1");
                Boolean isUPIEnabled = jsonObject.getString("paytm_upi").equals("1");
                Boolean isWalletEnabled = jsonObject.getString("paytm_wallet").equals("1");
                Boolean isCCEnabled = jsonObject.getString("paytm_cc").equals("1");

                String netBankingMsg = jsonObject.getString("pytm_nb_msg");
                String creditCardMsg = jsonObject.getString("pytm_cc_msg");
                String debitCardMsg = jsonObject.getString("pytm_dc_msg");
                String upiMsg = jsonObject.getString("pytm_upi_msg");
                String walletMsg = "";
                // The wallet message is taken from the first of these three keys that exists, or
                // left empty if none does.
                if (jsonObject.has("pytm_wallet_msg")) {
                    walletMsg = jsonObject.getString("pytm_wallet_msg");
                } else if (jsonObject.has("paytm_charges_msg")) {
                    walletMsg = jsonObject.getString("paytm_charges_msg");
                } else if (jsonObject.has("pytm_wallet_message")) {
                    walletMsg = jsonObject.getString("pytm_wallet_message");
                }

                ArrayList<PaymentMode> dataList = new ArrayList<>();

                // UPI is always first when it is enabled. The other modes follow in the order net
                // banking, credit card, debit card, wallet.
                if (isUPIEnabled)
                    dataList.add(0, new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, upiMsg));
                if (isNBEnabled)
                    dataList.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netBankingMsg));
                if (isCCEnabled)
                    dataList.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMsg));
                if (isDCEnabled)
                    dataList.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMsg));
                if (isWalletEnabled)
                    dataList.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMsg));

                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, dataList);
                // A new adapter replaces any earlier one, so the selection starts again at -1.
                paymentModeList.setAdapter(paymentModeAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The step changes before the request is sent, so its reply reaches the fundLockStep
            // branch.
            currentStep = fundLockStep;
            HashMap<String, String> params = new HashMap<>();
            new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, Boolean.TRUE).sendRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A missing extra, or JSON without STATUS or RESPMSG, throws here. The outer catch
            // logs it and no toast is shown.
            if (requestCode == paytmRequestCode && data != null) {
                String response = data.getStringExtra("response");
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("STATUS");
                String message = jsonObject.getString("RESPMSG");

                if (status.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(this, message);
                    // On TXN_SUCCESS the screen closes after the toast. Any other status only
                    // shows the message and keeps the screen open.
                    finish();
                    return;
                }
                AppUtils.showToast(this, message);

            }

            // The result of the startPayment launch, handled the same way but read from the
            // "Response" key.
            if (requestCode == 9999 && data != null) {
                String response = data.getStringExtra("Response");
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("STATUS");
                String message = jsonObject.getString("RESPMSG");

                if (status.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(this, message);
                    finish();
                    return;
                }
                AppUtils.showToast(this, message);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the toolbar up arrow the same way as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
