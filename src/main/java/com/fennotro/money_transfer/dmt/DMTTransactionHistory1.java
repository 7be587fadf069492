/*
 * Loads the DMT transaction history one page at a time into a list. onCreate builds the adapter,
 * observer and load-more listener, then fetchTransactions sends the number of rows already held as
 * an encrypted offset. navigateAfterLogin takes the reply, appends the parsed rows and tells the
 * listener whether more remain. The adapter's row count is the shared state behind both the next
 * offset and the stop test, so rows must be added only through addData.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged DMT transaction history: each reply carries the total count and one page of rows, and the
 * next page is asked for by offset when the list is scrolled to its end.
 */
public class DMTTransactionHistory1 extends AppCompatActivity implements LoginResultCallback {

    public EmptyRecyclerView recyclerView;
    public RelativeLayout emptyView;
    public TransactionAdapter adapter;
    public DMTTransactionHistoryLoadMoreListener loadMoreListener;
    /**
     * The total row count the server reports: 0 until the first reply, then overwritten by every
     * reply that parses.
     */
    public int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_1);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvTransactions);
        emptyView = findViewById(R.id.empty_view);

        // The adapter must exist before fetchTransactions runs, because the offset is read from
        // its row count.
        adapter = new TransactionAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        adapter.registerAdapterDataObserver(new DMTTransactionHistoryAdapterObserver(this));

        // The listener adds itself to the list's scroll listeners.
        loadMoreListener = new DMTTransactionHistoryLoadMoreListener(this, recyclerView);

        // This is the first request; the adapter is still empty, so the offset sent is 0.
        fetchTransactions();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Asks for the page that starts after the rows already held.
     */
    public final void fetchTransactions() {
        // The offset is the held row count as text, encrypted with AppUtils.encryptAes. For
        // example, with 20 rows held it is "20" before encryption.
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", AppUtils.encryptAes(String.valueOf(adapter.getDataCount())));
        // This activity is passed as the LoginResultCallback, so the reply comes back to
        // navigateAfterLogin.
        new ApiRequestTask(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, params, this, false).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // On an error reply nothing changes: no rows are added, and setLoaded is not called.
        if (!isError) {
            ArrayList<HashMap<String, String>> page = new ArrayList<>();
            // A missing key or a bad value throws and stops the loop. Rows parsed before the
            // failure are still added below.
            try {
                JSONObject jsonObject = new JSONObject(response);
                // count arrives as a string. A non-numeric value throws here and leaves totalCount
                // at its previous value, which is 0 on the first reply.
                totalCount = Integer.parseInt(jsonObject.getString("count"));
                JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // The same keys the details screen reads from DMTTransactionHistory's rows.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("sender", object.getString("sender"));
                    data.put("account_number", object.getString("account_number"));
                    data.put("amount", object.getString("amount"));
                    // The server's customer_fee is stored under "ccf", the key the details screen
                    // reads.
                    data.put("ccf", object.getString("customer_fee"));
                    data.put("gst", object.getString("gst"));
                    // The reply has no TDS field, so the key holds empty text and the details
                    // screen shows a blank TDS.
                    data.put("tds", "");
                    data.put("status", object.getString("status"));
                    data.put("ref_no", object.getString("ref_no"));
                    data.put("txn_id", object.getString("txn_id"));
                    data.put("description", object.getString("description"));
                    data.put("banking_name", object.getString("banking_name"));
                    data.put("created_at", object.getString("created_at"));
                    // bank_name is stored under "name", which the details screen reads for the
                    // bank.
                    data.put("name", object.getString("bank_name"));
                    data.put("operator_name", object.getString("operator_name"));
                    page.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when parsing failed part way, so a partial or empty page still
            // reaches the stop test.
            adapter.addData(page);
            // The next scroll to the end may ask again, until every row of the total is held.
            loadMoreListener.setLoaded();
            // For example, with count 45 and pages of 20, the third reply brings the held rows to
            // 45 and loading stops. If a failed parse left totalCount at 0, loading stops after
            // the first reply.
            if (adapter.getDataCount() >= totalCount) {
                loadMoreListener.setNoMoreData();
            }
        }
    }

    /**
     * One row per transaction map, with its status label and colour; a tap opens the details.
     */
    public final class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> {
        public final Context context;
        public final DMTTransactionHistory1 history;
        /**
         * The one list of held rows. It only grows, and its size is both the item count and the
         * next offset.
         */
        public final ArrayList<HashMap<String, String>> data = new ArrayList<>();

        public TransactionAdapter(Context context, DMTTransactionHistory1 history) {
            this.context = context;
            this.history = history;
        }

        /**
         * Returns the same value as getItemCount; the activity uses it for paging.
         */
        public final int getDataCount() {
            return data.size();
        }

        public final void addData(ArrayList<HashMap<String, String>> page) {
            data.addAll(page);
            // notifyDataSetChanged rebinds every visible row, not only the new ones, and fires the
            // registered observer's onChanged.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public TransactionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is passed only for layout params; the RecyclerView attaches the row view
            // itself.
            return new TransactionHolder(LayoutInflater.from(context).inflate(R.layout.dmt_transaction_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TransactionHolder holder, int position) {
            HashMap<String, String> transaction = data.get(position);
            holder.amountText.setText(transaction.get("amount"));
            holder.operatorText.setText(transaction.get("operator_name"));
            holder.senderText.setText(transaction.get("sender"));
            holder.receiverText.setText(transaction.get("banking_name"));
            holder.transactionIdText.setText("Tx. ID " + transaction.get("txn_id"));

            // The statuses are compared as text. A status matching none of the five codes leaves
            // the label and colour from whatever row the recycled holder showed before.
            String status = transaction.get("status");
            if (StatusCodes.CODE_ONE.toString().equals(status)) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
                holder.statusText.setText(R.string.success);
            } else if (StatusCodes.CODE_TWO.toString().equals(status)) {
                holder.statusText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                holder.statusText.setText(R.string.failed);
            } else if (StatusCodes.CODE_THREE.toString().equals(status)) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.statusText.setText(R.string.pending);
            } else if (StatusCodes.CODE_FOUR.toString().equals(status)) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.blue));
                holder.statusText.setText(R.string.refund);
            } else if (StatusCodes.CODE_FIVE.toString().equals(status)) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.statusText.setText(R.string.request);
            }

            // "yyyy-MM-dd HH:mm:ss" is shown as "dd/MM/yyyy hh:mm:ss aa", as in DMTTransactionHistory.
            Date date = new Date();
            // If created_at cannot be parsed, date keeps the current time and that time is shown
            // instead.
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transaction.get("created_at"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // hh with aa gives a 12-hour clock with an AM/PM marker; both formats use the default
            // locale and time zone.
            holder.dateText.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            // The listener gets this row's own map, so the details screen sees exactly the keys
            // built in navigateAfterLogin.
            holder.itemView.setOnClickListener(new DMTTransactionHistoryDetailsClickListener(this, transaction));
        }

        /**
         * Looks up the seven row views once per holder, so binding only sets their text.
         */
        public final class TransactionHolder extends RecyclerView.ViewHolder {
            public final TextView amountText, statusText, senderText, receiverText, transactionIdText, dateText, operatorText;

            public TransactionHolder(View itemView) {
                super(itemView);
                amountText = itemView.findViewById(R.id.tvAmount);
                statusText = itemView.findViewById(R.id.tvStatus);
                senderText = itemView.findViewById(R.id.tvSender);
                receiverText = itemView.findViewById(R.id.tvReceiver);
                transactionIdText = itemView.findViewById(R.id.tvTransactionID);
                dateText = itemView.findViewById(R.id.tvDate);
                operatorText = itemView.findViewById(R.id.tvOperator);
            }
        }
    }
}
