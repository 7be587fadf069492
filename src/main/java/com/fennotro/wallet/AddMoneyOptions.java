/*
 * Loads the payment-mode amount limits and then the gateway settings from the server in two
 * chained requests, and turns them into a grid of payment groups (UPI, Netbanking, Credit Card,
 * Debit Card, Wallet, Bank Transfer). onCreate sets step to stepStart and sends the limits
 * request; navigateAfterLogin stores that array in modes, moves step to stepOptions and sends the
 * settings request, whose response goes to buildOptions. buildOptions reads the enable flags and
 * messages, looks up each option's min and max in modes, and hands the non-empty groups to
 * GroupAdapter. Tapping a group either opens FundRequest or passes the group's options and the
 * three gateway api ids to AddMoneyOptionsHeading, then closes this screen.
 */
package com.fennotro.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.PaymentOptionGroup;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyOptions extends AppCompatActivity implements LoginResultCallback {

    public GridView optionsGrid;

    /**
     * Tells navigateAfterLogin which response it is receiving: stepStart (1) while waiting for the
     * limits, stepOptions (6) while waiting for the gateway settings; with any other value a
     * successful result is ignored.
     */
    public Integer step = 0;
    public final Integer stepStart = 1;
    public final Integer stepOptions = 6;

    /**
     * The three gateway api ids stay empty until buildOptions reads them from the settings
     * response; they tag gateway-routed options and are forwarded in the group-click intent.
     */
    public String paytmApi = "";
    public String payuApi = "";
    public String razorpayApi = "";
    /**
     * Limit rows from the first response; getMinAmount and getMaxAmount read payment_mode,
     * min_amount or max_amount, and api_id from each row, so buildOptions depends on this being
     * filled first.
     */
    public JSONArray modes = new JSONArray();

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // A response flagged with isError true is dropped and step does not change.
        if (!isError) {
            // first response holds the per-mode amount limits, the second the enabled gateways
            if (step.compareTo(stepOptions) == 0){
                // step stays at stepOptions here, so any further successful callback would rebuild
                // the grid from that result.
                buildOptions(result);
            } else if (step.compareTo(stepStart) == 0) {
                try {
                    // Parsing happens before step changes, so a response that is not a JSON array
                    // throws, leaves step at stepStart, sends no second request and only prints
                    // the exception.
                    modes = new JSONArray(result);
                    step = stepOptions;
                    HashMap<String, String> params = new HashMap<>();
                    // The settings request carries an empty params map.
                    ApiRequestTask apiRequestTask = new ApiRequestTask(this, AddMoneyOptions.this, ApiUrls.PAYMENT_GATEWAY_SETTINGS, params, this, true);
                    apiRequestTask.sendRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans modes for the first row whose payment_mode string equals the decimal form of
     * payment_mode and, when payment_api is non-null, whose api_id also matches; a null
     * payment_api takes the first row of that mode. max_amount is read from every row visited, so
     * a row lacking it ends the scan through the catch. Returns "0.00" when nothing matches.
     * Example: rows {payment_mode "7", api_id "a"} and {payment_mode "7", api_id "b", max_amount
     * "5000"} with (7, "b") skip the first row and return "5000".
     */
    public String getMaxAmount(int payment_mode, String payment_api) {
        String max_amount = "0.00";
        try {
            for (int i = 0; i < modes.length(); i++) {
                JSONObject object = modes.getJSONObject(i);

                String mode = object.getString("payment_mode");
                String max_amt = object.getString("max_amount");

                if (String.valueOf(payment_mode).equals(mode)) {
                    if (payment_api == null || payment_api.equals(object.getString("api_id"))) {
                        max_amount = max_amt;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max_amount;
    }

    /**
     * Same lookup as getMaxAmount but reads min_amount, with the same "0.00" default and the same
     * early stop on a row missing a key.
     */
    public String getMinAmount(int payment_mode, String payment_api) {
        String min_amount = "0.00";
        try {
            for (int i = 0; i < modes.length(); i++) {
                JSONObject object = modes.getJSONObject(i);

                String mode = object.getString("payment_mode");
                String min_amt = object.getString("min_amount");

                if (String.valueOf(payment_mode).equals(mode)) {
                    if (payment_api == null || payment_api.equals(object.getString("api_id"))) {
                        min_amount = min_amt;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min_amount;
    }

    /**
     * Every key read below must be present, because getString throws JSONException for a missing
     * key; the catch then only prints it, so no adapter is set and the grid stays empty. A flag
     * counts as enabled only when its value is exactly "1".
     */
    public void buildOptions(String result) {
        try {
            JSONObject object = new JSONObject(result);

            Boolean upi = object.getString("upi").equals("1");
            Boolean upi_apps = object.getString("upi_apps").equals("1");
            String pgw_message = object.getString("pgw_msg");
            String upi_message = object.getString("upi_msg");
            String upi_apps_message = object.getString("upi_app_msg");
            Boolean icici = object.getString("icici_bank").equals("1");
            String icici_message = object.getString("icici_bank_msg");
            Boolean collect_pay = object.getString("collect_pay").equals("1");
            Boolean qr = object.getString("qr").equals("1");

            Boolean pgw_status = object.getString("pgw_status").equals("1");
            Boolean pgw_netbanking = object.getString("pgw_netbanking").equals("1");
            Boolean pgw_card = object.getString("pgw_card").equals("1");
            Boolean pgw_upi = object.getString("pgw_upi").equals("1");
            Boolean pgw_wallet = object.getString("pgw_wallet").equals("1");
            Boolean pgw_credit_card = object.getString("pgw_credit_card").equals("1");
            String pgw_nb_msg = object.getString("pgw_nb_msg");
            String pgw_wallet_msg = object.getString("pgw_wallet_msg");
            String pgw_upi_msg = object.getString("pgw_upi_msg");
            String pgw_cc_msg = object.getString("pgw_cc_msg");
            String pgw_dc_msg = object.getString("pgw_dc_msg");

            Boolean paytm = object.getString("paytm").equals("1");
            String paytm_message = object.getString("paytm_message");
            Boolean paytm_nb = object.getString("paytm_nb").equals("1");
            Boolean paytm_dc = object.getString("paytm_dc").equals("1");
            Boolean paytm_upi = object.getString("paytm_upi").equals("1");
            Boolean paytm_wallet = object.getString("paytm_wallet").equals("1");
            Boolean paytm_cc = object.getString("paytm_cc").equals("1");
            String pytm_nb_msg = object.getString("pytm_nb_msg");
            String pytm_cc_msg = object.getString("pytm_cc_msg");
            String pytm_dc_msg = object.getString("pytm_dc_msg");
            String pytm_upi_msg = object.getString("pytm_upi_msg");

            Boolean razor_gateway = object.getString("razor_gateway").equals("1");
            Boolean razor_nb = object.getString("razor_nb").equals("1");
            Boolean razor_cc = object.getString("razor_cc").equals("1");
            Boolean razor_dc = object.getString("razor_dc").equals("1");
            Boolean razor_upi = object.getString("razor_upi").equals("1");
            Boolean razor_wallet = object.getString("razor_wallet").equals("1");
            Boolean vpa = object.getString("vpa").equals("1");
            String razor_nb_msg = object.getString("razor_nb_msg");
            String razor_cc_msg = object.getString("razor_cc_msg");
            String razor_dc_msg = object.getString("razor_dc_msg");
            String razor_upi_msg = object.getString("razor_upi_msg");
            String razor_wallet_msg = object.getString("razor_wallet_msg");
            String vpa_msg = object.getString("vpa_msg");

            Boolean yes_bank_intent = object.getString("yes_bank_intent").equals("1");
            String yes_bank_msg = object.getString("yes_bank_msg");

            // Kept in fields so the click listener in GroupAdapter can forward them and gateway
            // options can be matched to their limit rows by api_id.
            paytmApi = object.getString("paytm_api");
            payuApi = object.getString("payu_api");
            razorpayApi = object.getString("razorpay_api");

            ArrayList<PaymentOptionGroup> groups = new ArrayList<>();

            // Direct UPI modes (1, 2, 3, 14, 5) use the first limit row of their mode, while the
            // three gateway UPI options all share mode 9 and differ only in api id, so their
            // limits come from the row matching that gateway.
            ArrayList<PaymentOption> upis = new ArrayList<>();
            if (upi) {
                upis.add(new PaymentOption(1, "Open UPI Payment", R.drawable.m2_upi, upi_message, null, getMinAmount(1, null), getMaxAmount(1, null)));
            }
            if (upi_apps) {
                upis.add(new PaymentOption(2, "UPI App Payment", R.drawable.m2_upi, upi_apps_message, null, getMinAmount(2, null), getMaxAmount(2, null)));
            }
            if (icici) {
                upis.add(new PaymentOption(3, "UPI 1", R.drawable.m2_upi, icici_message, null, getMinAmount(3, null), getMaxAmount(3, null)));
            }
            // A gateway option needs both the gateway's master flag and its per-method flag; with
            // pgw_status "0", UPI 2 stays hidden even when pgw_upi is "1".
            if (pgw_status) {
                if (pgw_upi) {
                    upis.add(new PaymentOption(9, "UPI 2", R.drawable.m2_upi, pgw_upi_msg, payuApi, getMinAmount(9, payuApi), getMaxAmount(9, payuApi)));
                }
            }
            if (paytm) {
                if (paytm_upi) {
                    upis.add(new PaymentOption(9, "UPI 3", R.drawable.m2_upi, pytm_upi_msg, paytmApi, getMinAmount(9, paytmApi), getMaxAmount(9, paytmApi)));
                }
            }
            if (razor_gateway) {
                if (razor_upi) {
                    upis.add(new PaymentOption(9, "UPI 4", R.drawable.m2_upi, razor_upi_msg, razorpayApi, getMinAmount(9, razorpayApi), getMaxAmount(9, razorpayApi)));
                }
            }
            if (yes_bank_intent) {
                upis.add(new PaymentOption(14, "UPI 5", R.drawable.m2_upi, yes_bank_msg, null, getMinAmount(14, null), getMaxAmount(14, null)));
            }
            // VPA Payment uses mode 12 and depends on the Razorpay master flag, like the other
            // razorpayApi options.
            if (razor_gateway) {
                if (vpa) {
                    upis.add(new PaymentOption(12, "VPA Payment", R.drawable.m2_upi, vpa_msg, razorpayApi, getMinAmount(12, razorpayApi), getMaxAmount(12, razorpayApi)));
                }
            }
            if (collect_pay) {
                // Its message comes from string resources rather than from the settings response.
                upis.add(new PaymentOption(5, "Collect Pay Request", R.drawable.m2_upi, getResources().getString(R.string.collect_pay_request_msg), null, getMinAmount(5, null), getMaxAmount(5, null)));
            }
            // A category with no enabled option is left out, so the grid shows only groups that
            // have at least one entry.
            if (upis.size() > 0) {
                groups.add(new PaymentOptionGroup(9, "UPI", R.drawable.m2_upi, upis));
            }

            ArrayList<PaymentOption> nbs = new ArrayList<>();
            if (pgw_status) {
                if (pgw_netbanking) {
                    // Netbanking, card and wallet lists follow the same pattern: one entry per
                    // enabled gateway, all with the category's mode number and told apart by api
                    // id.
                    nbs.add(new PaymentOption(7, "Netbanking 1", R.drawable.m2_netbanking, pgw_nb_msg, payuApi, getMinAmount(7, payuApi), getMaxAmount(7, payuApi)));
                }
            }
            if (paytm) {
                if (paytm_nb) {
                    nbs.add(new PaymentOption(7, "Netbanking 2", R.drawable.m2_netbanking, pytm_nb_msg, paytmApi, getMinAmount(7, paytmApi), getMaxAmount(7, paytmApi)));
                }
            }
            if (razor_gateway) {
                if (razor_nb) {
                    nbs.add(new PaymentOption(7, "Netbanking 3", R.drawable.m2_netbanking, razor_nb_msg, razorpayApi, getMinAmount(7, razorpayApi), getMaxAmount(7, razorpayApi)));
                }
            }
            if (nbs.size() > 0) {
                groups.add(new PaymentOptionGroup(7, "Netbanking", R.drawable.m2_netbanking, nbs));
            }

            ArrayList<PaymentOption> ccs = new ArrayList<>();
            if (pgw_status) {
                if (pgw_credit_card) {
                    ccs.add(new PaymentOption(10, "Credit Card 1", R.drawable.m2_credit_card, pgw_cc_msg, payuApi, getMinAmount(10, payuApi), getMaxAmount(10, payuApi)));
                }
            }
            if (paytm) {
                if (paytm_cc) {
                    ccs.add(new PaymentOption(10, "Credit Card 2", R.drawable.m2_credit_card, pytm_cc_msg, paytmApi, getMinAmount(10, paytmApi), getMaxAmount(10, paytmApi)));
                }
            }
            if (razor_gateway) {
                if (razor_cc) {
                    ccs.add(new PaymentOption(10, "Credit Card 3", R.drawable.m2_credit_card, razor_cc_msg, razorpayApi, getMinAmount(10, razorpayApi), getMaxAmount(10, razorpayApi)));
                }
            }
            if (ccs.size() > 0) {
                groups.add(new PaymentOptionGroup(10, "Credit Card", R.drawable.m2_credit_card, ccs));
            }

            ArrayList<PaymentOption> dcs = new ArrayList<>();
            if (pgw_status) {
                if (pgw_card) {
                    dcs.add(new PaymentOption(11, "Debit Card 1", R.drawable.m2_debit_card, pgw_dc_msg, payuApi, getMinAmount(11, payuApi), getMaxAmount(11, payuApi)));
                }
            }
            if (paytm) {
                if (paytm_dc) {
                    dcs.add(new PaymentOption(11, "Debit Card 2", R.drawable.m2_debit_card, pytm_dc_msg, paytmApi, getMinAmount(11, paytmApi), getMaxAmount(11, paytmApi)));
                }
            }
            if (razor_gateway) {
                if (razor_dc) {
                    dcs.add(new PaymentOption(11, "Debit Card 3", R.drawable.m2_debit_card, razor_dc_msg, razorpayApi, getMinAmount(11, razorpayApi), getMaxAmount(11, razorpayApi)));
                }
            }
            if (dcs.size() > 0) {
                groups.add(new PaymentOptionGroup(11, "Debit Card", R.drawable.m2_debit_card, dcs));
            }

            ArrayList<PaymentOption> wallets = new ArrayList<>();
            if (pgw_status) {
                if (pgw_wallet) {
                    wallets.add(new PaymentOption(8, "Wallet 1", R.drawable.m2_wallet_payment, pgw_wallet_msg, payuApi, getMinAmount(8, payuApi), getMaxAmount(8, payuApi)));
                }
            }
            if (paytm) {
                if (paytm_wallet) {
                    // This wallet entry shows paytm_message, while the other Paytm options use
                    // their pytm_ messages.
                    wallets.add(new PaymentOption(8, "Wallet 2", R.drawable.m2_wallet_payment, paytm_message, paytmApi, getMinAmount(8, paytmApi), getMaxAmount(8, paytmApi)));
                }
            }
            if (razor_gateway) {
                if (razor_wallet) {
                    wallets.add(new PaymentOption(8, "Wallet 3", R.drawable.m2_wallet_payment, razor_wallet_msg, razorpayApi, getMinAmount(8, razorpayApi), getMaxAmount(8, razorpayApi)));
                }
            }
            if (wallets.size() > 0) {
                groups.add(new PaymentOptionGroup(8, "Wallet", R.drawable.m2_wallet_payment, wallets));
            }

            ArrayList<PaymentOption> bank_transfer = new ArrayList<>();
            // Bank Transfer is added unconditionally, so this list always has one entry and the
            // group always appears last in the grid.
            bank_transfer.add(new PaymentOption(6, "Bank Transfer Request", R.drawable.ic_money_transfer, getResources().getString(R.string.manually_add_fund_request), null, getMinAmount(6, null), getMaxAmount(6, null)));
            if (bank_transfer.size() > 0) {
                groups.add(new PaymentOptionGroup(6, "Bank Transfer Request", R.drawable.ic_money_transfer, bank_transfer));
            }

            // Groups appear in the order they were added: UPI, Netbanking, Credit Card, Debit
            // Card, Wallet, Bank Transfer.
            GroupAdapter adapter = new GroupAdapter(AddMoneyOptions.this, groups);
            optionsGrid.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        optionsGrid = findViewById(R.id.gvOptions);

        // Set before sending so the first callback is read as the limits array.
        step = stepStart;
        HashMap<String, String> params = new HashMap<>();
        // The customer type is encrypted with AppUtils.encryptAes before sending, which requires
        // AppUtils.currentUser to be set before this screen opens.
        params.put("customer_type", AppUtils.encryptAes(AppUtils.currentUser.getType()));
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, AddMoneyOptions.this, ApiUrls.PAYMENT_MODE_LIMITS, params, this, true);
        apiRequestTask.sendRequest();
    }

    @Override 
    public boolean onSupportNavigateUp() {
        // The action-bar Up button behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders one tile per PaymentOptionGroup and routes taps to the next screen.
     */
    public final class GroupAdapter extends ArrayAdapter<PaymentOptionGroup> {
        @NonNull
        public final Context context;
        public final int layoutId;
        public final ArrayList<PaymentOptionGroup> groups;

        public GroupAdapter(@NonNull Context context, ArrayList<PaymentOptionGroup> groups) {
            super(context, R.layout.add_money_options_heading_view, groups);
            this.context = context;
            this.layoutId = R.layout.add_money_options_heading_view;
            this.groups = groups;
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // A fresh view is inflated on every call and convertView is ignored, so each tile gets
            // its own listener bound to its own group.
            convertView = inflater.inflate(layoutId, null);

            ImageView icon = convertView.findViewById(R.id.imageView);
            TextView title = convertView.findViewById(R.id.tvTitle);

            PaymentOptionGroup group = groups.get(position);

            icon.setImageResource(group.icon);
            title.setText(group.title);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 6 is the Bank Transfer group, which opens FundRequest with no extras;
                    // every other group sends its option list under ModeList together with the
                    // three api ids, which AddMoneyOptionsHeading requires before it fills its
                    // grid.
                    if (group.mode.compareTo(6) == 0) {
                        Intent intent = new Intent(context, FundRequest.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AddMoneyOptionsHeading.class);
                        intent.putExtra("ModeList", group.options);
                        intent.putExtra("paytm_api", paytmApi);
                        intent.putExtra("payu_api", payuApi);
                        intent.putExtra("razorpay_api", razorpayApi);
                        startActivity(intent);
                    }
                    // Closing this screen after either route means Back from the next screen does
                    // not return to this group list.
                    finish();
                }
            });

            return convertView;
        }
    }
}
