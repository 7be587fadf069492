/*
 * Shows the ways to add money, each as a tile that opens its own activity, and uses a server reply
 * to decide which tiles appear. Every tile except the bank one starts hidden. onCreate then sends
 * a payment-options request through ResponseHandler, with this activity passed in. Two callbacks
 * can reveal tiles: navigateAfterLogin parses a JSON object for the UPI, UPI apps, gateway and two
 * Cashfree tiles, and onPaymentOptions takes ready-made flags for the UPI, UPI apps, gateway,
 * ICICI and collect-pay tiles. The VPA address from the JSON reply is kept in a field and passed
 * on to the Cashfree VPA screen.
 */
package com.fennotro.wallet;

import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeLatest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

public class AddMoneyMenu extends AppCompatActivity implements PaymentOptionsListener, LoginResultCallback {

    public TextView titleText, upiMsgText, upiAppMsgText, paymentGatewayMsgText, iciciMsgText, cashfreeMsgText, cashfreeVpaMsgText;
    public RoundRectView upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout, iptLayout, cashfreeLayout, cashfreeVpaLayout;

    /**
     * Stays empty until a JSON reply carries a vpa key. A tap on the Cashfree VPA tile sends
     * whatever value it holds at that moment.
     */
    public String vpaAddress = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        upiMsgText = findViewById(R.id.tvUPIMsg);
        TextView bankMsgText = findViewById(R.id.tvBankMsg);
        upiAppMsgText = findViewById(R.id.tvUPIAppMsg);
        paymentGatewayMsgText = findViewById(R.id.tvPaymentGatewayMsg);

        upiLayout = findViewById(R.id.upi_layout);
        bankLayout = findViewById(R.id.bank_layout);
        upiAppsLayout = findViewById(R.id.upi_apps_layout);
        paymentGatewayLayout = findViewById(R.id.payment_gateway_layout);
        iciciLayout = findViewById(R.id.icici_layout);
        iciciMsgText = findViewById(R.id.tvICICIMsg);
        collectPayRequestLayout = findViewById(R.id.collect_pay_request_layout);
        iptLayout = findViewById(R.id.ipt_layout);
        cashfreeLayout = findViewById(R.id.cashfree_payment_gateway_layout);
        cashfreeMsgText = findViewById(R.id.tvCashfreePaymentGatewayMsg);
        cashfreeVpaLayout = findViewById(R.id.cf_vpa_layout);
        cashfreeVpaMsgText = findViewById(R.id.tvCfVPAMsg);

        // Tiles stay hidden until a reply turns them on, so a failed or error reply leaves only
        // the bank tile visible.
        upiLayout.setVisibility(View.GONE);
        upiAppsLayout.setVisibility(View.GONE);
        paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayRequestLayout.setVisibility(View.GONE);
        cashfreeLayout.setVisibility(View.GONE);
        cashfreeVpaLayout.setVisibility(View.GONE);
        iptLayout.setVisibility(View.GONE);

        titleText.setTextColor(Color.BLACK);

