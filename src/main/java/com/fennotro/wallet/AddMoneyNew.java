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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MyReceiver1;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.QrResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.UPIApp;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.payumoney.PayUMoneyPayment;
import com.fennotro.payment_gateway.payumoney.PaymentRequestCallback;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import in.srplus.R;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;

import app.network.ApiResponseHandler;
import app.payment.OrderCreatedListener;
import app.payment.RazorpayPayment;
import app.payment.ResponseHandler;
import gateway.PaymentStartListener;
import androidx.core.content.ContextCompat;

/**
 * The activity is its own callback for every helper it starts: ApiRequestTask replies, the
 * wallet-balance string, a link result, Paytm payment start, Razorpay order creation and Razorpay
 * checkout outcome. Because of this, the request helpers can hand results straight back to the
 * methods below, with no separate listener objects to keep alive.
 */
public class AddMoneyNew extends AppCompatActivity implements LoginResultCallback, StringCallback, QrResultCallback, PaymentStartListener, OrderCreatedListener, PaymentResultWithDataListener {

    public TextInputEditText amountInput;
    // Tells which request the next server response in navigateAfterLogin belongs to
    public Integer pendingRequestType = 0;
    /**
     * Each constant tags one kind of outstanding request. The tag must be written to
     * pendingRequestType before sendRequest is called, otherwise the reply is routed to the branch
     * of whatever request ran before it.
     */
    public final Integer upiFetchType = 1, payuRequestType = 2, paytmStatusType = 3, pendingStatusType = 4, failedStatusType = 5, razorpayRequestType = 6, qrRequestType = 7;
    public String upiId = "", payeeName = "", bankId = "", transactionRef = "";
    /**
     * Taken from the launching intent in onCreate; its id selects both the route in
     * onAddMoneyClick and the Razorpay method flags in onOrderCreated.
     */
    public PaymentOption paymentOption;
    public Button addMoneyButton;
    public TextView walletBalanceText, titleText, messageText, minimumAmountText, maximumAmountText;
    /**
     * Set only when the user goes through the UPI app picker (request code 1234); when it is
     * non-null the payment intent is pinned to that app's package instead of letting any UPI app
     * answer.
     */
    public UPIApp selectedUpiApp = null;
    public ImageView iconImage;
    /**
     * Static, so the value is shared by every instance of this activity. It is sent as
     * upi_app_name in status requests and shown, with upiAppIcon, in the status dialog.
     */
    public static String upiAppName = "";
    public static Drawable upiAppIcon;
    public LinearLayout instructionsLayout;
    public RoundRectView card500;
    public RoundRectView card1000;
    public RoundRectView card1500;
    public RoundRectView card2000;
    public RoundRectView card3000;
    public RoundRectView card4000;
    public RoundRectView card5000;
    public RoundRectView card10000;
    public TextView tvRupee500;
    public TextView tvAmount500;
    public TextView tvRupee1000;
    public TextView tvAmount1000;
    public TextView tvRupee1500;
    public TextView tvAmount1500;
    public TextView tvRupee2000;
    public TextView tvAmount2000;
    public TextView tvRupee3000;
    public TextView tvAmount3000;
    public TextView tvRupee4000;
    public TextView tvAmount4000;
    public TextView tvRupee5000;
    public TextView tvAmount5000;
    public TextView tvRupee10000;
    public TextView tvAmount10000;
    /**
     * Compared with the option's api_id for ids 7 to 11: a match with payuApiKey uses PayUMoney, a
     * match with razorpayApiKey uses a Razorpay order, and anything else falls through to the
     * Paytm start path.
     */
    public String payuApiKey = "", razorpayApiKey = "";

    /**
     * Reports a UPI payment as txn_status "3" to the server, with every field AES-encrypted
     * through AppUtils. The amount is re-read from the input box, so it reflects what the field
     * holds now rather than what was paid.
     */
    public final void sendUpiStatusRequest(String utrNumber, String upiTxnId, String upiRefId) {
        HashMap<String, String> details = new HashMap<>();
        details.put("to_bank", AppUtils.encryptAes(bankId));
        details.put("utr_number", AppUtils.encryptAes(utrNumber));
        details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        details.put("upi_txn_id", AppUtils.encryptAes(upiTxnId));
        details.put("upi_ref_id", AppUtils.encryptAes(upiRefId));
        details.put("remark", AppUtils.encryptAes(transactionRef));
        details.put("txn_status", AppUtils.encryptAes("3"));
        details.put("upi_app_name", AppUtils.encryptAes(upiAppName));

        // The reply is handled by the failedStatusType branch of navigateAfterLogin, which shows
        // the failed dialog.
        pendingRequestType = failedStatusType;

        ApiRequestTask updateStatus = new ApiRequestTask(this, this, ApiUrls.ADD_MONEY_UPI_STATUS, details, this, true);
        updateStatus.sendRequest();
    }

