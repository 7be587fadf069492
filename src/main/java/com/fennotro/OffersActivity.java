/*
 * Shows wallet offers, a refer-and-earn card and promocodes as cards in one container, fetched by
 * a chain of API requests that all answer through navigateAfterLogin. The shared requestState
 * field records which request is in flight, so each response goes to the matching branch. That
 * branch renders its cards, then sets the next state and sends the next request: offers first,
 * then refer-and-earn when that service is enabled, then promocodes. An empty-state view appears
 * only if no card at all was added by the end of the chain. A response received in the payment
 * state builds a dialog of add-money options instead, and each option opens a payment screen.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.TypeConstants;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LoginResultCallback: every ApiRequestTask it starts passes this activity as the
 * callback, so all responses arrive in navigateAfterLogin on the same instance.
 */
public class OffersActivity extends AppCompatActivity implements LoginResultCallback {

    /**
     * Receives every card in arrival order: offers first, then the refer card, then promocodes.
     * The promocode branch reads its child count to decide on the empty view, so cards from all
     * three responses count.
     */
    public LinearLayout offerLayout;
    /**
     * Made visible only at the end of the promocode branch when offerLayout has no children; no
     * branch hides it again.
     */
    public RelativeLayout emptyView;

    // Tells which request the next response belongs to
    public Integer requestState = 0;
    /**
     * Values for requestState. onCreate starts at offersState, and the branches move on to
     * referState or promocodesState. A response arriving in paymentState is handed to
     * showAddMoneyOptions.
     */
    public final Integer offersState = 1;
    public final Integer promocodesState = 2;
    public final Integer referState = 3;
    public final Integer paymentState = 4;

