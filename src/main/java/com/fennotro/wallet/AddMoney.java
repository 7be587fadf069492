package com.fennotro.wallet;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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
import androidx.core.content.ContextCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.UPIApp;
import com.fennotro.data.ViewUtils;
import util.IntentUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoginResultCallback because every ApiRequestTask here gets this activity as its
 * callback, so all server replies arrive in navigateAfterLogin.
 */
public class AddMoney extends AppCompatActivity implements LoginResultCallback {

    // Request steps
    public Integer currentStep = 0;
    /**
     * The step values are only tags, which navigateAfterLogin compares with compareTo in an
     * if-else chain, so they must stay distinct from one another. The starting value 0 matches
     * none of them, so a reply that arrives before any request has set a step is ignored.
     */
    public final Integer stepPayeeLookup = 3;
    public final Integer stepFundLockLookup = 7;
    public final Integer stepRemarkFetch = 5;
    public final Integer stepSuccess = 4;
    public final Integer stepPending = 6;
    public final Integer stepFailureReport = 9;
    public final Integer stepLimitsFetch = 1;

    // View Components
    public static Drawable upiAppIcon;
    /**
     * Static, so it keeps its value across instances of this activity. This class only reads it,
     * to fill the upi_app_name parameter and the status dialog.
     */
    public static String upiAppName = "";
    /**
     * The amount is read from this field again when the result is reported and when the dialog is
     * shown, so the reported amount is whatever the field holds at that time.
     */
    public EditText amountInput;
    public TextView instructionText;
    public Button payButton;
    public LinearLayout upiAppLayout;
    public ImageView appLogoView;
    public TextView appNameText;
    public LinearLayout denominationLayout;
    /**
     * Each denomination tile has three parts, a border view, an amount text and a rupee text, and
     * the colour helpers always take them together as one triple.
     */
    public RoundRectView denomView500;
    public RoundRectView denomView1000;
    public RoundRectView denomView1500;
    public RoundRectView denomView2000;
    public RoundRectView denomView3000;
    public RoundRectView denomView4000;
    public RoundRectView denomView5000;
    public RoundRectView denomView10000;
    public TextView rupee500Text;
    public TextView amount500Text;
    public TextView rupee1000Text;
    public TextView amount1000Text;
    public TextView rupee1500Text;
    public TextView amount1500Text;
    public TextView rupee2000Text;
    public TextView amount2000Text;
    public TextView rupee3000Text;
    public TextView amount3000Text;
    public TextView rupee4000Text;
    public TextView amount4000Text;
    public TextView rupee5000Text;
    public TextView amount5000Text;
    public TextView rupee10000Text;
    public TextView amount10000Text;
    public TextView limitText;

    // Data Variables
    public String payeeUpiId = "";
    /**
     * The payee fields are filled either from the UPIApp extra or from the payee lookup reply. If
     * payeeUpiId is still empty, onPayAmountClick refuses to start a payment.
     */
    public String payeeName = "";
    public String payeeBankId = "";
    /**
     * The limits are kept as strings. When one is empty or cannot be parsed, onPayAmountClick
     * falls back to 0.0 for the minimum and Double.MAX_VALUE for the maximum.
     */
    public String minAmount = "";
    public String maxAmount = "";
    /**
     * Set only after the remark fetch succeeds. It is sent as the link's tn value and is also used
     * as the UTR when the UPI app returns no ApprovalRefNo.
     */
    public String txnRemark = "";
    /**
     * When this is non-null, the payment intent is limited to this app's package, and the limits
     * reply is matched against payment_mode 2 instead of 1.
     */
    public UPIApp selectedUpiApp = null;
    /**
     * When true, every report to the fund request endpoint also carries fund_request_type "2".
     */
    public Boolean isDmtFlow = false;

