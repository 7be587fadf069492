/*
 * Lets the user buy coupons. On open, the screen requests the per-coupon charge and the allowed
 * quantities and fills the quantity dropdown with them. Picking a quantity fills the price field
 * with quantity times the unit price, and the purchase button sends the encrypted quantity and the
 * charges. Both replies arrive in navigateAfterLogin, and requestType, set just before each send,
 * picks which branch parses the reply. A success status returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCoupon extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText psaIdInput, priceInput;
    public AutoCompleteTextView couponQuantityInput;
    public Button purchaseButton;
    /**
     * Set just before each request is sent and read when a reply arrives, so every reply is parsed
     * by the branch for the most recently sent request.
     */
    public Integer requestType = 0;

    public final Integer
            ACTION_GET_CHARGES = 1,
            ACTION_PURCHASE = 2;

    public TextView unitPriceView;
    /**
     * Stays zero until the charges reply parses. Until then, or if the charges do not parse, any
     * picked quantity gives a price of 0, which onPurchaseClick rejects.
     */
    public BigDecimal unitPrice = BigDecimal.ZERO;

    public void onPurchaseClick(View view) {
        BigDecimal price;
        try {
            // Empty or non-numeric price text becomes zero, which the checks below treat as
            // charges not entered.
            price = new BigDecimal(priceInput.getText().toString().trim());
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }

        // Quantity is checked before price, and only the first failing check shows a toast.
        if (com.fennotro.ViewUtils.isAutoCompleteEqualTo(couponQuantityInput, "")) {
            AppUtils.showToast(ApplyCoupon.this, getResources().getString(R.string.please_select_coupon_quantity));
        } else if (price.compareTo(BigDecimal.ZERO) == 0) {
            AppUtils.showToast(ApplyCoupon.this, getResources().getString(R.string.please_enter_charges));
        } else {
            HashMap<String, String> details = new HashMap<>();
            // The quantity is encrypted with AES before it is sent, and the charges go in under
            // the key "charges" through the shared helper.
            details.put("quantity", AppUtils.encryptAes(couponQuantityInput.getText().toString().trim()));
            com.fennotro.ViewUtils.putTrimmedTextEntry(priceInput, details, "charges");

            requestType = ACTION_PURCHASE;
            new ApiRequestTask(this, this, ApiUrls.UTI_PURCHASE_COUPON, details, this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(ACTION_GET_CHARGES) == 0) {
                try {
                    JSONObject object = new JSONObject(result);

                    String charges = object.getString("charges");
                    // The raw charges string is displayed even when it does not parse, while
                    // unitPrice falls back to zero.
                    unitPriceView.setText(charges);
                    try {
                        unitPrice = new BigDecimal(charges);
                    } catch (Exception e) {
                        unitPrice = BigDecimal.ZERO;
                    }

                    JSONArray jsonArray = object.getJSONArray("quantity");
                    ArrayList<String> quantityList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned into a string, so numeric quantities become
                        // dropdown entries.
                        quantityList.add(jsonArray.get(i).toString());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, quantityList);
                    couponQuantityInput.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(ACTION_PURCHASE) == 0) {
                try {
                    JSONObject object = new JSONObject(result);

                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Both branches show the server's message, but only CODE_27 sets the result
                    // and closes the screen.
                    if (status.equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.showToast(ApplyCoupon.this, message);

                        setResult(RESULT_OK, new Intent(ApplyCoupon.this, UTIServices.class));
                        finish();
                    } else {
                        AppUtils.showToast(ApplyCoupon.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.apply_coupon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        psaIdInput = findViewById(R.id.txtPSAId);
        couponQuantityInput = findViewById(R.id.txtCouponQuantity);
        priceInput = findViewById(R.id.txtPrice);
        purchaseButton = findViewById(R.id.btnPurchase);
        unitPriceView = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        if (intent.hasExtra("psa_id")) {
            psaIdInput.setText(intent.getStringExtra("psa_id"));
        }

        ViewUtils.applyClickEffect(purchaseButton);

        // Set before the send so that the reply is routed to the charges branch.
        requestType = ACTION_GET_CHARGES;
        new ApiRequestTask(this, this, ApiUrls.UTI_COUPON_CHARGES, new HashMap<>(), this, true).sendRequest();

        couponQuantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponQuantityInput.showDropDown();
            }
        });

        couponQuantityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, picking "10" with a unit price of "107.00" gives 1070.00.
                // stripTrailingZeros turns it into 1.07E+3, and toPlainString shows "1070". A
                // quantity that does not parse counts as 0.
                String couponQuantity = couponQuantityInput.getAdapter().getItem(position).toString();
                BigDecimal quantity;
                try {
                    quantity = new BigDecimal(couponQuantity);
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }
                BigDecimal price = quantity.multiply(unitPrice);
                priceInput.setText(price.stripTrailingZeros().toPlainString());
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