    /**
     * Dispatches one response by the current requestState. The offers and refer branches each end
     * by setting the next state and sending the next request, so the chain goes on even when their
     * own parsing fails. An error response stops the chain, because no branch runs and no request
     * follows. The promocode branch is last and sends nothing.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Only responses with isError false are handled. The offer and promocode lists are
        // still parsed here as JSON arrays from the raw string.
        if (!isError) {
            // Promocodes are handled in two passes: first every item is parsed into a map of
            // normalised strings, then one card is inflated per map.
            if (requestState.compareTo(promocodesState) == 0) {
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                // The whole parse loop shares one try, so a missing key in one item ends parsing
                // there; items already added to list are still rendered by the loop below.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String promocodeID = object.getString("promocode_id");
                        String promocode = object.getString("promocode");
                        String message = object.getString("description");
                        String minAmount = object.getString("min_amount");
                        String firstRecharge = object.getString("is_for_first_recharge");
                        String maxUsagePerUser = object.getString("number_of_times");
                        String cashback = object.getString("cashback");
                        String cashbackType = object.getString("cashback_type");
                        JSONArray operators = object.getJSONArray("operators");

                        // Unparseable cashback falls back to zero instead of failing the item, and
                        // the minimum amount below does the same.
                        BigDecimal cashbackAmount;
                        try {
                            cashbackAmount = new BigDecimal(cashback);
                        } catch (Exception e) {
                            cashbackAmount = BigDecimal.ZERO;
                        }

                        BigDecimal minRechargeAmount;
                        try {
                            minRechargeAmount = new BigDecimal(minAmount);
                        } catch (Exception e) {
                            minRechargeAmount = BigDecimal.ZERO;
                        }

                        HashMap<String, String> map = new HashMap<>();
                        map.put("promocode_id", promocodeID);
                        map.put("promocode", promocode);
                        map.put("description", message);
                        // stripTrailingZeros with toPlainString turns "100.00" into "100" and
                        // "12.50" into "12.5". toString on the stripped value would give the
                        // scientific form "1E+2" instead.
                        map.put("min_amount", minRechargeAmount.stripTrailingZeros().toPlainString());
                        map.put("is_for_first_recharge", firstRecharge);
                        map.put("number_of_times", maxUsagePerUser);
                        map.put("cashback", cashbackAmount.stripTrailingZeros().toPlainString());
                        map.put("cashback_type", cashbackType);
                        // The operators array is kept as JSON text in the map and parsed again
                        // when its card is built.
                        map.put("operators", operators.toString());

                        list.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < list.size(); i++) {
                    // Inflated with no parent; the card is attached later by offerLayout.addView.
                    View view = LayoutInflater.from(this).inflate(R.layout.promocode_view, null);

                    TextView tvPromocode = view.findViewById(R.id.tvPromocode);
                    TextView tvPromocodeDescription = view.findViewById(R.id.tvPromocodeDescription);
                    TextView tvTerms = view.findViewById(R.id.tvTerms);

                    LinearLayout flatLayout = view.findViewById(R.id.flat_layout);
                    TextView tvFlatAmount = view.findViewById(R.id.tvFlatAmount);

                    LinearLayout percentLayout = view.findViewById(R.id.percent_layout);
                    TextView tvPercentDiscount = view.findViewById(R.id.tvPercentDiscount);

                    FlexboxLayout flexBox = view.findViewById(R.id.flex_box);

                    HashMap<String, String> map = list.get(i);

                    String promocodeID = map.get("promocode_id");
                    String promocode = map.get("promocode");
                    String message = map.get("description");
                    String minAmount = map.get("min_amount");
                    String firstRecharge = map.get("is_for_first_recharge");
                    String maxUsagePerUser = map.get("number_of_times");
                    String cashback = map.get("cashback");
                    String cashbackType = map.get("cashback_type");
                    String operators = map.get("operators");

                    tvPromocode.setText(promocode);
                    tvPromocodeDescription.setText(message);
                    // Only the PERCENT constant selects the percent layout; any other
                    // cashback_type value is shown as a flat amount.
                    if(cashbackType.equals(TypeConstants.PERCENT.toString())) {
                        flatLayout.setVisibility(View.GONE);
                        percentLayout.setVisibility(View.VISIBLE);
                        tvPercentDiscount.setText(cashback);
                    } else {
                        flatLayout.setVisibility(View.VISIBLE);
                        percentLayout.setVisibility(View.GONE);
                        tvFlatAmount.setText(cashback);
                    }

                    // min_amount was already normalised in the first pass, so this parse only
                    // serves the comparison with zero. compareTo returns 1 only when the amount is
                    // above zero, so a zero or fallback minimum adds no clause.
                    BigDecimal minRechargeAmount;
                    try {
                        minRechargeAmount = new BigDecimal(minAmount);
                    } catch (Exception e) {
                        minRechargeAmount = BigDecimal.ZERO;
                    }

                    String applicableText = getResources().getString(R.string.applicable);
                    // Terms are built from up to three clauses. Example: minimum 100,
                    // is_for_first_recharge "1" and number_of_times 2 give applicable plus the
                    // min-recharge text for 100, then that text plus "and" plus the first-recharge
                    // text, then ". ", then the can-be-used 2 times-per-user text.
                    String terms = "";
                    if(minRechargeAmount.compareTo(BigDecimal.ZERO) == 1) {
                        terms += applicableText + " " + getResources().getString(R.string.min_recharge_bill_payment, minAmount);
                    }
                    // Only the exact value "1" marks a first-recharge code. With a zero minimum
                    // the result is just the applicable word followed by the first-recharge
                    // clause.
                    if(firstRecharge.equals("1")) {
                        // When a minimum clause already exists, applicableText becomes that clause
                        // plus the "and" word, so the first-recharge clause joins it instead of
                        // starting a second applicable phrase.
                        if(!terms.equals("")) {
                            applicableText = terms + " " + getResources().getString(R.string.and);
                        }
                        terms = applicableText + " " + getResources().getString(R.string.only_for_first_recharge);
                    }
                    // The separator is added only when some clause exists, so a card with only a
                    // usage limit has no leading ". ".
                    if(!terms.equals("")) {
                        terms += ". ";
                    }

                    // A non-numeric number_of_times becomes 0, and zero or negative values add no
                    // usage clause.
                    Integer times;
                    try {
                        times = Integer.parseInt(maxUsagePerUser);
                    } catch (Exception ex) {
                        times = 0;
                    }

                    if(times > 0) {
                        terms += getResources().getString(R.string.can_be_used) + " " + times + " " + getResources().getString(R.string.times_per_user);
                    }

                    try {
                        // A JSONException here stops adding icons for this card only. Icons
                        // already added stay, and the terms text and click listener below are
                        // still set.
                        JSONArray operatorsArray = new JSONArray(operators);
                        for(int j = 0; j < operatorsArray.length(); j++) {
                            JSONObject operator = operatorsArray.getJSONObject(j);

                            // Both keys are required even though only the icon is shown
                            operator.getString("operator_id");
                            operator.getString("operator_name");
                            String icon = operator.getString("icon");

                            // Each operator gets its own inflated icon view, loaded by
                            // AppUtils.loadBannerImage from the icon string and added to the
                            // card's flex box.
                            View operatorView = LayoutInflater.from(this).inflate(R.layout.operator_icon, null);

                            ImageView ivOperator = operatorView.findViewById(R.id.ivOperator);
                            AppUtils.loadBannerImage(this, ivOperator, icon);

                            flexBox.addView(operatorView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    tvTerms.setText(terms);

                    // Every promocode card gets a new listener of the same type, built with this
                    // activity.
                    view.setOnClickListener(new OffersServicesClickListener(this));

                    offerLayout.addView(view);
                }

                // Checked once, after the last request in the chain. Offer or refer cards added
                // earlier therefore keep the empty view hidden even when no promocode is returned.
                if(offerLayout.getChildCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if(requestState.compareTo(offersState) == 0) {
                // One try covers parsing and rendering. An exception in one offer ends the loop,
                // but cards already added stay and the next request below is still sent.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String minAmount = object.getString("min_amount");
                        String cashbackAmount = object.getString("cashback_amount");
                        String cashbackType = object.getString("cashback_type");
                        String from = object.getString("from_date");
                        String to = object.getString("to_date");
                        String message = object.getString("message");

                        BigDecimal cashback;
                        try {
                            cashback = new BigDecimal(cashbackAmount);
                        } catch (Exception e) {
                            cashback = BigDecimal.ZERO;
                        }

                        BigDecimal minRechargeAmount;
                        try {
                            minRechargeAmount = new BigDecimal(minAmount);
                        } catch (Exception e) {
                            minRechargeAmount = BigDecimal.ZERO;
                        }

                        View view = LayoutInflater.from(this).inflate(R.layout.promocode_view, null);

                        TextView tvPromocode = view.findViewById(R.id.tvPromocode);
                        TextView tvPromocodeDescription = view.findViewById(R.id.tvPromocodeDescription);
                        TextView tvTerms = view.findViewById(R.id.tvTerms);

                        LinearLayout flatLayout = view.findViewById(R.id.flat_layout);
                        TextView tvFlatAmount = view.findViewById(R.id.tvFlatAmount);

                        LinearLayout percentLayout = view.findViewById(R.id.percent_layout);
                        TextView tvPercentDiscount = view.findViewById(R.id.tvPercentDiscount);

                        // Offers reuse the promocode card layout, with the code slot showing the
                        // minimum wallet top-up; min_amount "500.00" shows "Add minimum ₹ 500 in
                        // wallet".
                        tvPromocode.setText("Add minimum ₹ " + minRechargeAmount.stripTrailingZeros().toPlainString() + " in wallet");
                        tvPromocodeDescription.setText(message);
                        if(cashbackType.equals(TypeConstants.PERCENT.toString())) {
                            flatLayout.setVisibility(View.GONE);
                            percentLayout.setVisibility(View.VISIBLE);
                            // Cashback is normalised here at render time, unlike promocodes, where
                            // it was normalised while parsing.
                            tvPercentDiscount.setText(cashback.stripTrailingZeros().toPlainString());
                        } else {
                            flatLayout.setVisibility(View.VISIBLE);
                            percentLayout.setVisibility(View.GONE);
                            tvFlatAmount.setText(cashback.stripTrailingZeros().toPlainString());
                        }

                        // Dates arrive as yyyy-MM-dd and are shown as dd MMM yyyy in the device's
                        // default locale. If parsing fails the text stays empty, and the terms
                        // line still shows with a blank date.
                        String formattedFromDate = "";
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(from);
                            formattedFromDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        String formattedToDate = "";
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(to);
                            formattedToDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        tvTerms.setText("Valid between " + formattedFromDate + " and " + formattedToDate);

                        // Offer cards get a different listener type from promocode cards.
                        view.setOnClickListener(new OffersRefreshClickListener(this));
                        offerLayout.addView(view);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // The refer request is sent only when ServiceStatus.getServiceStatus reports
                // "Refer & Earn" as on in HomeActivity.serviceStatuses; otherwise the chain goes
                // straight to promocodes. Either path requests promocodes once. The state is set
                // before each send so the response reaches the right branch.
                if(ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
                    requestState = referState;
                    HashMap<String, String> params = new HashMap<>();
                    new ApiRequestTask(this, this, ApiUrls.referEarnUrl, params, this, true).sendRequest();
                } else {
                    requestState = promocodesState;
                    HashMap<String, String> params = new HashMap<>();
                    new ApiRequestTask(this, this, ApiUrls.promocodesUrl, params, this, true).sendRequest();
                }
            } else if(requestState.compareTo(referState) == 0) {
                // The refer response is a single object whose conditions object holds the fields,
                // so only one card is built.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("conditions");
                    String maxRefer = object.getString("max_refer");
                    String minimumAmount = object.getString("minimum_amount");
                    String cashbackAmount = object.getString("cashback_amount");

                    // is_flat_percent is optional; when it is absent the card shows a flat amount.
                    String cashbackType = TypeConstants.FLAT.toString();
                    if(object.has("is_flat_percent")) {
                        cashbackType = object.getString("is_flat_percent");
                    }

                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(cashbackAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    // Stripped once here, so both toPlainString calls below show "50" for "50.00".
                    amount = amount.stripTrailingZeros();

                    BigDecimal minAmount;
                    try {
                        minAmount = new BigDecimal(minimumAmount);
                    } catch (Exception e) {
                        minAmount = BigDecimal.ZERO;
                    }
                    minAmount = minAmount.stripTrailingZeros();

                    Integer refer;
                    try {
                        // A non-numeric max_refer is shown as "Valid upto 0 referrals."
                        refer = Integer.parseInt(maxRefer);
                    } catch (Exception ex) {
                        refer = 0;
                    }

                    View view = LayoutInflater.from(this).inflate(R.layout.promocode_view, null);

                    TextView tvPromocode = view.findViewById(R.id.tvPromocode);
                    TextView tvPromocodeDescription = view.findViewById(R.id.tvPromocodeDescription);
                    TextView tvTerms = view.findViewById(R.id.tvTerms);

                    LinearLayout flatLayout = view.findViewById(R.id.flat_layout);
                    TextView tvFlatAmount = view.findViewById(R.id.tvFlatAmount);

                    LinearLayout percentLayout = view.findViewById(R.id.percent_layout);
                    TextView tvPercentDiscount = view.findViewById(R.id.tvPercentDiscount);

                    tvPromocode.setText(R.string.refer_and_earn);
                    tvPromocodeDescription.setText("Get cashback on your friend's minimum deposit of ₹ " + minAmount.toPlainString());
                    if(cashbackType.equals(TypeConstants.PERCENT.toString())) {
                        flatLayout.setVisibility(View.GONE);
                        percentLayout.setVisibility(View.VISIBLE);
                        tvPercentDiscount.setText(amount.toPlainString());
                    } else {
                        flatLayout.setVisibility(View.VISIBLE);
                        percentLayout.setVisibility(View.GONE);
                        tvFlatAmount.setText(amount.toPlainString());
                    }

                    tvTerms.setText("Valid upto " + refer + " referrals.");

                    view.setOnClickListener(new ReferAndEarnClickListener(this));

                    offerLayout.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent after the try, so promocodes are still requested when the refer response
                // could not be parsed.
                requestState = promocodesState;
                HashMap<String, String> params = new HashMap<>();
                new ApiRequestTask(this, this, ApiUrls.promocodesUrl, params, this, true).sendRequest();
            } else if(requestState.compareTo(paymentState) == 0){
                showAddMoneyOptions(response);
            }
        }
    }

    /**
     * Builds and shows the add-money dialog from one JSON object. Every key read with a plain
     * getString must be present: a missing one throws JSONException, which is caught at the end,
     * and then no dialog is shown at all. A flag counts as on only when its value is exactly "1".
     */
    public final void showAddMoneyOptions(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            JSONObject jsonObject = new JSONObject(response);

            Boolean showUPDPayButton = jsonObject.getString("upi").equals("1");
            Boolean showUPIApps = jsonObject.getString("upi_apps").equals("1");
            String upiButtonInfo = jsonObject.getString("upi_msg");
            String upiAppsInfo = jsonObject.getString("upi_app_msg");
            Boolean paymentGatewayEnable = jsonObject.getString("pgw_status").equals("1");
            Boolean enableNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean showPGUpi = jsonObject.getString("pgw_upi").equals("1");
            // Each ternary prefers one key name and falls back to another when the first is
            // absent. The debit-card message falls back to the general pgw_msg text rather than to
            // another key.
            Boolean showPGDebitCardBtn = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean showPGCreditCardBtn = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean showPGWalletBtn = jsonObject.getString("pgw_wallet").equals("1");
            String pgCardInfo = jsonObject.getString("pgw_msg");
            String pgCreditCardInfo = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            String pgDebitCardInfo = (jsonObject.has("pg_dc_message")) ? jsonObject.getString("pg_dc_message") : pgCardInfo;
            String pgNetBankingInfo = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String pgUpiInfo = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String pgWalletInfo = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");
            // The three VPA fields are optional. When they are absent the VPA button is hidden,
            // its message is empty and an empty vpa extra would be passed.
            Boolean enableVPA = (jsonObject.has("cashfree_vpa"))? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String vpaInfo = (jsonObject.has("cashfree_vpa_msg"))? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = (jsonObject.has("vpa"))? jsonObject.getString("vpa") : "";

            View view = LayoutInflater.from(this).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView imgUpiPayBtn = view.findViewById(R.id.upi_layout);
            RoundRectView btnBankTransfer = view.findViewById(R.id.bank_layout);
            RoundRectView btnUPIPayApps = view.findViewById(R.id.upi_apps_layout);
            RoundRectView btnICICI = view.findViewById(R.id.icici_layout);
            RoundRectView btnCollect = view.findViewById(R.id.collect_pay_request_layout);
            RoundRectView btnPGUpi = view.findViewById(R.id.pg_upi_layout);
            RoundRectView btnPGCard = view.findViewById(R.id.pg_cc_layout);
            RoundRectView btnPGDebitCard = view.findViewById(R.id.pg_dc_layout);
            RoundRectView btnPGNetBanking = view.findViewById(R.id.pg_nb_layout);
            RoundRectView btnPGWallet = view.findViewById(R.id.pg_wallet_layout);
            RoundRectView btnCashfreeVpa = view.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = view.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = view.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = view.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = view.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = view.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = view.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = view.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upiButtonInfo);
            tvUPIAppMsg.setText(upiAppsInfo);
            tvICICIMsg.setText("");
            tvPGUPIMsg.setText(pgUpiInfo);
            tvPGCCMsg.setText(pgCreditCardInfo);
            tvPGDCMsg.setText(pgDebitCardInfo);
            tvPGNBMsg.setText(pgNetBankingInfo);
            tvPGWalletMsg.setText(pgWalletInfo);
            tvVPAMsg.setText(vpaInfo);