    /**
     * Binds the views and hides the app row and the tiles. It then starts the request chain: with
     * a UPIApp extra it goes straight to the fund-lock lookup, and without one it first looks up
     * the payee, whose reply then starts the fund-lock lookup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        // Set Action Bar Title
        getSupportActionBar().setTitle(R.string.add_money);

        // Enable Up Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize Views
        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        instructionText = (TextView) findViewById(R.id.text1);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        upiAppLayout = (LinearLayout) findViewById(R.id.upiAppLayout);
        appLogoView = (ImageView) findViewById(R.id.ivAppLogo);
        appNameText = (TextView) findViewById(R.id.tvAppName);
        denominationLayout = (LinearLayout) findViewById(R.id.denominationLayout);
        denomView500 = (RoundRectView) findViewById(R.id.view500);
        denomView1000 = (RoundRectView) findViewById(R.id.view1000);
        denomView1500 = (RoundRectView) findViewById(R.id.view1500);
        denomView2000 = (RoundRectView) findViewById(R.id.view2000);
        denomView3000 = (RoundRectView) findViewById(R.id.view3000);
        denomView4000 = (RoundRectView) findViewById(R.id.view4000);
        denomView5000 = (RoundRectView) findViewById(R.id.view5000);
        denomView10000 = (RoundRectView) findViewById(R.id.view10000);
        rupee500Text = (TextView) findViewById(R.id.tvRupee500);
        amount500Text = (TextView) findViewById(R.id.tvAmount500);
        rupee1000Text = (TextView) findViewById(R.id.tvRupee1000);
        amount1000Text = (TextView) findViewById(R.id.tvAmount1000);
        rupee1500Text = (TextView) findViewById(R.id.tvRupee1500);
        amount1500Text = (TextView) findViewById(R.id.tvAmount1500);
        rupee2000Text = (TextView) findViewById(R.id.tvRupee2000);
        amount2000Text = (TextView) findViewById(R.id.tvAmount2000);
        rupee3000Text = (TextView) findViewById(R.id.tvRupee3000);
        amount3000Text = (TextView) findViewById(R.id.tvAmount3000);
        rupee4000Text = (TextView) findViewById(R.id.tvRupee4000);
        amount4000Text = (TextView) findViewById(R.id.tvAmount4000);
        rupee5000Text = (TextView) findViewById(R.id.tvRupee5000);
        amount5000Text = (TextView) findViewById(R.id.tvAmount5000);
        rupee10000Text = (TextView) findViewById(R.id.tvRupee10000);
        amount10000Text = (TextView) findViewById(R.id.tvAmount10000);
        limitText = (TextView) findViewById(R.id.text2);

        // The app row becomes visible only when a non-null UPIApp extra arrives. Nothing in this
        // class makes the denomination layout visible again.
        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        // Get Data from Intent
        Intent intent = getIntent();
        // If the extra is present but null, no request is sent at all, so the minimum stays empty
        // and payeeUpiId stays empty, which blocks payment.
        if (intent.hasExtra("UPIApp")) {
            selectedUpiApp = (UPIApp) intent.getSerializableExtra("UPIApp");
            if (selectedUpiApp != null) {
                upiAppLayout.setVisibility(View.VISIBLE);
                appNameText.setText(selectedUpiApp.getAppName());
                AppUtils.loadAppImage(this, appLogoView, selectedUpiApp.getAppLogo());
                selectedUpiApp.getBankName();
                payeeName = selectedUpiApp.getAcHolderName();
                payeeUpiId = selectedUpiApp.getUpiId();
                payeeBankId = selectedUpiApp.getBankId();

                // The step is set before sendRequest so that the reply is read as the fund-lock
                // answer.
                currentStep = stepFundLockLookup;
                HashMap<String, String> params = new HashMap<>();
                ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoney.this, true);
                request.sendRequest();
            }
        } else {
            // The payee lookup sends an empty parameter map. Its reply is handled under
            // stepPayeeLookup, which then sends the fund-lock request.
            currentStep = stepPayeeLookup;
            HashMap<String, String> params = new HashMap<>();
            ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.UPI_PAYEE_DETAILS, params, AddMoney.this, true);
            request.sendRequest();
        }

        // Keeps the tile highlight in step with typed text. Only afterTextChanged does any work.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Text that is empty or not a number parses to 0.0. That matches no tile, so every
                // tile is reset to the default colours.
                String val = com.fennotro.ViewUtils.getEditTextValue(amountInput);
                Double v;
                try {
                    v = Double.parseDouble(val);
                } catch (Exception ex) {
                    v = 0.0;
                }
                // The match is on the parsed value, not the text. For example, "1500.00" parses to
                // 1500.0 and lights the 1500 tile, while "1500.5" lights none.
                if (v.compareTo(500.0) == 0) {
                    highlight500();
                } else if (v.compareTo(1000.0) == 0) {
                    highlight1000();
                } else if (v.compareTo(1500.0) == 0) {
                    highlight1500();
                } else if (v.compareTo(2000.0) == 0) {
                    highlight2000();
                } else if (v.compareTo(3000.0) == 0) {
                    highlight3000();
                } else if (v.compareTo(4000.0) == 0) {
                    highlight4000();
                } else if (v.compareTo(5000.0) == 0) {
                    highlight5000();
                } else if (v.compareTo(10000.0) == 0) {
                    highlight10000();
                } else {
                    setDefaultColors(denomView500, amount500Text, rupee500Text);
                    setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
                    setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
                    setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
                    setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
                    setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
                    setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
                    setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
                }
            }
        });

        // The flag is read after the requests are queued. It is only used later, when a result is
        // reported.
        if (intent.hasExtra("isDMT")) {
            isDmtFlow = intent.getBooleanExtra("isDMT", false);
        }

        ViewUtils.applyClickEffect(payButton);
    }

    /**
     * Dispatches on currentStep, which the most recent request set, to decide how the result
     * string is read. A step with no matching branch ignores the reply.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (currentStep.compareTo(stepPayeeLookup) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getString("name");
                payeeName = jsonObject.getString("ac_holder_name");
                payeeUpiId = jsonObject.getString("upi_id");
                payeeBankId = jsonObject.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fund-lock lookup is sent even when the payee JSON failed to parse. In that case
            // the payee fields keep their earlier values.
            currentStep = stepFundLockLookup;
            HashMap<String, String> params = new HashMap<>();
            ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoney.this, true);
            request.sendRequest();
        } else if (currentStep.compareTo(stepFundLockLookup) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing or non-numeric fund_request_lock leaves the value at zero, so the
                // minimum becomes "0".
                BigDecimal lock = BigDecimal.ZERO;
                try {
                    lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception ignored) {
                }
                // stripTrailingZeros followed by toPlainString removes the fraction padding
                // without switching to exponent form. For example, "100.00" becomes "100" (not
                // "1E+2"), and "99.50" becomes "99.5".
                minAmount = lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the reply itself is not valid JSON, minAmount keeps its previous value, which
            // starts as empty, and the instruction shows that value.
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (currentStep.compareTo(stepRemarkFetch) == 0) {
            // A reply equal to CODE_51 is treated as a failed remark fetch: a toast is shown and
            // no payment is started.
            if (result.equals(StatusCodes2.CODE_51.toString())) {
                AppUtils.showToast(AddMoney.this, getResources().getString(R.string.unable_to_fetch_remark));
            } else {
                // The remark is the current user's id, a dot, and the server's reply. For example,
                // id 42 and reply "AB12" give "42.AB12".
                txnRemark = AppUtils.currentUser.getId() + "." + result;
                String amount = com.fennotro.ViewUtils.getEditTextValue(amountInput);
                String upiId = payeeUpiId;
                String payeeName_ = payeeName;
                String remark = txnRemark;
                // onPayAmountClick has already checked that the text parses as a positive number.
                // Scaling to two places with HALF_UP turns "500" into "500.00" and "99.995" into
                // "100.00".
                String fmt = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
                // The current time in milliseconds is used as the tr value, so each attempt
                // carries a different value.
                String dt = Long.toString(System.currentTimeMillis());
                String orgId = "000000";
                String currency = "INR";
                // appendQueryParameter encodes each value, so spaces or symbols in the payee name
                // or the remark do not break the link.
                Uri uri = Uri.parse("upi://pay").buildUpon()
                        .appendQueryParameter("mode", "04")
                        .appendQueryParameter("pa", upiId)
                        .appendQueryParameter("pn", payeeName_)
                        .appendQueryParameter("orgid", orgId)
                        .appendQueryParameter("tr", dt)
                        .appendQueryParameter("tn", remark)
                        .appendQueryParameter("am", fmt)
                        .appendQueryParameter("cu", currency)
                        .build();

                // Since API 31, Android requires a PendingIntent to state whether it is mutable.
                // The chooser fills the picked component into this intent, which needs
                // FLAG_MUTABLE.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 31) {
                    flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                }
                Intent broadcastIntent = new Intent(this, MyReceiver.class);
                // Request code 0 together with FLAG_UPDATE_CURRENT means repeated payments reuse a
                // single broadcast PendingIntent aimed at MyReceiver.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, flags);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (selectedUpiApp != null) {
                    intent.setPackage(selectedUpiApp.getAppPackageName());
                }
                // The chooser reports the app the user picked through the IntentSender, which
                // delivers a broadcast to MyReceiver.
                Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());
                // Request code 0 must match the check in onActivityResult, or the UPI app's reply
                // is ignored.
                if (chooser.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, 0);
                } else {
                    AppUtils.showToast(AddMoney.this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        } else if (currentStep.compareTo(stepSuccess) == 0) {
            // Only CODE_24 and CODE_25 lead to a dialog. Any other reply leaves the screen as it
            // is.
            if (result.equals(StatusCodes2.CODE_24.toString())) {
                String title = getResources().getString(R.string.money_added_to_wallet_successfully);
                showStatusDialog(title, "SUCCESS");
            } else if (result.equals(StatusCodes2.CODE_25.toString())) {
                String title = getResources().getString(R.string.failed_to_add_money_to_wallet);
                showStatusDialog(title, "FAILED");
            }
        } else if (currentStep.compareTo(stepPending) == 0) {
            // In the pending step both codes open a PENDING dialog, and only the message differs.
            if (result.equals(StatusCodes2.CODE_24.toString())) {
                String title = getResources().getString(R.string.txn_pending);
                showStatusDialog(title, "PENDING");
            } else if (result.equals(StatusCodes2.CODE_25.toString())) {
                String title = getResources().getString(R.string.txn_pending_1);
                showStatusDialog(title, "PENDING");
            }
        } else if (currentStep.compareTo(stepFailureReport) == 0) {
            // In the failure step both codes show the same failed dialog.
            if (result.equals(StatusCodes2.CODE_24.toString())) {
                String title = getResources().getString(R.string.txn_failed);
                showStatusDialog(title, "FAILED");
            } else if (result.equals(StatusCodes2.CODE_25.toString())) {
                String title = getResources().getString(R.string.txn_failed);
                showStatusDialog(title, "FAILED");
            }
        } else if (currentStep.compareTo(stepLimitsFetch) == 0) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String paymentMode = jsonObject.getString("payment_mode");
                    String min = jsonObject.getString("min_amount");
                    String max = jsonObject.getString("max_amount");
                    boolean matches;
                    if (selectedUpiApp != null) {
                        matches = paymentMode.equals(String.valueOf(2));
                    } else {
                        matches = paymentMode.equals(String.valueOf(1));
                    }
                    if (matches) {
                        minAmount = min;
                        maxAmount = max;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            limitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    /**
     * Each highlight method lights one tile and resets the other seven, so at most one tile is
     * highlighted at a time.
     */
    public final void highlight500() {
        setHighlightColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight1000() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setHighlightColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight1500() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setHighlightColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight2000() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setHighlightColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight3000() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setHighlightColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight4000() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setHighlightColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight5000() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setHighlightColors(denomView5000, amount5000Text, rupee5000Text);
        setDefaultColors(denomView10000, amount10000Text, rupee10000Text);
    }

