/*
 * An activity that shows a remitter's beneficiaries and sends the user on to add, verify or
 * transfer. onCreate reads the extras, wires the add button and the search box, then calls
 * fetchBeneficiaries. The answer reaches navigateAfterLogin, which replaces beneficiaries and
 * displays them through showBeneficiaries. Add and verify are started with request code 1234, and
 * onActivityResult refetches when either returns RESULT_OK.
 */
package com.fennotro.money_transfer.dmt.teldevik;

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
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the remitter's beneficiaries under the remitter's name and limit, filters them by name,
 * and opens add, verify and transfer. Opened by TeldevikMobileVerification with the remitter's
 * "fname", "lname", "mobile" and "limit".
 */
public class TeldevikBeneficiaries extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public ListView beneficiariesList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    public TextView senderNameView, mobileNumberView, limitView;
    /**
     * The remitter's mobile from the "mobile" extra. Every screen opened from here receives it as
     * "MobileNumber", and the list request sends it encrypted.
     */
    public String mobileNumber;
    /**
     * The full list from the last successful response; search filters from it.
     */
    public ArrayList<TeldevikBeneficiary> beneficiaries = new ArrayList<>();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is used for add and verify; an OK result from either reloads the list.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_beneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiariesList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        limitView = findViewById(R.id.tvLimit);

        Intent intent = getIntent();
        mobileNumber = intent.getStringExtra("mobile");
        // A missing name extra appears as the word "null", because string concatenation turns a
        // null into that text.
        senderNameView.setText(intent.getStringExtra("fname") + " " + intent.getStringExtra("lname"));
        mobileNumberView.setText(mobileNumber);
        limitView.setText(intent.getStringExtra("limit"));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(TeldevikBeneficiaries.this, TeldevikAddBeneficiary.class);
                addIntent.putExtra("MobileNumber", mobileNumber);
                startActivityForResult(addIntent, 1234);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list; otherwise a case-insensitive match on the
                // name.
                if (newText.length() > 0) {
                    ArrayList<TeldevikBeneficiary> searchArray = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikBeneficiary beneficiary = beneficiaries.get(i);
                        // Both sides are lowercased, so the query "ra" matches both "Ravi" and
                        // "SURAJ".
                        if (beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            searchArray.add(beneficiary);
                        }
                    }
                    // Each change builds a new adapter over just the matches. beneficiaries itself
                    // is left unchanged, so clearing the query brings every row back.
                    showBeneficiaries(searchArray);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

        fetchBeneficiaries();
    }

    /**
     * This is the only request the activity sends, so navigateAfterLogin needs no request state to
     * tell the answers apart.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        new ApiRequestTask(this, this, ApiUrls.TELDEVIK_BENEFICIARIES, params, this, true).sendRequest();
    }

    public final void showBeneficiaries(ArrayList<TeldevikBeneficiary> benes) {
        // A new adapter is set on every call instead of updating the old one. setEmptyView makes
        // emptyView show whenever the given list is empty, for example when a search matches
        // nothing.
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(TeldevikBeneficiaries.this, benes);
        beneficiariesList.setAdapter(adapter);
        beneficiariesList.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws when status or message is missing, so such a response falls
                // into the catch and no message is shown.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Only status "1" rebuilds the list; any other status shows the server message.
                if (status.equals("1")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The field is replaced before the rows are read. If a row fails to parse,
                    // beneficiaries keeps the rows read so far, but showBeneficiaries is skipped.
                    // The screen then keeps its previous adapter, while search filters the partial
                    // list.
                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        beneficiaries.add(new TeldevikBeneficiary(object.getString("bene_id"), object.getString("name"),
                                object.getString("bankname"), object.getString("accno"), object.getString("ifsc"), object.getString("bankid")));
                    }
                    showBeneficiaries(beneficiaries);
                } else {
                    AppUtils.showToast(TeldevikBeneficiaries.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One row per beneficiary with select (transfer) and verify buttons.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikBeneficiary> {
        public final Context context;
        /**
         * The list given at construction, possibly a filtered one. Row positions index into this
         * list, not into the activity's beneficiaries.
         */
        public final ArrayList<TeldevikBeneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikBeneficiary> data) {
            super(context, R.layout.teldevik_beneficiary_view, data);
            this.context = context;
            this.beneficiaries = data;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each row's
            // listeners always bind to the beneficiary at its own position.
            View row = LayoutInflater.from(context).inflate(R.layout.teldevik_beneficiary_view, null);
            TextView tvBeneficiaryName = row.findViewById(R.id.tvBeneficiaryName);
            TextView tvAccountNumber = row.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = row.findViewById(R.id.tvIFSCCode);
            TextView tvBank = row.findViewById(R.id.tvBank);
            Button btnSelect = row.findViewById(R.id.btnSelect);
            Button btnVerify = row.findViewById(R.id.btnVerify);

            TeldevikBeneficiary beneficiary = beneficiaries.get(position);
            tvBeneficiaryName.setText(beneficiary.getName());
            tvAccountNumber.setText(beneficiary.getAccno());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBankname());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikMoneyTransfer.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    // The whole beneficiary goes as a Serializable extra. The transfer screen is
                    // started without a result, so returning from it does not refetch the list.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikVerifyBeneficiary.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("Beneficiary", beneficiary);
                    // Verify shares request code 1234 with add, so a verify that returns RESULT_OK
                    // also reloads the list.
                    startActivityForResult(intent, 1234);
                }
            });

            return row;
        }
    }
}
