/*
 * Entry screen of the card-style help. Two frames open HelpRechargeNew and HelpBillPaymentNew, and
 * neither passes any extras. The shared click effect is applied to both frames once their
 * listeners are in place.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ViewUtils;

import in.srplus.R;

public class HelpNew extends AppCompatActivity {
    /**
     * Public frame references, null until onCreate binds them.
     */
    public FrameLayout rechargeFrame, billPaymentFrame;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rechargeFrame = (FrameLayout) findViewById(R.id.recharge_frame);
        billPaymentFrame = (FrameLayout) findViewById(R.id.bill_payment_frame);

        // Opens the recharge help cards with no data attached; that screen builds its own content.
        rechargeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpRechargeNew.class);
                startActivity(intent);
            }
        });

        // Opens the bill-payment cards, which later pass a topic on to HelpDetails.
        billPaymentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpBillPaymentNew.class);
                startActivity(intent);
            }
        });

        // Called after both listeners are set, on the same two frames.
        ViewUtils.applyClickEffect(rechargeFrame, billPaymentFrame);
    }

    /**
     * Up is handled like back, with the superclass result returned afterward.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
