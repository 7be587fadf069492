/*
 * Lists the saved beneficiaries of one sender and shows that sender's limit usage. onCreate takes
 * the sender number and name from intent extras and calls fetchBeneficiaries. Its reply, in
 * navigateAfterLogin, rebuilds the beneficiaries list and fills the limit views, and
 * showBeneficiaries then installs a fresh BeneficiaryAdapter. The search box filters that list by
 * name without a new request. Adding goes through DMTAddBeneficiary for a result, and deleting
 * through the adapter's own callback; both end in fetchBeneficiaries when the server reports
 * success, so the list is reloaded from the server rather than edited locally.
 */
package com.fennotro.money_transfer.dmt;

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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTBeneficiaries extends AppCompatActivity implements LoginResultCallback {

    public static final int NO_SELECTION = 0;

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addFab;
    public TextView mobileNumberView, senderNameView, availableView, limitView, utilizedView, countView;
    public RelativeLayout emptyView;
    public ProgressBar progressBar;

    /**
     * Full, unfiltered list from the last reply. The search listener filters from it, and
     * navigateAfterLogin replaces it with a new list on each successful response.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<>();

    /**
     * Reads the sender number back from mobileNumberView, so the view must already hold it;
     * onCreate fetches only after setting it from the intent.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> user = new HashMap<>();
        user.put("mobile_number", AppUtils.encryptAes(mobileNumberView.getText().toString().trim()));
        new ApiRequestTask(this, this, ApiUrls.GET_BENEFICIARIES, user, this, true).sendRequest();
    }

    /**
     * A new adapter is built on every call, whether for the full list or a search result.
     * setEmptyView makes the ListView show emptyView when the given list is empty.
     */
    public final void showBeneficiaries(ArrayList<Beneficiary> _beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, _beneficiaries);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int request_code, int result_code, Intent data) {
        super.onActivityResult(request_code, result_code, data);
        // 1111 is the request code the add button uses to open DMTAddBeneficiary, which returns
        // RESULT_OK only after the server reports the add succeeded.
        if (request_code == 1111 && result_code == RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        beneficiaryList = (ListView) findViewById(R.id.lvBeneficiaries);
        addFab = (FloatingActionButton) findViewById(R.id.fabAdd);

        senderNameView = (TextView) findViewById(R.id.tvSenderName);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        availableView = (TextView) findViewById(R.id.tvAvailable);
        utilizedView = (TextView) findViewById(R.id.tvUtilized);
        limitView = (TextView) findViewById(R.id.tvLimit);
        progressBar = (ProgressBar) findViewById(R.id.progressBarCircle);
        countView = (TextView) findViewById(R.id.tvCount);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Expands the search field when the view itself is tapped.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Both extras are required; if either is missing, no fetch runs and no adapter is
        // installed.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderName")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            senderNameView.setText(intent.getStringExtra("SenderName"));
            fetchBeneficiaries();
        }

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DMTBeneficiaries.this, DMTAddBeneficiary.class);
                // Passes the sender number on to the add screen, which encrypts it into its
                // requests.
                ViewUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Case-insensitive substring match on beneficiary name: query "ab" matches names "Abc"
            // and "Xaby" but not "Ba". An empty query restores the full list. Returning false
            // leaves the default handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase();
                if (newText.length() > 0) {
                    ArrayList<Beneficiary> filteredList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary beneficiary = beneficiaries.get(i);
                        String name = beneficiary.getBeneficiaryName().toLowerCase();
                        if (name.contains(newText)) {
                            filteredList.add(beneficiary);
                        }
                    }
                    showBeneficiaries(filteredList);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles the list reply. The list is replaced before parsing, so a failure part way through
     * keeps only the beneficiaries read before it, and showBeneficiaries still runs after the
     * catch. An error response leaves the list and views as they were.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject senderObject = jsonObject.getJSONObject("sender");
                String balance = senderObject.getString("balance");
                String maxLimit = senderObject.getString("max_limit");

                // balance is used as the utilized amount and max_limit as the limit. Each falls
                // back to zero on its own when it is not a valid number, without aborting the
                // rest.
                BigDecimal utilizedAmount = BigDecimal.ZERO, limitAmount = BigDecimal.ZERO;
                try {
                    utilizedAmount = new BigDecimal(balance.trim());
                } catch (Exception e) {
                    utilizedAmount = BigDecimal.ZERO;
                }
                try {
                    limitAmount = new BigDecimal(maxLimit.trim());
                } catch (Exception e) {
                    limitAmount = BigDecimal.ZERO;
                }

                // With balance "2500.00" and max_limit "10000.00", 7500.00 is available. The
                // available amount times 100 is divided by the limit and rounded HALF_UP to two
                // decimal places, 75.00, shown as 75%. A zero limit makes divide throw
                // ArithmeticException, which skips the beneficiary parsing below and leaves an
                // empty list.
                BigDecimal availableAmount = limitAmount.subtract(utilizedAmount);
                BigDecimal percentage = availableAmount.multiply(new BigDecimal(100)).divide(limitAmount, 2, RoundingMode.HALF_UP);
                // intValue truncates, so 75.99 shows as 75%.
                progressBar.setProgress(percentage.intValue());
                countView.setText(percentage.intValue() + "%");
                // stripTrailingZeros followed by toPlainString turns 7500.00 into "7500", and
                // 10000.00 into "10000" rather than the exponent form 1E+4.
                availableView.setText(availableAmount.stripTrailingZeros().toPlainString());
                limitView.setText(limitAmount.stripTrailingZeros().toPlainString());
                utilizedView.setText(utilizedAmount.stripTrailingZeros().toPlainString());

                // Expects the entries in the "Beneficiary" array inside the "beneficiary" object.
                // Each entry needs all six keys, or getString throws and parsing stops at that
                // entry.
                JSONObject beneficiarObject = jsonObject.getJSONObject("beneficiary");
                JSONArray beneficiariesArray = beneficiarObject.getJSONArray("Beneficiary");
                for (int i = 0; i < beneficiariesArray.length(); i++) {
                    JSONObject obj = beneficiariesArray.getJSONObject(i);
                    String beneficiaryCode = obj.getString("BeneficiaryCode");
                    String beneficiaryName = obj.getString("BeneficiaryName");
                    String accountNumber = obj.getString("AccountNumber");
                    String accountType = obj.getString("AccountType");
                    String ifsc = obj.getString("IFSC");
                    String bankname = obj.getString("Bankname");
                    Beneficiary beneficiary = new Beneficiary(beneficiaryCode, beneficiaryName, accountNumber, accountType, ifsc, bankname);
                    beneficiaries.add(beneficiary);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Row adapter for one list and also the callback for deletes made from its rows, so a
     * successful delete refetches through the enclosing activity.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements LoginResultCallback {
        public final Context context;
        public final int layoutResId;
        public final ArrayList<Beneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<Beneficiary> items) {
            super(context, R.layout.beneficiary_view, items);
            this.context = context;
            this.layoutResId = R.layout.beneficiary_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, null);

            TextView beneficiaryNameView = (TextView) convertView.findViewById(R.id.tvBeneficiaryName);
            TextView codeView = (TextView) convertView.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = (TextView) convertView.findViewById(R.id.tvAccountNumber);
            TextView ifscView = (TextView) convertView.findViewById(R.id.tvIFSCCode);
            TextView bankView = (TextView) convertView.findViewById(R.id.tvBank);
            Button selectBtn = (Button) convertView.findViewById(R.id.btnSelect);
            Button deleteBtn = (Button) convertView.findViewById(R.id.btnDelete);

            Beneficiary beneficiary = items.get(position);
            beneficiaryNameView.setText(beneficiary.getBeneficiaryName());
            codeView.setText(beneficiary.getBeneficiaryCode());
            accountNumberView.setText(beneficiary.getAccountNumber());
            ifscView.setText(beneficiary.getIFSC());
            bankView.setText(beneficiary.getBankname());

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DMTBeneficiaries.this, DMTMoneyTransfer.class);
                    // The whole Beneficiary object travels as an extra, along with the sender
                    // number, to the transfer screen.
                    intent.putExtra("Beneficiary", beneficiary);
                    ViewUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The beneficiary code is read back from the row's codeView, which was set
                    // from the same Beneficiary above, and is encrypted. The sender number goes in
                    // through FormUtils.putText.
                    HashMap<String, String> user = new HashMap<>();
                    FormUtils.putText(mobileNumberView, user, "mobile_number");
                    user.put("code", AppUtils.encryptAes(codeView.getText().toString().trim()));
                    new ApiRequestTask(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, user, BeneficiaryAdapter.this, true).sendRequest();
                }
            });

            com.fennotro.data.ViewUtils.applyClickEffect(deleteBtn, selectBtn);
            return convertView;
        }

        /**
         * Handles the delete reply. CODE_67 reloads the list from the server; CODE_68 and other
         * statuses only show the message toast. Missing keys throw and are only logged.
         */
        @Override
        public final void navigateAfterLogin(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(context, message);
                    if (status.equals(StatusCodes2.CODE_67.toString())) {
                        fetchBeneficiaries();
                    } else if (status.equals(StatusCodes2.CODE_68.toString())) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
