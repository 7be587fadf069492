/*
 * Shows a referral screen. onCreate sends a refer-and-earn request, and navigateAfterLogin turns
 * the JSON reply into the referral code, the cashback and minimum-amount texts, and whether the
 * invite area is visible. The refer message and image strings are stored on the activity.
 * onReferNowClick later reads the code back from its TextView to build a short Firebase Dynamic
 * Link, and hands a progress dialog and the activity to the completion listener. Until a reply has
 * been parsed, the code view holds whatever text the layout gave it, so a link built before then
 * uses that text.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ReferralLinkCompleteListener;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.TypeConstants;
import com.fennotro.AppConfig;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn extends AppCompatActivity implements LoginResultCallback {

    /**
     * Fallback for counts that fail to parse. As the limit it makes the invite check false for any
     * non-negative count.
     */
    public final static int NO_VALUE = 0;

    public TextView messageView, referMessageView, minimumAmountView, cashbackView, referCodeView, referInfoView;
    public LinearLayout inviteLayout;

    /**
     * Filled from the reply's conditions in navigateAfterLogin. Both stay empty if the request
     * fails or parsing throws before they are set.
     */
    public String referMessage = "", referImage = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        messageView = findViewById(R.id.tvMessage);
        referMessageView = findViewById(R.id.tvMessage1);
        minimumAmountView = findViewById(R.id.tvMessage2);
        cashbackView = findViewById(R.id.tvMessage3);
        referCodeView = findViewById(R.id.tvReferCode);
        referInfoView = findViewById(R.id.tvReferMessage);

        inviteLayout = findViewById(R.id.invite_layout);

        referMessageView.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The request sends an empty parameter map, and the activity itself fills several
        // arguments. It implements LoginResultCallback, whose navigateAfterLogin parses the reply.
        new ApiRequestTask(this, this, ApiUrls.REFER_AND_EARN, new HashMap<String, String>(), this, true).sendRequest();
    }

    /**
     * Has the public void (View) signature that layout onClick attributes need. The dialog cannot
     * be cancelled by back or an outside touch, and nothing here dismisses it, so closing it is
     * left to the listener that receives it.
     */
    public void onReferNowClick(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Trimmed so whitespace around the shown code does not enter the query. For example, code
        // ABC12 gives the website_url resource followed by /refer?referrer=ABC12.
        // setMinimumVersion(4) below sets the lowest app versionCode the link targets.
        String url = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeView.getText().toString().trim();

        // The listener is not activity-scoped, so it still runs after this activity stops.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix(AppConfig.DYNAMIC_LINK_DOMAIN)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("in.srplus").setMinimumVersion(4).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new ReferralLinkCompleteListener(this, dialog));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed normally finishes the activity, and super's return value is still passed
        // back.
        ReferAndEarn.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String refer_code = jsonObject.getString("refer_code");
                // finish() does not return from this method, so the rest still parses the reply
                // and fills views on a screen that is closing.
                if (refer_code.equals("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(refer_code);
                }

                JSONObject conditions = jsonObject.getJSONObject("conditions");
                String max_refer = conditions.getString("max_refer");
                String minimum_amount = conditions.getString("minimum_amount");
                String rmsg = conditions.getString("refer_message");
                String ri = conditions.getString("refer_image");
                String cashback_amount = conditions.getString("cashback_amount");
                // Defaults to the flat type when the key is absent. Any value other than the flat
                // string gives the percent text.
                String is_flat_percent = TypeConstants.FLAT.toString();
                if (conditions.has("is_flat_percent")) {
                    is_flat_percent = conditions.getString("is_flat_percent");
                }

                referMessage = rmsg;
                referImage = ri;

                BigDecimal d_cashback_amount;
                try {
                    // Unparseable text falls back to zero instead of aborting the whole screen.
                    d_cashback_amount = new BigDecimal(cashback_amount);
                } catch (Exception e) {
                    d_cashback_amount = BigDecimal.ZERO;
                }

                // For example, "50.00" becomes 5E+1, and toPlainString below prints it as 50
                // rather than in exponent form.
                d_cashback_amount = d_cashback_amount.stripTrailingZeros();

                BigDecimal d_minimum_amount;
                try {
                    d_minimum_amount = new BigDecimal(minimum_amount);
                } catch (Exception e) {
                    d_minimum_amount = BigDecimal.ZERO;
                }

                d_minimum_amount = d_minimum_amount.stripTrailingZeros();

                // The rupee string, a space, then the plain cashback amount.
                String amount = getResources().getString(R.string.rupee) + " " + d_cashback_amount.toPlainString();

                messageView.setText(getResources().getString(R.string.refer_msg_1, amount));
                minimumAmountView.setText(getResources().getString(R.string.refer_msg_3, d_minimum_amount.toPlainString()));

                if (is_flat_percent.equals(TypeConstants.FLAT.toString())) {
                    cashbackView.setText(getResources().getString(R.string.refer_msg_4, d_cashback_amount.toPlainString()));
                } else {
                    cashbackView.setText(getResources().getString(R.string.refer_msg_7, d_cashback_amount.toPlainString() + "%"));
                }

                // With max_refer "5", a count of 3 shows the invite area and a count of 5 hides
                // it. An unparseable max_refer leaves the limit at 0, which hides the area for any
                // non-negative count.
                int refer_max_limit = NO_VALUE;
                try {
                    refer_max_limit = Integer.parseInt(max_refer);
                } catch (Exception ignored) {
                }

                String refer_count = jsonObject.getString("refer_count");

                int total_refer_count = NO_VALUE;
                try {
                    total_refer_count = Integer.parseInt(refer_count);
                } catch (Exception ignored) {
                }

                if (total_refer_count < refer_max_limit) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                // Uses the raw max_refer string, so an unparseable value is shown as received even
                // though the check above treated it as 0.
                referInfoView.setText(getResources().getString(R.string.refer_msg_5) + " " + max_refer + " " + getResources().getString(R.string.refer_msg_6));
            } catch (Exception e) {
                // The error is only logged, and the user gets no message.
                e.printStackTrace();
            }
        }
    }
}
