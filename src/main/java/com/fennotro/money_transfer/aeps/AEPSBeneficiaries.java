/*
 * Shows the signed-in user's AEPS beneficiaries in a searchable list and lets each entry open a
 * transfer screen. onCreate binds the views and calls loadBeneficiaries, which posts the user's
 * encrypted mobile number with this activity as the callback. navigateAfterLogin parses the reply
 * into the beneficiaries field and hands it to showBeneficiaries, which builds a fresh
 * BeneficiaryAdapter. The search listener filters that same field by name, so it only ever sees
 * the most recently fetched list. A RESULT_OK return from the add screen (request code 1111), a
 * successful delete in the adapter, and onResultUpdate each trigger loadBeneficiaries again.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the LoginResultCallback for the list request and as an AepsLimitView; the adapter
 * handles delete responses itself, so list and delete replies never meet in the same method.
 */
public class AEPSBeneficiaries extends AppCompatActivity implements LoginResultCallback, limits.AepsLimitView {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;

    /**
     * Holds the last list parsed from the server. Search results are built from it but never
     * stored in it, so clearing the query can restore the full list.
     */
    public ArrayList<AEPSBeneficiary> beneficiaries = new ArrayList<>();

    public static final int DEFAULT_VALUE = 0;

    /**
     * All three arguments are ignored; any result update just refetches the list from the server.
     */
    @Override
    public final void onResultUpdate(int i, Boolean allowTPinRetry, Double responseDate) {
        loadBeneficiaries();
    }

    /**
     * Fetches the list of AEPS beneficiaries for the current user from the server and
     * populates the {@code beneficiaries} field. Invoked on initial load and refreshed after add/edit/delete flows.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> urlParams = new HashMap<>();
        String api = ApiUrls.AEPS_BENEFICIARIES;
        // The mobile number is encrypted with AppUtils.encryptAes before it is placed in the
        // request parameters.
        urlParams.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
        // This activity is passed as both the context and the callback, so the reply lands in the
        // activity's own navigateAfterLogin.
        new ApiRequestTask(this,this, api, urlParams, this, Boolean.TRUE).sendRequest();
    }

    /**
     * Binds the provided beneficiary list to the {@code beneficiaryList} view, rendering each entry
     * as a card with transfer, edit and delete actions.
     *
     * @param beneficiaries list of beneficiaries to display; an empty list shows the empty view.
     */
    public final void showBeneficiaries(ArrayList<AEPSBeneficiary> beneficiaries) {
        // A new adapter is created on every call, so the full list and each search result replace
        // the list contents instead of changing them in place.
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(this, beneficiaries);
        beneficiaryList.setAdapter(beneficiaryAdapter);
        // When the adapter reports zero items, the ListView shows emptyView in place of the rows.
        beneficiaryList.setEmptyView(emptyView);
    }

