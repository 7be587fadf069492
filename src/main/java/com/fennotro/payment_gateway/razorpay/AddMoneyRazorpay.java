/*
 * Adds money to the user's balance through Razorpay checkout, letting the user pick how to pay. On
 * creation it asks the server for the fund request lock amount, and once that reply is handled it
 * asks for the enabled payment modes and fills a selectable list with them. A pay tap checks the
 * amount against the lock and the selection, then asks the server to create an order, and
 * onOrderCreated turns the chosen mode into checkout flags and starts the payment. A successful
 * payment goes back to the server for verification. The shared requestState field tells
 * navigateAfterLogin which of the three replies it is reading.
 */
package com.fennotro.payment_gateway.razorpay;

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

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.payment.OrderCreatedListener;
import app.payment.RazorpayPayment;
import app.payment.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyRazorpay extends AppCompatActivity implements LoginResultCallback, OrderCreatedListener, PaymentResultWithDataListener {
    public Button payButton;
    public EditText amountInput;
    public TextView statusText;
    public ListView paymentModesList;
    /**
     * Minimum amount as plain decimal text, for example "500" from a server value of "500.00"; it
     * stays empty until the lock reply is handled, and onPayAmountClick then treats it as 0.
     */
    public String fund_request_lock = "";
    /**
     * Which reply navigateAfterLogin should expect next; it is set just before each request is
     * sent, because all three replies arrive through the same callback. The values 7, 1 and 2 only
     * need to differ from each other.
     */
    public Integer requestState = 0;
    public final Integer fetchLockState = 7;
    public final Integer verifyPaymentState = 1;
    public final Integer fetchModesState = 2;

    /**
     * List adapter that draws each payment mode as a row and keeps track of a single chosen row.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<PaymentMode> items;
        /**
         * Position of the chosen row, or -1 while nothing is chosen; onPayAmountClick and
         * onOrderCreated read it directly from the adapter.
         */
        public int selectedIndex = -1;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.layoutResId = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call, so the selected or unselected styling below
            // is always applied to a new view.
            convertView = inflater.inflate(layoutResId, null);

            ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            TextView tvPaymentMode = (TextView) convertView.findViewById(R.id.tvPaymentMode);
            RelativeLayout background_layout = (RelativeLayout) convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = (LinearLayout) convertView.findViewById(R.id.triangle_layout);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);

            PaymentMode mode = items.get(position);

            ivImage.setImageResource(mode.icon);
            tvPaymentMode.setText(mode.txtString);
            tvMessage.setText(mode.message);

            // Only the selected row gets the primary-colour border and the visible triangle; every
            // other row is reset to the gray border with the triangle gone.
            if (selectedIndex == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the position and calling notifyDataSetChanged redraws all rows,
                    // which moves the highlight so that one row at most is selected.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            ViewUtils.applyClickEffect(convertView);
            return convertView;
        }
    }

    /**
     * One selectable payment option. type is the code onOrderCreated switches on
     * (navigateAfterLogin builds 7 net banking, 8 wallet, 9 UPI, 10 credit card, 11 debit card),
     * icon and txtString are resource ids, and message is server text shown under the label.
     */
    public final class PaymentMode {
        public final int type;
        public final int icon;
        public final int txtString;
        public final String message;

        public PaymentMode(int type, int icon, int txtString, String message) {
            this.type = type;
            this.icon = icon;
            this.txtString = txtString;
            this.message = message;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_razorpay);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Preloads Razorpay checkout so it is ready when the payment starts later.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);
        paymentModesList = findViewById(R.id.lvPaymentModes);

        // Set before sending so navigateAfterLogin reads the reply as the lock amount; that branch
        // then sends the payment mode request.
        requestState = fetchLockState;
        HashMap<String, String> user = new HashMap<>();
        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.GET_FUND_REQUEST_LOCK, user, this, true);
        request.sendRequest();

        ViewUtils.applyClickEffect(payButton);

        // The flag is read but not used on this screen
        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }
    }


    /**
     * Validates in order: amount above zero, amount not below the lock, a payment mode chosen;
     * only the first failing check is reported. With a lock of "500", input "250" shows the inst_1
     * error, while "abc" fails to parse, becomes 0 and shows the enter-amount error.
     */
    public void onPayAmountClick(View view) {

        String getAmount = com.fennotro.ViewUtils.getEditTextValue(amountInput);

        Double amount;
        try {
            amount = Double.parseDouble(getAmount);
        } catch (Exception e) {
            amount = 0D;
        }

        Double fund_request_lock_amount;
        try {
            // Before the lock reply arrives fund_request_lock is empty, so parsing fails, the lock
            // counts as 0 and only the positive-amount check applies.
            fund_request_lock_amount = Double.parseDouble(fund_request_lock);
        } catch (Exception e) {
            fund_request_lock_amount = 0D;
        }

        boolean validate = false;

        int selectedIndex = -1;
        // The list has no adapter until the payment mode reply is parsed, so the selection stays
        // -1 and the mode check fails until then.
        if(paymentModesList.getAdapter() != null) {
            selectedIndex = ((PaymentModeAdapter) paymentModesList.getAdapter()).selectedIndex;
        }

        if (amount.compareTo(0D) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(fund_request_lock_amount) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, fund_request_lock));
            amountInput.requestFocus();
        } else if (selectedIndex < 0){
            AppUtils.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        } else {
            validate = true;
        }

        if (validate) {

            HashMap<String, String> user = new HashMap<>();
            // The trimmed text, not the parsed double, is encrypted and sent, so the server gets
            // the amount exactly as typed.
            user.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));

            // Because this activity is passed as the OrderCreatedListener, the new order id is
            // expected back through onOrderCreated.
            ResponseHandler request = new ResponseHandler(this, this, ApiUrls.CREATE_RAZORPAY_ORDER, user, this, true, 2);
            request.execute();
        }
    }

    /**
     * Branches on requestState because the lock, payment mode and verification replies all arrive
     * here.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if(requestState.compareTo(fetchLockState) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                BigDecimal fundRequestLockAmount;
                try{
                    // A missing or non-numeric value falls back to zero, so no minimum applies;
                    // stripTrailingZeros with toPlainString turns "500.00" into "500" and "1E+3"
                    // into "1000".
                    fundRequestLockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fundRequestLockAmount = BigDecimal.ZERO;
                }
                fund_request_lock = fundRequestLockAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            statusText.setText(getResources().getString(R.string.inst_1, fund_request_lock));

            // The payment mode request is sent only after the lock reply, so the two requests
            // never share requestState at the same time.
            requestState = fetchModesState;
            HashMap<String, String> user = new HashMap<>();
            ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.GET_PAYMENT_MODES, user, this, true);
            request.sendRequest();
        } else if(requestState.compareTo(verifyPaymentState) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Status "1" means the server accepted the payment, and the screen closes; any
                // other status shows the server's message and leaves the screen open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestState.compareTo(fetchModesState) == 0) {
            try{
                JSONObject jsonObject = new JSONObject(response);

                // A gateway is enabled only by the exact string "1". Any missing key throws
                // JSONException, the list gets no adapter, and no mode can be chosen.
                Boolean pgwNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
                Boolean pgwCard = jsonObject.getString("pgw_card").equals("1");
                Boolean pgwUpi = jsonObject.getString("pgw_upi").equals("1");
                Boolean pgwWallet = jsonObject.getString("pgw_wallet").equals("1");
                Boolean pgCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
                String pgwNetBankingMessage = jsonObject.getString("pgw_nb_msg");
                String pgwCreditCardMessage = jsonObject.getString("pgw_cc_msg");
                String pgwDebitCardMessage = jsonObject.getString("pgw_dc_msg");
                String pgwUpiMessage = jsonObject.getString("pgw_upi_msg");
                String pgwWalletMessage = jsonObject.getString("pgw_wallet_msg");

                ArrayList<PaymentMode> paymentModes = new ArrayList<>();

                // Modes always appear in the order UPI, net banking, credit card, debit card,
                // wallet, whatever the key order in the reply.
                if(pgwUpi) {
                    paymentModes.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, pgwUpiMessage));
                }

                if(pgwNetBanking) {
                    paymentModes.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, pgwNetBankingMessage));
                }

                if(pgCreditCard) {
                    paymentModes.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, pgwCreditCardMessage));
                }

                if(pgwCard) {
                    paymentModes.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, pgwDebitCardMessage));
                }

                if(pgwWallet) {
                    paymentModes.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, pgwWalletMessage));
                }

                // Setting the adapter is what makes a selection possible; selectedIndex starts at
                // -1, so no mode is preselected.
                PaymentModeAdapter adapter = new PaymentModeAdapter(this, paymentModes);
                paymentModesList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Receives the server order id, converts the typed amount to paisa and starts checkout with
     * the flags that match the chosen mode.
     */
    @Override
    public void onOrderCreated(String orderId) {
        BigDecimal amount;

        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Rupees to paisa: "12.50" becomes 1250.00 and then "1250"; "100" becomes 10000, which
        // stripTrailingZeros writes as 1E+4 and toPlainString restores to "10000". Unparsable text
        // gives "0".
        String amountInPaisa = amount.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        RazorpayPayment razorpayPayment;

        // Relies on a mode still being selected, which onPayAmountClick checked before it
        // requested the order.
        int selectedIndex = ((PaymentModeAdapter) paymentModesList.getAdapter()).selectedIndex;

        // Flags: net banking, card, UPI, wallet
        switch (((PaymentMode)paymentModesList.getAdapter().getItem(selectedIndex)).type) {
            case 7:
                razorpayPayment = new RazorpayPayment(this, this, amountInPaisa, orderId, true, false, false, false);
                break;
            case 8:
                razorpayPayment = new RazorpayPayment(this, this, amountInPaisa, orderId, false, false, false, true);
                break;
            case 9:
                razorpayPayment = new RazorpayPayment(this, this, amountInPaisa, orderId, false, false, true, false);
                break;
            // Credit card (10) and debit card (11) both open checkout with only the card flag set.
            case 10:
                razorpayPayment = new RazorpayPayment(this, this, amountInPaisa, orderId, false, true, false, false);
                break;
            case 11:
                razorpayPayment = new RazorpayPayment(this, this, amountInPaisa, orderId, false, true, false, false);
                break;
            // An unknown type returns without starting checkout.
            default:
                return;
        }
        razorpayPayment.startAddMoney();
    }

    /**
     * Sends the amount and the three Razorpay values, each encrypted, to the server; requestState
     * is switched first so navigateAfterLogin reads the reply as a verification result.
     */
    public void verifyPayment(String orderId, String paymentId, String signature) {
        requestState = verifyPaymentState;

        HashMap<String, String> user = new HashMap<>();
        user.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        user.put("razorpay_order_id", AppUtils.encryptAes(orderId));
        user.put("razorpay_payment_id", AppUtils.encryptAes(paymentId));
        user.put("razorpay_signature", AppUtils.encryptAes(signature));

        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.RAZORPAY_ADD_MONEY, user, this, true);
        request.sendRequest();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // An exception while reading the payment data or sending the request is only printed,
            // and the user sees no message.
            verifyPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Any code other than the four below leaves only the error prefix in the toast.
        String errorMessage = getResources().getString(R.string.error) + ": ";

        if (i == Checkout.NETWORK_ERROR){
            errorMessage = errorMessage + getResources().getString(R.string.network_error);
        } else if(i == Checkout.INVALID_OPTIONS){
            errorMessage = errorMessage + getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED){
            errorMessage = errorMessage + getResources().getString(R.string.payment_cancelled);
        } else if(i == Checkout.TLS_ERROR){
            errorMessage = errorMessage + getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(this, errorMessage);
    }
}
