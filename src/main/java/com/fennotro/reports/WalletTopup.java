/*
 * onCreate reads the member from the intent and shows the name, display id and balance.
 * onSubmitClick checks the amount, encrypts every request value and sends a fund transfer.
 * navigateAfterLogin maps the server's status code to a toast and closes the screen only on
 * success, with member shared between setup and submit.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Member;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.HashMap;

import forms.FormUtils;

/**
 * Tops up the wallet of the member passed as "Details": the amount typed is transferred from the
 * user's wallet to the member's, as a fund transfer.
 */
public class WalletTopup extends AppCompatActivity implements LoginResultCallback {

    public Member member;
    public TextView memberNameView, balanceView;
    public EditText amountInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);

        getSupportActionBar().setTitle(R.string.member_wallet_topup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        memberNameView = findViewById(R.id.tvMemberName);
        balanceView = findViewById(R.id.tvBalance);
        amountInput = findViewById(R.id.txtAmount);

        // The Details extra is required: without it member is null and the next line throws.
        member = (Member) getIntent().getSerializableExtra("Details");
        memberNameView.setText(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
        // The balance is the one passed in, and it is not refreshed after a transfer.
        balanceView.setText("\u20B9 " + member.getBalance());
    }

    public void onSubmitClick(View view) {
        // Only an empty amount is refused; no number or range check is made before sending.
        if (FormUtils.textEquals(amountInput, "")) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        // Each value goes through AppUtils.encryptAes, and status is always "1".
        data.put("status", AppUtils.encryptAes("1"));
        data.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        data.put("downline_id", AppUtils.encryptAes(member.getID()));
        // The sender is named by the session token and the receiver by the member's id.
        data.put("transferer_id", AppUtils.encryptAes(AppUtils.sessionToken));
        new ApiRequestTask(this, this, ApiUrls.FUND_TRANSFER, data, this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Replies are matched as exact strings against the codes' toString: 42 succeeds and
            // closes the screen, 43 and 44 show their messages, and any other reply or any error
            // leaves the screen silent.
            if (response.equals(StatusCodes2.CODE_42.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.fund_transfer_successful));
                finish();
            } else if (response.equals(StatusCodes2.CODE_43.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.insufficient_balance));
            } else if (response.equals(StatusCodes2.CODE_44.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_transfer_fund));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
