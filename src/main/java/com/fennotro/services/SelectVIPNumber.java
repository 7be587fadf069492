/*
 * Shows a searchable grid of VIP numbers fetched from ApiUrls.VIP_NUMBERS. onCreate sends the
 * request with no parameters and registers this activity as the result callback.
 * navigateAfterLogin parses the JSON reply into numbers and hands it to displayNumbers. Each
 * search query change filters numbers into a new list, and an empty query redisplays the full one.
 * Tapping a cell opens SelectOperatorNew with service id "23" and the cell's number and amount.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectVIPNumber extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public GridView vipNumberGrid;
    public RelativeLayout emptyView;

    /**
     * Holds the full list from the last successful reply. Search filtering reads it without
     * changing it, and navigateAfterLogin replaces it as a whole.
     */
    public ArrayList<VipNumberItem> numbers = new ArrayList<>();

    /**
     * Keeps the three reply fields as raw strings, which are parsed only when a cell is drawn.
     */
    public final class VipNumberItem {

        public final String number;
        public final String amount;
        public final String discount;

        public VipNumberItem(String number, String amount, String discount) {
            this.number = number;
            this.amount = amount;
            this.discount = discount;
        }

    }

    public final class VipNumberAdapter extends ArrayAdapter<VipNumberItem> {

        public final Context context;
        public final int layoutResource;
        public final ArrayList<VipNumberItem> items;
        public VipNumberAdapter(Context context, ArrayList<VipNumberItem> items) {
            super(context, R.layout.vip_number_view, items);
            this.context = context;
            this.layoutResource = R.layout.vip_number_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call and convertView is not reused, so each call
            // also attaches its own click listener.
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            TextView tvRupeeTotal = view.findViewById(R.id.tvRupeeTotal);
            TextView tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
            // Both total views are drawn struck through, because they show the amount plus the
            // discount beside the actual amount.
            tvRupeeTotal.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvTotalAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            VipNumberItem item = items.get(position);

            tvNumber.setText(item.number);

            BigDecimal amount;

            // Unparseable amount or discount text falls back to zero instead of failing the row.
            try {
                amount = new BigDecimal(item.amount);
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }

            // stripTrailingZeros followed by toPlainString turns "500.00" into "500" and avoids
            // exponent output such as "5E+2".
            tvAmount.setText(amount.stripTrailingZeros().toPlainString());

            BigDecimal discount;

            try {
                discount = new BigDecimal(item.discount);
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }

            // compareTo returns 1 only for a strictly positive discount. For example, amount "450"
            // with discount "50" shows 450 and a struck-through 500. A zero or unparseable
            // discount hides both total views.
            if (discount.compareTo(BigDecimal.ZERO) == 1) {

                BigDecimal totalAmount = amount.add(discount);

                tvTotalAmount.setText(totalAmount.stripTrailingZeros().toPlainString());

            } else {

                tvRupeeTotal.setVisibility(View.GONE);
                tvTotalAmount.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The number and amount extras are taken from this cell's text views, so the
                    // amount is the zero-stripped form shown on screen.
                    Intent intent = new Intent(SelectVIPNumber.this, SelectOperatorNew.class);
                    intent.putExtra("ServiceID", String.valueOf(23));
                    // ServiceName is put as the string resource id, an int, rather than the
                    // resolved text.
                    intent.putExtra("ServiceName", R.string.vip_number);
                    ViewUtils.putTextExtra(tvNumber, intent, "Number");
                    ViewUtils.putTextExtra(tvAmount, intent, "Amount");
                    startActivity(intent);
                }
            });

            com.fennotro.data.ViewUtils.applyClickEffect(view);

            return view;
        }


    }

    public final void displayNumbers(ArrayList<VipNumberItem> numbers) {

        // A new adapter is built on every call, so each search change replaces the grid contents.
        // The empty view appears when the given list has no items.
        VipNumberAdapter adapter = new VipNumberAdapter(SelectVIPNumber.this, numbers);
        vipNumberGrid.setAdapter(adapter);
        vipNumberGrid.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vipnumber);

        getSupportActionBar().setTitle(R.string.select_number);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        vipNumberGrid = findViewById(R.id.lvVIPNumber);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the collapsed search view expands it so text can be typed.
                searchView.onActionViewExpanded();
            }
        });

        // This activity is passed as the result callback, and navigateAfterLogin is where the list
        // gets built.
        new ApiRequestTask(this, this, ApiUrls.VIP_NUMBERS, new HashMap<>(), SelectVIPNumber.this, Boolean.TRUE).sendRequest();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // The test is a case-sensitive substring match of the number against the
                // lowercased query. For example, "98" matches "9876543210".
                if (s.length() > 0) {

                    ArrayList<VipNumberItem> filteredNumbers = new ArrayList<>();

                    for (int i = 0; i < numbers.size(); i++) {

                        VipNumberItem item = numbers.get(i);

                        if (item.number.contains(s.toLowerCase())) {
                            filteredNumbers.add(item);
                        }
                    }

                    displayNumbers(filteredNumbers);

                } else {

                    // An empty query restores the full list.
                    displayNumbers(numbers);
                }

                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {

        // On error nothing changes, and the list already on screen stays displayed.
        if (!isError) {

            // The list is reset before parsing, so if parsing fails part-way, the items read so
            // far are kept and still displayed.
            numbers = new ArrayList<>();

            try {

                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {

                    // A missing key in any entry throws, which ends the loop at that entry.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    jsonObject.getString("id");
                    String number = jsonObject.getString("number");
                    String amount = jsonObject.getString("amount");
                    String discount = jsonObject.getString("discount");

                    VipNumberItem item = new VipNumberItem(number, amount, discount);

                    numbers.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            displayNumbers(numbers);
        }
    }
}