    public final void highlight10000() {
        setDefaultColors(denomView500, amount500Text, rupee500Text);
        setDefaultColors(denomView1000, amount1000Text, rupee1000Text);
        setDefaultColors(denomView1500, amount1500Text, rupee1500Text);
        setDefaultColors(denomView2000, amount2000Text, rupee2000Text);
        setDefaultColors(denomView3000, amount3000Text, rupee3000Text);
        setDefaultColors(denomView4000, amount4000Text, rupee4000Text);
        setDefaultColors(denomView5000, amount5000Text, rupee5000Text);
        setHighlightColors(denomView10000, amount10000Text, rupee10000Text);
    }

    /**
     * Border, amount and rupee texts all get color_2 together, so a tile is always coloured as a
     * whole.
     */
    public final void setHighlightColors(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Resets a tile to the platform black for the border and both texts.
     */
    public final void setDefaultColors(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Checks the amount in this order: not positive, below the minimum, above the maximum, and
     * finally a missing payee. The first failing check shows its error and stops. For example,
     * with min "100" and max "", an entry of 50 shows the inst_1 error, while 100 passes because
     * equality with the minimum is allowed.
     */
    public void onPayAmountClick(View view) {
        Boolean isValid = false;
        String val = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        Double v;
        try {
            v = Double.parseDouble(val);
        } catch (Exception ex) {
            v = 0.0;
        }

        Double min;
        try {
            min = Double.parseDouble(minAmount);
        } catch (Exception ex) {
            min = 0.0;
        }

        Double max;
        try {
            max = Double.parseDouble(maxAmount);
        } catch (Exception ex) {
            max = Double.MAX_VALUE;
        }

        // Empty or unparsable text has already become 0.0, so it is reported as a missing amount
        // rather than a format error.
        if (v.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (!(v.compareTo(min) >= 0)) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (v.compareTo(max) > 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_6, maxAmount));
            amountInput.requestFocus();
        } else {
            // The amount can be valid while the payee lookup has not yet returned or has failed.
            // In that case a toast is shown instead of a field error.
            if (payeeUpiId.equals("")) {
                isValid = false;
                AppUtils.showToast(AddMoney.this, getResources().getString(R.string.payee_details_not_found));
            } else {
                isValid = true;
            }
        }

        // A valid amount does not pay yet. It only fetches the remark, and the reply in
        // navigateAfterLogin builds and launches the UPI intent.
        if (isValid) {
            currentStep = stepRemarkFetch;
            HashMap<String, String> params = new HashMap<>();
            ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.TXN_REMARK, params, AddMoney.this, true);
            request.sendRequest();
        }
    }

