/*
 * Collects the payment choice for an order whose cart, delivery charges, total and address arrive
 * as intent extras, then sends the order to the server. Wallet and cash-on-delivery choices go
 * straight to placeOrder. The online choice first requests a payment order; its callback hands the
 * amount to RazorpayPayment, and the Razorpay success callback then calls placeOrder with the
 * payment proof. placeOrder recomputes per-item discount and tax figures from the cart and
 * encrypts every parameter with AppUtils.encryptAes. The fields orderTotal, walletBalance and
 * paymentId carry values between these callbacks, and the server's status reply in
 * navigateAfterLogin decides whether the screen finishes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StringCallback;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.PaymentTypeCodes;
import com.fennotro.ecommerce.data.ReturnTypeCodes;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.PaymentOrderListener;
import app.payment.RazorpayPayment;
import app.payment.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five callback interfaces so that each helper created here can report back to this
 * same instance.
 */
public class PaymentActivity extends AppCompatActivity implements PaymentOrderListener, PaymentResultWithDataListener, StringCallback, LoginResultCallback, PaymentOptionsListener {

    public RadioButton walletRadio, onlineRadio, codRadio;
    public TextView totalAmountView;
    public RoundRectView orderNowView;

    public ArrayList<Cart> cartList = new ArrayList<>();
    /**
     * Amounts are kept as strings and start at "0", so they parse as BigDecimal zero until the
     * extras or the wallet callback replace them. paymentId stays empty until
     * onPaymentOrderCreated sets it, and it keeps that value for later orders from this screen.
     */
    public String orderTotal = "0", deliveryCharges = "0", walletBalance = "0", paymentId = "";
    public Address address;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setTitle(R.string.payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        walletRadio = findViewById(R.id.rbWallet);
        onlineRadio = findViewById(R.id.rbOnline);
        codRadio = findViewById(R.id.rbCOD);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);

