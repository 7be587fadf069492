/*
 * Shows the chosen operator, number and amount for a final check, lets the user attach or remove a
 * promocode, and submits the recharge. onConfirmClick either sends the user through EnterPIN first
 * (request 9874) or submits at once. submitRecharge sends the request, then sets CODE_15 as the
 * result for GooglePlayStore and finishes. A chosen promocode comes back as request 1234 and fills
 * promocodeIdView, whose text, empty when none is chosen, goes out with the request. onResult
 * stores a wallet balance and requests payment options, which arrive in onPaymentOptions;
 * onResult2 relays a response string back to GooglePlayStore.
 */
package com.fennotro.recharge.more_services;

import forms.FormUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.recharge.SelectPromocode;

import in.srplus.R;

import java.util.HashMap;

import app.network.ApiResponseHandler;
import app.payment.ResponseHandler;
import app.payment.PaymentOptionsListener;
import app.recharge.listeners.StoreBalanceCheckListener;
import app.recharge.listeners.StorePurchaseListener;

import util.IntentUtils;

public class GooglePlayStoreConfirm extends AppCompatActivity implements StringCallback, PaymentOptionsListener, callbacks.StringCallback {
    public TextView amountView;
    public Button confirmButton;
    public String mobileNumber;
    public ImageView operatorImageView;
    public String operatorName;
    public String operatorId;
    public TextView numberView;
    public TextView operatorNameView;
    public TextView promocodeIdView;
    public TextView promocodeView;
    public TextView promocodeDescriptionView;
    public TextView applyPromocodeView;
    public ImageView removePromocodeButton;
    public LinearLayout promocodeLayout;
    /**
     * Shown in the payment menu, and stays "0.00" until onResult stores a real balance.
     */
    public String walletBalance = "0.00";
    /**
     * Set to "1" after a successful PIN entry and to "0" when PIN checking is off. The same value
     * is passed to submitRecharge as checkToken.
     */
    public String pinValidationFlag = "1";

