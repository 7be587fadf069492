/*
 * Shows a reduced referral screen that only fills in the referral code. onCreate sets the intro
 * message, applies the click effect to the invite area and sends the refer-and-earn request.
 * navigateAfterLogin sets the code view and stores the refer message and image strings from the
 * reply's conditions. onReferNowClick reads the code back from its view to build a short Firebase
 * Dynamic Link, passing a non-cancellable progress dialog and the activity to the completion
 * listener. The invite area's visibility is never changed, so it stays as the layout declares.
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

import app.listeners.ReferAndEarn2LinkListener;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ErrorCodes;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.AppConfig;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn2 extends AppCompatActivity implements LoginResultCallback {

    public final static int NO_VALUE = 0;

    public TextView messageView, referCodeView;
    public LinearLayout inviteLayout;

    /**
     * Filled from the reply's conditions and stored rather than displayed. Both stay empty if
     * parsing fails before them.
     */
    public String referMessage = "", referImage = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn2);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inviteLayout = findViewById(R.id.invite_layout);
        messageView = findViewById(R.id.tvMessage1);
        referCodeView = findViewById(R.id.tvReferCode);

        messageView.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        ViewUtils.applyClickEffect(inviteLayout);

        // The activity fills several arguments, and the reply is parsed by its navigateAfterLogin.
        new ApiRequestTask(this, this, ApiUrls.REFER_AND_EARN, new HashMap<String, String>(), this, true).sendRequest();
    }

    /**
     * Has the public void (View) signature that layout onClick attributes need. Nothing here
     * dismisses the progress dialog; it is handed to the link listener.
     */
    public void onReferNowClick(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Trimmed so whitespace around the shown code does not reach the referrer query.
        String url = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeView.getText().toString().trim();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix(AppConfig.DYNAMIC_LINK_DOMAIN)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("in.srplus").setMinimumVersion(4).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new ReferAndEarn2LinkListener(this, dialog));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed normally finishes the activity, and super's result is still returned.
        ReferAndEarn2.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String refer_code = jsonObject.getString("refer_code");
                // finish() does not return from this method, so the conditions below are still
                // read on a closing screen.
                if (refer_code.equals("")) {
                    int errorCode = ErrorCodes.ERROR;
                    AppUtils.showToast(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(refer_code);
                }

                JSONObject conditions = jsonObject.getJSONObject("conditions");
                String rmsg = conditions.getString("refer_message");
                String ri = conditions.getString("refer_image");

                referMessage = rmsg;
                referImage = ri;
            } catch (Exception e) {
                // The error is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }
    }
}
