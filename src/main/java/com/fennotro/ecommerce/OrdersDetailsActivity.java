/*
 * Shows one order fetched from the server and lets the user cancel it, track it, review it or
 * return its products. onCreate reads the order id from the launching intent and starts the
 * details request. Each request records its kind in RequestType first, and navigateAfterLogin uses
 * that value to decide whether a response is order details or tracking data. A details response
 * fills the header fields, shows or hides the cancel and track buttons by status, and rebuilds one
 * inflated row per product with its own click listeners. The order and expected delivery dates
 * kept from the details response are reused later when the tracking sheet is shown.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.DeliveryTypeCode;
import com.fennotro.ecommerce.data.MyReviewListener;
import com.fennotro.ecommerce.data.OrderDetailsView;
import com.fennotro.ecommerce.data.OrdersDetailsView;
import com.fennotro.ecommerce.data.ReturnTypeCodes;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import kotlin.reflect.TextHelpers;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiResponseHandler;
import app.response.ResponseHandler;

import app.listeners2.CancelOrderListener;
import app.listeners2.OpenOrderProductListener;
import orderhelpers.OrderRequestTask;
import app.listeners2.ReturnDialogListener;
import app.listeners2.ReviewDialog;
import app.listeners2.OrderTrackingSheet;

public class OrdersDetailsActivity extends AppCompatActivity implements LoginResultCallback, OrderDetailsView, OrdersDetailsView, MyReviewListener {

    /**
     * View references bound in onCreate; they are null until setContentView and findViewById have
     * run.
     */
    public TextView tvStatus, tvOrderID, tvOrderDate, tvName, tvAddress, tvMobileNumber,
            tvOrderAmount, tvDeliveryCharges, tvDiscount, tvPaymentMode, tvPaymentStatus,
            tvTotalPayable;
    public LinearLayout productsLayout;
    public AppCompatButton btnCancelOrder, btnTrackOrder;
    /**
     * Start as empty strings. If tracking is shown before a details response has been parsed, the
     * sheet gets empty dates.
     */
    public String OrderID = "", OrderStatus = "", OrderDate = "", ExpectedDeliveryDate = "";

    // Tells navigateAfterLogin which request the response belongs to
    public Integer RequestType = -1;
    /**
     * The two values RequestType can take before a request; navigateAfterLogin compares against
     * them to choose a parser.
     */
    public final Integer REQUEST_DETAILS = 1, REQUEST_TRACK = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);
        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvOrderID = (TextView) findViewById(R.id.tvOrderID);
        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvName = (TextView) findViewById(R.id.tvName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
        tvDeliveryCharges = (TextView) findViewById(R.id.tvDeliveryCharges);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvPaymentMode = (TextView) findViewById(R.id.tvPaymentMode);
        tvPaymentStatus = (TextView) findViewById(R.id.tvPaymentStatus);
        productsLayout = (LinearLayout) findViewById(R.id.products_layout);
        tvTotalPayable = (TextView) findViewById(R.id.tvTotalPayable);

        btnCancelOrder = (AppCompatButton) findViewById(R.id.btnCancelOrder);
        btnTrackOrder = (AppCompatButton) findViewById(R.id.btnTrackOrder);

        // Nothing is requested when the extra is absent, so the screen stays empty and OrderID
        // stays "".
        Intent intent = getIntent();
        if (intent.hasExtra("OrderID")) {
            OrderID = intent.getStringExtra("OrderID");
            requestOrderDetails();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void requestOrderDetails() {
        // Must be set before sending: navigateAfterLogin reads whichever type was set last, so a
        // details request and a track request should not be in flight together.
        RequestType = REQUEST_DETAILS;
        HashMap<String, String> data = new HashMap<>();
        // The order id is encrypted before it goes into the request body; the response comes back
        // through navigateAfterLogin because this activity is passed as the callback.
        data.put("order_id", AppUtils.encryptAes(OrderID));
        new ApiRequestTask(this, OrdersDetailsActivity.this, ApiUrls.ORDER_DETAILS, data, OrdersDetailsActivity.this, true).sendRequest();
    }

    @Override
    public final void onRequestSubmitted(String text, String first, String second, String third) {
        // An empty text gives false. The text must not be null, since equals is called on it.
        Boolean hasText = !text.equals("");
        new OrderRequestTask(this, this, hasText, first, second, third, text).send();
    }

    public void onCancelOrderClick(View view) {
        new ApiResponseHandler(this, this, this, true, 13).request();
    }

    public void onTrackOrderClick(View view) {
        // Marks the coming response as tracking data so navigateAfterLogin parses it as a JSON
        // array and not as an order object.
        RequestType = REQUEST_TRACK;
        HashMap<String, String> data = new HashMap<>();
        data.put("order_id", AppUtils.encryptAes(OrderID));
        new ApiRequestTask(this, OrdersDetailsActivity.this, ApiUrls.TRACK_ORDER, data, OrdersDetailsActivity.this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Nothing is parsed when isError is true.
        if (!isError) {
            // compareTo compares the Integer values themselves, not the boxed references.
            if (RequestType.compareTo(REQUEST_DETAILS) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONObject data = jObject.getJSONObject("order");
                    // This local shadows the field inside this block, so the return listeners
                    // below get the id from the response, not the one from the intent.
                    String OrderID = data.getString("order_id");
                    String OrderNumber = data.getString("order_number");
                    // OrderDate, ExpectedDeliveryDate and OrderStatus go into fields because the
                    // tracking request and the per-product rows read them later.
                    OrderDate = data.getString("order_date");
                    ExpectedDeliveryDate = data.getString("expected_delivery_date");
                    String PaymentType = data.getString("payment_type");
                    String OrderType = data.getString("order_type");
                    OrderStatus = data.getString("order_status");
                    String TotalProductAmount = data.getString("total_product_amount");
                    String DeliveryCharges = data.getString("delivery_charges");
                    String TotalAmount = data.getString("total_amount");
                    String PaymentStatus = data.getString("payment_status");
                    String TotalDiscount = data.getString("total_discount");
                    String name = data.getString("name");
                    String mobile_number = data.getString("mobile_number");
                    String address = data.getString("address");
                    String city = data.getString("city");
                    String district = data.getString("district");
                    String state = data.getString("state");
                    String pincode = data.getString("pincode");

                    // Cancelling is offered only while the order is processing; every other status
                    // hides the button.
                    if (OrderStatus.equals(com.fennotro.ecommerce.data.OrderStatus.processing.toString())) {
                        btnCancelOrder.setVisibility(View.VISIBLE);
                    } else {
                        btnCancelOrder.setVisibility(View.GONE);
                    }

                    // Tracking is hidden once the order has ended as delivered, cancelled or
                    // returned, and shown for every other status.
                    if(OrderStatus.equals(com.fennotro.ecommerce.data.OrderStatus.delivered.toString()) || OrderStatus.equals(com.fennotro.ecommerce.data.OrderStatus.cancelled.toString()) || OrderStatus.equals(com.fennotro.ecommerce.data.OrderStatus.returned.toString())) {
                        btnTrackOrder.setVisibility(View.GONE);
                    } else {
                        btnTrackOrder.setVisibility(View.VISIBLE);
                    }

                    tvStatus.setText(com.fennotro.ecommerce.data.OrderStatus.getStatusText(this, OrderStatus));
                    tvOrderID.setText(OrderNumber);

                    String formattedOrderDate = "";
                    // The server date in yyyy-MM-dd form is shown as dd-MM-yyyy. If parsing fails,
                    // the stack trace is printed and the date text stays empty.
                    try {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = inputFormat.parse(OrderDate);
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                        formattedOrderDate = outputFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvOrderDate.setText(formattedOrderDate);
                    tvName.setText(name);
                    tvAddress.setText(address + ", " + city + ", " + district + " - " + pincode);
                    tvMobileNumber.setText(mobile_number);
                    tvDeliveryCharges.setText(DeliveryCharges);
                    tvDiscount.setText(TotalDiscount);
                    // Maps the payment type code to a label: codeOne shows online, codeTwo wallet
                    // and codeThree cash on delivery.
                    tvPaymentMode.setText(getResources().getString(PaymentType.equals(ReturnTypeCodes.codeOne.toString()) ? R.string.online : PaymentType.equals(ReturnTypeCodes.codeTwo.toString()) ? R.string.wallet : PaymentType.equals(ReturnTypeCodes.codeThree.toString()) ? R.string.cod : -1));
                    // Any status other than DeliveryTypeCode.codeOne is shown as pending.
                    tvPaymentStatus.setText(getResources().getString(PaymentStatus.equals(DeliveryTypeCode.codeOne.toString()) ? R.string.paid : R.string.pending));
                    tvTotalPayable.setText(TotalAmount);

                    // Recomputed from the product rows, not taken from total_product_amount. Each
                    // row adds unit price × quantity, and the discount is not subtracted.
                    BigDecimal TotalProductAmt = BigDecimal.ZERO;
                    // Clears rows from any earlier response so that loading the details again does
                    // not duplicate the products.
                    productsLayout.removeAllViews();
                    JSONArray array = jObject.getJSONArray("order_details");
                    // Every key below is read with getString, so a product missing any one of them
                    // throws, and the outer catch stops rendering the remaining rows.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject product = array.getJSONObject(i);

                        String product_name = product.getString("product_name");
                        String order_details_id = product.getString("order_details_id");
                        String product_details_id = product.getString("product_details_id");
                        String quantity = product.getString("quantity");
                        String unit_price = product.getString("unit_price");
                        String discount_rate = product.getString("discount_rate");
                        String discount_amount = product.getString("discount_amount");
                        String cgst_rate = product.getString("cgst_rate");
                        String cgst_amount = product.getString("cgst_amount");
                        String sgst_rate = product.getString("sgst_rate");
                        String sgst_amount = product.getString("sgst_amount");
                        String igst_rate = product.getString("igst_rate");
                        String igst_amount = product.getString("igst_amount");
                        String total_amount = product.getString("total_amount");
                        String size = product.getString("size");
                        String measurement_unit = product.getString("measurement_unit");
                        String unit_name = product.getString("unit_name");
                        String product_id = product.getString("product_id");
                        String image = product.getString("image");
                        String is_product_returnable = product.getString("is_product_returnable");
                        String is_returned = product.getString("is_returned");

                        // Each numeric field that fails to parse counts as zero, so a bad price or
                        // quantity adds nothing to the order amount instead of aborting.
                        BigDecimal UnitPrice;
                        try {
                            UnitPrice = new BigDecimal(unit_price);
                        } catch (Exception e) {
                            UnitPrice = BigDecimal.ZERO;
                        }

                        BigDecimal Quantity;
                        try {
                            Quantity = new BigDecimal(quantity);
                        } catch (Exception e) {
                            Quantity = BigDecimal.ZERO;
                        }

                        BigDecimal DiscountAmount;
                        try {
                            DiscountAmount = new BigDecimal(discount_amount);
                        } catch (Exception e) {
                            DiscountAmount = BigDecimal.ZERO;
                        }

                        // Example: rows priced 49.50 × 2 and 10 × 1 add up to 109.00.
                        TotalProductAmt = TotalProductAmt.add(UnitPrice.multiply(Quantity));

                        BigDecimal Size;
                        try {
                            Size = new BigDecimal(size);
                        } catch (Exception e) {
                            Size = BigDecimal.ZERO;
                        }

                        // stripTrailingZeros with toPlainString turns a size of "500.000" into
                        // "500" and "0.50" into "0.5", and keeps "100" as "100" and not "1E+2".
                        String ProductVariant = Size.stripTrailingZeros().toPlainString();

                        View ProductItem = LayoutInflater.from(this).inflate(R.layout.order_product_view, null);

                        RoundRectView review_view = ProductItem.findViewById(R.id.review_view);
                        RoundRectView return_view = ProductItem.findViewById(R.id.return_view);
                        RoundRectView discount_view = ProductItem.findViewById(R.id.discount_view);
                        TextView tvDiscountAmount = ProductItem.findViewById(R.id.tvDiscountAmount);
                        ImageView ivProductImage = ProductItem.findViewById(R.id.ivProductImage);
                        TextView tvProductName = ProductItem.findViewById(R.id.tvProductName);
                        TextView tvProductVariant = ProductItem.findViewById(R.id.tvProductVariant);
                        TextView tvUnitPrice = ProductItem.findViewById(R.id.tvUnitPrice);
                        TextView tvQuantity = ProductItem.findViewById(R.id.tvQuantity);

                        // Review and return actions exist only on delivered orders. Return also
                        // needs is_product_returnable to be "1" and is_returned to be anything
                        // other than "1".
                        if(OrderStatus.equals(com.fennotro.ecommerce.data.OrderStatus.delivered.toString())) {
                            review_view.setVisibility(View.VISIBLE);

                            if(is_product_returnable.equals("1") && !is_returned.equals("1")) {
                                return_view.setVisibility(View.VISIBLE);
                            } else {
                                return_view.setVisibility(View.GONE);
                            }
                        } else {
                            review_view.setVisibility(View.GONE);
                            return_view.setVisibility(View.GONE);
                        }

                        // compareTo returns 1 only for a strictly positive discount, so zero,
                        // negative or unparsable amounts hide the badge. Example: 15.00 shows as
                        // rupee sign + "15 OFF".
                        if(DiscountAmount.compareTo(BigDecimal.ZERO) == 1) {
                            discount_view.setVisibility(View.VISIBLE);
                            tvDiscountAmount.setText(getResources().getString(R.string.rupee) + DiscountAmount.stripTrailingZeros().toPlainString() + " OFF");
                        } else {
                            discount_view.setVisibility(View.GONE);
                        }

                        AppUtils.loadAppImage(this, ivProductImage, image);
                        tvProductName.setText(product_name);
                        tvProductVariant.setText(ProductVariant + " " + TextHelpers.unitName(unit_name));
                        // The raw unit_price string is shown, while quantity is shown normalised,
                        // so "2.000" appears as "2".
                        tvUnitPrice.setText(unit_price);
                        tvQuantity.setText(Quantity.stripTrailingZeros().toPlainString());

                        // Each listener gets this row's own ids, so a tap acts on the product that
                        // was tapped. The return listener also receives the row's variant and
                        // quantity views.
                        review_view.setOnClickListener(new CancelOrderListener(OrdersDetailsActivity.this, product_id));
                        return_view.setOnClickListener(new ReturnDialogListener(OrdersDetailsActivity.this, OrderID, product_details_id, image, product_name, tvProductVariant, tvQuantity, total_amount));
                        ProductItem.setOnClickListener(new OpenOrderProductListener(OrdersDetailsActivity.this, product_id));

                        productsLayout.addView(ProductItem);
                    }

                    // Rounded half-up to two decimals, for example 109.005 becomes 109.01.
                    tvOrderAmount.setText(TotalProductAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (RequestType.compareTo(REQUEST_TRACK) == 0) {
                try {
                    JSONArray array = new JSONArray(response);
                    new OrderTrackingSheet(this, OrderDate, ExpectedDeliveryDate, array).showTrackingSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A product's review button loads the customer's own review, and the review form opens with
     * it (editing it when there is one).
     */
    @Override
    public final void onMyReviewLoaded(String ratingId, String rating, String review, String productId) {
        // An empty ratingId is passed as false, meaning the customer has no review yet.
        new ReviewDialog(this, this, !ratingId.equals(""), rating, review, productId, ratingId).showReviewDialog();
    }

    public final void showCancelConfirmation(String OrderNumber) {
        // The order number fills the placeholder in the localised question.
        String message = String.format(getResources().getString(R.string.are_you_sure_you_want_to_cancel_order), OrderNumber);
        String title = getResources().getString(R.string.cancel_order);

        String yesText = getResources().getString(R.string.yes);
        // Yes closes the dialog first and then sends the cancel request, with the field OrderID
        // encrypted the same way as in the other requests.
        DialogButton yesButton = new DialogButton(yesText, R.drawable.ic_baseline_check_24, new ConfirmDialog.DialogListener() {
            @Override
            public final void onClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();

                HashMap<String, String> data = new HashMap<>();
                data.put("order_id", AppUtils.encryptAes(OrderID));
                new ResponseHandler(OrdersDetailsActivity.this, OrdersDetailsActivity.this, ApiUrls.CANCEL_ORDER, data, OrdersDetailsActivity.this, true, 8).execute();
            }
        });

        String closeText = getResources().getString(R.string.no);
        // No only dismisses the dialog and sends no request.
        DialogButton closeButton = new DialogButton(closeText, R.drawable.ic_baseline_close_24, new NoButtonListener());

        new ConfirmationDialog(this, title, message, false, yesButton, closeButton).show();
    }
}
