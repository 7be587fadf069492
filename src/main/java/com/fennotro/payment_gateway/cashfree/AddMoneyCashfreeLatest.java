/*
 * Lets the user choose a Cashfree payment mode and top up the wallet through the SDK drop-checkout
 * flow. onCreate requests the enabled modes. Their reply fills the mode list and then triggers the
 * fund-lock request, so only one request is outstanding and requestType always matches the pending
 * reply. onPayAmountClick checks the amount, minimum and selected mode, then requests a payment
 * session. navigateAfterLogin turns the session reply into a checkout for the selected mode, and
 * the SDK reports the result to onPaymentVerify or onPaymentFailure.
 */
package com.fennotro.payment_gateway.cashfree;

import forms.FormUtils;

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

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.CFPaymentComponent;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through LoginResultCallback and checkout outcomes through the Cashfree
 * checkout callback registered in onCreate.
 */
public class AddMoneyCashfreeLatest extends AppCompatActivity implements LoginResultCallback, CFCheckoutResponseCallback {

    public EditText tfAmount;
    public Button btnPayAmount;
    public TextView tvText1;
    public ListView modesList;

    public String minimumAmount = "";
    /**
     * Picks which branch of navigateAfterLogin reads the next reply. It is set just before each
     * request is sent.
     */
    public Integer requestType = 0;