    /**
     * Handles only request code 0 and the result codes -1 (RESULT_OK) or 11. Any other result,
     * such as the user backing out, reports nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When there is no data, the placeholder "nothing" is parsed. It contains no '=', so no
        // status is found and the payment is reported as failed.
        if ((requestCode == 0) && ((-1 == resultCode) || (resultCode == 11))) {
            if (data != null) {
                String res = data.getStringExtra("response");
                ArrayList<String> list = new ArrayList<>();
                list.add(res);
                handleUpiResponse(list);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add("nothing");
                handleUpiResponse(list);
            }
        }
    }

    // Parses the UPI app response ("key=value" pairs joined by "&") and reports the transaction
    public final void handleUpiResponse(ArrayList<String> list) {
        // A null response becomes "discard", which also has no '=' and so also ends as a failed
        // report.
        String str = list.get(0);
        if (str == null) {
            str = "discard";
        }
        // Splits the response into pairs on '&' and each pair on '='. For example,
        // "txnId=AB1&Status=SUCCESS&txnRef=77" gives a status of "success", a txnId of "AB1" and a
        // txnRef of "77". Key matching ignores case, but only the status value is lowercased. Only
        // the text before a second '=' in a value is kept. Unknown keys are skipped.
        String[] response = str.split("&");
        String approvalRefNo = "";
        String txnId = "";
        String txnRef = "";
        String status = "";
        String message = "";
        for (int i = 0; i < response.length; i++) {
            String[] arr = response[i].split("=");
            if (arr.length >= 2) {
                if (arr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = arr[1].toLowerCase();
                } else if (arr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    approvalRefNo = arr[1];
                } else if (arr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = arr[1];
                } else if (arr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = arr[1];
                }
            } else {
                // Any fragment that has no '=' sets the message.
                message = "Payment cancelled by user.";
            }
        }

        // A UPI app may return the literal text "null", which is cleared to empty here.
        if (approvalRefNo.equals(null) || approvalRefNo.equals("null")) {
            approvalRefNo = "";
        }
        if (txnId.equals(null) || txnId.equals("null")) {
            txnId = "";
        }
        if (txnRef.equals(null) || txnRef.equals("null")) {
            txnRef = "";
        }
        // Without an approval reference, the remark is sent as the UTR, so utr_number is never
        // empty once a remark has been fetched.
        if (approvalRefNo.equals("")) {
            approvalRefNo = txnRemark;
        }

        // "success" is reported with txn_status "1" under stepSuccess, "submitted" with "2" under
        // stepPending, and any other status goes to reportFailedTransaction, which uses "3".
        if (status.equals("success")) {
            HashMap<String, String> params = new HashMap<>();
            // IntentUtils.putEntries receives the bank id and the approval reference along with
            // the keys to_bank and utr_number. The other values pass through AppUtils.encryptAes
            // before they go into the map.
            IntentUtils.putEntries(payeeBankId, params, "to_bank", approvalRefNo, "utr_number");
            String amount = amountInput.getText().toString().trim();
            params.put("amount", AppUtils.encryptAes(amount));
            params.put("upi_txn_id", AppUtils.encryptAes(txnId));
            params.put("upi_ref_id", AppUtils.encryptAes(txnRef));
            IntentUtils.putEntries(txnRemark, params, "remark", "1", "txn_status");
            params.put("upi_app_name", AppUtils.encryptAes(upiAppName));

            // fund_request_type is added only in the DMT flow. Otherwise the key is left out
            // entirely.
            if (isDmtFlow) {
                params.put("fund_request_type", AppUtils.encryptAes("2"));
            }

            currentStep = stepSuccess;
            ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.UPI_FUND_REQUEST, params, AddMoney.this, true);
            request.sendRequest();
        } else if (status.equals("submitted")) {
            HashMap<String, String> params = new HashMap<>();
            IntentUtils.putEntries(payeeBankId, params, "to_bank", approvalRefNo, "utr_number");
            String amount = amountInput.getText().toString().trim();
            params.put("amount", AppUtils.encryptAes(amount));
            params.put("upi_txn_id", AppUtils.encryptAes(txnId));
            params.put("upi_ref_id", AppUtils.encryptAes(txnRef));
            IntentUtils.putEntries(txnRemark, params, "remark", "2", "txn_status");
            params.put("upi_app_name", AppUtils.encryptAes(upiAppName));

            if (isDmtFlow) {
                params.put("fund_request_type", AppUtils.encryptAes("2"));
            }

            currentStep = stepPending;
            ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.UPI_FUND_REQUEST, params, AddMoney.this, true);
            request.sendRequest();
        } else {
            // Any other status, a cancelled payment included, is reported as failed
            if (!status.equals("failure")) {
                "Payment cancelled by user.".equals(message);
            }
            reportFailedTransaction(approvalRefNo, txnId, txnRef);
        }
    }

    /**
     * Builds the same parameter set as the success and submitted reports, but with txn_status "3".
     * It sets stepFailureReport, so the reply opens the failed dialog.
     */
    public final void reportFailedTransaction(String utrNumber, String upiTxnId, String upiRefId) {
        HashMap<String, String> params = new HashMap<>();
        IntentUtils.putEntries(payeeBankId, params, "to_bank", utrNumber, "utr_number");
        String val = amountInput.getText().toString().trim();
        params.put("amount", AppUtils.encryptAes(val));
        params.put("upi_txn_id", AppUtils.encryptAes(upiTxnId));
        params.put("upi_ref_id", AppUtils.encryptAes(upiRefId));
        IntentUtils.putEntries(txnRemark, params, "remark", "3", "txn_status");
        params.put("upi_app_name", AppUtils.encryptAes(upiAppName));

        if (isDmtFlow) {
            params.put("fund_request_type", AppUtils.encryptAes("2"));
        }

        currentStep = stepFailureReport;
        ApiRequestTask request = new ApiRequestTask(AddMoney.this, AddMoney.this, ApiUrls.UPI_FUND_REQUEST, params, AddMoney.this, true);
        request.sendRequest();
    }