            if(showUPDPayButton){
                imgUpiPayBtn.setVisibility(View.VISIBLE);
            } else {
                imgUpiPayBtn.setVisibility(View.GONE);
            }

            if(showUPIApps){
                btnUPIPayApps.setVisibility(View.VISIBLE);
            } else {
                btnUPIPayApps.setVisibility(View.GONE);
            }

            // The ICICI and collect-request buttons are hidden here whatever the response says.
            // The bank-transfer button's visibility is not changed and stays as inflated.
            btnICICI.setVisibility(View.GONE);
            btnCollect.setVisibility(View.GONE);
            // pgw_status acts as a master switch: when it is not "1", all five gateway buttons are
            // hidden even if their own flags are "1".
            if(paymentGatewayEnable){
                if (showPGUpi) {
                    btnPGUpi.setVisibility(View.VISIBLE);
                } else {
                    btnPGUpi.setVisibility(View.GONE);
                }

                if(showPGCreditCardBtn && showPGCreditCardBtn) {
                    btnPGCard.setVisibility(View.VISIBLE);
                } else {
                    btnPGCard.setVisibility(View.GONE);
                }

                if(showPGDebitCardBtn) {
                    btnPGDebitCard.setVisibility(View.VISIBLE);
                } else {
                    btnPGDebitCard.setVisibility(View.GONE);
                }

                if(enableNetBanking) {
                    btnPGNetBanking.setVisibility(View.VISIBLE);
                } else {
                    btnPGNetBanking.setVisibility(View.GONE);
                }

                if(showPGWalletBtn) {
                    btnPGWallet.setVisibility(View.VISIBLE);
                } else {
                    btnPGWallet.setVisibility(View.GONE);
                }
            } else {
                btnPGUpi.setVisibility(View.GONE);
                btnPGCard.setVisibility(View.GONE);
                btnPGDebitCard.setVisibility(View.GONE);
                btnPGNetBanking.setVisibility(View.GONE);
                btnPGWallet.setVisibility(View.GONE);
            }

