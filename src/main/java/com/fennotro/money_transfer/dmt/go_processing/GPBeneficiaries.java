/*
 * Lists the money-transfer beneficiaries registered to one sender mobile number, shows that
 * sender's spending limits, and lets the user add, select, delete, enable, disable or verify a
 * beneficiary. The list either arrives in the launching intent or is fetched from the server. List
 * replies come back to the activity's navigateAfterLogin, and row-action replies come back to the
 * row adapter's navigateAfterLogin. When a reply asks for an OTP, a code-entry screen is started
 * for a result, and onActivityResult either refetches the list or uses the data that screen
 * returns. The beneficiaries field holds the full unfiltered list; search filters it, and each
 * refetch replaces it.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import forms.FormUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import androidx.core.content.ContextCompat;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the LoginResultCallback for list requests. The number shown in mobileNumberView
 * identifies the sender in every request made here, so it must be set before any fetch.
 */
public class GPBeneficiaries extends AppCompatActivity implements LoginResultCallback {

    /**
     * Full, unfiltered list. It is replaced whole on each fetch or returned result and never
     * filtered in place, so clearing the search can show it again.
     */
    public ArrayList<GPBeneficiary> beneficiaries = new ArrayList<GPBeneficiary>();

    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    public final static int zeroCode = 0;