    /**
     * The status string chooses the icon. A value other than SUCCESS, FAILED or PENDING leaves
     * whatever icon the layout sets. The payee, amount and app details come from the current
     * fields.
     */
    public final void showStatusDialog(String title, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with no parent because the dialog attaches it through setView.
        View view = inflater.inflate(R.layout.add_money_status_dialog, null);

        TextView text1 = (TextView) view.findViewById(R.id.tvMessage);
        TextView text2 = (TextView) view.findViewById(R.id.tvPayeeName);
        TextView text3 = (TextView) view.findViewById(R.id.tvUPIID);
        TextView text4 = (TextView) view.findViewById(R.id.tvAmount);
        TextView text5 = (TextView) view.findViewById(R.id.tvAppName);
        ImageView statusIcon = (ImageView) view.findViewById(R.id.ivOperator);
        ImageView appIconImageView = (ImageView) view.findViewById(R.id.ivAppIcon);
        Button okButton = (Button) view.findViewById(R.id.btnOk);

        text1.setText(title);
        if (status.equals("SUCCESS")) {
            statusIcon.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (status.equals("FAILED")) {
            statusIcon.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if (status.equals("PENDING")) {
            statusIcon.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }

        text2.setText(payeeName);
        text3.setText(payeeUpiId);

        text4.setText(amountInput.getText().toString().trim());

        text5.setText(upiAppName);
        appIconImageView.setImageDrawable(upiAppIcon);

        builder.setView(view);
        // The dialog cannot be cancelled, so the OK button is the only way out, and it also
        // finishes the activity.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                AddMoney.this.finish();
            }
        });

