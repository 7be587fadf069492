/*
 * Shows a table of money-transfer charges for an amount the user enters. fetchCharges packs the
 * trimmed amount, plus an encrypted service type when the activity was started with the
 * isSecondDMT extra, and posts it to the charges endpoint with this activity as the result
 * callback. navigateAfterLogin then receives the reply as a JSON array and rebuilds chargesLayout
 * with one inflated row per element. The request runs once from onCreate and again on each search
 * click, so isSecondDmt must be read from the intent before the first call.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTCharges extends AppCompatActivity implements LoginResultCallback {

    public LinearLayout chargesLayout;
    public TextInputEditText amountInput;
    public Button searchButton;

    /**
     * Boxed flag that defaults to false. Only onCreate changes it, from the intent extra, and
     * fetchCharges reads it to decide whether service_type is sent.
     */
    public Boolean isSecondDmt = false;

    /**
     * Builds the request parameters afresh on every call, so without the second-DMT extra only the
     * amount key is sent. The reply arrives later in navigateAfterLogin, not here.
     */
    public final void fetchCharges() {
        HashMap<String, String> params = new HashMap<>();
        com.fennotro.ViewUtils.putTrimmedTextEntry(amountInput, params, "amount");
        if (isSecondDmt) {
            params.put("service_type", AppUtils.encryptAes(String.valueOf(27))); // secondDMT
        }

        new ApiRequestTask(this, this, ApiUrls.DMT_CHARGES, params, this, true).sendRequest();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_charges);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chargesLayout = findViewById(R.id.chargesLayout);
        amountInput = findViewById(R.id.txtAmount);
        searchButton = findViewById(R.id.btnSearch);

        TextView tvCCFTitle = findViewById(R.id.tvCCFTitle);
        View divider = findViewById(R.id.divider);
        TextView tvCommissionWithoutGSTTitle = findViewById(R.id.tvCommissionWithoutGSTTitle);
        View divider1 = findViewById(R.id.divider1);
        TextView tvNetChargesTitle = findViewById(R.id.tvNetChargesTitle);
        TextView tvModeTitle = findViewById(R.id.tvModeTitle);
        RelativeLayout searchLayout = findViewById(R.id.searchLayout);

        Intent intent =  getIntent();
        // The hasExtra check keeps the false default when the caller passes no extra.
        if(intent.hasExtra("isSecondDMT")) {
            isSecondDmt = intent.getBooleanExtra("isSecondDMT",false);
        }

        // Runs after isSecondDmt is set, so the first load already carries the right service type.
        fetchCharges();

        ViewUtils.applyClickEffect(searchButton);
    }

    /**
     * Re-queries charges with the amount currently in the field, and the reply replaces whatever
     * rows were shown before.
     */
    public void onSearchClick(View v) {
        fetchCharges();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Expects an array of objects, each with ccf, commission_without_gst, amount and mode as
     * strings. On an error reply nothing is touched, so the previous rows stay visible.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Cleared before parsing, so a reply that fails to parse leaves the list empty rather
            // than showing stale rows.
            chargesLayout.removeAllViews();
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject chargesJSON = jsonArray.getJSONObject(i);

                    View view = LayoutInflater.from(this).inflate(R.layout.charges_view, null);

                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    TextView tvMode = view.findViewById(R.id.tvMode);

                    TextView tvCCF = view.findViewById(R.id.tvCCF);
                    TextView tvCommissionWithoutGST = view.findViewById(R.id.tvCommissionWithoutGST);
                    TextView tvNetCharges = view.findViewById(R.id.tvNetCharges);
                    LinearLayout backgroundLayout = view.findViewById(R.id.background_layout);

                    View view1 = view.findViewById(R.id.view);

                    View view2 = view.findViewById(R.id.view1);


                    String ccf = chargesJSON.getString("ccf");
                    String commissionWithoutGst = chargesJSON.getString("commission_without_gst");
                    String amount = chargesJSON.getString("amount");
                    String mode = chargesJSON.getString("mode");

                    BigDecimal netCharges = null;
                    BigDecimal ccfBigDecimal = null;
                    BigDecimal cwgBigDecimal = null;

                    tvAmount.setText(amount);
                    tvMode.setText(mode);

                    // A value BigDecimal cannot parse counts as zero, so one bad field does not
                    // drop the row. For example, a ccf of "NA" with a commission of "3.5" shows
                    // 0.00, 3.50 and -3.50.
                    try {
                        ccfBigDecimal = new BigDecimal(ccf);
                    } catch (Exception ignored) {
                        ccfBigDecimal=BigDecimal.ZERO;
                    }
                    try {
                        cwgBigDecimal = new BigDecimal(commissionWithoutGst);
                    } catch (Exception ignored) {
                        cwgBigDecimal= BigDecimal.ZERO;
                    }
                    // Subtract commission_without_gst from ccf
                    netCharges = ccfBigDecimal.subtract(cwgBigDecimal);
                    tvCCF.setText(ccfBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvCommissionWithoutGST.setText(cwgBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

                    // Net is computed from the unrounded values and rounded only once. For
                    // example, ccf 10.004 and commission 2.005 display as 10.00 and 2.01, but net
                    // is 7.999, which displays as 8.00, not 7.99.
                    tvNetCharges.setText( netCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        // Rows alternate colours: even indexes, starting with the first row, are
                        // white and odd ones use the faint primary colour.
                        if (i % 2 == 0) {
                            backgroundLayout.setBackgroundColor(Color.WHITE);
                        } else {
                            backgroundLayout.setBackgroundColor(ContextCompat.getColor(DMTCharges.this, R.color.end_primary_faint));
                        }

                    chargesLayout.addView(view);
                }
                // The closing divider is added only when at least one row exists. An exception
                // partway through the loop skips it and keeps the rows already added.
                if (jsonArray.length() > 0) {
                    View view = LayoutInflater.from(this).inflate(R.layout.horizontal_divider, null);
                    chargesLayout.addView(view);
                }
            } catch (Exception e) {

                // Any parse failure or missing key is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }
    }
}