        HashMap<String, String> data = new HashMap<>();
        // Sent with an empty parameter map. The reply is applied by navigateAfterLogin or
        // onPaymentOptions.
        new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, data, this, Boolean.TRUE, 3).execute();

        // Each listener only starts its activity. Visibility, set from the reply, decides whether
        // a tile can be tapped at all, because a GONE view receives no clicks.
        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoney.class);
                startActivity(intent);
            }
        });

        // The bank tile is never hidden in this class, so the fund-request screen stays reachable
        // whatever the reply says.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, FundRequest.class);
                startActivity(intent);
            }
        });

        upiAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, SelectUPIApp.class);
                startActivity(intent);
            }
        });

        paymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyPG.class);
                startActivity(intent);
            }
        });

        iciciLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyICICI.class);
                startActivity(intent);
            }
        });

        collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, CollectPayRequest.class);
                startActivity(intent);
            }
        });

        cashfreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyCashfreeLatest.class);
                startActivity(intent);
            }
        });

        cashfreeVpaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vpaAddress is read at tap time, so the "vpa" extra is an empty string if no
                // reply with a vpa key has arrived yet.
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyCashfreeVPA.class);
                intent.putExtra("vpa", vpaAddress);
                startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout,
                collectPayRequestLayout, cashfreeLayout, cashfreeVpaLayout);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only the exact string "1" turns a tile on; "0", "true" or " 1" all hide it.
                Boolean isValidateMode1 = jsonObject.getString("upi").equals("1");
                Boolean isValidateMode2 = jsonObject.getString("upi_apps").equals("1");
                String optionMessage1 = jsonObject.getString("upi_msg");
                String optionMessage2 = jsonObject.getString("upi_app_msg");
                Boolean isValidateMode3 = jsonObject.getString("paytm").equals("1");
                String optionMessage3 = jsonObject.getString("paytm_message");
                Boolean isValidateMode4 = jsonObject.getString("cashfree_status").equals("1");
                String optionMessage4 = jsonObject.getString("cashfree_msg");
                Boolean isValidateMode6 = jsonObject.getString("cashfree_vpa").equals("1");
                String optionMessage6 = jsonObject.getString("cashfree_vpa_msg");

                // vpa is optional; without it the previous address is kept.
                if (jsonObject.has("vpa")) {
                    vpaAddress = jsonObject.getString("vpa");
                }

                // The gateway tile follows the paytm flag and message, and cashfreeLayout follows
                // cashfree_status. The ICICI and collect-pay tiles are not touched on this path.
                if(isValidateMode1) {
                    upiLayout.setVisibility(View.VISIBLE);
                    upiMsgText.setText(optionMessage1);
                } else {
                    upiLayout.setVisibility(View.GONE);
                }

                if(isValidateMode2) {
                    upiAppsLayout.setVisibility(View.VISIBLE);
                    upiAppMsgText.setText(optionMessage2);

                } else {
                    upiAppsLayout.setVisibility(View.GONE);

                }

                if(isValidateMode3) {
                    paymentGatewayLayout.setVisibility(View.VISIBLE);
                    paymentGatewayMsgText.setText(optionMessage3);
                } else {
                    paymentGatewayLayout.setVisibility(View.GONE);
                }

                if(isValidateMode4) {
                    cashfreeLayout.setVisibility(View.VISIBLE);
                    cashfreeMsgText.setText(optionMessage4);
                } else {
                    cashfreeLayout.setVisibility(View.GONE);
                }

                if(isValidateMode6) {
                    cashfreeVpaLayout.setVisibility(View.VISIBLE);
                    cashfreeVpaMsgText.setText(optionMessage6);
                } else {
                    cashfreeVpaLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies already-parsed flags to five tiles. Modes 1 to 3 drive the same tiles as the JSON
     * path, mode 4 drives the ICICI tile with optionMessage4, and mode 5 drives the collect-pay
     * tile, which gets no message text.
     */
    @Override
    public final void onPaymentOptions(Boolean isValidateMode1, Boolean isValidateMode2,
                                 Boolean isValidateMode3, Boolean isValidateMode4, Boolean isValidateMode5,
                                 Boolean isValidateMode6, String optionMessage1, String optionMessage2,
                                 String optionMessage3, String optionMessage4, Boolean isValidateMode7, String optionMessage6) {

        if(isValidateMode1) {
            upiLayout.setVisibility(View.VISIBLE);
            upiMsgText.setText(optionMessage1);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if(isValidateMode2) {
            upiAppsLayout.setVisibility(View.VISIBLE);
            upiAppMsgText.setText(optionMessage2);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if(isValidateMode3) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
            paymentGatewayMsgText.setText(optionMessage3);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if(isValidateMode4) {
            iciciLayout.setVisibility(View.VISIBLE);
            iciciMsgText.setText(optionMessage4);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if(isValidateMode5) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }
    }
}
