/*
 * onCreate builds a PaytmSDK from the order extras and fills one RecyclerView, either with the UPI
 * apps found on the device or with banks once the bank-list request is answered in
 * navigateAfterLogin. Each row's selector keeps this activity, which owns transactionManager. The
 * SDK reports back through onTransactionResponse, which closes progressDialog if it is showing,
 * flattens the result Bundle into JSON and finishes with it.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pays a Paytm order the server created (extras amount, payment_mode, order_id, mid, txnToken,
 * callbackurl). Payment mode 9 lists the UPI apps on the device, any other mode the banks of the
 * server's bank list; a tap starts the transaction, and its outcome goes back to the caller as JSON (STATUS,
 * RESPMSG, ...) under "Response".
 */
public class PaytmPaymentActivity extends AppCompatActivity implements PaytmSDKCallbackListener, LoginResultCallback {

    /**
     * Made once in onCreate; the order values it carries come only from the launching intent.
     */
    public PaytmSDK transactionManager;
    /**
     * Nothing in this class creates or shows it; onTransactionResponse only dismisses it when it
     * is set and showing.
     */
    public AlertDialog progressDialog;
    public RecyclerView optionsList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Missing extras go in as null; this activity is the SDK's listener, so the outcome
        // arrives in onTransactionResponse.
        transactionManager = new PaytmSDK(intent.getStringExtra("mid"), intent.getStringExtra("order_id"),
                intent.getStringExtra("txnToken"), intent.getStringExtra("amount"), intent.getStringExtra("callbackurl"), this);

        optionsList = findViewById(R.id.rvPaymentOptions);
        optionsList.setLayoutManager(new LinearLayoutManager(this));
        // A missing payment_mode reads as 0, so the bank list is shown.
        if (intent.getIntExtra("payment_mode", 0) == 9) {
            optionsList.setAdapter(new UpiAppAdapter(getUpiApps(), new PaytmUpiSelector(this)));
        } else {
            new ApiRequestTask(this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, Boolean.TRUE).sendRequest();
        }
    }

    /** The server's bank list: each bank by its code (the IFSC's first letters) and its name. */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // isError is not read: text that is not a JSON array leaves the list empty, and banks
        // parsed before a bad entry are kept.
        ArrayList<banking.BankInfo> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                banks.add(new banking.BankInfo(bank.getString("ShortCode"), bank.getString("name"), "", false, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        optionsList.setAdapter(new BankAdapter(this, banks, new PaytmBankSelector(this)));
    }

    /**
     * The apps that can open a upi://pay link.
     */
    public final ArrayList<UpiOptionsModel> getUpiApps() {
        PackageManager packageManager = getPackageManager();
        Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        ArrayList<UpiOptionsModel> apps = new ArrayList<>();
        // Flag 0 queries every activity matching the upi scheme; each ResolveInfo is kept with its
        // icon and label so a chosen app can be addressed.
        for (ResolveInfo info : packageManager.queryIntentActivities(upiIntent, 0)) {
            apps.add(new UpiOptionsModel(info.loadIcon(packageManager), String.valueOf(info.loadLabel(packageManager)), info));
        }
        return apps;
    }

    @Override
    public final void onTransactionResponse(Bundle response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : response.keySet()) {
                // Bundle.getString gives null for a non-string value, and JSONObject.put drops a
                // key whose value is null, so only string entries survive.
                json.put(key, response.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        data.putExtra("Response", json.toString());
        // RESULT_OK is sent for failed payments too, so the caller must read STATUS in the JSON.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
