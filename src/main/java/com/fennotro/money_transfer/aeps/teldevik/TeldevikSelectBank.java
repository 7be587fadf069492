/*
 * Shows a searchable list of banks passed in by the caller and returns the one the user taps. The
 * list arrives as a serializable "BankList" extra. Each change to the query filters it by a
 * case-insensitive substring match on the bank name and rebuilds the adapter through displayBanks,
 * and an empty query brings back the full list. Tapping a row returns that bank under "Bank" with
 * RESULT_OK and finishes the screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import in.srplus.R;

import java.util.ArrayList;

public class TeldevikSelectBank extends AppCompatActivity {

    public ListView bankListView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    public ArrayList<TeldevikAEPSBank> bankList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_select_bank);
        // An empty list lets the search listener filter safely when no "BankList" extra is given;
        // in that case no adapter is set at all.
        bankList = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankListView = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Tapping the search box expands it so it accepts typing right away.
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        if (intent.hasExtra("BankList")) {
            bankList = (ArrayList<TeldevikAEPSBank>) intent.getSerializableExtra("BankList");
            displayBanks(bankList);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already happens on every
                // keystroke.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Both sides are lowercased, so the query "sta" keeps a bank named "State Bank".
                // Clearing the query shows the full bankList again.
                if (query.length() > 0) {
                    ArrayList<TeldevikAEPSBank> list = new ArrayList<>();
                    for (int i = 0; i < bankList.size(); i++) {
                        TeldevikAEPSBank bank = bankList.get(i);
                        if (bank.getBankName().toLowerCase().contains(query.toLowerCase())) {
                            list.add(bank);
                        }
                    }
                    displayBanks(list);
                }
                else
                    displayBanks(bankList);
                return false;
            }
        });
    }

    /**
     * Builds a new adapter on every call. The empty view appears whenever the given list has no
     * entries, for example when a query matches no bank.
     */
    public final void displayBanks(ArrayList<TeldevikAEPSBank> banks) {
        BankAdapter adapter = new BankAdapter(this, banks);
        bankListView.setAdapter(adapter);
        bankListView.setEmptyView(emptyView);
    }
    public final class BankAdapter extends ArrayAdapter<TeldevikAEPSBank> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<TeldevikAEPSBank> banks;

        public BankAdapter(Context context, ArrayList<TeldevikAEPSBank> banks) {
            super(context, R.layout.circle_view, banks);
            this.context = context;
            this.layoutResId = R.layout.circle_view;
            this.banks = banks;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh circle_view row and puts the bank name into its tvCircle
            // text view.
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, null);
            TextView tvBank = convertView.findViewById(R.id.tvCircle);

            TeldevikAEPSBank bank = banks.get(position);

            tvBank.setText(bank.getBankName());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class set on this intent plays no part in the result; the intent only
                    // carries the chosen bank back to the caller.
                    Intent intent = new Intent(TeldevikSelectBank.this, TeldevikAEPSActivity.class);
                    intent.putExtra("Bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(convertView);

            return convertView;
        }
    }
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
