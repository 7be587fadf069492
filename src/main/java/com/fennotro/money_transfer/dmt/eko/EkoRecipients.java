/*
 * Shows a sender's limits and saved recipients, with a name search and a way to add a recipient.
 * onCreate fills the sender header and limit bar from intent extras, binds an empty list, then
 * requests the recipient list. navigateAfterLogin parses the reply into the recipients field and
 * redraws the list. The search listener reads that same field on each change, so it searches the
 * latest list held there. Adding a recipient starts EkoAddRecipient with request code 1111, and a
 * RESULT_OK return triggers a fresh fetch.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.annotation.SuppressLint;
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
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipients extends AppCompatActivity implements LoginResultCallback {

    public RelativeLayout emptyView;
    public SearchView searchView;
    public ListView beneficiaryListView;
    public FloatingActionButton addButton;
    public ProgressBar progressBar;
    public TextView countView, senderNameView, mobileNumberView, availableLimitView, totalLimitView, usedLimitView;
    /**
     * Holds the list from the last status-2 reply and is the source for search filtering; each
     * such reply replaces it rather than appending to it.
     */
    public ArrayList<EkoRecipient> recipients = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryListView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableLimitView = findViewById(R.id.tvAvailable);
        usedLimitView = findViewById(R.id.tvUtilized);
        totalLimitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras must be present. Otherwise the header stays blank and no fetch is made,
        // leaving an empty list and an empty mobile number.
        if(intent.hasExtra("mobile") && intent.hasExtra("used_limit") && intent.hasExtra("total_limit") && intent.hasExtra("available_limit") && intent.hasExtra("name")) {
            String mobile = intent.getStringExtra("mobile");
            String used_limit = intent.getStringExtra("used_limit");
            String total_limit = intent.getStringExtra("total_limit");
            String available_limit = intent.getStringExtra("available_limit");
            String name = intent.getStringExtra("name");

            senderNameView.setText(name);
            mobileNumberView.setText(mobile);

            try {
                BigDecimal available_limit_big_decimal;
                BigDecimal used_limit_big_decimal;
                BigDecimal total_limit_big_decimal;
                // Each limit is parsed on its own, so a missing or non-numeric value becomes zero
                // without affecting the others; a null extra fails on trim and lands in the same
                // catch.
                try {
                    available_limit_big_decimal = new BigDecimal(available_limit.trim());
                } catch (Exception e) {
                    available_limit_big_decimal = BigDecimal.ZERO;
                }
                try {
                    used_limit_big_decimal = new BigDecimal(used_limit.trim());
                } catch (Exception e) {
                    used_limit_big_decimal = BigDecimal.ZERO;
                }
                try {
                    total_limit_big_decimal = new BigDecimal(total_limit.trim());
                } catch (Exception e) {
                    total_limit_big_decimal = BigDecimal.ZERO;
                }

                // used_limit times 100 is divided by the total and rounded HALF_UP to two decimal
                // places, and intValue drops any fraction. A zero total makes divide throw, and the
                // catch then leaves the progress and all three limit texts unset.
                BigDecimal percentage = used_limit_big_decimal.multiply(new BigDecimal(100)).divide(total_limit_big_decimal, 2, RoundingMode.HALF_UP);
                // For used 2500 and total 10000 the quotient is 25.00, so the bar gets 25 and the
                // count reads 25%; for used 1 and total 3 it is 33.33, and both show 33.
                progressBar.setProgress(percentage.intValue());
                countView.setText(percentage.intValue()+"%");
                // stripTrailingZeros followed by toPlainString turns 10000.00 into 10000 rather
                // than 1E+4, and 1500.50 into 1500.5.
                availableLimitView.setText(available_limit_big_decimal.stripTrailingZeros().toPlainString());
                totalLimitView.setText(total_limit_big_decimal.stripTrailingZeros().toPlainString());
                usedLimitView.setText(used_limit_big_decimal.stripTrailingZeros().toPlainString());
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Binding the empty list first shows the empty view while the request runs. The fetch
            // has to follow the header setup because fetchRecipients reads the mobile number from
            // mobileNumberView, which is set just above.
            showRecipients(recipients);
            fetchRecipients();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EkoRecipients.this, EkoAddRecipient.class);
                // The add screen receives the sender mobile shown in the header as its
                // MobileNumber extra.
                com.fennotro.ViewUtils.putTextExtra(mobileNumberView, i, "MobileNumber");
                startActivityForResult(i, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching is a case-insensitive substring test on the recipient name, so the
                // query ar matches a name containing AR. An empty query rebinds the full list, and
                // each change builds a new adapter.
                if (s.length() > 0) {
                    ArrayList<EkoRecipient> recipientArrayList = new ArrayList<>();

                    for (int i = 0; i < recipients.size(); i++) {
                        EkoRecipient recipient = recipients.get(i);
                        if (recipient.getRecipient_name().toLowerCase().contains(s.toLowerCase())) {
                            recipientArrayList.add(recipient);
                        }
                    }

                    showRecipients(recipientArrayList);
                } else {
                    showRecipients(recipients);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * Sends the trimmed mobile number from the header, AES-encrypted, to the recipient-list
     * endpoint, with this activity passed in as the result callback for navigateAfterLogin.
     */
    public void fetchRecipients() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumberView.getText().toString().trim()));
        new ApiRequestTask(this, this, ApiUrls.EKO_RECIPIENT_LIST, data, this, Boolean.TRUE).sendRequest();
    }

    /**
     * A new adapter is bound over the given list on every call, so switching between search
     * results and the full list replaces the adapter; the empty view appears when that list has no
     * items.
     */
    public void showRecipients(ArrayList<EkoRecipient> ekoRecipients) {
        RecipientAdapter adapter = new RecipientAdapter(EkoRecipients.this, ekoRecipients);
        beneficiaryListView.setAdapter(adapter);
        beneficiaryListView.setEmptyView(emptyView);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the screen started with 1111 refreshes the list; a
        // cancelled add leaves it unchanged.
        if(requestCode == 1111 && resultCode == RESULT_OK) {
            fetchRecipients();
        }
    }

    /**
     * Keeps the very list object it was given, so its rows come from whichever list showRecipients
     * passed in.
     */
    public final class RecipientAdapter extends ArrayAdapter<EkoRecipient> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<EkoRecipient> recipients;

        public RecipientAdapter(Context context, ArrayList<EkoRecipient> items) {
            super(context, R.layout.eko_beneficiary_view, items);
            this.context = context;
            this.layoutId = R.layout.eko_beneficiary_view;
            this.recipients = items;
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is never reused, so each
            // position builds fresh views.
            @SuppressLint("ViewHolder") View view = inflater.inflate(layoutId, null);

            TextView nameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView codeView = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscView = view.findViewById(R.id.tvIFSCCode);
            TextView bankView = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            TextView mobileView = view.findViewById(R.id.tvBeneficiaryMobile);

            EkoRecipient recipient = recipients.get(position);

            nameView.setText(recipient.getRecipient_name());
            codeView.setText(recipient.getRecipient_id());
            accountNumberView.setText(recipient.getAccount());
            ifscView.setText(recipient.getIfsc());
            bankView.setText(recipient.getBank());
            mobileView.setText(recipient.getRecipient_mobile());

            // Select opens EkoMoneyTransfer with this row's recipient as the Beneficiary extra,
            // which requires EkoRecipient to be Serializable or Parcelable, plus the header mobile
            // as MobileNumber.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EkoRecipients.this, EkoMoneyTransfer.class);
                    i.putExtra("Beneficiary", recipient);
                    com.fennotro.ViewUtils.putTextExtra(mobileNumberView, i, "MobileNumber");
                    startActivity(i);
                }
            });

            ViewUtils.applyClickEffect(selectButton);

            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // An error reply is ignored, and the current list stays on screen.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both status and message are required. A reply missing either throws, is caught
                // below, and leaves the list as it was.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if(status.equals("2")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray recipientArray = dataObject.getJSONArray("recipient_list");

                    // The field is replaced before the loop runs. If one entry lacks any of the
                    // six keys, parsing stops and the field keeps only the entries read so far.
                    // The screen then still shows the old adapter until a search rebinds from the
                    // field.
                    recipients = new ArrayList<>();
                    for (int i=0; i<recipientArray.length(); i++) {
                        JSONObject recipientObject = recipientArray.getJSONObject(i);
                        String recipient_id = recipientObject.getString("recipient_id");
                        String bank = recipientObject.getString("bank");
                        String recipient_mobile = recipientObject.getString("recipient_mobile");
                        String recipient_name = recipientObject.getString("recipient_name");
                        String ifsc = recipientObject.getString("ifsc");
                        String account = recipientObject.getString("account");

                        EkoRecipient recipient = new EkoRecipient(recipient_id, bank, recipient_mobile, recipient_name, ifsc, account);
                        recipients.add(recipient);
                    }

                    showRecipients(recipients);
                } else if(status.equals("3")) {
                    AppUtils.showToast(this, message);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
