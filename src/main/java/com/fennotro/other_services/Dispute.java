/*
 * Raises a dispute against a transaction ID in two server steps. First the ID is verified, and
 * only a positive check reveals the submit button that sends the comment. Both requests report
 * back through navigateAfterLogin, so pendingState records which one is outstanding and chooses
 * the branch that reads the status code. Editing the ID hides the button again until a later reply
 * shows it. A TransactionID extra prefills and locks the field, and isDMT adds a dispute_type
 * entry to both requests.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.WordLimitWatcher;

import in.srplus.R;

import java.util.HashMap;

public class Dispute extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText transactionIDInput, commentInput;
    public Button submitButton;
    /**
     * 0 means no request has been sent yet. The field is set to verifyState or submitState just
     * before each request and is never reset, so it always names the most recent request.
     */
    public Integer pendingState = 0;
    public final Integer submitState = 1, verifyState = 2;
    public Boolean isDMT = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);
        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionIDInput = (TextInputEditText) findViewById(R.id.txtTransactionID);
        commentInput = (TextInputEditText) findViewById(R.id.txtComment);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        commentInput.addTextChangedListener(new WordLimitWatcher(commentInput));

        Intent intent = getIntent();
        if (intent.hasExtra("TransactionID")) {
            String txn_id = intent.getStringExtra("TransactionID");
            transactionIDInput.setText(txn_id);
            // The field is locked so an ID supplied by the caller cannot be edited on this screen.
            transactionIDInput.setEnabled(false);
        }

        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // Checks the entered transaction ID with the server before a dispute can be submitted
        transactionIDInput.setOnFocusChangeListener((view, b) -> {
            // This runs on every focus change, whether the field gains or loses focus, because the
            // flag b is ignored. An empty field sends nothing.
            if (!com.fennotro.ViewUtils.isTextInputEqualTo(transactionIDInput, "")) {
                HashMap<String, String> params = new HashMap<>();
                com.fennotro.ViewUtils.putTrimmedTextEntry(transactionIDInput, params, "txn_id");
                if (isDMT) {
                    // The same encrypted dispute_type entry is added here, in onSubmitClick and in
                    // DisputeSummary.loadDisputes whenever isDMT is true.
                    params.put("dispute_type", AppUtils.encryptAes("2"));
                }
                // Set before sending so that navigateAfterLogin treats the reply as a
                // verification.
                pendingState = verifyState;
                ApiRequestTask apiRequestTask = new ApiRequestTask(Dispute.this, this, ApiUrls.VERIFY_DISPUTE_TRANSACTION, params, this, true);
                apiRequestTask.sendRequest();
            }
        });

        transactionIDInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the ID, including the clearing after a successful submit, hides
                // submit until a later reply shows it again.
                submitButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ViewUtils.applyClickEffect(submitButton);
    }

    /**
     * The transaction ID is checked before the comment, so at most one field gets an error and
     * focus.
     */
    public void onSubmitClick(View view) {
        boolean cancel = false;
        View focusView = null;

        if (com.fennotro.ViewUtils.isTextInputEqualTo(transactionIDInput, "")) {
            transactionIDInput.setError(getResources().getString(R.string.please_enter_transaction_id));
            focusView = transactionIDInput;
            cancel = true;
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(commentInput, "")) {
            commentInput.setError(getResources().getString(R.string.please_enter_comment));
            focusView = commentInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Hidden while the request is in flight so it cannot be tapped again;
            // navigateAfterLogin makes it visible once a reply arrives.
            submitButton.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            com.fennotro.ViewUtils.putTrimmedTextEntry(commentInput, params, "msg");
            com.fennotro.ViewUtils.putTrimmedTextEntry(transactionIDInput, params, "txn_id");
            if (isDMT) {
                params.put("dispute_type", AppUtils.encryptAes("2"));
            }
            pendingState = submitState;
            ApiRequestTask apiRequestTask = new ApiRequestTask(Dispute.this, Dispute.this, ApiUrls.RAISE_DISPUTE, params, Dispute.this, true);
            apiRequestTask.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String outputResponse, boolean isError) {
        // The button is shown for every reply, including errors. The verify branch below hides it
        // again unless the code is CODE_22.
        submitButton.setVisibility(View.VISIBLE);
        if (!isError) {
            if (pendingState.compareTo(submitState) == 0) {
                // Only CODE_19 counts as success: both fields are cleared, RESULT_OK goes back to
                // the caller, and the screen closes. CODE_20 and CODE_21 each show their own
                // toast. Any other code shows nothing and leaves the button visible.
                if (outputResponse.equals(StatusCodes2.CODE_19.toString())) {
                    AppUtils.showToast(Dispute.this, getResources().getString(R.string.dispute_raised_successfully));
                    transactionIDInput.setText("");
                    commentInput.setText("");
                    Intent intent = new Intent(Dispute.this, DisputeSummary.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (outputResponse.equals(StatusCodes2.CODE_20.toString())) {
                        AppUtils.showToast(Dispute.this, getResources().getString(R.string.unable_to_raise_dispute));
                    } else if (outputResponse.equals(StatusCodes2.CODE_21.toString())) {
                        AppUtils.showToast(Dispute.this, getResources().getString(R.string.dispute_already_raised));
                    }
                }
            } else if (pendingState.compareTo(verifyState) == 0) {
                // CODE_22 brings the button back. CODE_23 puts an error on the ID field and
                // focuses it. Any other code leaves submit hidden with no message.
                submitButton.setVisibility(View.GONE);
                if (outputResponse.equals(StatusCodes2.CODE_22.toString())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else if (outputResponse.equals(StatusCodes2.CODE_23.toString())) {
                    transactionIDInput.setError(getResources().getString(R.string.transaction_id_not_available));
                    transactionIDInput.requestFocus();
                }
            }
        }
    }

    /**
     * Up navigation runs the back-press handling first and then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
