/*
 * Lists banks fetched from the server and opens a bank's link when its row is tapped. onCreate
 * wires the ListView and its empty view, then sends one request with this activity as the
 * callback. navigateAfterLogin parses the reply into BankItem objects and only then sets a
 * BankAdapter, so the empty view stays visible until a good reply arrives. Each row's click
 * listener holds its BankItem and fires an ACTION_VIEW intent for that item's link.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankAccountOpening extends AppCompatActivity implements LoginResultCallback {
    public ListView bankList;

    public final class BankAdapter extends ArrayAdapter<BankItem> {
        public final ArrayList<BankItem> banks;
        public final Context context;
        public final int layoutId;

        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view argument is ignored.
            // With a null parent, the layout params of the row's XML root are not applied against
            // the list.
            View row = LayoutInflater.from(this.context).inflate(this.layoutId, (ViewGroup) null);
            TextView nameView = (TextView) row.findViewById(R.id.tvBankName);
            final BankItem bankItem = this.banks.get(position);
            nameView.setText(bankItem.name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    try {
                        // Any failure to start the intent, such as no app able to handle the link,
                        // is caught and only printed, so the tap has no visible effect.
                        BankAccountOpening.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(bankItem.link)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ViewUtils.applyClickEffect(row);
            return row;
        }

        /**
         * The same list is handed to the superclass, so getCount and the positions given to
         * getView line up with banks.
         */
        public BankAdapter(Context context, ArrayList banks) {
            super(context, R.layout.bank_account_opening_view, banks);
            this.context = context;
            this.layoutId = R.layout.bank_account_opening_view;
            this.banks = banks;
        }
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bank_account_opening);
        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.bankList = (ListView) findViewById(R.id.listView);
        // ListView shows this view whenever it has no adapter or an empty one. That covers the
        // time before the reply arrives and any failed or empty reply.
        this.bankList.setEmptyView((RelativeLayout) findViewById(R.id.empty_view));
        new ApiRequestTask(this, this, ApiUrls.bankAccountOpeningUrl, new HashMap(), this, Boolean.TRUE).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override // com.fennotro.data.LoginResultCallback
    public final void navigateAfterLogin(String response, boolean isError) {
        // An error reply is ignored, and the list is left without an adapter.
        if (!isError) {
            try {
                ArrayList banks = new ArrayList();
                // The reply must be a top-level JSON array of objects with string name and link
                // fields, e.g. [{"name":"X","link":"y"}] yields one row reading X. A missing key
                // in any element throws, and the catch below then leaves the whole list unset.
                JSONArray records = new JSONArray(response);
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    banks.add(new BankItem(record.getString("name"), record.getString("link")));
                }
                this.bankList.setAdapter(new BankAdapter(this, banks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class BankItem {
        public final String name;
        public final String link;

        public BankItem(String name, String link) {
            this.name = name;
            this.link = link;
        }
    }
}
