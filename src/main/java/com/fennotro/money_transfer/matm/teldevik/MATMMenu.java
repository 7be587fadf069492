/*
 * Micro ATM menu with two cards. Each card opens MATMActivity with "MATMService" set to "BE" for
 * balance enquiry or "CW" for cash withdrawal, and that value picks the next screen's title,
 * amount field and checks.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.ViewUtils;

import in.srplus.R;

public class MATMMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmmenu);

        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        CardView cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);

        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard);
    }

    /**
     * A new MATMActivity is started on each tap, and this menu stays on the back stack.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(this, MATMActivity.class);
        intent.putExtra("MATMService", "BE");
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(this, MATMActivity.class);
        intent.putExtra("MATMService", "CW");
        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
