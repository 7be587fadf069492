package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.AccountType;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;

import forms.FormUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fennotro.data.ViewUtils;

/*
 * This controller loads and shows a list of all bank accounts added by the user/customer.
 * It gets bank details from the server and
 * displays them in a list with bank name, account number, account holder name, account type,
 * branch name, and IFSC code.
 */

public class BankDetails extends AppCompatActivity implements LoginResultCallback {

    /**
     * Hidden until a successful response arrives; the shimmer shows in its place while loading.
     */
    public ListView bankListView;
    public ShimmerFrameLayout loadingShimmer;
    public RelativeLayout emptyView;

    /*
     * This method runs after the server sends back a response with customer bank details.
     * If the response is successful, we parse the JSON data containing bank information.
     * For each bank, we extract bank name, account number, account holder name,
     * account type, branch name, and IFSC code, then create a bank info object.
     * Finally, we create a custom adapter and fill the ListView to show all banks.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // On an error response nothing changes, so the shimmer keeps showing and the list stays
        // hidden.
        if (!isError) {
            // Helps make the bank list view appear after loading is complete
            bankListView.setVisibility(View.VISIBLE);
            // Hides the loading shimmer and gets the list that collects the banks
            ArrayList<BankInfo> bankInfoArrayList = FormUtils.hideShimmer(loadingShimmer, View.GONE);
            try {
                // Expects a JSON array of bank objects. getString throws when a key is missing, so
                // one incomplete entry skips the whole list, and neither the adapter nor the empty
                // view is set.
                JSONArray jsonArray = new JSONArray(response);
                // Helps loop through each bank in the response and extract bank information
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String bankName = jsonObject.getString("name");
                    String accountNumber = jsonObject.getString("account_number");
                    String accountHolder = jsonObject.getString("ac_holder_name");
                    String accountType = jsonObject.getString("ac_type");
                    String branch = jsonObject.getString("branch");
                    String ifsc = jsonObject.getString("ifsc");

                    // Here we create a new bank info object with all the extracted data
                    bankInfoArrayList.add(new BankInfo(bankName, accountNumber, accountHolder, accountType,branch, ifsc));
                }
                // Creates a custom adapter to display bank information in the list view
                BankAdapter bankAdapter = new BankAdapter(this, bankInfoArrayList);
                bankListView.setAdapter(bankAdapter);
                // Set only after a successful parse; an empty array shows this view instead of
                // rows.
                bankListView.setEmptyView(emptyView);
            } catch (JSONException e) {
                // Helps handle any errors when parsing the JSON response from server
                e.printStackTrace();
            }
        }
    }

    /*
     * This method runs when the Bank Details page is first opened.
     * We set up the layout, find all the UI elements like ListView,
     * shimmer loading effect, and empty view. We also set up the
     * API parameters and send a request to the server to get bank details.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);

        // Set up the action bar for the bank details page
        getSupportActionBar().setTitle(R.string.bank_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Finds and connects the ListView
        bankListView = findViewById(R.id.lvBankDetails);
        // Finds and connects the shimmer loading effect
        loadingShimmer = findViewById(R.id.shimmer_layout);
        // Finds and connects the empty view
        emptyView = findViewById(R.id.empty_view);

        // Helps hide the bank list view initially
        bankListView.setVisibility(View.GONE);
        // Helps show the shimmer loading effect while data is being fetched
        loadingShimmer.setVisibility(View.VISIBLE);

        // Creates parameters for the API call to get customer banks
        HashMap<String, String> params = new HashMap<>();
        // Sends the request to server to fetch customer's bank information
        new ApiRequestTask(BankDetails.this, BankDetails.this, ApiUrls.BANK_DETAILS, params, BankDetails.this, false).sendRequest();
    }

    /*
     * Navigating using back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /*
     * This class is a custom adapter that helps display customer bank data in a list format.
     * It takes the bank information from BankInfo objects and creates the UI for each row.
     * For every bank, we show the bank names, account numbers, account holder names, account type,
     * branch name, IFSC code, and a share button. It also allows users to share bank details.
     */
    public final class BankAdapter extends ArrayAdapter<BankInfo> {

        // Variable to store the context
        public final Context context;

        // Variable to store the layout resource ID
        public final int layoutResId;

        // Helps store the list of bank data
        public final ArrayList<BankInfo> bankInfoList;

        /*
         * Here we create the constructor for our custom adapter.
         * We need three things: the context (which activity/screen we are in),
         * the layout (how each row should look), and the data (our list of banks).
         */
        public BankAdapter(Context context, ArrayList<BankInfo> bankInfoList) {
            // Each row uses list_item_bank_details, and the same list is kept in bankInfoList for
            // getView.
            super(context, R.layout.list_item_bank_details, bankInfoList);
            // store the context for later use
            this.context = context;
            // store the layout file we will use
            this.layoutResId = R.layout.list_item_bank_details;
            // store all the bank data
            this.bankInfoList = bankInfoList;
        }

