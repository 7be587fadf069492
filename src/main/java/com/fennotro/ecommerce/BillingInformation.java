/*
 * Shows the checkout summary of delivery address, delivery option and amount to pay, then forwards
 * it all to PaymentActivity. onCreate reads the cart list and total from the intent, sends the
 * total to the delivery-charges endpoint and separately requests the default address.
 * navigateAfterLogin turns a charges reply into the home-delivery label and a grand total. The
 * edit button opens DeliveryAddressList under request code 1234 to choose another address. Payment
 * runs under 2222, and a RESULT_OK from it closes this screen as well.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.AddressSelectionListener;
import com.fennotro.ecommerce.data.Cart;
import app.response.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingInformation extends AppCompatActivity implements AddressSelectionListener, LoginResultCallback {

    public TextView nameText, mobileNumberText, shippingAddressText, totalAmountText;
    public RoundRectView editButton, payButton;
    public RadioButton homeDeliveryButton;

    public ArrayList<Cart> cartItems = new ArrayList<>();
    /**
     * Kept as strings. deliveryCharges stays "0" until a numeric charges reply arrives, and
     * cartTotal stays "0" when the intent lacks the cart extras.
     */
    public String cartTotal = "0", deliveryCharges = "0";
    /**
     * Null until an address arrives; the pay button forwards whatever is held, null included.
     */
    public Address selectedAddress;

    /**
     * Stores the address and shows it on one line: address A, city C, district D and pincode P
     * give "A, C, D - P". State is not shown.
     */
    public void setSelectedAddress(Address address) {
        selectedAddress = address;
        nameText.setText(address.getName());
        mobileNumberText.setText(address.getMobileNumber());
        shippingAddressText.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
    }

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 2222 is the request code used for PaymentActivity. A successful payment closes this
        // screen too and passes RESULT_OK back to its own caller.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            Intent i = new Intent(this, CartActivity.class);
            setResult(RESULT_OK, i);
            finish();
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            selectedAddress = (Address) data.getSerializableExtra("address");
            nameText.setText(selectedAddress.getName());
            mobileNumberText.setText(selectedAddress.getMobileNumber());
            shippingAddressText.setText(selectedAddress.getAddress() + ", " + selectedAddress.getCity() + ", " + selectedAddress.getDistrict() + " - " + selectedAddress.getPincode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameText = (TextView) findViewById(R.id.tvName);
        mobileNumberText = (TextView) findViewById(R.id.tvMobileNumber);
        shippingAddressText = (TextView) findViewById(R.id.tvShippingAddress);
        editButton = (RoundRectView) findViewById(R.id.editView);
        final RadioButton storePickupButton = (RadioButton) findViewById(R.id.rbStorePickup);
        homeDeliveryButton = (RadioButton) findViewById(R.id.rbHomeDelivery);
        payButton = (RoundRectView) findViewById(R.id.payView);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();
        // Without both extras no charges request is made, and the total label keeps the text from
        // the layout.
        if (intent.hasExtra("CartList") && intent.hasExtra("CartTotal")) {
            cartItems = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");
            totalAmountText.setText(cartTotal);

            HashMap<String, String> request = new HashMap<>();
            // Only the cart total is sent, AES-encrypted; this activity is passed as the callback
            // for the charges reply.
            request.put("amount", AppUtils.encryptAes(cartTotal));
            new ApiRequestTask(BillingInformation.this, BillingInformation.this, ApiUrls.DELIVERY_CHARGES, request, this, true).sendRequest();
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BillingInformation.this, DeliveryAddressList.class);
                // The isBillingView flag goes to the picker, and its result returns through
                // onActivityResult under request code 1234.
                i.putExtra("isBillingView", true);
                startActivityForResult(i, 1234);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BillingInformation.this, PaymentActivity.class);
                i.putExtra("CartList", cartItems);
                // When the pickup button is missing from the layout, the null check sends the flow
                // down the home-delivery branch.
                if (storePickupButton != null && storePickupButton.isChecked()) {
                    // Store pickup carries no delivery charge; OrderTotal is the cart total alone.
                    i.putExtra("DeliveryCharges", "0");
                    i.putExtra("OrderTotal", cartTotal);
                } else {
                    i.putExtra("DeliveryCharges", deliveryCharges);
                    // For home delivery OrderTotal is read from the displayed text. After the charges
                    // reply this is the grand total including delivery; before it, it is the cart total alone.
                    ViewUtils.putTextExtra(totalAmountText, i, "OrderTotal");
                }
                // Null if no address has been set yet.
                i.putExtra("Address", selectedAddress);
                startActivityForResult(i, 2222);
            }
        });

        // The label starts at a zero charge; navigateAfterLogin rewrites it when a numeric reply
        // arrives.
        homeDeliveryButton.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) +  "0)");
        // Default-address request, sent with an empty parameter map.
        new ResponseHandler(BillingInformation.this, BillingInformation.this, ApiUrls.DEFAULT_ADDRESS, new HashMap<>(), BillingInformation.this, true, 10).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String statusMsg, boolean isError) {
        if (!isError) {
            // Status "2" only shows a failure toast, so the label and total keep their previous
            // values.
            if(statusMsg.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                // Any other status is taken as the charge amount. A charge or cart total that
                // fails to parse counts as zero; e.g. an unparsable status with total "200" shows
                // 200.
                BigDecimal deliveryCharge,total;
                try {
                    deliveryCharge = new BigDecimal(statusMsg);
                } catch (Exception e) {
                    deliveryCharge = BigDecimal.ZERO;
                }
                try {
                    total = new BigDecimal(cartTotal);
                } catch (Exception e) {
                    total = BigDecimal.ZERO;
                }
                // e.g. a charge of "40.50" and a cart total of "200.00" give 240.50.
                BigDecimal grandTotal = deliveryCharge.add(total);
                // stripTrailingZeros turns 40.50 into 40.5, and toPlainString keeps a value like
                // 100 from printing as 1E+2.
                deliveryCharges = deliveryCharge.stripTrailingZeros().toPlainString();
                homeDeliveryButton.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");
                // The displayed grand total is what the pay button later forwards as OrderTotal
                // for home delivery.
                totalAmountText.setText(grandTotal.stripTrailingZeros().toPlainString());
            }
        }
    }
}
