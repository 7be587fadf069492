/*
 * Lets the user add money to a wallet through the Cashfree checkout. It loads which payment modes
 * the server enables, shows them as a selectable list, checks the entered amount against a
 * server-set minimum, and starts checkout once order details arrive through DetailsCallback. Every
 * tagged server reply comes back through navigateAfterLogin, which picks its branch from
 * requestType, so requestType has to be set before each of those requests is sent. Startup chains
 * two requests: the payment modes first, then the fund-request settings that supply lockAmount.
 * When checkout returns a successful transaction, its result extras are encrypted and posted for
 * verification, and a reply status of "1" closes the screen.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Context;
import android.content.Intent;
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

import com.cashfree.pg.CFPaymentService;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import app.qr.DetailsCallback;
import app.response.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyCashfreeNew extends AppCompatActivity implements LoginResultCallback, DetailsCallback {

    public EditText amountField;
    public Button payButton;
    public TextView lockAmountText;
    public ListView paymentModeList;

    /**
     * Minimum amount from the fund-request settings, kept as plain text such as "100" so it can be
     * both parsed for validation and shown in messages. While it is still empty, parsing fails and
     * the minimum is treated as 0.
     */
    public String lockAmount = "";

    /**
     * Tag that navigateAfterLogin compares against the constants below to decide how to parse a
     * reply. It starts at 0, which matches no branch.
     */
    public Integer requestType = 0;
    public final Integer fundLockRequest = 7;
    public final Integer addMoneyRequest = 1;
    public final Integer statusRequest = 2;
    public final Integer paymentModesRequest = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_new);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountField = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        lockAmountText = findViewById(R.id.text1);
        paymentModeList = findViewById(R.id.lvPaymentModes);

        // Set before sending because the shared callback dispatches on this value. The empty map
        // is posted as it is.
        requestType = paymentModesRequest;
        HashMap<String, String> postData = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.PAYMENT_GATEWAY_MODES, postData, this, true).sendRequest();

        com.fennotro.data.ViewUtils.applyClickEffect(payButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Click handler for the pay button. Amount text that cannot be parsed counts as 0 and is
     * rejected as missing. A minimum that cannot be parsed counts as 0, so any positive amount
     * passes that check. Example: amount "50" with lockAmount "100" fails the minimum and shows
     * inst_1 with "100". Amount "150" passes, but a payment mode must still be selected.
     */
    public void onPayAmountClick(View view) {
        String strAmount = ViewUtils.getEditTextValue(amountField);
        double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        double minAmount;
        try {
            minAmount = Double.parseDouble(lockAmount);
        } catch (Exception e) {
            minAmount = 0.0;
        }

        // The list has no adapter if the modes reply could not be parsed. In that case the
        // selection stays at -1 and the user is asked to pick a mode.
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        int selectedIndex = -1;
        if (adapter != null) {
            selectedIndex = adapter.selectedIndex;
        }

        boolean valid;
        if (Double.compare(amount, 0.0) <= 0) {
            valid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (Double.compare(amount, minAmount) >= 0) {
            if (selectedIndex < 0) {
                valid = false;
                AppUtils.showToast(AddMoneyCashfreeNew.this, getResources().getString(R.string.please_select_payment_mode));
            } else {
                valid = true;
            }
        } else {
            valid = false;
            amountField.setError(getResources().getString(R.string.inst_1, lockAmount));
            amountField.requestFocus();
        }

        if (valid) {
            HashMap<String, String> postData = new HashMap<>();
            // Only the encrypted amount is sent here. The chosen mode is read again later in
            // onDetailsEntered.
            postData.put("amount", AppUtils.encryptAes(amountField.getText().toString().trim()));
            new ResponseHandler(this, AddMoneyCashfreeNew.this, ApiUrls.CASHFREE_CREATE_ORDER, postData, this, true, 26).execute();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Fund-settings reply. A missing or non-numeric fund_request_lock becomes zero.
        // stripTrailingZeros plus toPlainString turn "100.00" into "100" and "100.50" into
        // "100.5", with no exponent form. If the reply itself is not JSON, lockAmount keeps its
        // previous value, but the label is still refreshed.
        if (requestType.compareTo(fundLockRequest) == 0) {
            try {
                JSONObject response = new JSONObject(result);

                BigDecimal fundLock;
                try {
                    fundLock = new BigDecimal(response.getString("fund_request_lock"));
                } catch (Exception ex) {
                    fundLock = BigDecimal.ZERO;
                }
                lockAmount = fundLock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockAmountText.setText(getResources().getString(R.string.inst_1, lockAmount));
        } else if (requestType.compareTo(addMoneyRequest) == 0) {
            try {
                JSONObject response = new JSONObject(result);
                if (response.getString("status").equals("1")) {
                    AppUtils.showToast(AddMoneyCashfreeNew.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = response.getString("message");
                    AppUtils.showToast(AddMoneyCashfreeNew.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(statusRequest) == 0) {
            try {
                JSONObject response = new JSONObject(result);
                if (response.getString("status").equals("1")) {
                    AppUtils.showToast(AddMoneyCashfreeNew.this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = response.getString("message");
                    AppUtils.showToast(AddMoneyCashfreeNew.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(paymentModesRequest) == 0) {
            try {
                JSONObject response= new JSONObject(result);

                // A mode is enabled only when its flag is exactly "1". All five message keys are
                // read even for disabled modes, so any missing key throws before setAdapter and
                // leaves the list without an adapter.
                boolean netBanking = response.getString("pgw_netbanking").equals("1");
                boolean upi = response.getString("pgw_upi").equals("1");
                boolean debitCard = response.getString("pgw_debit_card").equals("1");
                boolean creditCard = response.getString("pgw_credit_card").equals("1");
                boolean wallet = response.getString("pgw_wallet").equals("1");

                String ccMessage = response.getString("pg_cc_message");
                String dcMessage = response.getString("pg_dc_message");
                String nbMessage = response.getString("pg_nb_message");
                String upiMessage = response.getString("pg_upi_message");
                String walletMessage = response.getString("pg_wallet_message");

                // Display order is fixed here as UPI, net banking, credit card, debit card, then
                // wallet, whatever the key order in the reply. The adapter's selectedIndex later
                // indexes this list.
                ArrayList<PaymentMode> paymentModes = new ArrayList<>();

                if (upi)
                    paymentModes.add(new PaymentMode("upi", R.drawable.ic_upi_icon, R.string.upi, upiMessage));

                if (netBanking)
                    paymentModes.add(new PaymentMode("nb", R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nbMessage));

                if (creditCard)
                    paymentModes.add(new PaymentMode("cc", R.drawable.ic_baseline_credit_card_40, R.string.credit_card, ccMessage));

                if (debitCard)
                    paymentModes.add(new PaymentMode("dc", R.drawable.ic_baseline_credit_card_40, R.string.debit_card, dcMessage));

                if (wallet)
                    paymentModes.add(new PaymentMode("wallet", R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));

                PaymentModeAdapter adapter = new PaymentModeAdapter(this, paymentModes);
                paymentModeList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs outside the try, so the fund-settings request follows even when the modes
            // reply failed to parse.
            requestType = fundLockRequest;
            HashMap<String, String> postData = new HashMap<>();
            new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_SETTINGS, postData, this, true).sendRequest();
        }
    }

    // region Cashfree Payment
    @Override
    public final void onDetailsEntered(String appId, String orderId, String notifyUrl, String token, String stage) {
        // Receives the created order's app id, order id, notify URL, token and stage. The app id,
        // order id and notify URL go into the params map, and the token and stage are handed to
        // doPayment.
        HashMap<String, String> params = new HashMap<>();

        params.put(CFPaymentService.PARAM_APP_ID, appId);
        params.put(CFPaymentService.PARAM_ORDER_ID, orderId);
        params.put(CFPaymentService.PARAM_ORDER_CURRENCY, "INR");
        // The amount is read from the field at this moment rather than kept from validation.
        params.put(CFPaymentService.PARAM_ORDER_AMOUNT, amountField.getText().toString().trim());
        params.put(CFPaymentService.PARAM_ORDER_NOTE, "Add Money to Wallet");
        params.put(CFPaymentService.PARAM_CUSTOMER_NAME, AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        params.put(CFPaymentService.PARAM_CUSTOMER_PHONE, AppUtils.currentUser.getMobile());
        params.put(CFPaymentService.PARAM_CUSTOMER_EMAIL, AppUtils.currentUser.getEmail());
        params.put(CFPaymentService.PARAM_NOTIFY_URL, notifyUrl);

        // Relies on a selected mode, because onPayAmountClick only creates the order when
        // selectedIndex is at least 0. The mode's short code, such as "upi" or "nb", is passed as
        // the payment mode.
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        PaymentMode selectedPaymentMode = adapter.getItem(adapter.selectedIndex);
        params.put(CFPaymentService.PARAM_PAYMENT_MODES, selectedPaymentMode.code);

        // Starts checkout from this activity using the theme color string and white. Its outcome
        // is matched in onActivityResult by CFPaymentService.REQ_CODE.
        CFPaymentService.getCFPaymentServiceInstance().doPayment(AddMoneyCashfreeNew.this, params, token, stage, getResources().getString(R.string.theme_color), "#FFFFFF", true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CFPaymentService.REQ_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    // Only a "SUCCESS" status, in any letter case, is sent for verification. Any
                    // other status just shows txMsg when that text is non-empty.
                    if (bundle.getString("txStatus").equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> postData = new HashMap<>();

                        // Each non-null string extra is forwarded under its own key with its value
                        // encrypted, so the server receives the whole checkout result.
                        for (String key : bundle.keySet()) {
                            if (bundle.getString(key) != null) {
                                postData.put(key, AppUtils.encryptAes(bundle.getString(key)));
                            }
                        }

                        // Set before sending so the reply reaches the statusRequest branch.
                        requestType = statusRequest;
                        new ApiRequestTask(this, AddMoneyCashfreeNew.this, ApiUrls.CASHFREE_VERIFY_PAYMENT, postData, this, true).sendRequest();
                    } else {
                        String errorMessage = bundle.getString("txMsg");
                        if (errorMessage != null && !errorMessage.equals("")) {
                            AppUtils.showToast(AddMoneyCashfreeNew.this, errorMessage);
                        }
                    }
                }
            }
        }
    }
    // endregion

    public final class PaymentMode {
        /**
         * Short code sent to Cashfree as the payment mode, for example "cc".
         */
        public final String code;
        public final int iconRes;
        public final int labelRes;
        /**
         * Server-supplied text shown under the mode label.
         */
        public final String message;

        public PaymentMode(String code, int iconRes, int labelRes, String message) {
            this.code = code;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.message = message;
        }
    }

    /**
     * Renders PaymentMode rows and tracks a single selection. selectedIndex is -1 until a row is
     * tapped, and onPayAmountClick and onDetailsEntered read it directly.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {
        public int selectedIndex = -1;
        public final Context context;
        public final ArrayList<PaymentMode> modes;
        public final int layoutId;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> modes) {
            super(context, R.layout.payment_mode_view, modes);
            this.context = context;
            this.layoutId = R.layout.payment_mode_view;
            this.modes = modes;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(layoutId, null);

            ImageView imageIcon = convertView.findViewById(R.id.ivImage);
            TextView textModeName = convertView.findViewById(R.id.tvPaymentMode);
            RelativeLayout backgroundLayout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = convertView.findViewById(R.id.triangle_layout);
            TextView textMessage = convertView.findViewById(R.id.tvMessage);

            PaymentMode mode = modes.get(position);
            imageIcon.setImageResource(mode.iconRes);
            textModeName.setText(mode.labelRes);
            textMessage.setText(mode.message);

            // Only the selected row gets the primary-colored border and a visible triangle marker.
            // Every other row gets the gray border, with the marker removed from the layout.
            if (selectedIndex == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row stores its position and redraws the whole list, so the
                    // previous selection loses its highlight. Example: with rows UPI, net banking
                    // and wallet, tapping the third sets selectedIndex to 2.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

            com.fennotro.data.ViewUtils.applyClickEffect(convertView);
            return convertView;
        }
    }
}
