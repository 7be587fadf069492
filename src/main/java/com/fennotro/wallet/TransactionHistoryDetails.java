/*
 * Displays one transaction received as a serialized intent extra and offers actions on it: copying
 * the operator reference, sharing a text summary, retrying through the matching recharge screen,
 * opening a dispute, viewing a receipt and calling support. onCreate fills the views and keeps
 * transaction, transactionId and serviceType in fields, which the click handlers read later. The
 * support call takes two steps. CALL_PHONE permission is checked or requested first, and once it
 * is held a CUSTOMER_SUPPORT request is sent with this activity as the callback.
 * navigateAfterLogin then dials the first number in the response.
 */
package com.fennotro.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.Transaction;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;

import in.srplus.R;

import java.util.HashMap;

import util.IntentUtils;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

/**
 * Shows one transaction passed in by intent. It implements LoginResultCallback so the
 * customer-support lookup started here comes back to navigateAfterLogin.
 */
public class TransactionHistoryDetails extends AppCompatActivity implements LoginResultCallback {

    public ImageView operatorImage;
    public TextView statusView, numberView, amountView, operatorView, dateView, transactionIdView, operatorReferenceView, errorView;
    public LinearLayout supportCallLayout, shareLayout, disputeLayout, buttonLayout;
    public AppCompatButton retryButton;
    /**
     * Set only when the intent carries both expected extras; it stays null otherwise.
     */
    public Transaction transaction;
    /**
     * transactionId starts as "", so share and dispute send an empty ID when onCreate found no
     * transaction; serviceType has no default and stays null in that case.
     */
    public String serviceType, transactionId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorImage = findViewById(R.id.ivOperator);
        statusView = findViewById(R.id.tvStatus);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        operatorView = findViewById(R.id.tvOperator);
        dateView = findViewById(R.id.tvDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        operatorReferenceView = findViewById(R.id.tvOperatorReference);
        errorView = findViewById(R.id.tvError);
        supportCallLayout = findViewById(R.id.support_call_layout);
        shareLayout = findViewById(R.id.share_layout);
        disputeLayout = findViewById(R.id.dispute_layout);
        retryButton = findViewById(R.id.btnRetry);
        buttonLayout = findViewById(R.id.button_layout);

        // The receipt button is hidden every time this screen opens, and nothing in this class
        // shows it again.
        AppCompatButton viewReceiptButton = (AppCompatButton) findViewById(R.id.btnViewReceipt);
        viewReceiptButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, every view keeps its layout default
        // and the fields keep their initial values.
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (Transaction) intent.getSerializableExtra("Transaction");

            // In report view the retry button and its containing layout are both hidden, so that
            // mode offers no retry.
            boolean isReportView = IntentUtils.getBooleanExtra(intent, "isReportView", false);
            if (isReportView) {
                retryButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            // Copied into a field so onShareClick and onDisputeClick can use the ID without going
            // back to the transaction object.
            transactionId = transaction.getTransactionID();
            numberView.setText(transaction.getNumber());
            amountView.setText(transaction.getAmount());
            transactionIdView.setText("Tx. ID " + transaction.getTransactionID());
            dateView.setText(transaction.getTransactionDateTime());
            operatorView.setText(transaction.getOperator());
            AppUtils.loadBannerImage(TransactionHistoryDetails.this, operatorImage, transaction.getOperatorImage());
            // The status string is compared with each StatusCodes constant's toString. A status
            // that matches none of the five keeps the layout's default badge text, colour and
            // background, and the ID keeps its default colour.
            if (transaction.getStatus().equals(StatusCodes.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
                statusView.setBackground(getDrawable(R.drawable.green_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.getStatus().equals(StatusCodes.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
                statusView.setBackground(getDrawable(R.drawable.red_background));
                transactionIdView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (transaction.getStatus().equals(StatusCodes.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
                statusView.setBackground(getDrawable(R.drawable.yellow_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.yellow));
            } else if (transaction.getStatus().equals(StatusCodes.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
                statusView.setBackground(getDrawable(R.drawable.blue_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.blue));
            } else if (transaction.getStatus().equals(StatusCodes.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
                statusView.setBackground(getDrawable(R.drawable.gray_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.gray));
            }
            // Operator reference and error text are shown without any check; onCopyClick later
            // reads this view rather than the transaction.
            operatorReferenceView.setText(transaction.getOperatorReference());
            errorView.setText(transaction.getError());
            // serviceType selects the target screen in onRetryClick.
            serviceType = transaction.getServiceType();
        }

        // Only these four views get the click effect; the receipt button is not included.
        ViewUtils.applyClickEffect(supportCallLayout, shareLayout, disputeLayout, retryButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts as a back press, and the superclass result is still returned to the
        // framework.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onCopyClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the trimmed text currently shown in the view, so it matches what the user sees.
        ClipData clipData = ClipData.newPlainText("Operator Reference", operatorReferenceView.getText().toString().trim());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    /**
     * Chooses the retry screen by exact, case-sensitive comparison of serviceType. "GAS" matches,
     * but "Gas" would not, and an unmatched type does nothing. Most branches pass Number,
     * Operator, OperatorID and Amount; the mobile and electricity branches differ.
     */
    public void onRetryClick(View view) {
        Intent intent;
        // Both mobile types open the same screen; ServiceType tells it which kind, and Circle and
        // CircleID are passed only here.
        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            intent = new Intent(TransactionHistoryDetails.this, MobileActivity.class);
            intent.putExtra("ServiceType", serviceType);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Circle", transaction.getCircle());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("CircleID", transaction.getCircleID());
            startActivity(intent);
        } else if (serviceType.equals("DTH")) {
            intent = new Intent(this, DTHActivity.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Landline")) {
            intent = new Intent(this, Landline.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Electricity")) {
            // Electricity sends the operator under the key "Provider" and sends no Amount, unlike
            // the other bill screens.
            intent = new Intent(this, Electricity.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Provider", transaction.getOperator());
            startActivity(intent);
        } else if (serviceType.equals("GAS")) {
            intent = new Intent(this, Gas.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Insurance")) {
            intent = new Intent(this, Insurance.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("FasTag")) {
            intent = new Intent(this, Fastag.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Loan Emi")) {
            intent = new Intent(this, Loan.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Google Play")) {
            intent = new Intent(this, GooglePlayStore.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Water")) {
            intent = new Intent(this, Water.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("BroadBand")) {
            intent = new Intent(this, Broadband.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Utilities Payments")) {
            intent = new Intent(this, UtilitiesPayments.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Gift Vouchers")) {
            intent = new Intent(this, GiftVouchers.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        } else if (serviceType.equals("Metro")) {
            intent = new Intent(this, Metro.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("Amount", transaction.getAmount());
            startActivity(intent);
        }
    }

    public void onShareClick(View view) {
        // The summary is built from the trimmed text of the views plus the transactionId field.
        // The amount is preceded by the R.string.rupee text and a space, and the operator line has
        // no label.
        String text = "Number: " + numberView.getText().toString().trim() + "\n"
                + operatorView.getText().toString().trim() + "\n"
                + "Status: " + statusView.getText().toString().trim() + "\n"
                + "Amount: " + getResources().getString(R.string.rupee) + " " + amountView.getText().toString().trim() + "\n"
                + "Tx. ID.: " + transactionId + "\n"
                + "Op. Ref.: " + operatorReferenceView.getText().toString().trim();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser asks the user for a target app each time, with the
        // share_to string as the title.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }

    public void onSupportCallClick(View view) {
        // Without CALL_PHONE the permission is requested under code 6479, and the flow continues
        // in onRequestPermissionsResult instead of here.
        if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE);
            String[] permissions = {android.Manifest.permission.CALL_PHONE};
            // The permission is requested the same way with or without a rationale
            if (showRationale) {
                ActivityCompat.requestPermissions(this, permissions, 6479);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 6479);
            }
        } else {
            // With permission already held, the support number is fetched first. The call itself
            // is placed in navigateAfterLogin.
            HashMap<String, String> map = new HashMap<>();
            // The map is empty, so the support request carries no parameters.
            new ApiRequestTask(TransactionHistoryDetails.this, TransactionHistoryDetails.this, ApiUrls.CUSTOMER_SUPPORT, map, TransactionHistoryDetails.this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // An error response ends the flow silently, with no message and no call.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "customer_support" key throws JSONException, which is caught below, so
                // no call is placed.
                String number = jsonObject.getString("customer_support");
                // Only the first entry of a comma-separated value is dialled; for example "111,
                // 222" splits into "111" and " 222", and the trim leaves "111".
                if (number.contains(",")) {
                    String[] array = number.split(",");
                    number = array[0].trim();
                }

                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number is prefixed with "+91" in a tel: URI. ACTION_CALL dials directly,
                // which needs the CALL_PHONE permission already confirmed before the request was
                // sent.
                intent.setData(Uri.parse("tel:+91" + number));
                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 6479, used by onSupportCallClick, is handled here.
        switch (requestCode) {
            case 6479:
                // An empty grantResults array, which the framework can deliver when the request is
                // interrupted, counts as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HashMap<String, String> map = new HashMap<>();
                    // After the grant, the same support request as the already-granted path is
                    // sent, so the call still happens in navigateAfterLogin.
                    new ApiRequestTask(TransactionHistoryDetails.this, TransactionHistoryDetails.this, ApiUrls.CUSTOMER_SUPPORT, map, TransactionHistoryDetails.this, true).sendRequest();
                } else {
                    AppUtils.showToast(TransactionHistoryDetails.this, getResources().getString(R.string.permission_denied));
                }
        }
    }

    public void onDisputeClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, Dispute.class);
        // Only the transaction ID is passed to the dispute screen; it is "" if onCreate found no
        // transaction.
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }

    public void onViewReceiptClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, BillPaymentReceipt.class);
        // The whole Transaction goes under the same "Transaction" key this screen reads, as a
        // Serializable extra.
        intent.putExtra("Transaction", transaction);
        startActivity(intent);
    }

}