    public final Integer GET_FUND_REQUEST_LOCK = 1;
    public final Integer GET_PAYMENT_SESSION_REQUEST = 2;
    public final Integer GET_PAYMENT_MODES_REQUEST = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_latest);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tfAmount = (EditText) findViewById(R.id.txtUPIAmount);
        btnPayAmount = (Button) findViewById(R.id.btnPayAmount);
        tvText1 = (TextView) findViewById(R.id.text1);
        modesList = (ListView) findViewById(R.id.lvPaymentModes);

        ViewUtils.applyClickEffect(btnPayAmount);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }

        // The modes request goes first. Its handler sends the fund-lock request, so the two
        // replies never compete for requestType.
        requestType = GET_PAYMENT_MODES_REQUEST;
        HashMap<String, String> map = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.PAYMENT_MODES, map, this, true);
        task.sendRequest();

        try {
            // Registers this activity for the checkout outcome. If registration throws, the
            // exception is only printed, and no success or failure callback will reach this
            // screen.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (CFException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (requestType.compareTo(GET_FUND_REQUEST_LOCK) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal tempAmount;
                try {
                    tempAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    tempAmount = BigDecimal.ZERO;
                }
                this.minimumAmount = tempAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvText1.setText(getResources().getString(R.string.inst_1, minimumAmount));
        } else if (requestType.compareTo(GET_PAYMENT_SESSION_REQUEST) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String env = data.getString("env");
                    String token = data.getString("token");
                    String orderId = data.getString("order_id");

                    // Any env other than "test" uses the production environment.
                    CFSession.Environment cfEnvironment = env.equals("test") ? CFSession.Environment.SANDBOX : CFSession.Environment.PRODUCTION;
                    CFSession cfSession = new CFSession.CFSessionBuilder()
                            .setEnvironment(cfEnvironment)
                            .setOrderToken(token)
                            .setOrderId(orderId)
                            .build();

                    // onPayAmountClick sends the session request only when a mode is selected, so
                    // adapter.position is a valid index here.
                    PaymentModeAdapter adapter = (PaymentModeAdapter) modesList.getAdapter();
                    PaymentMode selectedMode = adapter.getItem(adapter.position);
                    CFPaymentComponent.CFPaymentModes theme = null;
                    // Maps the ids given in the modes branch to SDK modes. Credit card (10) and
                    // debit card (11) both map to CARD, so the checkout shows just the chosen kind
                    // of mode.
                    if (selectedMode.paymentModeId == 9) {
                        theme = CFPaymentComponent.CFPaymentModes.UPI;
                    } else if (selectedMode.paymentModeId == 7) {
                        theme = CFPaymentComponent.CFPaymentModes.NB;
                    } else if (selectedMode.paymentModeId == 10 || selectedMode.paymentModeId == 11) {
                        theme = CFPaymentComponent.CFPaymentModes.CARD;
                    } else if (selectedMode.paymentModeId == 8) {
                        theme = CFPaymentComponent.CFPaymentModes.WALLET;
                    }

                    CFPaymentComponent cfPaymentComponent = new CFPaymentComponent.CFPaymentComponentBuilder()
                            .add(theme)
                            .build();

                    // The navigation bar and buttons use the app theme colour with white text, and
                    // the page text is black.
                    CFTheme cfTheme = new CFTheme.CFThemeBuilder()
                            .setNavigationBarBackgroundColor(getResources().getString(R.string.theme_color))
                            .setNavigationBarTextColor("#FFFFFF")
                            .setButtonBackgroundColor(getResources().getString(R.string.theme_color))
                            .setButtonTextColor("#FFFFFF")
                            .setPrimaryTextColor("#000000")
                            .setSecondaryTextColor("#000000")
                            .build();

                    CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder()
                            .setSession(cfSession)
                            .setCFUIPaymentModes(cfPaymentComponent)
                            .setCFNativeCheckoutUITheme(cfTheme)
                            .build();

                    // Opens the SDK checkout. Its outcome arrives in onPaymentVerify or
                    // onPaymentFailure, not in navigateAfterLogin.
                    CFPaymentGatewayService.getInstance().doPayment(this, cfDropCheckoutPayment);

                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(GET_PAYMENT_MODES_REQUEST) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A mode is enabled only when its value is exactly "1". If any of the ten keys is
                // missing, a JSONException is thrown and no adapter is set.
                Boolean netBanking = jsonObject.getString("cashfree_netbanking").equals("1") ? true : false;
                Boolean debitCard = jsonObject.getString("cashfree_debit_card").equals("1") ? true : false;
                Boolean upi = jsonObject.getString("cashfree_upi").equals("1") ? true : false;
                Boolean wallet = jsonObject.getString("cashfree_wallet").equals("1") ? true : false;
                Boolean creditCard = jsonObject.getString("cashfree_credit_card").equals("1") ? true : false;
                String netBankingMessage = jsonObject.getString("cashfree_nb_message");
                String creditCardMessage = jsonObject.getString("cashfree_cc_message");
                String debitCardMessage = jsonObject.getString("cashfree_dc_message");
                String upiMessage = jsonObject.getString("cashfree_upi_message");
                String walletMessage = jsonObject.getString("cashfree_wallet_message");

                // Rows appear in a fixed order: UPI, net banking, credit card, debit card, wallet.
                // Disabled modes are left out.
                ArrayList<PaymentMode> paymentModes = new ArrayList<PaymentMode>();
                if (upi) {
                    paymentModes.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, upiMessage));
                }
                if (netBanking) {
                    paymentModes.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netBankingMessage));
                }
                if (creditCard) {
                    paymentModes.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMessage));
                }
                if (debitCard) {
                    paymentModes.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMessage));
                }
                if (wallet) {
                    paymentModes.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));
                }

                PaymentModeAdapter adapter = new PaymentModeAdapter(this, paymentModes);
                modesList.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This sits outside the try block, so the minimum is fetched even when the modes reply
            // failed to parse.
            requestType = GET_FUND_REQUEST_LOCK;
            HashMap<String, String> map = new HashMap<>();
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_LOCK, map, this, true);
            task.sendRequest();
        }
    }

    /**
     * Checks, in order, a positive amount, the minimum and a chosen mode. The first check that
     * fails is the only one reported.
     */
    public void onPayAmountClick(View view) {
        String amount = com.fennotro.ViewUtils.getEditTextValue(tfAmount);
        Double a, minAmount;
        try {
            a = Double.parseDouble(amount);
        } catch (Exception e) {
            a = 0.0;
        }
        try {
            // Before the fund-lock reply arrives, minimumAmount is empty and parses to 0, so any
            // positive amount meets the minimum.
            minAmount = Double.parseDouble(this.minimumAmount);
        } catch (Exception e) {
            minAmount = 0.0;
        }

        PaymentModeAdapter adapter = (PaymentModeAdapter) modesList.getAdapter();
        // Stays -1 when the list has no adapter yet or when the user has not tapped a row.
        Integer position = -1;
        if (adapter != null) {
            position = adapter.position;
        }

        Boolean flag = true;
        if (a.compareTo(0.0) <= 0) {
            flag = false;
            tfAmount.setError(getResources().getString(R.string.please_enter_amount));
            tfAmount.requestFocus();
        } else if (a.compareTo(minAmount) < 0) {
            flag = false;
            tfAmount.setError(getResources().getString(R.string.inst_1, minimumAmount));
            tfAmount.requestFocus();
        } else if (position < 0) {
            flag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        }

        if (flag) {
            HashMap<String, String> map = new HashMap<>();
            // The amount is put in the request map under the key "amount" from the field, and
            // requestType is switched so the reply reaches the session branch.
            FormUtils.putText(tfAmount, map, "amount");
            requestType = GET_PAYMENT_SESSION_REQUEST;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.CASHFREE_ORDER, map, this, true);
            task.sendRequest();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One selectable row. paymentModeId is the code that the session branch maps to an SDK payment
     * mode.
     */
    public final class PaymentMode {

        public final int paymentModeId;
        public final int iconResId;
        public final int titleResId;
        public final String message;

        public PaymentMode(int paymentModeId, int iconResId, int titleResId, String message) {
            this.paymentModeId = paymentModeId;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.message = message;
        }
    }

    /**
     * Shows the payment modes and keeps the single selected index in position, which
     * onPayAmountClick and the session branch both read.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<PaymentMode> modes;
        // index of the selected payment mode, -1 while none is selected
        public int position = -1;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> data) {
            super(context, R.layout.payment_mode_view, data);
            this.context = context;
            this.layoutResId = R.layout.payment_mode_view;
            this.modes = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is ignored, so each redraw
            // rebuilds the row and its click listener from scratch.
            view = inflater.inflate(layoutResId, null);

            ImageView ivImage = view.findViewById(R.id.ivImage);
            TextView tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            PaymentMode item = modes.get(position);
            ivImage.setImageResource(item.iconResId);
            tvPaymentMode.setText(item.titleResId);
            tvMessage.setText(item.message);

            // this.position is the selected index, while the parameter is the index of the row
            // being drawn. Only the selected row gets the primary border and the visible triangle.
            if (this.position == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Stores the tapped row as the selection and redraws the list, which moves the
                    // highlight to that row.
                    PaymentModeAdapter.this.position = position;
                    PaymentModeAdapter.this.notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    @Override
    public void onPaymentVerify(String s) {
        AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
        finish();
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String s) {
        AppUtils.showToast(this, cfErrorResponse.getMessage());
    }
}