    /**
     * Every value except the amount goes through AppUtils.encryptAes; the amount is added from
     * amountView by FormUtils.putText. The result is set and the screen closes right after send is
     * called, so the caller always sees CODE_15 from this path.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("number", AppUtils.encryptAes(this.mobileNumber));
        hashMap.put("operator_id", AppUtils.encryptAes(this.operatorId));
        FormUtils.putText(this.amountView, hashMap, "amount");
        // Once a promocode has been removed, this sends an empty promocode_id.
        hashMap.put("promocode_id", AppUtils.encryptAes(this.promocodeIdView.getText().toString().trim()));
        hashMap.put("checkToken", AppUtils.encryptAes(checkToken));
        new ServerRequestSender(this, ApiUrls.GOOGLE_PLAY_RECHARGE, hashMap).send();
        Intent intent = new Intent(this, GooglePlayStore.class);
        intent.putExtra("Response", StatusCodes2.CODE_15.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            // Submits only when EnterPIN reports Status true. A false or missing Status leaves
            // this screen open, with nothing sent.
            if (IntentUtils.getBooleanExtra(intent, "Status", false)) {
                this.pinValidationFlag = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && intent != null) {
            String promocodeId = intent.getStringExtra("promocode_id");
            String promocode = intent.getStringExtra("promocode");
            String description = intent.getStringExtra("description");
            this.promocodeIdView.setText(promocodeId);
            this.promocodeView.setText(promocode);
            this.promocodeDescriptionView.setText(description);
            // The chosen code shows and the apply link hides.
            this.promocodeLayout.setVisibility(View.VISIBLE);
            this.applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Results with request code 0 go to ApiResponseHandler's static handler.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onConfirmClick(View view) {
        boolean booleanValue;
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // PIN entry is required unless validate_pin is stored as false. A missing preference
        // counts as true, so a fresh install always asks for the PIN.
        if (sharedPreferences.contains("validate_pin")) {
            booleanValue = sharedPreferences.getBoolean("validate_pin", false);
        } else {
            booleanValue = true;
        }
        if (booleanValue) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Google Play");
            startActivityForResult(intent, 9874);
            return;
        }
        this.pinValidationFlag = "0";
        submitRecharge("0");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_google_play_store_confirm);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.operatorNameView = (TextView) findViewById(R.id.tvOperator);
        this.numberView = (TextView) findViewById(R.id.tvNumber);
        this.amountView = (TextView) findViewById(R.id.tvAmount);
        this.confirmButton = (Button) findViewById(R.id.btnConfirm);
        this.operatorImageView = (ImageView) findViewById(R.id.ivOperator);
        this.applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        this.promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        this.promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        this.promocodeView = (TextView) findViewById(R.id.tvPromocode);
        this.removePromocodeButton = (ImageView) findViewById(R.id.ivRemove);
        this.promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);
        this.applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The promocode block stays hidden until onActivityResult receives a chosen code.
        this.promocodeLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        // All five extras must be present. Otherwise the views stay blank and operatorId and
        // mobileNumber stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            this.operatorName = intent.getStringExtra("Operator");
            this.mobileNumber = intent.getStringExtra("Number");
            String stringExtra = intent.getStringExtra("Amount");
            String stringExtra2 = intent.getStringExtra("OperatorID");
            this.operatorId = stringExtra2;
            this.numberView.setText(this.mobileNumber);
            this.amountView.setText(stringExtra);
            this.operatorNameView.setText(this.operatorName);
            this.operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(intent.getByteArrayExtra("OperatorImage")));
        }
        this.applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(GooglePlayStoreConfirm.this, SelectPromocode.class);
                // The promocode picker gets the displayed amount and the operator ID.
                com.fennotro.ViewUtils.putTextExtra(amountView, intent2, "recharge_amount");
                intent2.putExtra("operator_id", operatorId);
                intent2.putExtra("service_type", "Google Play");
                startActivityForResult(intent2, 1234);
            }
        });
        this.removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID matters most, since submitRecharge reads promocodeIdView.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });
        ViewUtils.applyClickEffect(this.confirmButton, this.applyPromocodeView, this.removePromocodeButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onPaymentOptions(Boolean bool, Boolean bool2, Boolean bool3, Boolean bool4, Boolean bool5, Boolean bool6, String str, String str2, String str3, String str4, Boolean bool7, String str5) {
        String str6 = this.walletBalance;
        AlertDialog.Builder aVar = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView roundRectView = (RoundRectView) inflate.findViewById(R.id.wallet_layout);
        RoundRectView roundRectView2 = (RoundRectView) inflate.findViewById(R.id.upi_layout);
        TextView textView = (TextView) inflate.findViewById(R.id.tvWallet);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tvWalletBalance);
        // bool4 decides whether the upi_layout option appears in the menu.
        if (bool4.booleanValue()) {
            roundRectView2.setVisibility(View.VISIBLE);
        } else {
            roundRectView2.setVisibility(View.GONE);
        }
        // The wallet label is the app_name_wallet format string filled with the app's name.
        textView.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        textView2.setText(str6);
        aVar.setView(inflate);
        AlertDialog create = aVar.create();
        create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        create.show();
        // Both listeners get the dialog; the wallet listener also gets the balance view.
        roundRectView.setOnClickListener(new StoreBalanceCheckListener(this, create, textView2));
        roundRectView2.setOnClickListener(new StorePurchaseListener(this, create));
    }

    @Override
    public final void onResult(String str) {
        // The balance must be stored before the payment-options request, because onPaymentOptions
        // reads walletBalance.
        this.walletBalance = str;
        new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), this, Boolean.TRUE, 3).execute();
    }

    @Override
    public final void onResult2(String str) {
        Intent intent = new Intent(this, GooglePlayStore.class);
        intent.putExtra("Response", str);
        setResult(RESULT_OK, intent);
        finish();
    }
}
