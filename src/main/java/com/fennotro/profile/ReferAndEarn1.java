/*
 * Shows a seven-level referral screen. onCreate hides the code and confirmation sections and sends
 * the refer-and-earn request. navigateAfterLogin then fills the minimum amount, the condition text
 * and one reward per level from the JSON reply, showing each level as a rupee amount or a
 * percentage depending on is_flat_percent. The refer_amount_freeze flag decides which section
 * appears: with "1" the code section shows and onAgreeClick runs at once, otherwise the
 * confirmation section waits for a tap. onReferNowClick reads the shown code back to build a short
 * Firebase Dynamic Link and hands a progress dialog to the completion listener.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.navigation.SettingsRequest;

import app.listeners.ReferAndEarn1LinkListener;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ResultListener;
import com.fennotro.data.TypeConstants;
import com.fennotro.data.ViewUtils;
import com.fennotro.AppConfig;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Also implements ResultListener, and onAgreeClick passes the activity into the settings request.
 */
public class ReferAndEarn1 extends AppCompatActivity implements LoginResultCallback, ResultListener {

    /**
     * The limit used when max_refer fails to parse. It hides the invite area for any non-negative
     * count.
     */
    public final static int NO_VALUE = 0;

    public TextView messageView, amountMessageView, referCodeView, freezeAmountView, referInfoView, level1View, level2View, level3View, level4View, level5View, level6View, level7View;
    public LinearLayout inviteLayout, referCodeLayout, confirmationLayout;
    public AppCompatButton yesButton;