        /*
         * This method creates the actual row that will be shown in the list.
         * For each bank, we set the bank name, account number, account holder name,
         * account type, branch name, and IFSC code into the appropriate text views.
         * We also handle the share button functionality.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // create a layout inflater to inflate our layout file
            LayoutInflater inflater = LayoutInflater.from(context);
            // This helps connect our Java code with the XML layout file that defines how each bank row looks
            View view = inflater.inflate(layoutResId, null);

            // find all the text views in our layout
            TextView LblBankName = view.findViewById(R.id.tvBankName);
            // LblAccountType and LblBranch are the label views, while lblAccountType and
            // lblBranch, which differ only in case, hold the values.
            TextView LblAccNo = view.findViewById(R.id.tvAccNo);
            TextView LblAccHolder = view.findViewById(R.id.tvAccHolder);
            TextView LblAccountType = view.findViewById(R.id.tvAccTypeLabel);
            TextView lblAccountType = view.findViewById(R.id.tvAccType);
            TextView LblBranch = view.findViewById(R.id.tvBranchLabel);
            TextView lblBranch = view.findViewById(R.id.tvBranch);
            TextView lblIFSCCode = view.findViewById(R.id.tvIFSCCode);
            ImageButton btnShare = view.findViewById(R.id.imgBtnShare);
            ImageView ivLogo = view.findViewById(R.id.ivLogo);

            // Set text for labels
            LblAccountType.setText(getResources().getString(R.string.account_type) + ":");
            // The labels get their colon here rather than from the string resources.
            LblBranch.setText(getResources().getString(R.string.branch) + ":");

            // Helps get the specific bank data for this position in the list
            BankInfo info = bankInfoList.get(position);
            // Sets the bank name into the first text view
            LblBankName.setText(info.bankName);
            // Sets the account number into the second text view
            LblAccNo.setText(info.accountNumber);
            // Sets the account holder name into the third text view
            LblAccHolder.setText(info.accountHolder);
            // Sets the account type based on the stored account type
            if (info.accountType.equals(AccountType.SAVING.toString())) {
                // Matches the stored code as text. An unknown code sets neither label and leaves
                // the layout's text in place.
                lblAccountType.setText(R.string.saving);
            } else if (info.accountType.equals(AccountType.CURRENT.toString())) {
                lblAccountType.setText(R.string.current);
            }
            // Sets the branch name into the branch text view
            lblBranch.setText(info.branch);
            lblIFSCCode.setText(info.ifsc);

            // Sets up the share button functionality
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Helps create the text to be shared with bank information
                    String shareBody = info.bankName + "\n" + getResources().getString(R.string.account_holder) + ": " + info.accountHolder + "\n" +
                            getResources().getString(R.string.account_number) + ": " + info.accountNumber +
                            "\n" + getResources().getString(R.string.ifsc_code) + ": " + info.ifsc + "\n" +
                            getResources().getString(R.string.account_type) + ": "  + lblAccountType.getText().toString().trim() + "\n" +
                            getResources().getString(R.string.branch) + ": " + info.branch;

                    // Helps set up the sharing which allows user to share bank details to other apps
                    Intent sharingIntent = new Intent();
                    // Plain-text ACTION_SEND through a chooser. The account type shared is the
                    // label shown in this row, read from lblAccountType rather than from the raw
                    // code.
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_to)));
                }
            });

            ViewUtils.applyClickEffect(btnShare);

            // Only a name equal to "ICICI Bank", ignoring case and surrounding spaces, keeps the
            // logo. In that case the name view keeps the visibility set by the layout.
            if (info.bankName.trim().equalsIgnoreCase("ICICI Bank")) {
                ivLogo.setImageResource(R.drawable.ic_icici);
            } else {
                // Every other bank shows its name as text and hides the logo.
                LblBankName.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /*
     * This class represents the data structure for storing customer bank information.
     * It holds six main pieces of data: bank name, account number, account holder name,
     * account type, branch name, and IFSC code. Each bank has its own BankInfo object.
     */
    public final class BankInfo {

        // Stores the name of the bank
        public final String bankName;

        // Stores the bank account number
        public final String accountNumber;

        // Stores the name of the account holder
        public final String accountHolder;

        // Stores the account type code
        public final String accountType;

        // Stores the branch name where the account is located
        public final String branch;

        // Stores the IFSC code of the branch
        public final String ifsc;

        /*
         * This is the constructor that creates a new BankInfo object.
         * You need to provide all six pieces of information when creating a BankInfo object.
         */
        public BankInfo(String bankName, String accountNumber, String accountHolder, String accountType,
                 String branch, String ifsc) {
            // accountType keeps the raw ac_type code from the server, and BankAdapter turns it
            // into a label for display.
            this.bankName = bankName;
            this.accountNumber = accountNumber;
            this.accountHolder = accountHolder;
            this.accountType = accountType;
            this.branch = branch;
            this.ifsc = ifsc;
        }
    }
}
