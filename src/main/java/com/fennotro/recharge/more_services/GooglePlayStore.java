/*
 * Runs the form for a Google Play recharge. It loads operators from the server, lets the user
 * choose an operator and enter a number and an amount, checks them, and passes them to
 * GooglePlayStoreConfirm, whose outcome it then shows. onCreate sends the operator request, and
 * its JSON reply arrives in navigateAfterLogin. That reply fills operatorList and starts one
 * OperatorImageTask per operator, which fills in the icons later. Lists of recent recharges arrive
 * in onListResult and become rows, and strings arriving in onResult become the wallet balance.
 * operatorIdInput holds the selected operator ID, which validation, the picker result and the icon
 * lookups all share.
 */
package com.fennotro.recharge.more_services;

import forms.FormUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import app.network.ApiResponseHandler;
import app.recharge.listeners.StoreExitListener;
import app.recharge.listeners.StoreReportListener;

import in.srplus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStore extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2 {
    public LinearLayout recentRechargeLayout;
    public EditText mobileNumberInput;
    public EditText amountInput;
    public EditText operatorInput;
    public Button proceedButton;
    public TextView operatorIdInput;
    public TextView walletBalanceView;
    public ArrayList<Operator> operatorList = new ArrayList<>();
    // Identifies which request the pending server response belongs to
    public Integer requestState = 0;
    /**
     * Sentinel that requestState must equal for navigateAfterLogin to accept a reply. onCreate
     * sets requestState to this value before it sends the operator request.
     */
    public final Integer idleState = 1;

    /**
     * Downloads one operator's icon off the UI thread. On the UI thread it then replaces that
     * operator's entry in operatorList with a copy that carries the bitmap.
     */
    public final class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... operatorArr) {
            this.operator = operatorArr[0];
            // An empty image name skips the download and returns null, so onPostExecute stores an
            // Operator with a null bitmap.
            if (!operatorArr[0].getImage_name().equals("")) {
                String str = ApiUrls.IMAGE_BASE_URL + operatorArr[0].getImage_name();
                try {
                    // The Firebase Performance wrapper opens the stream so the request is
                    // monitored. Any failure, such as a bad URL, a network error or undecodable
                    // data, ends in null rather than a crash.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(str)));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A new Operator is built with the same ID, name and image name plus the bitmap,
            // rather than changing the old one.
            Operator operator = new Operator(this.operator.getOperator_id(), this.operator.getOperator_name(), this.operator.getImage_name(), bitmap);
            // The position is looked up by ID when the task finishes, against whatever list
            // operatorList refers to at that moment. Tasks can finish in any order.
            int indexOfOperator = AppUtils.indexOfOperator(this.operator.getOperator_id(), operatorList);
            operatorList.set(indexOfOperator, operator);
            boolean equals = operator.getOperator_id().equals(GooglePlayStore.this.operatorIdInput.getText().toString().trim());
        }
    }

    /**
     * Routes returning screens by request code. 7001 is the confirm screen started in
     * onProceedClick, and 9876 is the operator picker. A 7002 result is handed to
     * AppUtils.showRechargeStatusPopup.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 7001 && resultCode == RESULT_OK && intent != null) {
            String response = intent.getStringExtra("Response");
            // Response is compared with StatusCodes2 strings. CODE_15 is what
            // GooglePlayStoreConfirm.submitRecharge returns, so it gets the submitted dialog, and
            // the other codes get toasts. A code matching none of these branches shows nothing.
            if (response.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(StatusCodes2.CODE_15.toString())) {
                String string = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder aVar = new AlertDialog.Builder(this);
                aVar.setCancelable(false);
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                TextView textView = (TextView) inflate.findViewById(R.id.tvTitle);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.ivOperator);
                TextView textView2 = (TextView) inflate.findViewById(R.id.tvNumber);
                TextView textView3 = (TextView) inflate.findViewById(R.id.tvOperatorCircle);
                TextView textView4 = (TextView) inflate.findViewById(R.id.tvAmount);
                Button button = (Button) inflate.findViewById(R.id.btnOk);
                textView.setText(string);
                // The dialog's contents are read back from this screen's own inputs, not from the
                // result intent. They still hold what the user confirmed.
                imageView.setImageBitmap(AppUtils.getOperatorImage(this.operatorIdInput.getText().toString(), this.operatorList));
                textView2.setText(this.mobileNumberInput.getText().toString().trim());
                textView3.setText(this.operatorInput.getText().toString().trim());
                textView4.setText(getResources().getString(R.string.rupee) + " " + this.amountInput.getText().toString().trim());
                aVar.setView(inflate);
                AlertDialog create = aVar.create();
                // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                // background is visible.
                create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                create.show();
                button.setOnClickListener(new StoreExitListener(this, create));
                ViewUtils.applyClickEffect(button);
            } else if (response.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && intent != null) {
            // The picker returns both values. The ID goes into operatorIdInput, which
            // onProceedClick validates and which keys the icon lookup; the name is only displayed.
            String operatorId = intent.getStringExtra("OperatorID");
            String operatorName = intent.getStringExtra("OperatorName");
            this.operatorIdInput.setText(operatorId);
            this.operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && intent != null) {
            AppUtils.showRechargeStatusPopup(intent.getStringExtra("Response"), this, this);
        }
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> recharges) {
        this.recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recharges.size(); i++) {
            // Dividers go only before rows after the first, so n rows get n-1 dividers; for
            // example, 3 rows get 2.
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                this.recentRechargeLayout.addView(dividerView);
            }
            View rowView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = (ImageView) rowView.findViewById(R.id.ivOperator);
            TextView numberView = (TextView) rowView.findViewById(R.id.tvNumber);
            TextView amountView = (TextView) rowView.findViewById(R.id.tvRechargeAmount);
            TextView dateView = (TextView) rowView.findViewById(R.id.tvRechargeDate);
            TextView statusView = (TextView) rowView.findViewById(R.id.tvStatus);
            HashMap<String, String> recharge = recharges.get(i);
            String rechargeId = recharge.get("recharge_id");
            recharge.get("operator_id");
            AppUtils.loadBannerImage(this, operatorImage, recharge.get("operator_image"));
            numberView.setText(recharge.get("number"));
            amountView.setText(recharge.get("amount"));
            dateView.setText(recharge.get("date"));
            String status = recharge.get("status");
            // Maps the status code to a colour and label. A status matching none of the five codes
            // keeps the inflated default text.
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }
            // Tapping a row hands its status and recharge_id to StoreReportListener.
            rowView.setOnClickListener(new StoreReportListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(rowView);
            this.recentRechargeLayout.addView(rowView);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_google_play_store);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.operatorInput = (EditText) findViewById(R.id.txtOperator);
        this.mobileNumberInput = (EditText) findViewById(R.id.txtMobileNumber);
        this.amountInput = (EditText) findViewById(R.id.txtAmount);
        this.proceedButton = (Button) findViewById(R.id.btnProceed);
        this.operatorIdInput = (TextView) findViewById(R.id.txtOperatorID);
        this.recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);
        // Must be set before the operator request is sent, or navigateAfterLogin would discard the
        // reply.
        this.requestState = this.idleState;
        // Posts to the operator URL with no parameters, with this activity as the callback.
        new ApiRequestTask(this, this, ApiUrls.GOOGLE_PLAY_OPERATORS, new HashMap<String, String>(), this, Boolean.TRUE).sendRequest();
        this.operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GooglePlayStore.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Google Play");
                // operatorList is still the empty initial list if the operator reply has not
                // arrived yet.
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.applyClickEffect(this.proceedButton, this.operatorInput);
        HashMap hashMap = new HashMap();
        // The service_type value goes through AppUtils.encryptAes before it is sent.
        hashMap.put("service_type", AppUtils.encryptAes(String.valueOf(18)));
        new ApiResponseHandler(this, this, this, hashMap, 9).request();
        this.operatorIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i10, int i11, int i12) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i10, int i11, int i12) {
            }
        });
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Does the same as the operatorInput click listener. Both use request code 9876, so one branch
     * of onActivityResult handles either path.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Google Play");
        intent.putExtra("OperatorList", this.operatorList);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError && this.requestState.compareTo(this.idleState) == 0) {
            if (response.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is replaced, not appended to, so a second reply drops earlier
                    // operators and their loaded icons.
                    this.operatorList = new ArrayList<>();
                    JSONArray operators = new JSONArray(response);
                    for (int i = 0; i < operators.length(); i++) {
                        // Each element must have operator_id, operator_name and icon. A missing
                        // key throws JSONException, which leaves the list partly filled and skips
                        // the prefill below.
                        JSONObject item = operators.getJSONObject(i);
                        String operatorId = item.getString("operator_id");
                        String operatorName = item.getString("operator_name");
                        String icon = item.getString("icon");
                        Operator operator = new Operator(operatorId, operatorName, icon, null);
                        this.operatorList.add(operator);
                        new OperatorImageTask().execute(operator);
                    }
                    Intent intent = getIntent();
                    // Prefills the form only when the launching intent carries all four extras.
                    // This happens after the operators are parsed, so it never runs if the reply
                    // was "1" or failed to parse.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        this.mobileNumberInput.setText(intent.getStringExtra("Number"));
                        this.operatorInput.setText(intent.getStringExtra("Operator"));
                        this.amountInput.setText(intent.getStringExtra("Amount"));
                        this.operatorIdInput.setText(intent.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The view is looked up here, before the request, so onResult has a target. Running in
        // onResume refreshes the balance each time the screen comes back, for example after
        // AddMoneyOptions.
        this.walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, Boolean.FALSE, 5).request();
    }

    /**
     * Checks the inputs in a fixed order and reports only the first failure. Only when all checks
     * pass does it open the confirm screen.
     */
    public void onProceedClick(View view) {
        Double amount;
        Boolean isValid;
        try {
            amount = Double.valueOf(Double.parseDouble(this.amountInput.getText().toString().trim()));
        } catch (Exception unused) {
            // An unparsable amount becomes 0.0, which then fails the positive-amount check. For
            // example, "abc" gives 0.0, and the amount field shows its error.
            amount = 0.0;
        }
        // Both an empty operator ID and "0" count as no selection.
        if (FormUtils.textEquals(this.operatorIdInput, "") || FormUtils.textEquals(this.operatorIdInput, "0")) {
            isValid = Boolean.FALSE;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(this.mobileNumberInput, "")) {
            isValid = Boolean.FALSE;
            this.mobileNumberInput.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            this.mobileNumberInput.requestFocus();
        } else if (FormUtils.textLength(this.mobileNumberInput) == 10 && com.fennotro.ViewUtils.isEditTextFilled(this.mobileNumberInput)) {
            if (amount.compareTo(Double.valueOf(0.0)) <= 0) {
                isValid = Boolean.FALSE;
                this.amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
                this.amountInput.requestFocus();
            } else {
                isValid = Boolean.TRUE;
            }
        } else {
            isValid = Boolean.FALSE;
            this.mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            this.mobileNumberInput.requestFocus();
        }
        if (isValid.booleanValue()) {
            Intent intent = new Intent(this, GooglePlayStoreConfirm.class);
            FormUtils.putEditTextExtra(this.operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(this.mobileNumberInput, intent, "Number");
            FormUtils.putEditTextExtra(this.amountInput, intent, "Amount");
            com.fennotro.ViewUtils.putTextExtra(this.operatorIdInput, intent, "OperatorID");
            // The icon is sent as bytes because GooglePlayStoreConfirm reads "OperatorImage" as a
            // byte array and requires it before it shows anything.
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(this.operatorIdInput.getText().toString(), this.operatorList)));
            // 7001 matches the onActivityResult branch that interprets the confirm screen's
            // Response.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String balance) {
        // Shows the received string as is, without formatting.
        this.walletBalanceView.setText(balance);
    }
}