    /**
     * Parses the query-style text a UPI app returns, for example
     * "txnId=AB1&Status=SUCCESS&ApprovalRefNo=77&txnRef=42.R1". Keys are matched without regard to
     * case and the status value is lowercased, so that sample yields status "success", txnId
     * "AB1", approvalRef "77" and txnRef "42.R1". The status then picks txn_status "1" (success),
     * "2" (submitted) or the "3" path for everything else, and the reply is handled by the
     * matching navigateAfterLogin branch.
     */
    public final void handleUpiPaymentResponse(ArrayList<String> result) {
        String txnId = "", txnRef = "", status = "", cancelMessage = "", response;

        // Only the first list element is read. A null reply becomes "discard", which has no '=' in
        // it and therefore ends up on the cancelled path below.
        response = result.get(0);
        if (response == null) {
            response = "discard";
        }

        // Each pair is split on every '=', and only the text between the first and second '=' is
        // kept as the value.
        String[] paymentResponse = response.split("&");
        String approvalRef = "";
        for (int i = 0; i < paymentResponse.length; i++) {
            String[] equalStr = paymentResponse[i].split("=");
            // Pairs whose key is not one of the four known names are skipped without effect.
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    approvalRef = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = equalStr[1];
                }
            } else {
                // Any piece without a key and value, such as "discard", "nothing" or an empty
                // piece from a doubled '&', marks the reply as cancelled. This only matters when
                // no recognised status was found.
                cancelMessage = "Payment cancelled by user.";
            }
        }

        // A literal "null" value sent back by the UPI app is treated the same as an absent value.
        if (approvalRef.equals(null) || approvalRef.equals("null")) {
            approvalRef = "";
        }

        if (txnId.equals(null) || txnId.equals("null")) {
            txnId = "";
        }

        if (txnRef.equals(null) || txnRef.equals("null")) {
            txnRef = "";
        }

        // When the app gives no approval reference, the transaction reference takes its place, so
        // the server always receives a non-empty utr_number as long as transactionRef was set
        // earlier.
        if (approvalRef.equals("")) {
            approvalRef = transactionRef;
        }

        // Success is reported with txn_status "1" and the paytmStatusType tag. That tag maps
        // CODE_24 to the success dialog and CODE_25 to the failed dialog.
        if (status.equals("success")) {
            HashMap<String, String> details = new HashMap<>();
            details.put("to_bank", AppUtils.encryptAes(bankId));
            details.put("utr_number", AppUtils.encryptAes(approvalRef));
            details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encryptAes(txnId));
            details.put("upi_ref_id", AppUtils.encryptAes(txnRef));
            details.put("remark", AppUtils.encryptAes(transactionRef));
            details.put("txn_status", AppUtils.encryptAes("1"));
            details.put("upi_app_name", AppUtils.encryptAes(upiAppName));

            pendingRequestType = paytmStatusType;

            ApiRequestTask updateStatus = new ApiRequestTask(this, this, ApiUrls.ADD_MONEY_UPI_STATUS, details, this, true);
            updateStatus.sendRequest();

        } else if (status.equals("submitted")) {
            HashMap<String, String> details = new HashMap<>();
            details.put("to_bank", AppUtils.encryptAes(bankId));
            details.put("utr_number", AppUtils.encryptAes(approvalRef));
            details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encryptAes(txnId));
            details.put("upi_ref_id", AppUtils.encryptAes(txnRef));
            details.put("remark", AppUtils.encryptAes(transactionRef));
            // A "submitted" status is reported as "2" and tagged pendingStatusType, so either
            // known reply code shows a pending dialog.
            details.put("txn_status", AppUtils.encryptAes("2"));
            details.put("upi_app_name", AppUtils.encryptAes(upiAppName));

            pendingRequestType = pendingStatusType;

            ApiRequestTask updateStatus = new ApiRequestTask(this, this, ApiUrls.ADD_MONEY_UPI_STATUS, details, this, true);
            updateStatus.sendRequest();

        } else if (status.equals("failure")) {
            // An explicit failure, a cancel and any unrecognised or empty status all follow the
            // same failed-status request.
            sendUpiStatusRequest(approvalRef, txnId, txnRef);

        } else if ("Payment cancelled by user.".equals(cancelMessage)) {
            //Payment failed
            sendUpiStatusRequest(approvalRef, txnId, txnRef);

        } else {
            sendUpiStatusRequest(approvalRef, txnId, txnRef);

        }
    }

    /**
     * Receives results from every screen this activity starts, told apart by request code. 0 is
     * the UPI chooser from the upiFetchType branch, 1234 is the UPI app picker, 9999 is the Paytm
     * payment screen, and 8888 and 4567 are the payment-link and link-result choosers.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK or result code 11 is processed. Any other code, such as a cancelled
        // chooser, sends no status request and leaves the screen open.
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(response);
                    handleUpiPaymentResponse(dataList);
                } else {
                    // With no data, the fixed text "nothing" has no '=' in it, so it is parsed as
                    // a cancel and reported as failed.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handleUpiPaymentResponse(dataList);
                }
            }

        } else if (requestCode == 1234) {
            // The picked app supplies the payee, UPI id and bank id, and then the flow joins
            // option 1 at the remark fetch. From there the upiFetchType branch builds the payment
            // link aimed at this app's package.
            if ((RESULT_OK == resultCode) && data != null) {
                selectedUpiApp = (UPIApp) data.getSerializableExtra("UPIApp");
                selectedUpiApp.getBankName();
                payeeName = selectedUpiApp.getAcHolderName();
                upiId = selectedUpiApp.getUpiId();
                bankId = selectedUpiApp.getBankId();

                pendingRequestType = upiFetchType;
                ApiRequestTask addMoneyRequest = new ApiRequestTask(this, this, ApiUrls.GET_UPI_REMARK, new HashMap<>(), this, true);
                addMoneyRequest.sendRequest();
            }
        } else if (requestCode == 9999) {
            // The Paytm screen returns a JSON string under "Response". A TXN_SUCCESS status closes
            // this screen after a toast; any other status only shows RESPMSG. Parse errors are
            // printed and the user sees nothing.
            if (data != null) {
                try {

                    String transactionInfo = data.getStringExtra("Response");
                    JSONObject jsonObject = new JSONObject(transactionInfo);
                    String status = jsonObject.getString("STATUS");
                    String statusMessage = jsonObject.getString("RESPMSG");
                    if (status.equals("TXN_SUCCESS")) {
                        AppUtils.showToast(this, statusMessage);
                        finish();
                    } else {
                        AppUtils.showToast(this, statusMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 8888 || requestCode == 4567) {
            // -1 is the value of RESULT_OK. These replies are only checked for a finished payment
            // and never sent to the server from here.
            if (-1 == resultCode || resultCode == 11) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(response);
                    finishIfPaymentComplete(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    finishIfPaymentComplete(dataList);
                }
            }
        } else if (requestCode == 2) {
            // Reads the JSON under the lowercase "response" key, with the same STATUS and RESPMSG
            // handling as the Paytm branch.
            if (data != null) {
                try {
                    String response = data.getStringExtra("response");
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("STATUS");
                    String statusMessage = jsonObject.getString("RESPMSG");
                    if (status.equals("TXN_SUCCESS")) {
                        AppUtils.showToast(this, statusMessage);
                        finish();
                    } else {
                        AppUtils.showToast(this, statusMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The amount, minimum and maximum are each parsed as a Double, and a failed parse gives 0.0.
     * With minimum 100 and maximum 5000, an input of 50 hits the minimum error, 6000 hits the
     * maximum error, and 2500 goes on to the route switch. If the maximum text does not parse,
     * every positive amount is rejected as above the maximum.
     */
    public void onAddMoneyClick(View view) {
        Boolean isValid = true;
        Double amount;
        try {
            amount = Double.parseDouble(com.fennotro.ViewUtils.getTextInputValue(amountInput));
        } catch (Exception e) {
            amount = 0.0;
        }

        Double minimumAmount;
        Double maximumAmount;
        try {
            minimumAmount = Double.parseDouble(minimumAmountText.getText().toString().trim());
        } catch (Exception e) {
            minimumAmount = 0.0;
        }
        try {
            maximumAmount = Double.parseDouble(maximumAmountText.getText().toString().trim());
        } catch (Exception e) {
            maximumAmount = 0.0;
        }
        // The checks run in order and stop at the first failure, so an empty or non-numeric amount
        // only ever shows the "please enter amount" error.
        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            isValid = false;
            amountInput.setError("Minimum amount to be added to wallet is \u20b9 " + minimumAmountText.getText().toString().trim());
            amountInput.requestFocus();
        } else if (amount.compareTo(maximumAmount) > 0) {
            isValid = false;
            amountInput.setError("Maximum amount to be added to wallet is \u20b9 " + maximumAmountText.getText().toString().trim());
            amountInput.requestFocus();
        }

        if (isValid) {
            // Option ids with no case here, such as 13, pass validation and then do nothing.
            switch (paymentOption.getId()) {
                // Starts the UPI account fetch. Its reply, tagged payuRequestType, stores the
                // account details and then asks for the remark.
                case 1:
                    pendingRequestType = payuRequestType;
                    new ApiRequestTask(this, this, ApiUrls.GET_UPI_ACCOUNT, new HashMap<>(), this, true).sendRequest();
                    break;
                // Opens the UPI app picker in options view; its result comes back under request
                // code 1234.
                case 2:
                    Intent selectUPIApp = new Intent(this, SelectUPIApp.class);
                    selectUPIApp.putExtra("isOptionsView", true);
                    startActivityForResult(selectUPIApp, 1234);
                    break;
                // Hands the raw amount text and the fixed argument "1" to DeviceInfo, with this
                // activity passed as its callbacks.
                case 3:
                    new DeviceInfo(this, this, com.fennotro.ViewUtils.getTextInputValue(amountInput), "1", this, true).execute();
                    break;
                case 4:
                    // Generate QR Code
                    Intent generateQRCode = new Intent(this, QRActivity.class);
                    // The QR, collect-request, fund-request and Razorpay-UPI routes pass the
                    // amount text on as "Amount" and close this screen, so no result ever returns
                    // here.
                    generateQRCode.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(generateQRCode);
                    finish();
                    break;
                case 5:
                    Intent collectPayRequest = new Intent(this, CollectPayRequest.class);
                    collectPayRequest.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(collectPayRequest);
                    finish();
                    break;
                case 6:
                    Intent fundRequest = new Intent(this, FundRequest.class);
                    fundRequest.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(fundRequest);
                    finish();
                    break;
                case 7:
                    // The api_id test is repeated for ids 7 to 11, and the id is passed on as the
                    // payment mode, so each id reaches its gateway with its own mode number.
                    if (paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, com.fennotro.ViewUtils.getTextInputValue(amountInput), 7);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiKey)) {
                        startGatewayPayment();
                    } else {
                        // Falls back to the INITIATE_PAYMENT request whenever api_id matches
                        // neither stored key, including when both keys are empty strings and
                        // api_id is not.
                        startPayUMoneyPayment(7);
                    }
                    break;
                case 8:
                    if (paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, com.fennotro.ViewUtils.getTextInputValue(amountInput), 8);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiKey)) {
                        startGatewayPayment();
                    } else {
                        startPayUMoneyPayment(8);
                    }
                    break;
                case 9:
                    if (paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, com.fennotro.ViewUtils.getTextInputValue(amountInput), 9);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiKey)) {
                        startGatewayPayment();
                    } else {
                        startPayUMoneyPayment(9);
                    }
                    break;
                case 10:
                    if (paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, com.fennotro.ViewUtils.getTextInputValue(amountInput), 10);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiKey)) {
                        startGatewayPayment();
                    } else {
                        startPayUMoneyPayment(10);
                    }
                    break;
                case 11:
                    if (paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, com.fennotro.ViewUtils.getTextInputValue(amountInput), 11);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiKey)) {
                        startGatewayPayment();
                    } else {
                        startPayUMoneyPayment(11);
                    }
                    break;
                case 12:
                    Intent razorpayAddMoneyUPI = new Intent(this, RazorpayAddMoneyUPI.class);
                    razorpayAddMoneyUPI.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(razorpayAddMoneyUPI);
                    finish();
                    break;
                // Asks the server for a payment link for the encrypted amount; the qrRequestType
                // branch opens whatever link comes back.
                case 14:
                    pendingRequestType = qrRequestType;
                    HashMap<String, String> details = new HashMap<>();
                    details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
                    ApiRequestTask getPaymentLinkRequest = new ApiRequestTask(this, this, ApiUrls.GET_PAYMENT_LINK, details, this, true);
                    getPaymentLinkRequest.sendRequest();
                    break;
            }
        }
    }

    /**
     * Maps known Razorpay Checkout error codes to a message after the error prefix. Any other code
     * shows the prefix alone, and the screen stays open either way.
     */
    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
        String errorMessage = getResources().getString(R.string.error) + ": ";
        if (errorCode == Checkout.NETWORK_ERROR) {
            errorMessage = errorMessage + getResources().getString(R.string.network_error);
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            errorMessage = errorMessage + getResources().getString(R.string.invalid_options);
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            errorMessage = errorMessage + getResources().getString(R.string.payment_cancelled);
        } else if (errorCode == Checkout.TLS_ERROR) {
            errorMessage = errorMessage + getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(this, errorMessage);
    }

    /**
     * Ignores replies flagged as errors, which leaves pendingRequestType unchanged and starts no
     * follow-up step.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            // Reply to the account fetch from option 1. A JSON parse failure is only printed, so
            // the remark fetch still runs with the previous payee, UPI id and bank id.
            if (pendingRequestType.compareTo(payuRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject payuMoney = jsonObject;
                    String name = payuMoney.getString("name");
                    payeeName = payuMoney.getString("ac_holder_name");
                    upiId = payuMoney.getString("upi_id");
                    bankId = payuMoney.getString("id");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-tags before the second request so its reply reaches the payment-link branch
                // rather than this one.
                pendingRequestType = upiFetchType;
                new ApiRequestTask(this, this, ApiUrls.GET_UPI_REMARK, new HashMap<>(), this, true).sendRequest();

            } else if (pendingRequestType.compareTo(upiFetchType) == 0) {
                // The reply is either the remark text or the CODE_51 value, which means no remark
                // and no payment attempt.
                if (!result.equals(StatusCodes2.CODE_51.toString())) {
                    // With user id 42 and remark "R1" this gives "42.R1". The value is sent as the
                    // UPI note and later as the status remark.
                    transactionRef = AppUtils.currentUser.getId() + "." + result;
                    String value = com.fennotro.ViewUtils.getTextInputValue(amountInput);
                    String upiIdValue = upiId;
                    String nameValue = payeeName;
                    String transactionRefValue = transactionRef;
                    // The UPI amount always carries two decimals: "250.5" becomes "250.50" and
                    // "100" becomes "100.00". A value BigDecimal cannot parse throws here, because
                    // this path has no try block.
                    BigDecimal bigDecimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                    String amountValue = bigDecimal.toPlainString();
                    // The current time in milliseconds serves as the tr reference, so two attempts
                    // never share one.
                    String transactionId = Long.toString(System.currentTimeMillis());

                    Uri uri = Uri.parse("upi://pay").buildUpon()
                            .appendQueryParameter("mode", "04")
                            .appendQueryParameter("pa", upiIdValue)
                            .appendQueryParameter("pn", nameValue)
                            .appendQueryParameter("orgid", "000000")
                            .appendQueryParameter("tr", transactionId)
                            .appendQueryParameter("tn", transactionRefValue)
                            .appendQueryParameter("am", amountValue)
                            .appendQueryParameter("cu", "INR")
                            .build();

                    // Android 12 and later need an explicit mutability flag on every
                    // PendingIntent, so FLAG_MUTABLE is added there. Older versions only get
                    // FLAG_UPDATE_CURRENT.
                    int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
                    // The chooser is handed this broadcast's IntentSender, so MyReceiver1 is told
                    // which target the user picked.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(AddMoneyNew.this, MyReceiver1.class), flag);

                    Intent paymentIntent = new Intent();
                    paymentIntent.setAction(Intent.ACTION_VIEW);
                    paymentIntent.setData(uri);
                    if (selectedUpiApp != null) {
                        paymentIntent.setPackage(selectedUpiApp.getAppPackageName());
                    }
                    // The chooser result comes back as request code 0 and goes to
                    // handleUpiPaymentResponse.
                    Intent jointIntent = Intent.createChooser(paymentIntent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());

                    // If no app can handle the link, the user gets a toast and nothing is sent to
                    // the server.
                    if (jointIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(jointIntent, 0);
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
                    }
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_remark));
                }
            } else if (pendingRequestType.compareTo(paytmStatusType) == 0) {
                // Any reply other than CODE_24 or CODE_25 shows no dialog and leaves the screen
                // open.
                if (result.equals(StatusCodes2.CODE_24.toString())) {
                    showPaymentStatusDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
                } else if (result.equals(StatusCodes2.CODE_25.toString())) {
                    showPaymentStatusDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
                }
            } else if (pendingRequestType.compareTo(pendingStatusType) == 0) {
                // For a submitted payment both codes lead to a pending dialog; only the message
                // text differs.
                if (result.equals(StatusCodes2.CODE_24.toString())) {
                    showPaymentStatusDialog(getResources().getString(R.string.txn_pending), "PENDING");
                } else if (result.equals(StatusCodes2.CODE_25.toString())) {
                    showPaymentStatusDialog(getResources().getString(R.string.txn_pending_1), "PENDING");
                }
            } else if (pendingRequestType.compareTo(failedStatusType) == 0) {
                // Either code shows the failed dialog, because the payment itself already failed
                // on the UPI side.
                if (result.equals(StatusCodes2.CODE_24.toString()) || result.equals(StatusCodes2.CODE_25.toString())) {
                    showPaymentStatusDialog(getResources().getString(R.string.txn_failed), "FAILED");

                }
            } else if (pendingRequestType.compareTo(razorpayRequestType) == 0) {
                // Verification reply from RAZORPAY_ADD_MONEY: status "1" closes the screen with a
                // toast, and any other status shows the server's message.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequestType.compareTo(qrRequestType) == 0) {
                // The whole reply string is taken as the link. If no app can open it, the
                // no-UPI-app toast is shown.
                String paymentLink = result;
                Uri uri = Uri.parse(paymentLink);
                Intent paymentIntent = new Intent();
                paymentIntent.setAction(Intent.ACTION_VIEW);
                paymentIntent.setData(uri);
                Intent jointIntent = Intent.createChooser(paymentIntent, getResources().getString(R.string.pay_with));
                if (jointIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(jointIntent, 8888);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        }
    }

    /**
     * Runs when an order id arrives through OrderCreatedListener. The amount is turned into whole
     * paise: "250.5" times 100 is 25050.0, and stripping trailing zeros gives "25050"; "100" gives
     * "10000". Text that does not parse sends "0".
     */
    @Override
    public final void onOrderCreated(String orderId) {
        BigDecimal bigDecimal;
        try {
            bigDecimal = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            bigDecimal = BigDecimal.ZERO;
        }
        String value = bigDecimal.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        RazorpayPayment razorpayPayment;
        // The option id picks which of the four flags is set on RazorpayPayment. Ids 10 and 11 set
        // the same flag. Other ids start nothing.
        switch (paymentOption.getId()) {
            case 7:
                razorpayPayment = new RazorpayPayment(this, this, value, orderId, true, false, false, false);
                razorpayPayment.startAddMoney();
                break;
            case 8:
                razorpayPayment = new RazorpayPayment(this, this, value, orderId, false, false, false, true);
                razorpayPayment.startAddMoney();
                break;
            case 9:
                razorpayPayment = new RazorpayPayment(this, this, value, orderId, false, false, true, false);
                razorpayPayment.startAddMoney();
                break;
            case 10:
                razorpayPayment = new RazorpayPayment(this, this, value, orderId, false, true, false, false);
                razorpayPayment.startAddMoney();
                break;
            case 11:
                razorpayPayment = new RazorpayPayment(this, this, value, orderId, false, true, false, false);
                razorpayPayment.startAddMoney();
                break;
        }
    }

    /**
     * Sends the encrypted amount and mode to INITIATE_PAYMENT with this activity as callbacks,
     * which includes startPayment for the Paytm screen.
     */
    public final void startPayUMoneyPayment(int paymentMode) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        postParams.put("payment_mode", AppUtils.encryptAes(String.valueOf(paymentMode)));
        PaymentRequestCallback paymentRequestCallback = new PaymentRequestCallback(this, this, ApiUrls.INITIATE_PAYMENT, postParams, this, true, 1);
        paymentRequestCallback.execute();
    }

    /**
     * Asks the server to create a Razorpay order for the encrypted amount, passing this activity
     * as the order listener.
     */
    public final void startGatewayPayment() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.RAZORPAY_CREATE_ORDER, postParams, this, true, 2);
        responseHandler.execute();
    }

    /**
     * Called from onPaymentSuccess. The server checks the order id, payment id and signature, and
     * the reply goes to the razorpayRequestType branch.
     */
    public final void verifyRazorpayPayment(String razorpay_order_id, String razorpay_payment_id, String razorpay_signature) {
        pendingRequestType = razorpayRequestType;
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        details.put("razorpay_order_id", AppUtils.encryptAes(razorpay_order_id));
        details.put("razorpay_payment_id", AppUtils.encryptAes(razorpay_payment_id));
        details.put("razorpay_signature", AppUtils.encryptAes(razorpay_signature));
        ApiRequestTask addMoneyRequest = new ApiRequestTask(this, this, ApiUrls.RAZORPAY_ADD_MONEY, details, this, true);
        addMoneyRequest.sendRequest();
    }

    /**
     * Copies the card's own amount text into the input box. That also fires the text watcher,
     * which applies the same highlight again.
     */
    public void on500Click(View view) {
        amountInput.setText(tvAmount500.getText().toString().trim());
        highlightAmount500();
    }

    public void on1000Click(View view) {
        amountInput.setText(tvAmount1000.getText().toString().trim());
        highlightAmount1000();
    }

    public void on1500Click(View view) {
        amountInput.setText(tvAmount1500.getText().toString().trim());
        highlightAmount1500();
    }

    public void on2000Click(View view) {
        amountInput.setText(tvAmount2000.getText().toString().trim());
        highlightAmount2000();
    }

    public void on3000Click(View view) {
        amountInput.setText(tvAmount3000.getText().toString().trim());
        highlightAmount3000();
    }

    public void on4000Click(View view) {
        amountInput.setText(tvAmount4000.getText().toString().trim());
        highlightAmount4000();
    }

    public void on5000Click(View view) {
        amountInput.setText(tvAmount5000.getText().toString().trim());
        highlightAmount5000();
    }

    public void on10000Click(View view) {
        amountInput.setText(tvAmount10000.getText().toString().trim());
        highlightAmount10000();
    }

    /**
     * Each highlight method colours one card as selected and resets the other seven, so at most
     * one card looks chosen.
     */
    public final void highlightAmount500() {
        setCardSelected(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount1000() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardSelected(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount1500() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardSelected(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount2000() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardSelected(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount3000() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardSelected(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount4000() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardSelected(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount5000() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardSelected(card5000, tvAmount5000, tvRupee5000);
        setCardDefault(card10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightAmount10000() {
        setCardDefault(card500, tvAmount500, tvRupee500);
        setCardDefault(card1000, tvAmount1000, tvRupee1000);
        setCardDefault(card1500, tvAmount1500, tvRupee1500);
        setCardDefault(card2000, tvAmount2000, tvRupee2000);
        setCardDefault(card3000, tvAmount3000, tvRupee3000);
        setCardDefault(card4000, tvAmount4000, tvRupee4000);
        setCardDefault(card5000, tvAmount5000, tvRupee5000);
        setCardSelected(card10000, tvAmount10000, tvRupee10000);
    }

    /**
     * Selected style: border, amount and rupee sign all in color_2.
     */
    public final void setCardSelected(RoundRectView cardView, TextView amountView, TextView rupeeView) {
        cardView.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amountView.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupeeView.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Default style: border, amount and rupee sign all in black.
     */
    public final void setCardDefault(RoundRectView cardView, TextView amountView, TextView rupeeView) {
        cardView.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amountView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupeeView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * The Paytm SDK is set up first, then the views are bound. The option and gateway keys are
     * read from the intent, the amount watcher is attached, and a balance request is sent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_new);

        // Done before any Paytm payment can start from this screen.
        PaytmSDK.init(getApplication());

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtAmount);

        card500 = findViewById(R.id.view500);
        card1000 = findViewById(R.id.view1000);
        card1500 = findViewById(R.id.view1500);
        card2000 = findViewById(R.id.view2000);
        card3000 = findViewById(R.id.view3000);
        card4000 = findViewById(R.id.view4000);
        card5000 = findViewById(R.id.view5000);
        card10000 = findViewById(R.id.view10000);

        tvRupee500 = findViewById(R.id.tvRupee500);
        tvAmount500 = findViewById(R.id.tvAmount500);
        tvRupee1000 = findViewById(R.id.tvRupee1000);
        tvAmount1000 = findViewById(R.id.tvAmount1000);
        tvRupee1500 = findViewById(R.id.tvRupee1500);
        tvAmount1500 = findViewById(R.id.tvAmount1500);
        tvRupee2000 = findViewById(R.id.tvRupee2000);
        tvAmount2000 = findViewById(R.id.tvAmount2000);
        tvRupee3000 = findViewById(R.id.tvRupee3000);
        tvAmount3000 = findViewById(R.id.tvAmount3000);
        tvRupee4000 = findViewById(R.id.tvRupee4000);
        tvAmount4000 = findViewById(R.id.tvAmount4000);
        tvRupee5000 = findViewById(R.id.tvRupee5000);
        tvAmount5000 = findViewById(R.id.tvAmount5000);
        tvRupee10000 = findViewById(R.id.tvRupee10000);
        tvAmount10000 = findViewById(R.id.tvAmount10000);

        TextInputLayout amountLayout = findViewById(R.id.ipAmount);
        addMoneyButton = findViewById(R.id.btnAddMoney);
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        iconImage = findViewById(R.id.ivIcon);
        minimumAmountText = findViewById(R.id.tvMinimumAmount);
        maximumAmountText = findViewById(R.id.tvMaximumAmount);
        instructionsLayout = findViewById(R.id.instructionsLayout);

        // Instructions start hidden and are shown only for the option ids listed below.
        instructionsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // The option is read only when all four extras are present; otherwise paymentOption and
        // the keys keep their defaults.
        if (intent.hasExtra("PaymentOption") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {
            paymentOption = (PaymentOption) intent.getSerializableExtra("PaymentOption");
            intent.getStringExtra("paytm_api");
            payuApiKey = intent.getStringExtra("payu_api");
            razorpayApiKey = intent.getStringExtra("razorpay_api");
            titleText.setText(paymentOption.getTitle());
            messageText.setText(paymentOption.getMessage());
            iconImage.setImageResource(paymentOption.getIcon());
            minimumAmountText.setText(paymentOption.getMin_amt());
            maximumAmountText.setText(paymentOption.getMax_amt());

            // Ids 1, 2, 3, 5, 9, 12 and 14 show the instructions block.
            switch (paymentOption.getId()) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 9:
                case 12:
                case 14:
                    instructionsLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Keeps the card highlight in step with typed text, so typing "500" or "500.00" highlights
        // the 500 card just as tapping it does.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Matching is exact against the eight preset values. Text that does not parse counts
            // as 0.0, and any value that matches none, such as 750, resets every card to default.
            @Override
            public void afterTextChanged(Editable s) {
                Double amount;
                try {
                    amount = Double.parseDouble(com.fennotro.ViewUtils.getTextInputValue(amountInput));
                } catch (Exception e) {
                    amount = 0.0;
                }

                if (amount.compareTo(500.0) == 0) {
                    highlightAmount500();
                } else if (amount.compareTo(1000.0) == 0) {
                    highlightAmount1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    highlightAmount1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    highlightAmount2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    highlightAmount3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    highlightAmount4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    highlightAmount5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    highlightAmount10000();
                } else {
                    setCardDefault(card500, tvAmount500, tvRupee500);
                    setCardDefault(card1000, tvAmount1000, tvRupee1000);
                    setCardDefault(card1500, tvAmount1500, tvRupee1500);
                    setCardDefault(card2000, tvAmount2000, tvRupee2000);
                    setCardDefault(card3000, tvAmount3000, tvRupee3000);
                    setCardDefault(card4000, tvAmount4000, tvRupee4000);
                    setCardDefault(card5000, tvAmount5000, tvRupee5000);
                    setCardDefault(card10000, tvAmount10000, tvRupee10000);
                }
            }
        });

        // Requests the wallet balance with this activity as callbacks; the reply is written to the
        // balance view by onResult(String).
        ApiResponseHandler addMoneyRequest = new ApiResponseHandler(this, this, this, false, 5);
        addMoneyRequest.request();
        ViewUtils.applyClickEffect(addMoneyButton);
    }

    /**
     * Razorpay checkout success. The ids and signature come from PaymentData rather than the
     * single id parameter, and any exception is only printed.
     */
    @Override
    public void onPaymentSuccess(String razorpay_payment_id, PaymentData paymentData) {
        try {
            verifyRazorpayPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Single-string callback: its text becomes the wallet balance display.
     */
    @Override
    public final void onResult(String result) {
        walletBalanceText.setText(result);
    }

    /**
     * Opens the given link in a chooser under request code 4567. The QR flag is not used.
     */
    @Override
    public final void onResult(String link, Boolean isDynamicQR) {
        Uri uri = Uri.parse(link);
        Intent paymentIntent = new Intent();
        paymentIntent.setAction(Intent.ACTION_VIEW);
        paymentIntent.setData(uri);
        Intent jointIntent = Intent.createChooser(paymentIntent, getResources().getString(R.string.pay_with));
        if (jointIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(jointIntent, 4567);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
        }
    }

    /**
     * Hands the Paytm order id, merchant id, token and callback URL, with the amount and option id
     * as payment mode, to the Paytm screen. Its reply comes back as request code 9999.
     */
    @Override
    public final void startPayment(String orderId, String mid, String txnToken, String callback) {
        Intent paymentIntent = new Intent(this, PaytmPaymentActivity.class);
        paymentIntent.putExtra("amount", amountInput.getText().toString().trim());
        paymentIntent.putExtra("payment_mode", paymentOption.getId());
        paymentIntent.putExtra("order_id", orderId);
        paymentIntent.putExtra("mid", mid);
        paymentIntent.putExtra("txnToken", txnToken);
        paymentIntent.putExtra("callbackurl", callback);
        startActivityForResult(paymentIntent, 9999);
    }

    /**
     * Builds a dialog from the status text plus the stored payee, UPI id, amount, app name and app
     * icon. It cannot be dismissed by tapping outside it or by going back.
     */
    public final void showPaymentStatusDialog(String message, String status) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_layout = inflater.inflate(R.layout.add_money_status_dialog, null);

        TextView txtMessage = dialog_layout.findViewById(R.id.tvMessage);
        TextView txtPayeeName = dialog_layout.findViewById(R.id.tvPayeeName);
        TextView txtUPIID = dialog_layout.findViewById(R.id.tvUPIID);
        TextView txtAmount = dialog_layout.findViewById(R.id.tvAmount);
        TextView txtAppName = dialog_layout.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialog_layout.findViewById(R.id.ivOperator);
        ImageView ivAppLogo = dialog_layout.findViewById(R.id.ivAppIcon);
        Button btnOk = dialog_layout.findViewById(R.id.btnOk);

        txtMessage.setText(message);
        // Any status other than SUCCESS, FAILED or PENDING leaves the layout's default icon.
        if (status.equals("SUCCESS")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (status.equals("FAILED")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if (status.equals("PENDING")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }
        txtPayeeName.setText(payeeName);
        txtUPIID.setText(upiId);
        txtAmount.setText(amountInput.getText().toString().trim());
        txtAppName.setText(upiAppName);
        ivAppLogo.setImageDrawable(upiAppIcon);

        dialogBuilder.setView(dialog_layout);
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // Pressing OK is the only way to close the dialog, and it also closes the activity, so
        // every status dialog ends the add-money screen.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        ViewUtils.applyClickEffect(btnOk);
    }

    /**
     * Used for the link-based flows: only the Status key is read from the same "key=value&..."
     * text as in handleUpiPaymentResponse.
     */
    public final void finishIfPaymentComplete(ArrayList<String> result) {
        String status = "", response;

        response = result.get(0);
        // A null reply becomes "discard", which has no status, so the screen stays open.
        if (response == null) {
            response = "discard";
        }

        String[] paymentResponse = response.split("&");
        for (int i = 0; i < paymentResponse.length; i++) {
            String[] equalStr = paymentResponse[i].split("=");
            if (equalStr.length >= 2 && equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                status = equalStr[1].toLowerCase();
            }
        }

        // "success" or "submitted" closes the screen with no server report. Any other status,
        // including none, leaves the user here to try again.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }
}
