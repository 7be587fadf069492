/*
 * Loads the micro ATM transaction history once, in onCreate, and shows it as a list.
 * navigateAfterLogin turns each JSON object of the array into a string map holding all of its
 * keys. The adapter and the details screen then read fields by their JSON names. Rows keep the
 * order received, with no sorting or filtering.
 */
package com.fennotro.money_transfer.matm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The micro ATM transactions. A row opens MATMTransactionHistoryDetails with the row's fields
 * under "Transaction".
 */
public class MATMTransactionHistory extends AppCompatActivity implements LoginResultCallback {

    public ListView lvTransactionList;
    public RelativeLayout empty_view;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvTransactionList = findViewById(R.id.lvTransactionList);
        empty_view = findViewById(R.id.empty_view);

        // Sent with no parameters; the answer arrives at navigateAfterLogin.
        new ApiRequestTask(this, this, ApiUrls.MATM_TRANSACTION_HISTORY, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Transactions parsed before an error are still shown. A response that is not a JSON
            // array gives an empty list, and the empty view appears.
            ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    HashMap<String, String> transaction = new HashMap<>();
                    // Every key is copied, not only the shown ones, so the details screen gets
                    // fields the row does not display. getString turns a number into text, for
                    // example a numeric status 1 becomes "1", which is what the row's status check
                    // compares against.
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        transaction.put(key, object.getString(key));
                    }
                    transactions.add(transaction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is set even for an empty list, so that setEmptyView can show empty_view.
            lvTransactionList.setAdapter(new TransactionAdapter(this, transactions));
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.matm_transaction_view, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated every time instead of reusing convertView, so each click
            // listener is tied to its own item.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.matm_transaction_view, null);
            // A missing key yields null, which shows as empty text. The status reads as success
            // only for the exact string "1"; any other value, or none, shows failed.
            HashMap<String, String> item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvBankName)).setText(item.get("bank_name"));
            ((TextView) convertView.findViewById(R.id.tvAmount)).setText(item.get("amount"));
            ((TextView) convertView.findViewById(R.id.tvTransactionID)).setText(item.get("txn_id"));
            ((TextView) convertView.findViewById(R.id.tvDate)).setText(item.get("created_at"));
            ((TextView) convertView.findViewById(R.id.tvStatus)).setText("1".equals(item.get("status")) ? R.string.success : R.string.failed);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MATMTransactionHistory.this, MATMTransactionHistoryDetails.class);
                    // HashMap is Serializable, so the row's whole map travels as the "Transaction"
                    // extra.
                    intent.putExtra("Transaction", item);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
