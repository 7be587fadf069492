/*
 * Shows the options of one payment group received from AddMoneyOptions and sends the tapped option
 * on to AddMoneyNew. onCreate fills the grid only when the option list and all three gateway api
 * ids are present in the intent; otherwise the grid stays empty. OptionAdapter shows each option's
 * icon, title, message and amount limits, and a tap forwards the option with the api ids and
 * closes this screen.
 */
package com.fennotro.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.PaymentOption;

import in.srplus.R;

import java.util.ArrayList;

public class AddMoneyOptionsHeading extends AppCompatActivity {

    public GridView optionsGrid;

    public String paytmApi = "";
    public String payuApi = "";
    public String razorpayApi = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options_heading);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        optionsGrid = findViewById(R.id.gvOptions);

        Intent intent = getIntent();
        // All four extras are required; AddMoneyOptions always sends them together for
        // non-bank-transfer groups.
        if (intent.hasExtra("ModeList") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {

            // Unchecked cast of the list that AddMoneyOptions put under ModeList.
            ArrayList<PaymentOption> list = (ArrayList<PaymentOption>) intent.getSerializableExtra("ModeList");

            paytmApi = intent.getStringExtra("paytm_api");
            payuApi = intent.getStringExtra("payu_api");
            razorpayApi = intent.getStringExtra("razorpay_api");

            OptionAdapter adapter = new OptionAdapter(AddMoneyOptionsHeading.this, list);
            optionsGrid.setAdapter(adapter);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders one tile per PaymentOption with its message and min and max amounts.
     */
    public final class OptionAdapter extends ArrayAdapter<PaymentOption> {
        @NonNull
        public final Context context;
        public final int layoutId;
        public final ArrayList<PaymentOption> options;

        public OptionAdapter(@NonNull Context context, ArrayList<PaymentOption> options) {
            super(context, R.layout.add_money_options_view, options);
            this.context = context;
            this.layoutId = R.layout.add_money_options_view;
            this.options = options;
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // A new view is inflated for every position and convertView is not reused, so each
            // listener holds its own option.
            convertView = inflater.inflate(layoutId, null);

            ImageView icon = convertView.findViewById(R.id.imageView);
            TextView title = convertView.findViewById(R.id.tvTitle);
            TextView message = convertView.findViewById(R.id.tvMessage);
            TextView min = convertView.findViewById(R.id.tvMinimumAmount);
            TextView max = convertView.findViewById(R.id.tvMaximumAmount);

            PaymentOption option = options.get(position);

            icon.setImageResource(option.getIcon());
            title.setText(option.getTitle());
            message.setText(option.getMessage());
            // The amounts are the strings taken from the limit rows, for example "Min. Amt. ₹
            // 100.00", or "0.00" when no row matched.
            min.setText("Min. Amt. \u20B9 " + option.getMin_amt());
            max.setText("Max. Amt. \u20B9 " + option.getMax_amt());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddMoneyNew.class);
                    // The api ids go along with the option because gateway options of the same
                    // category share one mode number and are told apart only by api id.
                    intent.putExtra("PaymentOption", option);
                    intent.putExtra("paytm_api", paytmApi);
                    intent.putExtra("payu_api", payuApi);
                    intent.putExtra("razorpay_api", razorpayApi);
                    startActivity(intent);

                    finish();
                }
            });

            return convertView;
        }
    }
}