        ViewUtils.applyClickEffect(okButton);
    }

    /**
     * Up navigation runs the same path as the back key before the default handling.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The amount is taken from the tile's own text, so the layout decides the value. setText
     * already triggers the text watcher's highlight, and the direct call applies it again.
     */
    public void on500Click(View view) {
        amountInput.setText(amount500Text.getText().toString().trim());
        highlight500();
    }

    public void on1000Click(View view) {
        amountInput.setText(amount1000Text.getText().toString().trim());
        highlight1000();
    }

    public void on1500Click(View view) {
        amountInput.setText(amount1500Text.getText().toString().trim());
        highlight1500();
    }

    public void on2000Click(View view) {
        amountInput.setText(amount2000Text.getText().toString().trim());
        highlight2000();
    }

    public void on3000Click(View view) {
        amountInput.setText(amount3000Text.getText().toString().trim());
        highlight3000();
    }

    public void on4000Click(View view) {
        amountInput.setText(amount4000Text.getText().toString().trim());
        highlight4000();
    }

    public void on5000Click(View view) {
        amountInput.setText(amount5000Text.getText().toString().trim());
        highlight5000();
    }

    public void on10000Click(View view) {
        amountInput.setText(amount10000Text.getText().toString().trim());
        highlight10000();
    }
}
