/*
 * Shows a sender's transfer-limit summary and their list of saved beneficiaries, and lets the user
 * search, add, delete or select a beneficiary. onCreate reads the sender details from the
 * launching Intent, fills the summary views, binds an empty list and then calls loadBeneficiaries.
 * The server response comes back through navigateAfterLogin, which replaces the shared
 * beneficiaries field and rebinds the list. The search filter reads that field, and so does the
 * add flow, which reloads when it returns RESULT_OK. Each row's adapter sends its own delete
 * request and receives the response, then reloads through the outer activity.
 */
package com.fennotro.money_transfer.dmt.netlink;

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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetlinkBeneficiaries extends AppCompatActivity implements LoginResultCallback {

    /**
     * Set only in onCreate from the "sender_id" extra; stays null when any of the five required
     * extras is missing, yet the add button still forwards it.
     */
    public String sender_id;

    public TextView senderNameView;
    public TextView mobileNumberView;
    public TextView availableView;
    public TextView utilizedView;
    public TextView limitView;
    public TextView countView;
    public ProgressBar progressBar;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    /**
     * Full list from the last successful load; the search filter always filters this list, so
     * navigateAfterLogin must replace it before the filter sees new data.
     */
    public ArrayList<NetlinkBeneficiary> beneficiaries = new ArrayList<>();
    public SearchView searchView;
    public RelativeLayout emptyView;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Requests the sender's beneficiaries, sending the mobile number read back from
     * mobileNumberView plus the sender id; this activity is the callback, so the reply lands in
     * navigateAfterLogin.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> details = new HashMap<>();
        FormUtils.putText(mobileNumberView, details, "mobile_number");
        details.put("sender_id", AppUtils.encryptAes(sender_id));
        new ApiRequestTask(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, ApiUrls.NETLINK_BENEFICIARIES_URL, details, NetlinkBeneficiaries.this, true).sendRequest();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        // Get Sender Details from Intent
        Intent intent = getIntent();
        // All five extras must be present; otherwise the summary stays blank and no beneficiaries
        // are ever loaded.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("sender_id") && intent.hasExtra("remaining_limit") && intent.hasExtra("consumed")) {
            String senderName = intent.getStringExtra("name");
            String mobileNumber = intent.getStringExtra("mobile");
            sender_id = intent.getStringExtra("sender_id");
            String remainingLimitStr = intent.getStringExtra("remaining_limit");
            String consumedStr = intent.getStringExtra("consumed");

            senderNameView.setText(senderName);
            mobileNumberView.setText(mobileNumber);

            // The outer catch guards the percentage maths: when limit and consumed are both zero,
            // total is zero, divide throws ArithmeticException, and no summary value is written.
            try {
                BigDecimal limit;
                // A null or unparseable value falls back to zero instead of aborting the whole
                // summary.
                try {
                    limit = new BigDecimal(remainingLimitStr.trim());
                } catch (Exception e) {
                    limit = BigDecimal.ZERO;
                }
                BigDecimal consumed;
                try {
                    consumed = new BigDecimal(consumedStr.trim());
                } catch (Exception e) {
                    consumed = BigDecimal.ZERO;
                }

                // The remaining limit plus the amount consumed gives the overall limit; e.g.
                // remaining 7500 and consumed 2500 give total 10000.
                BigDecimal total = limit.add(consumed);
                // Scale 4 with HALF_UP and then times 100: 2500/10000 = 0.2500 gives 25.0000,
                // shown as 25 and "25%"; 1/3 = 0.3333 gives 33.3300, truncated by intValue to 33.
                BigDecimal percentage = consumed.divide(total, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                progressBar.setProgress(percentage.intValue());
                countView.setText(percentage.intValue() + "%");
                // stripTrailingZeros alone could give exponent form such as 1E+4, and
                // toPlainString turns it back into "10000".
                availableView.setText(limit.stripTrailingZeros().toPlainString());
                limitView.setText(total.stripTrailingZeros().toPlainString());
                utilizedView.setText(consumed.stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Binds an empty adapter and the empty view first, so the screen is in a defined state
            // before the asynchronous load finishes.
            showBeneficiaries(beneficiaries);
            loadBeneficiaries();
        }

        // Add Button Click Listener
        addButton.setOnClickListener(v -> {
            Intent intent1 = new Intent(NetlinkBeneficiaries.this, NetlinkAddBeneficiary.class);
            ViewUtils.putTextExtra(mobileNumberView, intent1, "MobileNumber");
            intent1.putExtra("SenderID", sender_id);
            // Request code 1111 is matched in onActivityResult to reload after a beneficiary is
            // added.
            startActivityForResult(intent1, 1111);
        });

        // Search Beneficiaries
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filterText) {
                // Case-insensitive substring match on the name only; clearing the query restores
                // the full list.
                if (filterText.length() > 0) {
                    ArrayList<NetlinkBeneficiary> filteredBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        NetlinkBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(filterText.toLowerCase())) {
                            filteredBeneficiaries.add(beneficiary);
                        }
                    }
                    showBeneficiaries(filteredBeneficiaries);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    /**
     * Builds a new adapter on each call around the given list, so the filtered and full lists can
     * be swapped freely; the empty view appears whenever that list has no items.
     */
    public final void showBeneficiaries(ArrayList<NetlinkBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(NetlinkBeneficiaries.this, beneficiaries);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful return from the add screen triggers a reload; cancelling leaves the
        // current list as is.
        if (requestCode == 1111 && resultCode == RESULT_OK) loadBeneficiaries();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles the list response for loadBeneficiaries; when isError is true, nothing changes.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                ArrayList<NetlinkBeneficiary> beneficiaries;
                JSONObject mainObject = new JSONObject(result);
                if (mainObject.getString("status").equals("1")) {
                    JSONArray jsonArray = mainObject.getJSONArray("list");
                    beneficiaries = new ArrayList<>();
                    // The new list is assigned before it is filled, so a missing key in any entry
                    // throws, skips showBeneficiaries, and still leaves this.beneficiaries holding
                    // the entries parsed up to that point.
                    this.beneficiaries = beneficiaries;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String mobile = jsonObject.getString("mobile");
                        String bankName = jsonObject.getString("bankName");
                        String accountNo = jsonObject.getString("accountNo");
                        String ifsc = jsonObject.getString("ifsc");
                        String beneficiaryID = jsonObject.getString("beneficiaryID");
                        String senderID = jsonObject.getString("senderID");
                        NetlinkBeneficiary beneficiary = new NetlinkBeneficiary(name, mobile, bankName, accountNo, ifsc, beneficiaryID, senderID);
                        beneficiaries.add(beneficiary);
                    }
                } else {
                    // Any status other than "1" shows the server message and clears both the field
                    // and the display.
                    String message = mainObject.getString("message");
                    AppUtils.showToast(NetlinkBeneficiaries.this, message);
                    beneficiaries = new ArrayList<>();
                    this.beneficiaries = beneficiaries;
                }
                showBeneficiaries(beneficiaries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders one row per beneficiary and also acts as the callback for delete requests started
     * from its rows.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<NetlinkBeneficiary> implements LoginResultCallback {
        public final Context context;
        public final int layoutResID;
        public final ArrayList<NetlinkBeneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<NetlinkBeneficiary> list) {
            super(context, R.layout.netlink_beneficiary_view, list);
            this.context = context;
            layoutResID = R.layout.netlink_beneficiary_view;
            beneficiaries = list;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(layoutResID, null);

            TextView nameView = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCode = convertView.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNo = convertView.findViewById(R.id.tvAccountNumber);
            TextView ifsc = convertView.findViewById(R.id.tvIFSCCode);
            TextView bankName = convertView.findViewById(R.id.tvBank);
            Button btnSelect = convertView.findViewById(R.id.btnSelect);
            TextView beneficiaryMobile = convertView.findViewById(R.id.tvBeneficiaryMobile);
            Button btnDelete = convertView.findViewById(R.id.btnDelete);

            NetlinkBeneficiary beneficiary = beneficiaries.get(position);

            nameView.setText(beneficiary.getName());
            beneficiaryCode.setText(beneficiary.getBeneficiary_id());
            accountNo.setText(beneficiary.getAccount_no());
            ifsc.setText(beneficiary.getIfsc());
            bankName.setText(beneficiary.getBank_name());
            beneficiaryMobile.setText(beneficiary.getMobile());

            btnSelect.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), NetlinkMoneyTransfer.class);
                // This putExtra overload needs NetlinkBeneficiary to be Parcelable or
                // Serializable; the mobile number is forwarded under "MobileNumber".
                intent.putExtra("Beneficiary", beneficiary);
                ViewUtils.putTextExtra(getActivity().mobileNumberView, intent, "MobileNumber");
                getActivity().startActivity(intent);
            });

            btnDelete.setOnClickListener(new DeleteClickListener(this, beneficiary));

            com.fennotro.data.ViewUtils.applyClickEffect(btnSelect, btnDelete);

            return convertView;
        }

        /**
         * Handles the delete response: status "1" shows the message and reloads the outer list,
         * and any other status only shows the message. Only JSONException is caught here.
         */
        @Override
        public final void navigateAfterLogin(String result, boolean isError) {
            if (!isError) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");
                    if (status.equals("1")) {
                        AppUtils.showToast(context, message);
                        loadBeneficiaries();
                    } else {
                        AppUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private NetlinkBeneficiaries getActivity() {
            return NetlinkBeneficiaries.this;
        }

        /**
         * Captures the row's beneficiary, so each Delete button acts on its own entry even after
         * the list is rebuilt.
         */
        private final class DeleteClickListener implements View.OnClickListener {
            private final BeneficiaryAdapter adapter;
            private final NetlinkBeneficiary beneficiary;

            public DeleteClickListener(BeneficiaryAdapter adapter, NetlinkBeneficiary beneficiary) {
                this.adapter = adapter;
                this.beneficiary = beneficiary;
            }

            @Override
            public void onClick(View v) {
                NetlinkBeneficiaries activity = adapter.getActivity();
                // Shows a Delete/Cancel confirmation dialog; no request is sent until Delete is
                // tapped.
                new ConfirmationDialog(activity, activity.getResources().getString(R.string.confirmation), activity.getResources().getString(R.string.are_you_sure_you_want_to_delete), false, new DialogButton(activity.getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new ConfirmDeleteListener(this)), new DialogButton(activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new CancelDeleteListener())).show();
            }

            private final class CancelDeleteListener implements ConfirmDialog.DialogListener {

                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            }
            private final class ConfirmDeleteListener implements ConfirmDialog.DialogListener {
                private final DeleteClickListener deleteListener;

                public ConfirmDeleteListener(DeleteClickListener listener) {
                    this.deleteListener = listener;
                }

                @Override
                public void onClick(ConfirmDialog dialog) {
                    // Sends the beneficiary id and the trimmed sender mobile number, with the
                    // adapter as callback, so the reply goes to
                    // BeneficiaryAdapter.navigateAfterLogin rather than the activity's list
                    // handler.
                    dialog.dismiss();
                    HashMap<String, String> deleteBeneficiaryDetails = new HashMap<>();
                    deleteBeneficiaryDetails.put("bene_id", AppUtils.encryptAes(deleteListener.beneficiary.getBeneficiary_id()));
                    deleteBeneficiaryDetails.put("mobile_number", AppUtils.encryptAes(deleteListener.adapter.getActivity().mobileNumberView.getText().toString().trim()));
                    NetlinkBeneficiaries act = deleteListener.adapter.getActivity();
                    new ApiRequestTask(act, act, ApiUrls.NETLINK_DELETE_BENEFICIARY_URL, deleteBeneficiaryDetails, deleteListener.adapter, true).sendRequest();
                }
            }
        }
    }
}