    /**
     * Sends the trimmed, AES-encrypted sender number to the list endpoint with this activity as
     * the callback, so the reply goes to the activity's navigateAfterLogin and not to the row
     * adapter.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> details = new HashMap<>();
        details.put("mobile_number", AppUtils.encryptAes(mobileNumberView.getText().toString().trim()));

        new ApiRequestTask(this, this, ApiUrls.GP_BENEFICIARY_LIST, details, this, Boolean.TRUE).sendRequest();
    }

    /**
     * Parses the three amounts as BigDecimal, using zero for any value that is null or not a
     * number. It then shows the consumed share of the total limit as a percentage, both on the
     * progress ring and in countView.
     */
    public final void updateLimits(String userName, String remainingLimit, String totalLimit, String consumeLimit) {
        try {

            // A null argument throws at trim() and falls into the zero fallback, so a missing
            // field shows 0 instead of stopping the update.
            BigDecimal value1;
            try {
                value1 = new BigDecimal(remainingLimit.trim());
            } catch (Exception e) {
                value1 = BigDecimal.ZERO;
            }

            BigDecimal value2;
            try {
                value2 = new BigDecimal(consumeLimit.trim());
            } catch (Exception e) {
                value2 = BigDecimal.ZERO;
            }
            BigDecimal value3;
            try {
                value3 = new BigDecimal(totalLimit.trim());
            } catch (Exception e) {
                value3 = BigDecimal.ZERO;
            }

            // Scale up before dividing so that fractions are not rounded away
            BigDecimal percentage = value2.multiply(new BigDecimal(100)).divide(value3, RoundingMode.HALF_UP);

            // The quotient keeps the dividend's scale, and intValue drops any fraction. For
            // example, consume 333.33 of total 1000 gives 33333.00 / 1000 = 33.33, shown as 33%.
            // With a total of zero the division throws, the outer catch logs it, and none of the
            // views are updated.
            progressBar.setProgress(percentage.intValue());
            countView.setText(percentage.intValue() + "%");
            // stripTrailingZeros followed by toPlainString turns 10000.00 into 10000, where
            // toString after stripping would print 1E+4.
            availableView.setText(value1.stripTrailingZeros().toPlainString());
            limitView.setText(value3.stripTrailingZeros().toPlainString());
            utilizedView.setText(value2.stripTrailingZeros().toPlainString());
            senderNameView.setText(userName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call, so each refreshed or filtered list gets a fresh adapter
     * with pendingAction back at zero. The empty view appears when the given list has no items.
     */
    public final void showBeneficiaries(ArrayList<GPBeneficiary> beneficiaries) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(this, beneficiaries);
        listView.setAdapter(beneficiaryAdapter);
        listView.setEmptyView(emptyView);
    }

    /**
     * Reads the five beneficiary_* fields from a verification reply. If any one is missing,
     * getString throws, the catch logs it, and no dialog appears.
     */
    public final void showVerifyDialog(JSONObject verifyBeneficiaryObject) {
        try {
            String beneficiaryName = verifyBeneficiaryObject.getString("beneficiary_name");
            String accountNumber = verifyBeneficiaryObject.getString("beneficiary_account_no");
            String bankName = verifyBeneficiaryObject.getString("beneficiary_bank_name");
            String ifscCode = verifyBeneficiaryObject.getString("beneficiary_ifsc_code");
            String bankCode = verifyBeneficiaryObject.getString("beneficiary_bank_code");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so the OK button is the way out, and the refetch
            // behind it runs when the user closes the dialog.
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.verify_beneficiary_dialog, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryBank = view.findViewById(R.id.tvBeneficiaryBank);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            Button btnOK = view.findViewById(R.id.btnOK);

            tvBeneficiaryName.setText(beneficiaryName);
            tvBeneficiaryBank.setText(bankCode + " " + bankName);
            tvIFSCCode.setText(ifscCode);
            tvAccountNumber.setText(accountNumber);

            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();

            // Reloads the list from the server after OK, so the row picks up its new verified
            // state and button flags.
            btnOK.setOnClickListener(e -> {
                dialog.dismiss();
                fetchBeneficiaries();
            });

            ViewUtils.applyClickEffect(btnOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each request code matches a screen started here: 1111 is the add screen, 200 the list OTP
     * screen, 100 the delete, enable or disable OTP screen, and 300 the verify OTP screen. Any
     * other code, a non-OK result, or missing data for 200 or 300 leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Adding a beneficiary changes the server's list, so the list is reloaded rather than
        // patched locally.
        if (requestCode == 1111 && resultCode == RESULT_OK) fetchBeneficiaries();
        else if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            updateLimits(data.getStringExtra("user_name"), data.getStringExtra("remaining_limit"), data.getStringExtra("total_limit"), data.getStringExtra("consume_limit"));
            // The list is stored in the beneficiaries field and displayed, so search filters it.
            // The cast requires GPBeneficiary to be Serializable.
            beneficiaries = (ArrayList<GPBeneficiary>) data.getSerializableExtra("BeneficiaryList");
            showBeneficiaries(beneficiaries);

        } else if (requestCode == 100 && resultCode == RESULT_OK) fetchBeneficiaries();
        else if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
            // The verify OTP screen returns the raw server reply as a string. It must parse to an
            // object carrying the fields that showVerifyDialog reads, or no dialog is shown.
            String response = data.getStringExtra("response");

            try {
                JSONObject jsonObject = new JSONObject(response);
                showVerifyDialog(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);

        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);

        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);

        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the collapsed search view expands it, not only tapping its icon.
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        // Without a MobileNumber extra, nothing is fetched or shown and no limits are set.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));

            // All four limit extras must be present to use the list passed in. If any one is
            // missing, the list and limits are fetched from the server instead.
            if (intent.hasExtra("user_name") && intent.hasExtra("remaining_limit") && intent.hasExtra("total_limit") && intent.hasExtra("consume_limit")) {
                updateLimits(intent.getStringExtra("user_name"), intent.getStringExtra("remaining_limit"), intent.getStringExtra("total_limit"), intent.getStringExtra("consume_limit"));
                beneficiaries = (ArrayList<GPBeneficiary>) intent.getSerializableExtra("BeneficiaryList");
                showBeneficiaries(beneficiaries);
            } else {
                fetchBeneficiaries();
            }
        }

        // The add screen receives the sender number and is started with code 1111, so a successful
        // add triggers a refetch in onActivityResult.
        addButton.setOnClickListener(v -> {
            Intent addBeneficiary = new Intent(this, GPAddBeneficiary.class);
            com.fennotro.ViewUtils.putTextExtra(mobileNumberView, addBeneficiary, "MobileNumber");
            startActivityForResult(addBeneficiary, 1111);
        });

        // Filtering never changes the beneficiaries field. Each query builds a separate list, so
        // deleting characters widens the match again.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching is a case-insensitive substring test on the name. For example, the
                // query "ra" keeps "Ravi" and "Sara" but drops "Kumar".
                if (s.length() > 0) {
                    ArrayList<GPBeneficiary> newList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        final String name = beneficiaries.get(i).getBeneficiary_name().toLowerCase();
                        if (name.contains(s.toLowerCase())) {
                            newList.add(beneficiaries.get(i));
                        }
                    }
                    showBeneficiaries(newList);
                } else {
                    // An empty query shows the full list again.
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

    }

    /**
     * The Up arrow behaves like Back and closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles only the list-fetch reply; replies to row actions go to the adapter. When the error
     * flag is set, nothing changes and the current list stays on screen.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // The list is cleared before parsing. Any outcome other than a successful list reply,
            // including an OTP prompt, status 2 or a parse failure, ends with an empty or partial
            // list on screen.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("message");
                // Status "1" is success and "2" shows the server message. Any other status shows
                // nothing but still leaves the list cleared.
                if (status.equals("1")) {
                    String otpStatus = jsonObject.getString("otp_status");
                    // otp_status "1" means the server wants a code first. The verification screen
                    // is started with code 200, and its result carries the limits and list that
                    // onActivityResult then shows.
                    if (otpStatus.equals("1")) {
                        String msg2 = jsonObject.getString("remarks");
                        AppUtils.showToast(this, msg2);

                        String transactionID = jsonObject.getString("trans_id");
                        Intent verifyIntent = new Intent(GPBeneficiaries.this, GPBeneficiaryVerificationCode.class);
                        verifyIntent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                        verifyIntent.putExtra("TransactionID", transactionID);
                        startActivityForResult(verifyIntent, 200);
                    } else {
                        AppUtils.showToast(this, msg);

                        // Limits are read directly from the reply. A missing key throws here,
                        // which skips the array and leaves the list empty.
                        updateLimits(jsonObject.getString("user_name"), jsonObject.getString("remaining_limit"), jsonObject.getString("total_limit"), jsonObject.getString("consume_limit"));

                        // Each array entry needs all fourteen keys. A missing key throws partway
                        // through the loop, so the rows parsed before it are still shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("beneficiary");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject beneficiaryObject = jsonArray.getJSONObject(i);

                            String beneficiaryID = beneficiaryObject.getString("beneficiary_id");
                            String beneficiaryName = beneficiaryObject.getString("beneficiary_name");
                            String beneficiaryAccountNo = beneficiaryObject.getString("beneficiary_account_no");
                            String beneficiaryType = beneficiaryObject.getString("beneficiary_type");
                            String beneficiaryIFSCCode = beneficiaryObject.getString("beneficiary_ifsc_code");
                            String beneficiaryBankName = beneficiaryObject.getString("beneficiary_bank_name");
                            String beneficiaryBankCode = beneficiaryObject.getString("beneficiary_bank_code");
                            String isActive = beneficiaryObject.getString("is_active");
                            String isVerified = beneficiaryObject.getString("is_verified");
                            String verifiedOn = beneficiaryObject.getString("verified_on");
                            String verificationAvailable = beneficiaryObject.getString("verification_available");
                            String deleteAvailable = beneficiaryObject.getString("delete_available");
                            String disabledAvailable = beneficiaryObject.getString("disabled_available");
                            String enableAvailable = beneficiaryObject.getString("enable_available");


                            // The constructor takes the type before the account number, which
                            // differs from the order in which the keys are read above.
                            GPBeneficiary objBeneficiary = new GPBeneficiary(beneficiaryID, beneficiaryName, beneficiaryType, beneficiaryAccountNo, beneficiaryBankName, beneficiaryBankCode, beneficiaryIFSCCode, isActive, isVerified, verifiedOn, verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable);
                            beneficiaries.add(objBeneficiary);
                        }
                    }
                } else if (status.equals("2")) {
                    AppUtils.showToast(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a caught exception, so whatever was parsed is displayed.
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Row adapter that also receives the replies to its own row-button requests. One adapter
     * serves every row, so pendingAction records which kind of request is outstanding, and each
     * reply is routed by it.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<GPBeneficiary> implements LoginResultCallback {

        public final Context context;
        public final int itemLayout;
        public final ArrayList<GPBeneficiary> items;
        // Which kind of request the next response belongs to
        public Integer pendingAction = 0;
        /**
         * These are boxed constants, and compareTo is used so the check compares values, not
         * references.
         */
        public final Integer toggleAction = 1, verifyAction = 2;

        /**
         * Zero, the starting value, matches neither branch, so a reply with no action set is
         * ignored. When the error flag is set, nothing happens.
         */
        @Override
        public void navigateAfterLogin(String response, boolean isError) {
            if (!isError) {
                try {
                    if (pendingAction.compareTo(toggleAction) == 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("message");

                        // Delete, enable and disable all use this branch. On success the server's
                        // remarks are shown, and then either an OTP step or a direct refetch
                        // follows.
                        if (status.equals(StatusCodes2.SUCCESS.toString())) {
                            String otp = jsonObject.getString("otp_status");
                            String msg2 = jsonObject.getString("remarks");
                            AppUtils.showToast(context, msg2);
                            if (otp.equals("1")) {
                                String transactionID = jsonObject.getString("trans_id");
                                Intent verifyIntent = new Intent(context, GPAddBeneficiaryVerificationCode.class);
                                verifyIntent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                verifyIntent.putExtra("TransactionID", transactionID);
                                verifyIntent.putExtra("isDeleteView", true);
                                // Starts the screen on the enclosing activity with code 100, so a
                                // successful code entry refetches the list in onActivityResult.
                                startActivityForResult(verifyIntent, 100);
                            } else fetchBeneficiaries();
                        } else if (status.equals(StatusCodes2.FAILURE.toString()))
                            AppUtils.showToast(context, msg);
                    } else if (pendingAction.compareTo(verifyAction) == 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("message");
                        if (status.equals("1")) {
                            JSONObject resObj = jsonObject.getJSONObject("response");
                            // A missing otp_status counts as "0", meaning no code is needed and
                            // resObj already holds the verified details.
                            String otpStatus = resObj.has("otp_status") ? resObj.getString("otp_status") : "0";
                            if (otpStatus.equals("1")) {
                                String msg2 = resObj.getString("remarks");
                                AppUtils.showToast(context, msg2);
                                String transactionID = resObj.getString("trans_id");
                                Intent verifyIntent = new Intent(context, GPVerifyBeneficiaryVerificationCode.class);
                                verifyIntent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                verifyIntent.putExtra("TransactionID", transactionID);
                                // With code 300, the screen returns the final reply as a string,
                                // which onActivityResult parses and shows in the same dialog.
                                startActivityForResult(verifyIntent, 300);
                            } else {
                                AppUtils.showToast(context, msg);
                                // Without an OTP step, the nested response object is shown
                                // directly, so it must carry the beneficiary_* fields.
                                showVerifyDialog(resObj);
                            }
                        } else if (status.equals("2")) AppUtils.showToast(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * items is the same list handed to the base adapter, so the positions used in getView
         * index the list being displayed.
         */
        public BeneficiaryAdapter(@NonNull Context context, ArrayList<GPBeneficiary> beneficiaries) {
            super(context, R.layout.gp_beneficiary_view, beneficiaries);
            this.context = context;
            this.itemLayout = R.layout.gp_beneficiary_view;
            this.items = beneficiaries;
        }

        /**
         * Fills each row from the beneficiary at position, then shows or hides each action button
         * using that beneficiary's server flags. A flag of the string "1" means yes, and any other
         * value means no.
         */
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(itemLayout, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBankCode = view.findViewById(R.id.tvBankCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            Button btnDelete = view.findViewById(R.id.btnDelete);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            Button btnEnable = view.findViewById(R.id.btnEnable);
            Button btnDisable = view.findViewById(R.id.btnDisable);
            Button btnVerify = view.findViewById(R.id.btnVerify);

            GPBeneficiary beneficiary = items.get(position);

            tvBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            tvBankCode.setText(beneficiary.getBeneficiary_bank_code());
            tvAccountNumber.setText(beneficiary.getBeneficiary_account_no());
            tvIFSCCode.setText(beneficiary.getBeneficiary_ifsc_code());
            tvBank.setText(beneficiary.getBeneficiary_bank_name());

            // Only active beneficiaries can be chosen for a transfer. Inactive ones still show or
            // hide the other buttons by their own flags.
            if (beneficiary.getIs_active().equals("1")) {
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                btnSelect.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setText(R.string.inactive);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                btnSelect.setVisibility(View.GONE);
            }

            if (beneficiary.getEnable_available().equals("1")) btnEnable.setVisibility(View.VISIBLE);
            else btnEnable.setVisibility(View.GONE);
            if (beneficiary.getDisabled_available().equals("1"))
                btnDisable.setVisibility(View.VISIBLE);
            else btnDisable.setVisibility(View.GONE);

            if (beneficiary.getDelete_available().equals("1")) btnDelete.setVisibility(View.VISIBLE);
            else btnDelete.setVisibility(View.GONE);

            if (beneficiary.getVerification_available().equals("1"))
                btnVerify.setVisibility(View.VISIBLE);
            else btnVerify.setVisibility(View.GONE);

            // Opens the transfer screen with the whole beneficiary object and the sender number as
            // extras. This putExtra call compiles only if GPBeneficiary is Serializable or
            // Parcelable.
            btnSelect.setOnClickListener(e -> {
                Intent intent = new Intent(GPBeneficiaries.this, GPMoneyTransfer.class);
                intent.putExtra("Beneficiary", beneficiary);
                com.fennotro.ViewUtils.putTextExtra(GPBeneficiaries.this.mobileNumberView, intent, "MobileNumber");
                GPBeneficiaries.this.startActivity(intent);
            });

            // Delete, enable and disable send the same three encrypted fields to one endpoint and
            // differ only in type. pendingAction is set before sending so the reply takes the
            // toggle branch.
            btnDelete.setOnClickListener(v -> {
                pendingAction = toggleAction;
                HashMap<String, String> details = new HashMap<>();
                details.put("mobile_number", AppUtils.encryptAes(GPBeneficiaries.this.mobileNumberView.getText().toString().trim()));
                details.put("type", AppUtils.encryptAes("delete"));
                details.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_UPDATE_BENEFICIARY, details, BeneficiaryAdapter.this, Boolean.TRUE).sendRequest();
            });

            btnEnable.setOnClickListener(v -> {
                pendingAction = toggleAction;
                HashMap<String, String> details = new HashMap<>();
                details.put("mobile_number", AppUtils.encryptAes(GPBeneficiaries.this.mobileNumberView.getText().toString().trim()));
                details.put("type", AppUtils.encryptAes("enable"));
                details.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_UPDATE_BENEFICIARY, details, BeneficiaryAdapter.this, Boolean.TRUE).sendRequest();
            });

            btnDisable.setOnClickListener(v -> {
                pendingAction = toggleAction;
                HashMap<String, String> details = new HashMap<>();
                details.put("mobile_number", AppUtils.encryptAes(GPBeneficiaries.this.mobileNumberView.getText().toString().trim()));
                details.put("type", AppUtils.encryptAes("disable"));
                details.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_UPDATE_BENEFICIARY, details, BeneficiaryAdapter.this, Boolean.TRUE).sendRequest();
            });

            // Verify sets verifyAction and calls a separate endpoint, sending only the sender
            // number and the beneficiary id.
            btnVerify.setOnClickListener(v -> {
                pendingAction = verifyAction;
                HashMap<String, String> details = new HashMap<>();
                FormUtils.putText(GPBeneficiaries.this.mobileNumberView, details, "mobile_number");
                details.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_VERIFY_BENEFICIARY, details, BeneficiaryAdapter.this, Boolean.TRUE).sendRequest();
            });

            ViewUtils.applyClickEffect(btnDelete, btnSelect, btnEnable, btnDisable);
            return view;
        }
    }
}
