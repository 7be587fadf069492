/*
 * Lets the user add funds to or deduct funds from a downline member's balance and posts that
 * transfer to the server. onCreate reads the member, balance, funding permissions and commission
 * settings from the launching intent, fills the view and builds the funding dropdown. A text
 * watcher and the dropdown listener keep the commission card in step with the chosen funding type
 * and the entered amount. onSubmitClick validates the input, adds any commission to the amount for
 * add funding, and sends the request to one of two endpoints. navigateAfterLogin returns a
 * successful response to the caller and closes the screen.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MarkerInterface;
import com.fennotro.data.TypeConstants;
import com.fennotro.data.WordLimitWatcher;
import com.fennotro.reports.MemberReport;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

public class FundTransferRequest extends AppCompatActivity implements LoginResultCallback, MarkerInterface {

    public TextView memberId, memberName, balanceLabel, txtBalance, tvBusinessName, percent, commission, tvRecentTransactions;
    public TextInputEditText txtAmount, txtOptionalMessage;
    public Button btnSubmit;
    public AutoCompleteTextView txtSelectFunding;
    public CheckBox cbIsCredit;
    /**
     * balance stays the raw string from the intent and is parsed only on submit; both it and
     * downlineID stay null if the required extras are absent.
     */
    public String downlineID, balance;
    public CardView cvCommission;
    public LinearLayout recent_transaction_layout;
    public ArrayList<String> fundingOptions;
    /**
     * All flags default to false, so without the intent extras no funding option is offered and
     * the standard transfer URL is used.
     */
    public Boolean is_credit = false, is_debit = false, is_dmt_wallet = false, isMemberReport = false;
    /**
     * These default to the empty string so the equals checks in the watcher, listener and submit
     * path do not throw when the intent lacks the extras.
     */
    public String commission_type = "", commission_value = "", is_percent = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        memberId = findViewById(R.id.tvMemberID);
        memberName = findViewById(R.id.tvMemberName);
        balanceLabel = findViewById(R.id.tvBalance);
        txtBalance = findViewById(R.id.txtBalance);
        txtAmount = findViewById(R.id.txtAmount);
        txtOptionalMessage = findViewById(R.id.txtOptionalMessage);
        cbIsCredit = findViewById(R.id.cbIsCredit);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtSelectFunding = findViewById(R.id.txtSelectFunding);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        cvCommission = findViewById(R.id.cvCommission);
        percent = findViewById(R.id.tvPercent);
        commission = findViewById(R.id.tvCommission);
        recent_transaction_layout = findViewById(R.id.recent_transaction_layout);
        tvRecentTransactions = findViewById(R.id.tvRecentTransactions);

        txtOptionalMessage.addTextChangedListener(new WordLimitWatcher(txtOptionalMessage));

        balanceLabel.setText(getResources().getString(R.string.balance) + ":");

        Intent intent = getIntent();
        // All twelve extras must be present, or none of the member fields, the dropdown or the
        // commission setup are filled and the defaults above remain.
        if (intent.hasExtra("ID") && intent.hasExtra("FirstName") && intent.hasExtra("LastName") && intent.hasExtra("Balance") && intent.hasExtra("DisplayID") && intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet") && intent.hasExtra("BusinessName") && intent.hasExtra("commission_type") && intent.hasExtra("commission") && intent.hasExtra("is_percent")) {
            memberId.setText(intent.getStringExtra("DisplayID"));
            memberName.setText(intent.getStringExtra("FirstName") + " " + intent.getStringExtra("LastName"));
            txtBalance.setText("₹ " + intent.getStringExtra("Balance"));

            balance = intent.getStringExtra("Balance");
            downlineID = intent.getStringExtra("ID");
            is_credit = intent.getBooleanExtra("is_credit", false);
            is_debit = intent.getBooleanExtra("is_debit", false);
            is_dmt_wallet = intent.getBooleanExtra("is_dmt_wallet", false);

            tvBusinessName.setText(intent.getStringExtra("BusinessName"));
            commission_type = intent.getStringExtra("commission_type");
            commission_value = intent.getStringExtra("commission");
            is_percent = intent.getStringExtra("is_percent");

            // The business name is set and then hidden straight away, so it never shows.
            tvBusinessName.setVisibility(View.GONE);

            // Display the Funding Options in the dropdown
            fundingOptions = new ArrayList<>();
            // Depending on the two flags, the dropdown offers zero, one or both options.
            if (is_credit) fundingOptions.add(getResources().getString(R.string.add_funding));
            if (is_debit) fundingOptions.add(getResources().getString(R.string.deduct_funding));
            ArrayAdapter<String> fundingAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, fundingOptions);
            txtSelectFunding.setAdapter(fundingAdapter);

            // Commission type "1" hides the commission card
            if (!commission_type.equals("")) {
                if (!commission_type.equals("1")) {
                    cvCommission.setVisibility(View.VISIBLE);

                    // Only when is_percent matches the string form of TypeConstants.code1 is the
                    // value treated as a percentage; otherwise it is shown as a flat commission.
                    if (is_percent.equals(TypeConstants.code1.toString())) {
                        BigDecimal commissionPercent;
                        try {
                            commissionPercent = new BigDecimal(commission_value);
                        } catch (Exception e) {
                            commissionPercent = BigDecimal.ZERO;
                        }
                        // stripTrailingZeros with toPlainString turns "12.50" into "(12.5%)" and
                        // "10" into "(10%)"; without toPlainString "10" would print as "1E+1". An
                        // unparseable value shows "(0%)".
                        percent.setText("(" + commissionPercent.stripTrailingZeros().toPlainString() + "%)");
                    } else
                        commission.setText(commission_value);

                    // This watcher is registered only when the commission card applies. It updates
                    // the commission when the amount is edited, and picking add funding re-applies
                    // the entered amount so it refreshes then too.
                    txtAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The funding type is read again on every edit, so a percentage
                            // commission is only recalculated while add funding is selected;
                            // otherwise the card text keeps its last value.
                            String type = com.fennotro.ViewUtils.getAutoCompleteValue(txtSelectFunding);
                            if (!commission_type.equals("")) {
                                if (!commission_type.equals("1")) {
                                    if (is_percent.equals(TypeConstants.code1.toString()) && type.equals(getResources().getString(R.string.add_funding))) {
                                        BigDecimal amount;
                                        try {
                                            amount = new BigDecimal(txtAmount.getText().toString().trim());
                                        } catch (Exception e) {
                                            amount = BigDecimal.ZERO;
                                        }
                                        BigDecimal commissionPer;
                                        try {
                                            commissionPer = new BigDecimal(commission_value);
                                        } catch (Exception e) {
                                            commissionPer = BigDecimal.ZERO;
                                        }
                                        // The result is rounded half up to two places: commission
                                        // 2.5 and amount 1000 give 2500 / 100 = 25.00. An
                                        // unparseable amount or percentage counts as zero, giving
                                        // 0.00.
                                        BigDecimal commissionAmount = commissionPer.multiply(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                                        com.fennotro.ViewUtils.setScaledText(commissionAmount, 2, RoundingMode.HALF_UP, commission);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    cvCommission.setVisibility(View.GONE);
                }
            } else {
                cvCommission.setVisibility(View.GONE);
            }

            if (intent.hasExtra("isMemberReport")) {
                isMemberReport = intent.getBooleanExtra("isMemberReport", false);
            }
        }

        // This listener is registered whether or not the intent extras were present.
        txtSelectFunding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label is compared with the string resources, so the dropdown text
                // must match R.string.add_funding exactly.
                String type = txtSelectFunding.getAdapter().getItem(position).toString();
                if (type.equals(getResources().getString(R.string.add_funding))) {
                    cbIsCredit.setVisibility(View.VISIBLE);

                    if (!commission_type.equals("")) {
                        if (!commission_type.equals("1")) {
                            cvCommission.setVisibility(View.VISIBLE);
                            // Re-apply the entered amount so the watcher fills a percentage commission.
                            txtAmount.setText(txtAmount.getText());
                            // setText puts the cursor at the start, so it is moved back to the end
                            // of the amount.
                            txtAmount.setSelection(txtAmount.length());
                        } else {
                            cvCommission.setVisibility(View.GONE);
                        }
                    } else {
                        cvCommission.setVisibility(View.GONE);
                    }
                } else {
                    // Unchecking here means a deduction always sends is_advance as 0, even if the
                    // box was ticked under add funding.
                    cbIsCredit.setChecked(false);
                    cbIsCredit.setVisibility(View.GONE);
                    cvCommission.setVisibility(View.GONE);
                }
            }
        });


        // Recent Transaction
        tvRecentTransactions.setVisibility(View.GONE);
        recent_transaction_layout.setVisibility(View.GONE);

        ViewUtils.applyClickEffect(btnSubmit);
    }

    /**
     * The amount or balance falls back to 0.0 when it is empty or cannot be parsed, so a missing
     * balance extra counts as zero.
     */
    public void onSubmitClick(View view) {
        Double Amount, Balance;
        try {
            Amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            Amount = 0.0;
        }

        try {
            Balance = Double.parseDouble(balance);
        } catch (Exception e) {
            Balance = 0.0;
        }

        Boolean valid = true;

        String AccountType = com.fennotro.ViewUtils.getAutoCompleteValue(txtSelectFunding);
        // Checks stop at the first failure: funding type, then a positive amount, then the balance
        // limit.
        if (AccountType.equals("")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_funding));
        } else if (Amount.compareTo(0.0) <= 0) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if ((AccountType.equals(getResources().getString(R.string.deduct_funding))) && (Amount.compareTo(Balance) == 1)) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
        }
        if (valid) {
            HashMap<String, String> data = new HashMap<>();
            com.fennotro.ViewUtils.putTrimmedTextEntry(txtOptionalMessage, data, "remark");
            // is_advance follows the checkbox, which is visible only under add funding.
            data.put("is_advance", cbIsCredit.isChecked() ? AppUtils.encryptAes("1") : AppUtils.encryptAes("0"));

            String amount;
            if (com.fennotro.ViewUtils.getAutoCompleteValue(txtSelectFunding).equals(getResources().getString(R.string.add_funding))) {
                // status is 1 for add funding and 0 for a deduction.
                data.put("status", AppUtils.encryptAes("1"));

                if (!commission_type.equals("")) {
                    if (!commission_type.equals("1")) {
                        BigDecimal amountBigDecimal;
                        try {
                            amountBigDecimal = new BigDecimal(txtAmount.getText().toString().trim());
                        } catch (Exception e) {
                            amountBigDecimal = BigDecimal.ZERO;
                        }
                        BigDecimal commissionBigDecimal;
                        try {
                            // The commission is read back from the card text, either the value
                            // computed by the watcher or the flat value shown in onCreate; text
                            // that does not parse adds zero.
                            commissionBigDecimal = new BigDecimal(commission.getText().toString().trim());
                        } catch (Exception e) {
                            commissionBigDecimal = BigDecimal.ZERO;
                        }
                        // The amount sent is the entered amount plus that commission: 1000 with a
                        // commission of 25.00 gives "1025.00".
                        amount = amountBigDecimal.add(commissionBigDecimal).toPlainString();
                    } else {
                        amount = com.fennotro.ViewUtils.getTextInputValue(txtAmount);
                    }
                } else {
                    amount = com.fennotro.ViewUtils.getTextInputValue(txtAmount);
                }
            } else {
                data.put("status", AppUtils.encryptAes("0"));
                amount = com.fennotro.ViewUtils.getTextInputValue(txtAmount);
            }
            data.put("amount", AppUtils.encryptAes(amount));

            data.put("downline_id", AppUtils.encryptAes(downlineID));
            // transferer_id is taken from AppUtils.sessionToken, not from the intent.
            data.put("transferer_id", AppUtils.encryptAes(AppUtils.sessionToken));

            String url = ApiUrls.FUND_TRANSFER;
            // The is_dmt_wallet extra selects the DMT transfer endpoint instead of the standard
            // one.
            if (is_dmt_wallet) {
                url = ApiUrls.DMT_FUND_TRANSFER;
            }
            // This activity is passed as the LoginResultCallback, whose method here is
            // navigateAfterLogin.
            new ApiRequestTask(this, FundTransferRequest.this, url, data, this, true).sendRequest();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed runs before the superclass handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * When isError is true nothing happens, so the screen stays open for another attempt.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // When isError is false, the server response is returned to the caller as the
        // "Response" extra and the screen closes. isMemberReport only chooses which class the
        // result intent names.
        if (!isError) {
            Intent intent;
            if (isMemberReport) {
                intent = new Intent(FundTransferRequest.this, MemberReport.class);
            } else {
                intent = new Intent(FundTransferRequest.this, FundTransfer.class);
            }
            intent.putExtra("Response", response);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
