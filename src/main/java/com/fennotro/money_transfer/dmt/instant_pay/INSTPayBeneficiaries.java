/*
 * Lists a remitter's saved beneficiaries with a limit gauge, and lets the user search them, pick
 * one for a transfer, add one or delete one. onCreate fills the sender header and limits from the
 * intent extras, then loadBeneficiaries posts the header's mobile number to the beneficiary list
 * endpoint. The JSON reply reaches navigateAfterLogin, which rebuilds the shared beneficiaries
 * list, filtered to bank or UPI entries by the mode flags, and binds a new BeneficiaryAdapter. A
 * confirmed delete in a row, a result from the add screen or onResultUpdate calls
 * loadBeneficiaries again, so the list is refetched rather than edited in place.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import apicallbacks.ApiResultListener;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import limits.AepsLimitView;

public class INSTPayBeneficiaries extends AppCompatActivity implements ApiResultListener, LoginResultCallback, AepsLimitView {

    /**
     * Replaced whole by the intent extras, onApiResponse and navigateAfterLogin; search always
     * filters from the current value, and the adapter keeps a reference to whichever list it was
     * given.
     */
    public ArrayList<INSTPayBeneficiary> beneficiaries = new ArrayList<>();
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView senderNameText, mobileNumberText, availableText, utilizedText, limitText, countText;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;
    public static final int defaultCode = 0;
    /**
     * Stays empty unless the intent carries every required extra, and is passed unchanged to the
     * add screen as "RemitterID".
     */
    public String remitterId = "";
    public SearchView searchView;
    /**
     * Pick the filter in navigateAfterLogin; bank mode is checked first, so if both are true only
     * bank beneficiaries are kept.
     */
    public Boolean bankMoneyTransfer = false, upiMoneyTransfer = false;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either request code returning RESULT_OK refetches the list; 1111 is the code the add
        // button launches with, and a cancelled result leaves the list as it is.
        if ((requestCode == 1234 && resultCode == Activity.RESULT_OK) || (requestCode == 1111 && resultCode == Activity.RESULT_OK)) {
            loadBeneficiaries();
        }
    }

    @Override
    public void onResultUpdate(int resultCode, Boolean isSuccess, Double resultAmount) {
        // The code, success flag and amount are ignored; any update just triggers a refetch.
        loadBeneficiaries();
    }

    /**
     * Builds one row per beneficiary, and is also the result callback for the delete request, so
     * its navigateAfterLogin handles only delete replies.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<INSTPayBeneficiary> implements LoginResultCallback {

        public final ArrayList<INSTPayBeneficiary> items;
        public final int layoutResID;
        public final Context context;
        /**
         * Holds the id read from the row's code text at confirm time; it is sent encrypted but is
         * not read back afterwards.
         */
        public String deleteId = "";

        @Override
        public void navigateAfterLogin(String response, boolean isError) {
            // A reply of "1" shows a success toast and refetches the list, and "2" shows a failure
            // toast; errors and any other reply change nothing on screen.
            if (!isError) {
                if (response.equals("1")) {
                    AppUtils.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    loadBeneficiaries();
                } else if (response.equals("2")) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }

        /**
         * Holds the row's code TextView rather than the data item, so the id deleted is whatever
         * that view shows when the user confirms.
         */
        public class DeleteClickListener implements View.OnClickListener {

            public final BeneficiaryAdapter adapter;
            public final TextView codeText;

            public DeleteClickListener(BeneficiaryAdapter adapter, TextView codeText) {
                this.adapter = adapter;
                this.codeText = codeText;
            }

            public class ConfirmDeleteListener implements ConfirmDialog.DialogListener {

                public final DeleteClickListener deleteListener;

                public ConfirmDeleteListener(DeleteClickListener deleteListener) {
                    this.deleteListener = deleteListener;
                }

                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    // Reads the beneficiary id from the row view that getView filled from
                    // getBeneficiary_id.
                    deleteListener.adapter.deleteId = com.fennotro.ViewUtils.getTextViewValue(deleteListener.codeText);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("id", AppUtils.encryptAes(deleteListener.adapter.deleteId));
                    // The adapter is passed as the callback, so the reply goes to its
                    // navigateAfterLogin, not to the activity's list parser.
                    new ApiRequestTask(INSTPayBeneficiaries.this, INSTPayBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, data, deleteListener.adapter, Boolean.TRUE).sendRequest();
                }
            }

            public class CancelDeleteListener implements ConfirmDialog.DialogListener {

                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClick(View v) {
                // Only opens the dialog; no request is sent until the delete button in the dialog
                // is pressed.
                showConfirmDeleteDialog(INSTPayBeneficiaries.this);
            }

            private void showConfirmDeleteDialog(AppCompatActivity activity) {
                String title = activity.getResources().getString(R.string.confirmation);
                String description = activity.getResources().getString(R.string.are_you_sure_you_want_to_delete);
                String deleteLabel = activity.getResources().getString(R.string.delete);
                DialogButton deleteButton = new DialogButton(deleteLabel, R.drawable.ic_baseline_delete_24, new ConfirmDeleteListener(this));
                String cancelLabel = activity.getResources().getString(R.string.cancel);
                DialogButton cancelButton = new DialogButton(cancelLabel, R.drawable.ic_baseline_close_24, new CancelDeleteListener());

                new ConfirmationDialog(activity, title, description, false, deleteButton, cancelButton).show();
            }
        }

        public BeneficiaryAdapter(Context context, ArrayList<INSTPayBeneficiary> data) {
            super(context, R.layout.inst_pay_beneficiary_view, data);
            this.context = context;
            this.layoutResID = R.layout.inst_pay_beneficiary_view;
            this.items = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so each row's click
            // listeners are bound to the item fetched for that call.
            View view = LayoutInflater.from(this.context).inflate(layoutResID, null);

            INSTPayBeneficiary dataItem;
            TextView nameText, codeText, accountText, ifscText, bankText, beneMobileText;
            Button selectButton, deleteButton;
            LinearLayout bankLayout, ifscLayout;
            TextView accountNumberLabel, upiMsgText;

            dataItem = this.items.get(position);

            nameText = (TextView) view.findViewById(R.id.tvBeneficiaryName);
            codeText = (TextView) view.findViewById(R.id.tvBeneficiaryCode);
            accountText = (TextView) view.findViewById(R.id.tvAccountNumber);
            ifscText = (TextView) view.findViewById(R.id.tvIFSCCode);
            bankText = (TextView) view.findViewById(R.id.tvBank);
            selectButton = (Button) view.findViewById(R.id.btnSelect);
            deleteButton = (Button) view.findViewById(R.id.btnDelete);
            beneMobileText = (TextView) view.findViewById(R.id.tvBeneficiaryMobile);
            bankLayout = (LinearLayout) view.findViewById(R.id.bankLayout);
            ifscLayout = (LinearLayout) view.findViewById(R.id.ifscLayout);
            accountNumberLabel = (TextView) view.findViewById(R.id.accountNumberLabel);
            upiMsgText = (TextView) view.findViewById(R.id.tvUPIMsg);

            // The UPI message view is hidden for every row.
            upiMsgText.setVisibility(View.GONE);

            // Check for UPI Beneficiary and Hide Bank and IFSC Details
            if (dataItem.getBank().equals("null") || dataItem.getBank().equals("")) {
                // The literal "null" is the text org.json's getString gives for a JSON null, which
                // is how a missing bank arrives from navigateAfterLogin.
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                accountNumberLabel.setText(R.string.upi);
            }

            nameText.setText(dataItem.getBene_name());
            // This text is the id DeleteClickListener later reads back and sends in the delete
            // request.
            codeText.setText(dataItem.getBeneficiary_id());
            accountText.setText(dataItem.getAccount());
            ifscText.setText(dataItem.getIfsc());
            bankText.setText(dataItem.getBank());
            beneMobileText.setText(dataItem.getBene_mobile());

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayMoneyTransfer.class);
                    // The transfer screen gets the row item plus the header mobile number under
                    // "MobileNumber".
                    intent.putExtra("Beneficiary", dataItem);
                    com.fennotro.ViewUtils.putTextExtra(mobileNumberText, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new DeleteClickListener(this, codeText));

            ViewUtils.applyClickEffect(deleteButton, selectButton);

            return view;
        }
    }

    /**
     * Sends the trimmed, AES-encrypted text of the header mobile field, so that field must already
     * be set, as onCreate does before calling this; the reply reaches this activity's
     * navigateAfterLogin.
     */
    public void loadBeneficiaries() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumberText.getText().toString().trim()));
        new ApiRequestTask(this, this, ApiUrls.BENEFICIARY_LIST, data, this, Boolean.TRUE).sendRequest();
    }

    /**
     * Arguments run available, total, used, so callers that hold a remaining value pass it first.
     */
    public void updateLimits(String available, String total, String used) {
        BigDecimal gotAvailable, gotTotal, gotUsed;
        int percentage;

        try {
            try {
                // A null, blank or non-numeric value throws here and is shown as zero instead of
                // aborting the update.
                gotAvailable = new BigDecimal(available.trim());
            } catch (Exception exception) {
                gotAvailable = BigDecimal.ZERO;
            }

            try {
                gotUsed = new BigDecimal(used.trim());
            } catch (Exception exception) {
                gotUsed = BigDecimal.ZERO;
            }

            try {
                gotTotal = new BigDecimal(total.trim());
            } catch (Exception exception) {
                gotTotal = BigDecimal.ZERO;
            }

            // used times 100 is divided by the total and rounded HALF_UP to two decimal places.
            // For example, used "2500" and total "10000.00" give 25.00, shown as 25%. A zero total
            // throws, and the outer catch then leaves the progress bar and all limit texts
            // unchanged.
            BigDecimal result = gotUsed.multiply(new BigDecimal(100)).divide(gotTotal, 2, RoundingMode.HALF_UP);
            // intValue drops the fraction, so 33.33 becomes a progress of 33.
            percentage = result.intValue();
            progressBar.setProgress(percentage);
            countText.setText(percentage + "%");
            // stripTrailingZeros with toPlainString turns "10000.00" into "10000" and "2500.50"
            // into "2500.5".
            availableText.setText(gotAvailable.stripTrailingZeros().toPlainString());
            limitText.setText(gotTotal.stripTrailingZeros().toPlainString());
            utilizedText.setText(gotUsed.stripTrailingZeros().toPlainString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is bound over the given list each time; an empty list shows emptyView.
     */
    public void showBeneficiaries(ArrayList<INSTPayBeneficiary> beneficiaryArrayList) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(INSTPayBeneficiaries.this, beneficiaryArrayList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onApiResponse(String response_code, String remitter_id, String status, String name, String mobile, String total_limit, String used_limit, String remaining_limit, ArrayList<INSTPayBeneficiary> beneficiaryArrayList, String imps, String neft) {
        // Only code 86 with status "1" is handled; this list is taken as is, without the bank or
        // UPI filter navigateAfterLogin applies.
        if (response_code.equals(StatusCodes2.CODE_86.toString())) {
            if (status.equals("1")) {
                beneficiaries = beneficiaryArrayList;
                // Remaining, total and used are reordered to match updateLimits' available, total,
                // used order.
                updateLimits(remaining_limit, total_limit, used_limit);
                showBeneficiaries(beneficiaries);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameText = findViewById(R.id.tvSenderName);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        availableText = findViewById(R.id.tvAvailable);
        utilizedText = findViewById(R.id.tvUtilized);
        limitText = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countText = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the search view expands it, not only its icon.
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();

        // All nine extras must be present; if any is missing the header and limits stay blank, no
        // list is requested and both mode flags stay false.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("total") && intent.hasExtra("consumed") && intent.hasExtra("remaining") && intent.hasExtra("beneficiaryList") && intent.hasExtra("imps") && intent.hasExtra("neft") && intent.hasExtra("remitter_id")) {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            String total = intent.getStringExtra("total");
            String consumed = intent.getStringExtra("consumed");
            String remaining = intent.getStringExtra("remaining");
            // The intent list is stored for search but not shown; rows appear only once the reply
            // to loadBeneficiaries arrives.
            beneficiaries = (ArrayList<INSTPayBeneficiary>) intent.getSerializableExtra("beneficiaryList");
            String imps = intent.getStringExtra("imps");
            String neft = intent.getStringExtra("neft");
            remitterId = intent.getStringExtra("remitter_id");

            senderNameText.setText(name);
            mobileNumberText.setText(mobile);

            updateLimits(remaining, total, consumed);
            // Must follow setting mobileNumberText, because the request reads the number from that
            // view.
            loadBeneficiaries();

            // The flags are read only when both extras exist; otherwise both stay false and
            // navigateAfterLogin keeps every beneficiary.
            if (intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankMoneyTransfer = intent.getBooleanExtra("bank_mt", false);
                upiMoneyTransfer = intent.getBooleanExtra("upi_mt", false);
            }
        }

        addButton.setOnClickListener(v -> {
            Intent addBeneficiaryIntent = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
            addBeneficiaryIntent.putExtra("RemitterID", remitterId);
            com.fennotro.ViewUtils.putTextExtra(mobileNumberText, addBeneficiaryIntent, "MobileNumber");
            addBeneficiaryIntent.putExtra("bank_mt", bankMoneyTransfer);
            addBeneficiaryIntent.putExtra("upi_mt", upiMoneyTransfer);
            // The result returns to onActivityResult under 1111, and RESULT_OK triggers a refetch.
            startActivityForResult(addBeneficiaryIntent, 1111);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // happens as text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the name, so "ra" keeps both "Ravi" and
                // "Kumar"; clearing the box shows the full list again.
                if (newText.length() > 0) {
                    ArrayList<INSTPayBeneficiary> beneficiaryArrayList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        INSTPayBeneficiary beneficiary = beneficiaries.get(i);

                        if (beneficiary.getBene_name().toLowerCase().contains(newText.toLowerCase())) {
                            beneficiaryArrayList.add(beneficiary);
                        }
                    }
                    showBeneficiaries(beneficiaryArrayList);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then lets the superclass handle the up navigation too.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Error replies are ignored, leaving the current list and adapter as they are.
        if (!isError) {
            try{
                // The list is emptied before parsing, so if a later entry throws, the list holds
                // only the entries already parsed and the old adapter stays on screen.
                beneficiaries = new ArrayList<>();
                JSONArray data = new JSONArray(response);
                for (int i = 0; i < data.length(); i++){
                    JSONObject object = data.getJSONObject(i);

                    // getString throws for any missing key, which ends the parse at that entry.
                    String id = object.getString("id");
                    String customerId = object.getString("customer_id");
                    String beneficiaryName = object.getString("bene_name");
                    String accountNumber = object.getString("account_number");
                    String ifsc = object.getString("ifsc");
                    String bank = object.getString("bank");
                    String beneficiaryMobile = object.getString("customer_mobile");
                    String senderMobile = object.getString("sender_mobile");
                    String status = object.getString("status");
                    // The constructor takes id, name, beneficiary mobile, account, bank, status
                    // and IFSC in that order; customer_mobile fills the beneficiary mobile.
                    INSTPayBeneficiary beneficiary = new INSTPayBeneficiary(id, beneficiaryName, beneficiaryMobile, accountNumber, bank, status, ifsc);

                    // Bank mode keeps entries with a real bank, UPI mode keeps entries whose bank
                    // is empty or "null", and with neither flag every entry is kept.
                    if(bankMoneyTransfer){
                        if (!beneficiary.getBank().equals("null") && !beneficiary.getBank().equals(""))
                            beneficiaries.add(beneficiary);
                    } else if (upiMoneyTransfer) {
                        if(beneficiary.getBank().equals("null") || beneficiary.getBank().equals(""))
                            beneficiaries.add(beneficiary);
                    } else {
                        beneficiaries.add(beneficiary);
                    }
                }

                showBeneficiaries(beneficiaries);
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }
}