            // The VPA button depends only on its own flag, not on pgw_status.
            if(enableVPA) {
                btnCashfreeVpa.setVisibility(View.VISIBLE);
            } else {
                btnCashfreeVpa.setVisibility(View.GONE);
            }

            builder.setView(view);
            AlertDialog alert = builder.create();
            // Color 0 is fully transparent, so the window's default dialog background is replaced
            // and only the inflated layout is drawn.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            alert.show();

            // Listeners are attached after show. Each one captures alert so the click can dismiss
            // the dialog before opening the next screen.
            imgUpiPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    startActivity(new Intent(OffersActivity.this, AddMoney.class));
                }
            });

            btnBankTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    startActivity(new Intent(OffersActivity.this, FundRequest.class));
                }
            });

            btnUPIPayApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    startActivity(new Intent(OffersActivity.this, SelectUPIApp.class));
                }
            });

            btnICICI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    startActivity(new Intent(OffersActivity.this, AddMoneyICICI.class));
                }
            });

            btnCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    startActivity(new Intent(OffersActivity.this, CollectPayRequest.class));
                }
            });

            btnPGUpi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // All five gateway buttons open AddMoneyCashfree and differ only in one
                    // boolean extra that names the mode: upi, credit_card, debit_card, netbanking
                    // or wallet.
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            btnPGCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            btnPGDebitCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            btnPGNetBanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            btnPGWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });
            // The vpa string read from the response is passed to AddMoneyCashfreeVPA under the
            // "vpa" extra.
            final String vpaStr = vpa;
            btnCashfreeVpa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", vpaStr);
                    startActivity(intent);
                }
            });

            // All eleven buttons get the click effect, including the ones hidden above.
            ViewUtils.applyClickEffect(imgUpiPayBtn, btnBankTransfer, btnUPIPayApps, btnICICI, btnCollect, btnPGUpi, btnPGCard, btnPGDebitCard, btnPGNetBanking, btnPGWallet, btnCashfreeVpa);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_offers);

        getSupportActionBar().setTitle(R.string.offers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        offerLayout = findViewById(R.id.offerLayout);
        emptyView = findViewById(R.id.emptyView);

        // The state is set before sending, so the offers response lands in the offers branch and
        // starts the chain.
        requestState = offersState;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.offersUrl, params, this, true).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts as the back button, closing this screen before the default handling
        // runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
