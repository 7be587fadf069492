/*
 * Shows a menu of AePS services and opens the screen for the one tapped, passing the service type
 * as an "AEPSService" extra. The Aadhaar Pay option appears only when ServiceStatus reports that
 * service as enabled in HomeActivity.serviceStatuses. Every handler finishes the menu after
 * starting the next screen, so going back from the service skips this menu.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

public class TeldevikAEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        miniStatementCard = findViewById(R.id.miniStatementFrame);
        aadhaarPayCard = findViewById(R.id.aadhaarPayFrame);

        // Hidden cards take up no space because GONE is used instead of INVISIBLE.
        if(ServiceStatus.getServiceStatus("Aadhaar Pay", HomeActivity.serviceStatuses)) {
            aadhaarPayCard.setVisibility(View.VISIBLE);
        } else {
            aadhaarPayCard.setVisibility(View.GONE);
        }

        // All four cards get the shared click effect, including the Aadhaar Pay card when it is
        // hidden.
        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", servicetypes.AepsServiceType.BALANCE_ENQUIRY);
        startActivity(intent);
        // finish() removes the menu from the back stack, and each service handler below does the
        // same.
        finish();
    }

    public void onCashWithdrawalClick(View view) {
        // Cash withdrawal goes to AEPSLogin2FA first, while the other services open
        // TeldevikAEPSActivity directly. All of them pass the type under "AEPSService".
        Intent intent = new Intent(TeldevikAEPSMenu.this, AEPSLogin2FA.class);
        intent.putExtra("AEPSService", servicetypes.AepsServiceType.CASH_WITHDRAWAL);
        startActivity(intent);
        finish();
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", servicetypes.AepsServiceType.MINI_STATEMENT);
        startActivity(intent);
        finish();
    }

    public void onAadhaarPayClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", servicetypes.AepsServiceType.AADHAAR_PAY);
        startActivity(intent);
        finish();
    }
}
