/*
 * Shows a searchable list of InstantPayBank entries received through the "BankList" intent extra
 * and returns the one the user taps as this activity's result. onCreate reads the extra into the
 * banks field, which always holds the full list. Each change to the search query builds a filtered
 * copy and passes it to showBanks, which replaces the ListView adapter rather than filtering the
 * current one. Tapping a row in BankAdapter puts the chosen bank under the "Bank" extra, sets
 * RESULT_OK and finishes, so only a caller that started this activity for a result receives it.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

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
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;

import in.srplus.R;

import java.util.ArrayList;

public class SelectBank extends AppCompatActivity {

    public SearchView searchView;
    public ListView bankList;
    /**
     * Full, unfiltered list. Search results are built from it and never stored back, so clearing
     * the query restores every bank.
     */
    public ArrayList<InstantPayBank> banks;
    public RelativeLayout emptyView;

    /**
     * Builds a new adapter on every call, so each keystroke rebinds the whole list. The empty view
     * appears when the given list has no items, for example when a query matches no bank name.
     */
    public final void showBanks(ArrayList<InstantPayBank> banks) {
        BankAdapter adapter = new BankAdapter(SelectBank.this, banks);
        bankList.setAdapter(adapter);
        bankList.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        // Starts empty so the search listener has a list to scan even when no "BankList" extra
        // arrives.
        banks = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankList = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Tapping the search view itself expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("BankList")) {
            banks = (ArrayList<InstantPayBank>) intent.getSerializableExtra("BankList");
            showBanks(banks);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test on the bank name: for the query
                // "sta", a bank named "State Bank" matches because both sides are lowercased. An
                // empty query shows the full list again.
                if (newText.length() > 0) {
                    ArrayList<InstantPayBank> newList = new ArrayList<>();
                    for (int i = 0; i < banks.size(); i++) {
                        InstantPayBank b = banks.get(i);
                        if (b.getBank_name().toLowerCase().contains(newText.toLowerCase())) {
                            newList.add(b);
                        }
                    }
                    showBanks(newList);
                } else {
                    showBanks(banks);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button, so the activity closes without setting a chosen
        // bank.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class BankAdapter extends ArrayAdapter<InstantPayBank> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<InstantPayBank> data;

        public BankAdapter(Context context, ArrayList<InstantPayBank> data) {
            super(context, R.layout.circle_view, data);
            this.layoutResourceId = R.layout.circle_view;
            this.context = context;
            this.data = data;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView txtBank = view.findViewById(R.id.tvCircle);
            // position indexes the list this adapter was built with, which is the filtered list
            // while a search is active.
            final InstantPayBank bank = data.get(position);
            txtBank.setText(bank.getBank_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent only carries the choice back: setResult hands it to the caller
                    // and finish closes the picker.
                    Intent intent = new Intent(SelectBank.this, AEPSActivity.class);
                    intent.putExtra("Bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }
}
