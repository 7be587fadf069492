/*
 * Fetches the user's saved beneficiaries from the TELDEVIK_AEPS_BENEFICIARIES endpoint and shows
 * them in a searchable list. Each row offers a way to pick that beneficiary for settlement or to
 * upload documents for it. onCreate wires the views and sends the first request.
 * navigateAfterLogin parses the reply into the shared beneficiaries list and hands it to
 * showBeneficiaries. The search listener filters that same list. Adding a beneficiary or uploading
 * documents uses request code 1234, and a successful return re-sends the same request so the list
 * reloads.
 */
package com.fennotro.money_transfer.aeps.teldevik;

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
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeldevikAEPSBeneficiaries extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public ListView beneficiariesList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    /**
     * Holds the last full list parsed from the server. Search filtering reads it, and
     * navigateAfterLogin replaces it on every successful reply, so it starts empty until the first
     * response arrives.
     */
    public ArrayList<TeldevikAEPSBeneficiary> beneficiaries = new ArrayList<>();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1234 is shared by the add-beneficiary screen and the upload-documents
        // screen. Either one returning RESULT_OK triggers a full reload, and a cancelled result
        // leaves the list as it is.
        if(requestCode==1234 && resultCode == RESULT_OK) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The request sends no parameters. Its reply comes back through navigateAfterLogin,
            // because this activity is passed as the callback.
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, hashMap, this, true);
            apiRequestTask.sendRequest();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsbeneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiariesList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field when the view itself is tapped, not only its icon.
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSAddBeneficiary.class);
                startActivityForResult(intent, 1234);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Matching is a case-insensitive substring test on the name only. For example,
                // "an" matches a name containing "AN" anywhere, while an empty query restores the
                // full list.
                if (newText.length() > 0) {
                    ArrayList<TeldevikAEPSBeneficiary> searchArray = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {

                        TeldevikAEPSBeneficiary beneficiary = beneficiaries.get(i);

                        if (beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            searchArray.add(beneficiary);
                        }
                    }
                    showBeneficiaries(searchArray);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        HashMap<String, String> hashMap = new HashMap<>();
        // Initial load, made in the same way as the reload in onActivityResult.
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, hashMap, this, true);
        apiRequestTask.sendRequest();
    }

    /**
     * A new adapter is built on every call, whether for the full list or for a filtered copy.
     * setEmptyView makes emptyView appear whenever the given list has no entries, such as a search
     * with no matches.
     */
    public final void showBeneficiaries(ArrayList<TeldevikAEPSBeneficiary> benes) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(TeldevikAEPSBeneficiaries.this, benes);
        beneficiariesList.setAdapter(adapter);
        beneficiariesList.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // When isError is true nothing is shown and the current list stays.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String description = jsonObject.getString("message");

                // Only status "1" is read as success. Any other status shows the server's message
                // as a toast.
                if (status.equals("1")) {
                    JSONArray data = jsonObject.getJSONArray("data");

                    // The field is replaced before the loop, so a failure partway through leaves
                    // it holding only the entries read so far, and no refresh happens.
                    beneficiaries = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        // getString throws if any of these keys is missing, which drops into the
                        // catch block below.
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        String beneId = jsonObject1.getString("beneid");
                        String bankName = jsonObject1.getString("bankname");
                        String account = jsonObject1.getString("account");
                        String ifsc = jsonObject1.getString("ifsc");
                        String name = jsonObject1.getString("name");
                        String account_type = jsonObject1.getString("account_type");
                        String verified = jsonObject1.getString("verified");
                        String status1 = jsonObject1.getString("status");
                        String merchantcode = jsonObject1.getString("merchantcode");

                        TeldevikAEPSBeneficiary beneficiary = new TeldevikAEPSBeneficiary(beneId, bankName, account, ifsc, name, account_type, verified, status1, merchantcode);
                        beneficiaries.add(beneficiary);
                    }
                    showBeneficiaries(beneficiaries);
                } else {
                    AppUtils.showToast(TeldevikAEPSBeneficiaries.this, description);
                }
            } catch (Exception e) {
                // Parse failures are only printed, so the screen keeps whatever it showed before.
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders rows for whichever list showBeneficiaries passed in. This can be the full list or a
     * filtered copy.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikAEPSBeneficiary> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<TeldevikAEPSBeneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikAEPSBeneficiary> data) {
            super(context, R.layout.teldevik_aeps_beneficiary_view, data);
            this.context = context;
            this.layoutResourceId = R.layout.teldevik_aeps_beneficiary_view;
            this.beneficiaries = data;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated for every position, and the recycled view argument is not
            // reused.
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvBeneficiaryName = row.findViewById(R.id.tvBeneficiaryName);
            TextView tvAccountNumber = row.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = row.findViewById(R.id.tvIFSCCode);
            TextView tvBank = row.findViewById(R.id.tvBank);
            Button btnSelect = row.findViewById(R.id.btnSelect);
            Button btnUploadDocuments = row.findViewById(R.id.btnUploadDocuments);

            TeldevikAEPSBeneficiary beneficiary = beneficiaries.get(position);

            tvBeneficiaryName.setText(beneficiary.getName());
            tvAccountNumber.setText(beneficiary.getAccount());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBankname());

            // Status "1" hides the upload button. Any other value, for example "0", shows it so
            // documents can be sent for that beneficiary.
            if (beneficiary.getStatus().equals("1")) {
                btnUploadDocuments.setVisibility(View.GONE);
            } else {
                btnUploadDocuments.setVisibility(View.VISIBLE);
            }

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSSettlement.class);
                    // The whole beneficiary object is passed to the settlement screen, which reads
                    // it back under the same "Beneficiary" key.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            btnUploadDocuments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeldevikAEPSUploadDocuments.class);
                    intent.putExtra("bene_id", beneficiary.getBene_id());
                    // This uses code 1234, so a successful upload reloads the list through
                    // onActivityResult and can update the row's status.
                    startActivityForResult(intent, 1234);
                }
            });

            ViewUtils.applyClickEffect(btnSelect, btnUploadDocuments);

            return row;
        }
    }
}
