/*
 * Shows the wallet deposits as a list that grows one server page at a time. onCreate wires the
 * list, its adapter, an adapter observer and a load-more listener, then requests the first page.
 * loadDeposits uses the adapter's row count as the offset, and the reply comes back through
 * navigateAfterLogin, which stores the server's total, appends the page and calls setLoaded on the
 * listener. The adapter's list is the only record of what is loaded, so its size drives every
 * following request; totalCount is 0 until the first reply.
 */
package com.fennotro.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.listeners.DepositHistoryAdapterObserver;
import app.wallet.listeners.DepositHistoryLoadMoreListener;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the wallet deposits (fund requests and added money) page by page; the next page is asked
 * for while fewer rows are loaded than the total the server reports.
 */
public class DepositHistory extends AppCompatActivity implements LoginResultCallback {

    public EmptyRecyclerView recyclerView;
    public DepositAdapter depositAdapter;
    public int totalCount = 0;
    public DepositHistoryLoadMoreListener loadMoreListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);

        getSupportActionBar().setTitle(R.string.deposit_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvDepositHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findViewById(R.id.empty_view));

        depositAdapter = new DepositAdapter();
        // Registered before the first request, so the observer is told of every insertion, the
        // first page included.
        depositAdapter.registerAdapterDataObserver(new DepositHistoryAdapterObserver(this));
        recyclerView.setAdapter(depositAdapter);
        // The listener registers itself on the list.
        loadMoreListener = new DepositHistoryLoadMoreListener(this, recyclerView);

        loadDeposits();
    }

    /**
     * Asks for the page that starts after the rows already loaded.
     */
    public final void loadDeposits() {
        HashMap<String, String> params = new HashMap<>();
        // The offset counts rows already held: with 20 rows loaded it carries 20. The count only
        // grows when a reply is added, so a second call before the reply arrives sends the same
        // offset. The number goes out through AppUtils.encryptAes, not as plain digits.
        params.put("offset", AppUtils.encryptAes(String.valueOf(depositAdapter.getLoadedItemCount())));
        // The last argument is true only while nothing is loaded, so the first request differs
        // from later ones.
        new ApiRequestTask(this, this, ApiUrls.DEPOSIT_HISTORY, params, this, depositAdapter.getLoadedItemCount() == 0).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // An error reply adds no rows; the call to setLoaded below is still made.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or non-numeric total, a missing data array or a non-object entry
                // throws before addDeposits, so no row of that page is added, yet setLoaded still
                // follows.
                totalCount = jsonObject.getInt("total");
                JSONArray array = jsonObject.getJSONArray("data");
                ArrayList<JSONObject> deposits = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    deposits.add(array.getJSONObject(i));
                }
                depositAdapter.addDeposits(deposits);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The next scroll to the end may ask for the following page.
        loadMoreListener.setLoaded();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.DepositViewHolder> {
        public final ArrayList<JSONObject> deposits = new ArrayList<>();

        public final int getLoadedItemCount() {
            return deposits.size();
        }

        public final void addDeposits(ArrayList<JSONObject> page) {
            // start is the old size, so the notification covers exactly the appended rows: 10 rows
            // plus a page of 5 reports positions 10 to 14, and an empty page reports a range of
            // zero.
            int start = deposits.size();
            deposits.addAll(page);
            notifyItemRangeInserted(start, page.size());
        }

        @NonNull
        @Override
        public DepositViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deposit_history, parent, false);
            return new DepositViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DepositViewHolder holder, int position) {
            JSONObject deposit = deposits.get(position);
            // optString yields "" for a missing key, so an absent amount shows only the rupee sign
            // and a space, and other absent fields show blank.
            holder.amount.setText(getResources().getString(R.string.rupee) + " " + deposit.optString("amount"));
            holder.date.setText(deposit.optString("created_at"));
            holder.mode.setText(deposit.optString("payment_mode"));
            holder.status.setText(deposit.optString("status"));
        }

        @Override
        public int getItemCount() {
            return deposits.size();
        }

        public final class DepositViewHolder extends RecyclerView.ViewHolder {
            public final TextView amount, date, mode, status;

            public DepositViewHolder(@NonNull View itemView) {
                super(itemView);
                amount = itemView.findViewById(R.id.tvAmount);
                date = itemView.findViewById(R.id.tvDate);
                mode = itemView.findViewById(R.id.tvPaymentMode);
                status = itemView.findViewById(R.id.tvStatus);
            }
        }
    }
}