    /**
     * Inner adapter that renders each beneficiary card and wires up per-card actions:
     * transfer (opens transfer flow), edit (opens add/edit beneficiary screen) and
     * delete (confirms and deletes the beneficiary).
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<AEPSBeneficiary> implements LoginResultCallback {
        public final Context context;
        public final int layoutResId;
        /**
         * This is the same list the caller passed in, either the full beneficiaries field or a
         * filtered search list.
         */
        public final ArrayList<AEPSBeneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<AEPSBeneficiary> items) {
            super(context, R.layout.aeps_beneficiary_view, items);
            this.context = context;
            this.layoutResId = R.layout.aeps_beneficiary_view;
            this.items = items;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Every position gets a newly inflated row and convertView is not reused, so each
            // visibility and text set below starts from the layout defaults.
            View view = inflater.inflate(layoutResId, null);

            final TextView tvBeneficiaryName = (TextView) view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBankName = (TextView) view.findViewById(R.id.tvBank);
            TextView tvAccountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = (TextView) view.findViewById(R.id.tvIFSCCode);

            Button btnTransfer = (Button) view.findViewById(R.id.btnTransfer);
            ImageView btnEdit = (ImageView) view.findViewById(R.id.btnEdit);
            ImageView btnDelete = (ImageView) view.findViewById(R.id.btnDelete);

            LinearLayout bankLayout = view.findViewById(R.id.bankLayout);

            TextView tvContactSupport = (TextView) view.findViewById(R.id.tvContactSupport);
            LinearLayout ifscLayout = view.findViewById(R.id.ifscLayout);
            TextView accountNumberLabel = view.findViewById(R.id.accountNumberLabel);

            // Contact support, edit and delete start hidden on every row. Only the pending branch
            // below makes contact support visible again.
            tvContactSupport.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);

            final AEPSBeneficiary beneficiary = items.get(position);

            tvBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            tvBankName.setText(beneficiary.getBank_name());
            tvAccountNumber.setText(beneficiary.getAccount_number());
            tvIFSCCode.setText(beneficiary.getIfsc_code());

            // Status "3" marks a pending beneficiary: the transfer button is disabled, turned
            // yellow with a clock icon and labelled pending. Every other status, including the
            // parser's default "1", gets an enabled transfer button.
            if (beneficiary.getStatus().equals("3")) {
                btnTransfer.setEnabled(false);
                btnTransfer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                btnTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0,0);
                btnTransfer.setText(R.string.pending);
                tvContactSupport.setVisibility(View.VISIBLE);
            } else {
                btnTransfer.setEnabled(true);
                btnTransfer.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                btnTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_forward_24, 0, 0,0);
                btnTransfer.setText(R.string.transfer);
            }

            // An empty bank name, or the literal text "null" that org.json's getString returns for
            // a JSON null, is treated as a UPI entry. The bank and IFSC rows are hidden and the
            // account label is changed to UPI.
            if (beneficiary.getBank_name().equals("null") || beneficiary.getBank_name().equals("")) {
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                accountNumberLabel.setText(R.string.upi);
            }

            btnTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                    // The whole beneficiary goes as the "Beneficiary" extra, which
                    // AEPSFundTransfer.onCreate reads back with getSerializableExtra.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    // The isUpdate flag tells the add screen to edit this beneficiary rather than
                    // create a new one.
                    intent.putExtra("isUpdate", true);
                    // Request code 1111 matches the check in onActivityResult, so a successful
                    // edit reloads the list.
                    startActivityForResult(intent, 1111);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(R.string.confirmation);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    DialogButton positiveButton = new DialogButton(getResources().getString(R.string.delete),
                            R.drawable.ic_baseline_delete_24, new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                            HashMap<String, String> urlParams = new HashMap<>();
                            // The delete is keyed only by the encrypted beneficiary id. The
                            // adapter, not the activity, is passed as the callback, so the
                            // adapter's navigateAfterLogin handles the reply.
                            urlParams.put("id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                            new ApiRequestTask(context, AEPSBeneficiaries.this, ApiUrls.AEPS_DELETE_BENEFICIARY, urlParams, BeneficiaryAdapter.this, Boolean.TRUE).sendRequest();
                        }
                    });
                    DialogButton negativeButton = new DialogButton(getResources().getString(R.string.cancel),
                            R.drawable.ic_baseline_close_24, new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    new ConfirmationDialog(AEPSBeneficiaries.this, title, message, false, positiveButton, negativeButton).show();
                }
            });

            ViewUtils.applyClickEffect(btnTransfer, btnEdit, btnDelete);
            return view;
        }

        @Override
        public final void navigateAfterLogin(String result, boolean isError) {
            if (!isError) {
                if (result.equals("1")) {
                    AppUtils.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    loadBeneficiaries();
                } else if (result.equals("2")) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }

    /**
     * Handles {@code navigateAfterLogin} callbacks for the beneficiary list API request.
     * <p>
     * When the API call succeeded ({@code hasError == false}), builds a list of
     * {@link AEPSBeneficiary} from the {@code message} array in the response and
     * passes it to {@code showBeneficiaries} for rendering.
     *
     * @param result   the API response containing the beneficiary list
     * @param hasError whether the API call failed/had an error
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            // A new list is started before parsing, so earlier entries are dropped even if parsing
            // then fails.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("message");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject response = jsonArray.getJSONObject(i);

                    String beneficiary_id = response.getString("BeneficiaryCode");
                    String beneficiary_name = response.getString("BeneficiaryName");
                    String account_number = response.getString("AccountNumber");
                    String ifsc_code = response.getString("IFSC");
                    String bank_name = response.getString("Bankname");
                    // is_active is always set to "0". status falls back to "1" when the response
                    // has no status key, so such rows show an enabled transfer button.
                    String is_active = "0";
                    String status = "1";

                    if (response.has("status"))
                        status = response.getString("status");

                    AEPSBeneficiary beneficiary = new AEPSBeneficiary(beneficiary_id, beneficiary_name, account_number, ifsc_code, bank_name, is_active, status);
                    beneficiaries.add(beneficiary);
                }
            } catch (Exception e) {
                // A missing key or a malformed entry stops the loop at that point. Entries parsed
                // before it stay in the list and are still shown below.
                e.printStackTrace();
            }
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Called by Android when a child activity finishes ({@code AEPSAddBeneficiary} add/edit).
     * Refreshes the beneficiary list after a successful add/update.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the add/edit screen reloads the list; a cancelled screen
        // leaves the current rows as they are.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    /**
     * Initializes the AEPS Beneficiaries screen views, wires up search/add interactions,
     * and triggers the initial beneficiary list load.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_beneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        beneficiaryList = (ListView) findViewById(R.id.lvBeneficiaries);
        addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the name only. For example, "ram" matches
                // "Ramesh" but never a bank name or account number. An empty query shows the full
                // list again.
                if (newText.length() > 0) {
                    // Search
                    ArrayList<AEPSBeneficiary> searchList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        AEPSBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBeneficiary_name().toLowerCase().contains(newText.toLowerCase())) {
                            searchList.add(beneficiary);
                        }
                    }

                    showBeneficiaries(searchList);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

        // Runs after all views are assigned, because showBeneficiaries needs beneficiaryList and
        // emptyView to be set when the reply arrives.
        loadBeneficiaries();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so the up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
