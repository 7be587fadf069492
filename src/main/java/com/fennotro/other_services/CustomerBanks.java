/*
 * Shows the customer's saved bank accounts in a list and opens AddBank to add a new one or edit an
 * existing one. onCreate hides the list behind a shimmer placeholder and requests the accounts.
 * The reply arrives in navigateAfterLogin, which parses a JSON array into CustomerBank rows and
 * hands them to CustomerBankAdapter. The add button and each row's edit button both start AddBank
 * with request code 1111. An OK result from either sends the same request again, and the list is
 * rebuilt with a new adapter.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.AccountType;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import forms.FormUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerBanks extends AppCompatActivity implements LoginResultCallback {

    public ListView bankList;
    public FloatingActionButton addButton;
    /**
     * The ListView shows this in place of rows when the adapter is empty; it is attached only
     * after the first non-error reply.
     */
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);
        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankList = (ListView) findViewById(R.id.lvBanks);
        addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // Add mode is marked only by the absence of the Bank and isEdit extras. The shared request
        // code 1111 lets onActivityResult handle an add and an edit the same way.
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(CustomerBanks.this, AddBank.class);
            startActivityForResult(intent, 1111);
        });

        // The list stays hidden and the shimmer visible until navigateAfterLogin receives a
        // non-error reply.
        bankList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // The activity is passed both as the context and as the LoginResultCallback, so the reply
        // comes back through navigateAfterLogin. No request parameters are added to the map here.
        ApiRequestTask apiRequestTask = new ApiRequestTask(CustomerBanks.this, this, ApiUrls.CUSTOMER_BANKS, params, this, false);
        apiRequestTask.sendRequest();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from AddBank triggers a reload, so a cancel keeps the current list.
        // This request matches the one in onCreate except for its final flag. The shimmer is not
        // shown again, so the old rows stay visible until the new adapter replaces them.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                HashMap<String, String> params = new HashMap<>();
                ApiRequestTask apiRequestTask = new ApiRequestTask(CustomerBanks.this, this, ApiUrls.CUSTOMER_BANKS, params, this, true);
                apiRequestTask.sendRequest();
            }
        }
    }

    @Override
    public final void navigateAfterLogin(String outputResponse, boolean isError) {
        // Parsing and display happen only when isError is false. A true value leaves the
        // shimmer showing and the list hidden.
        if (!isError) {
            bankList.setVisibility(View.VISIBLE);
            // Parsed rows are appended to the list this call returns, and that list then backs the
            // adapter.
            ArrayList<CustomerBank> data = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            // Each array element must carry all nine keys. A missing key throws, the catch logs
            // it, and the rows parsed before it are still shown.
            try {
                JSONArray jsonArray = new JSONArray(outputResponse);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String bank_id = jsonObject.getString("bank_id");
                    String bank_name = jsonObject.getString("name");
                    String ac_type = jsonObject.getString("ac_type");
                    String ac_number = jsonObject.getString("account_number");
                    String ifsc = jsonObject.getString("ifsc");
                    String branch = jsonObject.getString("branch");
                    String mobile_number = jsonObject.getString("mobile_number");

                    CustomerBank customerBank = new CustomerBank(id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobile_number);
                    data.add(customerBank);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CustomerBankAdapter adapter = new CustomerBankAdapter(CustomerBanks.this, data);
            bankList.setAdapter(adapter);
            // Once the adapter is set, the ListView swaps to emptyView when the reply held no
            // rows; for example, a reply of [] gives zero CustomerBank items and shows emptyView.
            bankList.setEmptyView(emptyView);
        }
    }

    /**
     * Binds one CustomerBank to each bank_view row. It reads from the same list that is handed to
     * the superclass, so the row count and items always agree.
     */
    public final class CustomerBankAdapter extends ArrayAdapter<CustomerBank> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<CustomerBank> items;

        public CustomerBankAdapter(Context context, ArrayList<CustomerBank> items) {
            super(context, R.layout.bank_view, items);
            this.context = context;
            this.layoutId = R.layout.bank_view;
            this.items = items;
        }

        @Override
        public final View getView(final int i, View view, ViewGroup parent) {
            // A fresh row view is inflated on every call, so the view passed in is not reused and
            // the edit listener is set on a new button each time.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvAccountHolderName = (TextView) view.findViewById(R.id.tvAccountHolderName);
            TextView tvBankName = (TextView) view.findViewById(R.id.tvBank);
            TextView tvAccountType = (TextView) view.findViewById(R.id.tvAccountType);
            TextView tvAccountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = (TextView) view.findViewById(R.id.tvIFSCCode);
            TextView tvBranch = (TextView) view.findViewById(R.id.tvBranch);
            TextView tvMobileNumber = (TextView) view.findViewById(R.id.tvMobileNumber);
            Button btnEdit = (Button) view.findViewById(R.id.btnEdit);

            CustomerBank customerBank = items.get(i);
            tvAccountHolderName.setText(customerBank.getAc_holder_name());
            tvBankName.setText(customerBank.getBank_name());

            // The account type is compared with the enum's string form. Any other value leaves the
            // type text blank rather than showing the raw value.
            if (customerBank.getAc_type().equals(AccountType.SAVINGS.toString())) {
                tvAccountType.setText(R.string.saving);
            } else if (customerBank.getAc_type().equals(AccountType.CURRENT.toString())) {
                tvAccountType.setText(R.string.current);
            } else {
                tvAccountType.setText("");
            }
            tvAccountNumber.setText(customerBank.getAc_number());
            tvIFSCCode.setText(customerBank.getIfsc());
            tvBranch.setText(customerBank.getBranch());
            tvMobileNumber.setText(customerBank.getMobile_number());

            // The lambda captures this row's CustomerBank and sends it with isEdit set to true.
            // The result returns under request code 1111, just like an add.
            btnEdit.setOnClickListener(v -> {
                Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                intent.putExtra("Bank", customerBank);
                intent.putExtra("isEdit", true);
                startActivityForResult(intent, 1111);
            });

            ViewUtils.applyClickEffect(btnEdit);

            return view;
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