        Intent intent = getIntent();
        // All four extras must be present. Otherwise the defaults stay: an empty cart, "0" amounts
        // and a null address.
        if (intent.hasExtra("CartList") && intent.hasExtra("DeliveryCharges") && intent.hasExtra("OrderTotal") && intent.hasExtra("Address")) {
            cartList = (ArrayList<Cart>) intent.getSerializableExtra("CartList");

            deliveryCharges = intent.getStringExtra("DeliveryCharges");
            orderTotal = intent.getStringExtra("OrderTotal");
            address = (Address) intent.getSerializableExtra("Address");

            totalAmountView.setText(orderTotal);
        }

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paymentType, returnType;
                // The radio buttons are tested in order, so only the first checked one acts. If
                // none is checked, the click does nothing.
                if (walletRadio.isChecked()) {
                    BigDecimal wallet_balance, order_total;
                    try {
                        // Unparseable wallet or total strings become zero rather than failing. For
                        // example, an unparseable total with a zero balance still passes the
                        // balance check.
                        wallet_balance = new BigDecimal(walletBalance);
                    } catch (Exception e) {
                        wallet_balance = BigDecimal.ZERO;
                    }
                    try {
                        order_total = new BigDecimal(orderTotal);
                    } catch (Exception e) {
                        order_total = BigDecimal.ZERO;
                    }

                    // A result of -1 means the balance is strictly less than the total. An exactly
                    // equal balance, such as 500 against 500, is allowed to place the order.
                    if (wallet_balance.compareTo(order_total) == -1) {
                        AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.your_wallet_balance_is_low));
                    } else {
                        paymentType = PaymentTypeCodes.codeOne.toString();
                        returnType = ReturnTypeCodes.codeTwo.toString();
                        placeOrder(paymentType, returnType, "");
                    }
                } else if (onlineRadio.isChecked()) {
                    HashMap<String, String> params = new HashMap<>();
                    // Only the encrypted total is sent here. The reply is expected through
                    // onPaymentOrderCreated, because this activity is passed as the listener.
                    params.put("amount", AppUtils.encryptAes(orderTotal));

                    ResponseHandler responseHandler = new ResponseHandler(PaymentActivity.this, PaymentActivity.this, ApiUrls.CREATE_PAYMENT_ORDER, params, PaymentActivity.this, true, 1);
                    responseHandler.execute();
                } else if (codRadio.isChecked()) {
                    paymentType = PaymentTypeCodes.codeTwo.toString();
                    returnType = ReturnTypeCodes.codeThree.toString();
                    placeOrder(paymentType, returnType, "");
                }
            }
        });

        // Passes this activity as the callback target. onResult stores whatever string it receives
        // as the wallet balance and shows it on the wallet option.
        ApiResponseHandler responseHandler = new ApiResponseHandler(this, PaymentActivity.this, this, true, 5);
        responseHandler.request();
    }

    /**
     * Builds the encrypted order request. Callers supply the two type codes and, for online
     * payments only, the JSON payment proof; wallet and cash-on-delivery callers pass an empty
     * string. The paymentType value goes under "order_type" and returnType under "payment_type".
     * It reads address without a null check, so it relies on the Address extra having been
     * present.
     */
    public final void placeOrder(String paymentType, String returnType, String paymentDetails) {
        HashMap<String, String> params1 =  new HashMap<>();
        params1.put("order_type", AppUtils.encryptAes(paymentType));
        params1.put("payment_type", AppUtils.encryptAes(returnType));
        params1.put("total_amount", AppUtils.encryptAes(orderTotal));
        params1.put("delivery_charges", AppUtils.encryptAes(deliveryCharges));
        params1.put("razorpay_payment_details", AppUtils.encryptAes(paymentDetails));
        params1.put("name", AppUtils.encryptAes(address.getName()));
        params1.put("mobile_number", AppUtils.encryptAes(address.getMobileNumber()));
        params1.put("address", AppUtils.encryptAes(address.getAddress()));
        params1.put("city", AppUtils.encryptAes(address.getCity()));
        params1.put("district", AppUtils.encryptAes(address.getDistrict()));
        params1.put("state", AppUtils.encryptAes(address.getState()));
        params1.put("pincode", AppUtils.encryptAes(address.getPincode()));
        params1.put("payment_id", AppUtils.encryptAes(paymentId));

        int i;
        JSONObject orderDetails;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal discountAmount = BigDecimal.ZERO;
        JSONArray orderDetailsList = new JSONArray();

        try {
            // The whole loop sits in one try block. If any item throws, the later items are
            // skipped, but the request is still sent with whatever totals have built up so far.
            for (i = 0; i < cartList.size(); i ++) {
                Cart cart = cartList.get(i);

                orderDetails = new JSONObject();
                orderDetails.put("product_details_id", cart.getProduct_details_id());
                orderDetails.put("quantity", cart.getQuantity());
                orderDetails.put("unit_price", cart.getUnit_price());
                orderDetails.put("discount_rate", cart.getDiscount());

                BigDecimal unit_price, discount_rate, quantity;
                // Each unparseable price, discount or quantity counts as zero, which makes that
                // item's amount zero instead of failing the order.
                try {
                    unit_price = new BigDecimal(cart.getUnit_price());
                } catch (Exception e) {
                    unit_price = BigDecimal.ZERO;
                }
                try {
                    discount_rate = new BigDecimal(cart.getDiscount());
                } catch (Exception e) {
                    discount_rate = BigDecimal.ZERO;
                }
                try {
                    quantity = new BigDecimal(cart.getQuantity());
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }

                BigDecimal price = unit_price.multiply(quantity);

                // The discount is a percentage of the unit price, and the discounted unit price is
                // rounded HALF_UP to whole units. For example, 250 at 10% gives 225, and 99 at 15%
                // gives 84.15, rounded to 84.
                if (discount_rate.compareTo(BigDecimal.ZERO) == 1) {
                    unit_price = unit_price.subtract(discount_rate.multiply(unit_price).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                }
                // Example: 225 times quantity 2 gives 450 against an undiscounted 500. That adds
                // 50 to discountAmount and 450 to totalAmount.
                BigDecimal price_after_discount = unit_price.multiply(quantity);
                discountAmount = discountAmount.add(price.subtract(price_after_discount));
                totalAmount = totalAmount.add(price_after_discount);

                // Prices include tax: orders within Maharashtra split it into CGST and SGST, others carry IGST
                BigDecimal cgst_amount, sgst_amount, igst_amount;
                String cgst_rate = "0", sgst_rate = "0", igst_rate = "0";
                // The state comparison ignores case, so "maharashtra" also takes the CGST/SGST
                // branch.
                if (address.getState().equalsIgnoreCase("Maharashtra")) {
                    cgst_rate = cart.getCgst_rate();
                    sgst_rate = cart.getSgst_rate();

                    BigDecimal cgst, sgst;
                    try {
                        cgst = new BigDecimal(cart.getCgst_rate());
                    } catch (Exception e) {
                        cgst = BigDecimal.ZERO;
                    }
                    try {
                        sgst = new BigDecimal(cart.getSgst_rate());
                    } catch (Exception e) {
                        sgst = BigDecimal.ZERO;
                    }


                    // Removes the tax already included in the price, to two decimals. Example: 450
                    // with CGST 9 and SGST 9 gives 45000 / 118 = 381.36.
                    BigDecimal discountedPrice = price_after_discount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(cgst).add(sgst), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);

                    if (cgst.compareTo(BigDecimal.ZERO) == 1) {
                        // Each rate applies to the tax-exclusive base. Example: 9% of 381.36 is
                        // 34.3224, rounded to 34.32, and SGST comes out the same.
                        cgst_amount = cgst.multiply(discountedPrice).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        cgst_amount = BigDecimal.ZERO;
                    }
                    if (sgst.compareTo(BigDecimal.ZERO) == 1) {
                        sgst_amount = sgst.multiply(discountedPrice).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        sgst_amount = BigDecimal.ZERO;
                    }
                    igst_amount = BigDecimal.ZERO;
                } else {
                    igst_rate = cart.getIgst_rate();

                    BigDecimal igst;
                    try {
                        igst = new BigDecimal(cart.getIgst_rate());
                    } catch (Exception e) {
                        igst = BigDecimal.ZERO;
                    }

                    // Same back-calculation as above but with the single IGST rate. Example: 450
                    // at 18% gives a base of 381.36 and an IGST of 68.6448, rounded to 68.64.
                    BigDecimal discountedPrice = price_after_discount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(igst), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);

                    if (igst.compareTo(BigDecimal.ZERO) == 1) {
                        igst_amount = igst.multiply(discountedPrice).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        igst_amount = BigDecimal.ZERO;
                    }
                    cgst_amount = BigDecimal.ZERO;
                    sgst_amount = BigDecimal.ZERO;
                    // Sends zero CGST and SGST rates for these orders, so only one tax kind is
                    // non-zero per item.
                    cgst_rate = "0";
                    sgst_rate = "0";
                }

                // stripTrailingZeros before toPlainString drops a scale-only tail, so 50.00 is
                // sent as "50".
                orderDetails.put("discount_amount", price.subtract(price_after_discount).stripTrailingZeros().toPlainString());
                orderDetails.put("cgst_rate", cgst_rate);
                orderDetails.put("sgst_rate", sgst_rate);
                orderDetails.put("igst_rate", igst_rate);

                orderDetails.put("igst_amount", igst_amount.toPlainString());
                orderDetails.put("cgst_amount", cgst_amount.toPlainString());
                orderDetails.put("sgst_amount", sgst_amount.toPlainString());

                orderDetails.put("total_amount", price_after_discount.toPlainString());
                orderDetailsList.put(orderDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These totals cover only the items processed before any exception. They are the sums of
        // the discounted line amounts and of the discounts, computed separately from orderTotal.
        params1.put("total_product_amount", AppUtils.encryptAes(totalAmount.toPlainString()));
        params1.put("total_discount", AppUtils.encryptAes(discountAmount.toPlainString()));
        params1.put("order_details_list", AppUtils.encryptAes(orderDetailsList.toString()));

        ApiRequestTask apiRequestTask = new ApiRequestTask(PaymentActivity.this, PaymentActivity.this, ApiUrls.PLACE_ORDER, params1, PaymentActivity.this, true);
        apiRequestTask.sendRequest();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String description = s;
        s = getResources().getString(R.string.error) + ": ";

        if (i == Checkout.NETWORK_ERROR) {
            s += getResources().getString(R.string.network_error);
        } else if (i == Checkout.INVALID_OPTIONS) {
            s += getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED) {
            s += getResources().getString(R.string.payment_cancelled);
        } else if (i == Checkout.TLS_ERROR) {
            s += getResources().getString(R.string.tls_error);
        } else {
            s += description;
        }
        AppUtils.showToast(PaymentActivity.this, s);
    }

    @Override
    public final void onPaymentOrderCreated(String paymentOrderId, String paymentId) {
        this.paymentId = paymentId;

        BigDecimal order_total;
        try {
            order_total = new BigDecimal(orderTotal);
        } catch (Exception e) {
            order_total = BigDecimal.ZERO;
        }

        // Checkout expects the amount in the smallest currency unit
        String amount = order_total.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        RazorpayPayment razorpayPayment = new RazorpayPayment(this, this, amount, paymentOrderId, true, true, true, true);
        razorpayPayment.startAddMoney();
    }

    @Override
    public final void onResult(String walletBalance) {
        this.walletBalance = walletBalance;
        walletRadio.setText(getResources().getString(R.string.wallet) + " (" + getResources().getString(R.string.rupee) + walletBalance + ")");
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Packs the order id, payment id and signature reported by Razorpay into JSON, which
        // placeOrder sends encrypted as "razorpay_payment_details".
        try {
            String paymentId = paymentData.getOrderId();
            String razorpayPaymentId = paymentData.getPaymentId();
            String razorpaySignature = paymentData.getSignature();

            JSONObject razorpayPaymentDetails = new JSONObject();
            razorpayPaymentDetails.put("razorpay_order_id", paymentId);
            razorpayPaymentDetails.put("razorpay_payment_id", razorpayPaymentId);
            razorpayPaymentDetails.put("razorpay_signature", razorpaySignature);

            // Online orders use codeOne for both type parameters.
            placeOrder(PaymentTypeCodes.codeOne.toString(), ReturnTypeCodes.codeOne.toString(), razorpayPaymentDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the up arrow as a back press before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String jsonString, boolean isError) {
        if (!isError) {
            if (jsonString.equals(StatusCodes.CODE_34.toString())) {
                Intent intent = new Intent(this, BillingInformation.class);
                setResult(RESULT_OK, intent);
                finish();
            } else if(jsonString.equals(StatusCodes.CODE_35.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.failed_to_place_order));
            } else if(jsonString.equals(StatusCodes.CODE_80.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if(jsonString.equals(StatusCodes.CODE_81.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.razorpay_api_details_empty));
            } else if(jsonString.equals(StatusCodes.CODE_82.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.payment_verification_failed));
            } else if(jsonString.equals(StatusCodes.CODE_79.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }

    @Override
    public final void onPaymentOptions(Boolean isWalletEnabled, Boolean walletOnlyApplicable, Boolean isGatewayEnabled, Boolean gatewayOnlyApplicable, Boolean isCODEnabled, Boolean codOnlyApplicable, String imps, String neft, String imps_charges_type, String imps_charges_value, Boolean tax_applicable, String tax_percentage) {
        if (isGatewayEnabled) {
            onlineRadio.setVisibility(View.VISIBLE);
        } else {
            onlineRadio.setVisibility(View.GONE);
        }
    }
}
