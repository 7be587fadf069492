/*
 * Shows three cards that each open AEPSActivity with a different AEPSService extra: balance
 * enquiry, cash withdrawal or mini statement. Each handler calls finish() afterwards, so pressing
 * back from AEPSActivity does not return to this menu.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.ViewUtils;

import aeps.AEPSService;
import in.srplus.R;

public class AEPSMenu extends AppCompatActivity {

    /**
     * Only these two cards are kept as fields. The mini statement card is a local in onCreate
     * because it is needed only for the click effect.
     */
    public CardView balanceEnquiryCard, cashWithdrawalCard;

    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.BALANCE_ENQUIRY);
        startActivity(intent);
        // finish() runs after startActivity and removes this menu from the back stack.
        finish();
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        CardView miniStatementCard = findViewById(R.id.miniStatementFrame);

        // applyClickEffect receives all three cards.
        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        // The extra key "AEPSService" must match the key that AEPSActivity reads.
        intent.putExtra("AEPSService", AEPSService.MINI_STATEMENT);
        startActivity(intent);
        finish();
    }
}
