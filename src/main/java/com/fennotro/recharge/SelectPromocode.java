/*
 * Shows the promocodes that can be applied to a pending payment and hands the accepted one back to
 * the screen that opened it. onCreate reads the amount, operator and service type from the intent
 * and requests the promocode list. navigateAfterLogin turns the JSON reply into string maps for
 * PromocodeAdapter. Tapping a row sends an apply request with the adapter as callback. The
 * adapter's navigateAfterLogin then either returns the code as a RESULT_OK intent or shows a
 * not-applicable toast.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.TypeConstants;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.WaterConfirm;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPromocode extends AppCompatActivity implements LoginResultCallback {

    public ListView listView;
    /**
     * These are filled from the launching intent and read later: rechargeAmount and operatorId go
     * into the apply request, and serviceType picks the class named in the result intent.
     */
    public String rechargeAmount, operatorId, serviceType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);

        listView = (ListView) findViewById(R.id.lvPromocode);

        Intent intent = getIntent();
        // The fields are set only when all three extras are present; otherwise all three stay
        // null.
        if (intent.hasExtra("recharge_amount")  && intent.hasExtra("operator_id") && intent.hasExtra("service_type")) {
            rechargeAmount = intent.getStringExtra("recharge_amount");
            operatorId = intent.getStringExtra("operator_id");
            serviceType = intent.getStringExtra("service_type");
        }

        // The request carries no parameters, and this activity is passed as the result callback,
        // so the reply is parsed by navigateAfterLogin below.
        new ApiRequestTask(SelectPromocode.this, this, ApiUrls.PROMOCODE_LIST, new HashMap<String, String>(), this, true).sendRequest();

        // The empty layout is added over the content with the list's own layout params and set as
        // its empty view, so it shows whenever the adapter has no rows, including when parsing
        // yields nothing.
        View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyLayout, listView.getLayoutParams());
        listView.setEmptyView(emptyLayout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Response Format: [{"promocode_id":"","promocode":"","description":"","min_amount":"","is_for_first_recharge":"","number_of_times":"","cashback":"","cashback_type":"","operators":[{"operator_id":"","operator_name":"","icon":""}]}]
        ArrayList<HashMap<String, String>> promocodes = new ArrayList<>();
        // Any parse error, such as a missing key, ends the loop; promocodes parsed before it are
        // kept and the adapter is still set below.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String promocodeId = object.getString("promocode_id");
                String promocode = object.getString("promocode");
                String description = object.getString("description");
                String minAmount = object.getString("min_amount");
                String isForFirstRecharge = object.getString("is_for_first_recharge");
                String numberOfTimes = object.getString("number_of_times");
                String cashback = object.getString("cashback");
                String cashbackType = object.getString("cashback_type");
                JSONArray operators = object.getJSONArray("operators");

                // A cashback that BigDecimal cannot parse, such as an empty string, becomes zero
                // instead of dropping the entry.
                BigDecimal cashbackValue;
                try {
                    cashbackValue = new BigDecimal(cashback);
                } catch (Exception e) {
                    cashbackValue = BigDecimal.ZERO;
                }

                BigDecimal minAmountValue;
                try {
                    minAmountValue = new BigDecimal(minAmount);
                } catch (Exception e) {
                    minAmountValue = BigDecimal.ZERO;
                }

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("promocode_id", promocodeId);
                hashMap.put("promocode", promocode);
                hashMap.put("description", description);
                // Amounts are normalised for display: "100.00" becomes "100", "1.50" becomes
                // "1.5", and an unparseable value becomes "0".
                hashMap.put("min_amount", minAmountValue.stripTrailingZeros().toPlainString());
                hashMap.put("is_for_first_recharge", isForFirstRecharge);
                hashMap.put("number_of_times", numberOfTimes);
                hashMap.put("cashback", cashbackValue.stripTrailingZeros().toPlainString());
                hashMap.put("cashback_type", cashbackType);
                // The map holds only strings, so the operators array is kept as JSON text and
                // parsed again in getView.
                hashMap.put("operators", operators.toString());
                promocodes.add(hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PromocodeAdapter promocodeAdapter = new PromocodeAdapter(this, promocodes);
        listView.setAdapter(promocodeAdapter);
    }

    /**
     * As an inner class it reads the outer activity's rechargeAmount, operatorId and serviceType.
     * It is also the callback for the apply-promocode request its rows send.
     */
    public final class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements LoginResultCallback {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<HashMap<String, String>> items;
        /**
         * A row tap sets these fields, and navigateAfterLogin reads them when the apply reply
         * arrives, so if two rows are tapped before a reply, the later tap's values are the ones
         * returned.
         */
        public String selectedPromocodeId, selectedPromocode, selectedDescription;

        public PromocodeAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.promocode_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.promocode_view;
            this.items = items;
        }

        @Override
        public View getView(int p, View cnvtView, ViewGroup prnt) {
            // A fresh row is inflated on every call and convertView is ignored, so each flex box
            // gets its operator icons added exactly once and never holds icons from a recycled
            // row.
            View rowView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvPromocode = rowView.findViewById(R.id.tvPromocode);
            TextView tvDescription = rowView.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = rowView.findViewById(R.id.tvTerms);

            LinearLayout flatLayout = rowView.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = rowView.findViewById(R.id.tvFlatAmount);

            LinearLayout percentLayout = rowView.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = rowView.findViewById(R.id.tvPercentDiscount);

            FlexboxLayout flexBox = rowView.findViewById(R.id.flex_box);

            HashMap<String, String> hashMap = items.get(p);
            String promocodeId = hashMap.get("promocode_id");
            String promocode = hashMap.get("promocode");
            String description = hashMap.get("description");
            String minAmount = hashMap.get("min_amount");
            String isForFirstRecharge = hashMap.get("is_for_first_recharge");
            String numberOfTimes = hashMap.get("number_of_times");
            String cashback = hashMap.get("cashback");
            String cashbackType = hashMap.get("cashback_type");
            String operators = hashMap.get("operators");

            tvPromocode.setText(promocode);
            tvDescription.setText(description);

            // Picks which of the two cashback layouts shows the value. Any type other than PERCENT
            // takes the else branch.
            if (cashbackType.equals(TypeConstants.PERCENT.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);
                tvPercentDiscount.setText(cashback);
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);
                tvFlatAmount.setText(cashback);
            }

            // min_amount was already normalised, so an unparseable source value arrives here as
            // "0" and gives zero.
            BigDecimal minAmountValue;
            try {
                minAmountValue = new BigDecimal(minAmount);
            } catch (Exception e) {
                minAmountValue = BigDecimal.ZERO;
            }

            String terms = "";
            String applicable = getResources().getString(R.string.applicable);

            // compareTo returns 1 only for a positive minimum, so a zero minimum adds no minimum
            // clause.
            if (minAmountValue.compareTo(BigDecimal.ZERO) == 1) {
                terms = applicable + " " + getResources().getString(R.string.min_recharge_bill_payment, minAmount);
            }

            // Only the exact string "1" marks a first-recharge-only code. It is joined with "and"
            // after a minimum clause, or else opens the terms with the "applicable" text itself.
            if (isForFirstRecharge.equals("1")) {
                if (!terms.equals("")) {
                    terms += " " + getResources().getString(R.string.and);
                } else {
                    terms = applicable;
                }
                terms += " " + getResources().getString(R.string.only_for_first_recharge);
            }

            // Example: min "100", first-recharge "1" and times "2" give applicable, the min clause
            // with 100, "and", only-for-first-recharge, ". ", then can-be-used 2 times-per-user.
            // With no earlier clause, the usage clause starts the text with no separator.
            if (!terms.equals("")) {
                terms += ". ";
            }

            // An empty or non-numeric count becomes 0, and 0 adds no usage clause.
            Integer numberTimes;
            try {
                numberTimes = Integer.parseInt(numberOfTimes);
            } catch (Exception e) {
                numberTimes = 0;
            }

            if (numberTimes > 0) {
                terms += getResources().getString(R.string.can_be_used) + " " + numberTimes + " " + getResources().getString(R.string.times_per_user);
            }

            // Each operator adds one icon view to the flex box, and only its icon is shown.
            // Malformed operators JSON stops adding icons, but the terms text below is still set.
            try {
                JSONArray operatorsJSONArray = new JSONArray(operators);
                for (int i = 0; i < operatorsJSONArray.length(); i++) {
                    JSONObject object = operatorsJSONArray.getJSONObject(i);
                    String operatorId = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String icon = object.getString("icon");

                    View view = LayoutInflater.from(context).inflate(R.layout.operator_icon, null);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    AppUtils.loadBannerImage(context, ivOperator, icon);
                    flexBox.addView(view);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvTerms.setText(terms);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPromocodeId = promocodeId;
                    selectedPromocode = promocode;
                    selectedDescription = description;

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Each parameter is passed through AppUtils.encryptAes before sending; the
                    // amount and operator come from the intent that opened this screen.
                    hashMap.put("promocode_id", AppUtils.encryptAes(selectedPromocodeId));
                    hashMap.put("amount", AppUtils.encryptAes(rechargeAmount));
                    hashMap.put("operator_id", AppUtils.encryptAes(operatorId));
                    new ApiRequestTask(PromocodeAdapter.this.context, SelectPromocode.this, ApiUrls.APPLY_PROMOCODE, hashMap, PromocodeAdapter.this, true).sendRequest();
                }
            });

            ViewUtils.applyClickEffect(rowView);

            return rowView;
        }

        /**
         * Only two reply strings are acted on: CODE_52 returns the selected promocode and CODE_53
         * shows a not-applicable toast. Any other reply leaves the screen open with nothing shown.
         */
        @Override
        public void navigateAfterLogin(String response, boolean isError) {
            if (response.equals(StatusCodes2.CODE_52.toString())) {
                Intent intent = null;
                // The match on serviceType is exact and case-sensitive. The chosen class only
                // labels the result intent, because setResult hands the intent back to the caller
                // without starting that class.
                if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                    intent = new Intent(SelectPromocode.this, MobileRechargeConfirm.class);
                }
                else if (serviceType.equals("DTH")) {
                    intent = new Intent(SelectPromocode.this, DTHCustomerInfo.class);
                }
                else if (serviceType.equals("Landline")) {
                    intent = new Intent(SelectPromocode.this, LandlineBillConfirm.class);
                }
                else if (serviceType.equals("Electricity")) {
                    intent = new Intent(SelectPromocode.this, ElectricityBill.class);
                }
                else if (serviceType.equals("GAS")) {
                    intent = new Intent(SelectPromocode.this, GasBillConfirm.class);
                }
                else if (serviceType.equals("Insurance")) {
                    intent = new Intent(SelectPromocode.this, InsuranceConfirm.class);
                }
                else if (serviceType.equals("FasTag")) {
                    intent = new Intent(SelectPromocode.this, FastagConfirm.class);
                }
                else if (serviceType.equals("Loan Emi")) {
                    intent = new Intent(SelectPromocode.this, LoanConfirm.class);
                }
                else if (serviceType.equals("Google Play")) {
                    intent = new Intent(SelectPromocode.this, GooglePlayStoreConfirm.class);
                }
                else if (serviceType.equals("Water")) {
                    intent = new Intent(SelectPromocode.this, WaterConfirm.class);
                }
                else if (serviceType.equals("BroadBand")) {
                    intent = new Intent(SelectPromocode.this, BroadbandConfirm.class);
                }
                else if (serviceType.equals("Utilities Payments")) {
                    intent = new Intent(SelectPromocode.this, UtilitiesPaymentsConfirm.class);
                }
                else if (serviceType.equals("Gift Vouchers")) {
                    intent = new Intent(SelectPromocode.this, GiftVouchersConfirm.class);
                }
                else if (serviceType.equals("Metro")) {
                    intent = new Intent(SelectPromocode.this, MetroConfirm.class);
                }

                // A service type that matches no branch leaves intent null, so no result is set
                // and the screen stays open.
                if (intent != null) {
                    intent.putExtra("promocode_id", selectedPromocodeId);
                    intent.putExtra("promocode", selectedPromocode);
                    intent.putExtra("description", selectedDescription);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (response.equals(StatusCodes2.CODE_53.toString())) {
                AppUtils.showToast(context, getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction));
            }
        }
    }
}