    /**
     * Filled from the reply's conditions in navigateAfterLogin. Both stay empty if the request
     * fails or parsing throws before they are set.
     */
    public String referMessage = "", referImage = "";
    /**
     * Holds the last parsed refer_count. It is set to 0 when that value does not parse, and stays
     * 0 if parsing aborts earlier.
     */
    public int referCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn1);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        messageView = findViewById(R.id.tvMessage1);
        amountMessageView = findViewById(R.id.tvMessage2);
        referCodeView = findViewById(R.id.tvReferCode);
        level1View = findViewById(R.id.tvLevel1);
        level2View = findViewById(R.id.tvLevel2);
        level3View = findViewById(R.id.tvLevel3);
        level4View = findViewById(R.id.tvLevel4);
        level5View = findViewById(R.id.tvLevel5);
        level6View = findViewById(R.id.tvLevel6);
        level7View = findViewById(R.id.tvLevel7);
        freezeAmountView = findViewById(R.id.tvFreezeAmount);
        referInfoView = findViewById(R.id.tvReferMessage);

        inviteLayout = findViewById(R.id.invite_layout);
        referCodeLayout = findViewById(R.id.referCodeLayout);
        confirmationLayout = findViewById(R.id.confirmationLayout);

        yesButton = findViewById(R.id.btnYes);

        // Both sections stay hidden until navigateAfterLogin reaches the freeze check. A failed
        // request, or a parse error before that check, leaves neither visible.
        referCodeLayout.setVisibility(View.GONE);
        confirmationLayout.setVisibility(View.GONE);

        messageView.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The activity fills several arguments, and the reply is parsed by its navigateAfterLogin.
        new ApiRequestTask(this, this, ApiUrls.REFER_AND_EARN, new HashMap<String, String>(), this, true).sendRequest();

        ViewUtils.applyClickEffect(yesButton);
    }

    /**
     * Has the public void (View) signature that layout onClick attributes need. The progress
     * dialog cannot be cancelled and is not dismissed here; it is handed to the link listener with
     * the activity.
     */
    public void onReferNowClick(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Trimmed so whitespace around the shown code does not reach the query. Before a reply
        // arrives, the view's layout text is used instead.
        String url = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeView.getText().toString().trim();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix(AppConfig.DYNAMIC_LINK_DOMAIN)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("in.srplus").setMinimumVersion(4).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new ReferAndEarn1LinkListener(this, dialog));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed normally finishes the activity, and super's result is still returned.
        ReferAndEarn1.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String refer_code = jsonObject.getString("refer_code");
                // finish() does not return from this method, so parsing continues and views are
                // filled on a closing screen.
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
                String is_flat_percent = conditions.getString("is_flat_percent");
                String level_1 = conditions.getString("level_1");
                String level_2 = conditions.getString("level_2");
                String level_3 = conditions.getString("level_3");
                String level_4 = conditions.getString("level_4");
                String level_5 = conditions.getString("level_5");
                String level_6 = conditions.getString("level_6");
                String level_7 = conditions.getString("level_7");
                String refer_condition = conditions.getString("refer_condition");

                referMessage = rmsg;
                referImage = ri;

                // An unparseable minimum falls back to zero. For example, "100.00" strips to 1E+2,
                // which toPlainString prints as 100.
                BigDecimal d_minimum_amount;
                try {
                    d_minimum_amount = new BigDecimal(minimum_amount);
                } catch (Exception e) {
                    d_minimum_amount = BigDecimal.ZERO;
                }

                d_minimum_amount = d_minimum_amount.stripTrailingZeros();

                amountMessageView.setText(getResources().getString(R.string.refer_msg_3, d_minimum_amount.toPlainString()));

                // Shown exactly as received, with no number formatting.
                freezeAmountView.setText(refer_condition);

                // Each level falls back to zero on its own, so one malformed level shows as 0
                // without affecting the others.
                BigDecimal d_level_1;
                try {
                    d_level_1 = new BigDecimal(level_1);
                } catch (Exception e) {
                    d_level_1 = BigDecimal.ZERO;
                }

                BigDecimal d_level_2;
                try {
                    d_level_2 = new BigDecimal(level_2);
                } catch (Exception e) {
                    d_level_2 = BigDecimal.ZERO;
                }

                BigDecimal d_level_3;
                try {
                    d_level_3 = new BigDecimal(level_3);
                } catch (Exception e) {
                    d_level_3 = BigDecimal.ZERO;
                }

                BigDecimal d_level_4;
                try {
                    d_level_4 = new BigDecimal(level_4);
                } catch (Exception e) {
                    d_level_4 = BigDecimal.ZERO;
                }

                BigDecimal d_level_5;
                try {
                    d_level_5 = new BigDecimal(level_5);
                } catch (Exception e) {
                    d_level_5 = BigDecimal.ZERO;
                }

                BigDecimal d_level_6;
                try {
                    d_level_6 = new BigDecimal(level_6);
                } catch (Exception e) {
                    d_level_6 = BigDecimal.ZERO;
                }

                BigDecimal d_level_7;
                try {
                    d_level_7 = new BigDecimal(level_7);
                } catch (Exception e) {
                    d_level_7 = BigDecimal.ZERO;
                }

                // The rupee form is the default. For example, a level of "25.50" gives the rupee
                // string, a space, and 25.5.
                String level_1_text = getResources().getString(R.string.rupee) + " " + d_level_1.stripTrailingZeros().toPlainString();
                String level_2_text = getResources().getString(R.string.rupee) + " " + d_level_2.stripTrailingZeros().toPlainString();
                String level_3_text = getResources().getString(R.string.rupee) + " " + d_level_3.stripTrailingZeros().toPlainString();
                String level_4_text = getResources().getString(R.string.rupee) + " " + d_level_4.stripTrailingZeros().toPlainString();
                String level_5_text = getResources().getString(R.string.rupee) + " " + d_level_5.stripTrailingZeros().toPlainString();
                String level_6_text = getResources().getString(R.string.rupee) + " " + d_level_6.stripTrailingZeros().toPlainString();
                String level_7_text = getResources().getString(R.string.rupee) + " " + d_level_7.stripTrailingZeros().toPlainString();

                // Only an exact match with the percent constant switches every level to percent
                // form, such as 25.5%. A flat value or any other value keeps the rupee text.
                if (is_flat_percent.equals(TypeConstants.PERCENT.toString())) {
                    level_1_text = d_level_1.stripTrailingZeros().toPlainString() + "%";
                    level_2_text = d_level_2.stripTrailingZeros().toPlainString() + "%";
                    level_3_text = d_level_3.stripTrailingZeros().toPlainString() + "%";
                    level_4_text = d_level_4.stripTrailingZeros().toPlainString() + "%";
                    level_5_text = d_level_5.stripTrailingZeros().toPlainString() + "%";
                    level_6_text = d_level_6.stripTrailingZeros().toPlainString() + "%";
                    level_7_text = d_level_7.stripTrailingZeros().toPlainString() + "%";
                }

                level1View.setText(level_1_text);
                level2View.setText(level_2_text);
                level3View.setText(level_3_text);
                level4View.setText(level_4_text);
                level5View.setText(level_5_text);
                level6View.setText(level_6_text);
                level7View.setText(level_7_text);

                String refer_count = jsonObject.getString("refer_count");
                // Read before any visibility change, so a missing key leaves the invite area and
                // both sections as they were.
                String refer_amount_freeze = jsonObject.getString("refer_amount_freeze");

                int refer_max_limit = NO_VALUE;
                try {
                    refer_max_limit = Integer.parseInt(max_refer);
                } catch (Exception ignored) {
                }

                try {
                    referCount = Integer.parseInt(refer_count);
                } catch (Exception e) {
                    referCount = 0;
                }

                // With max_refer "7", a referCount of 6 shows the invite area and a count of 7
                // hides it.
                if (referCount < refer_max_limit) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                // Uses the raw max_refer string, so an unparseable value is shown even though the
                // check above used 0.
                referInfoView.setText(getResources().getString(R.string.refer_msg_5) + " " + max_refer + " " + getResources().getString(R.string.refer_msg_6));

                // Only the exact string "1" counts as frozen. Any other value, such as "0" or
                // "true", shows the confirmation section instead.
                if (refer_amount_freeze.equals("1")) {
                    referCodeLayout.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.GONE);

                    // Passes a null view, so the settings request is sent without a tap.
                    onAgreeClick(null);
                } else {
                    referCodeLayout.setVisibility(View.GONE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The error is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached both from a tap and directly from navigateAfterLogin with a null view, so it must
     * not rely on its argument. The activity fills three of the request's arguments.
     */
    public void onAgreeClick(View view) {
        new SettingsRequest(this, 10, this, this).w();
    }
}
