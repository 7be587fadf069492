/*
 * Shows the user's delivery addresses in a list and lets them add, edit, delete or, in billing
 * mode, pick one. loadAddresses shows a shimmer placeholder and requests the list.
 * navigateAfterLogin parses the reply into Address objects, with the server's default address
 * first, and installs a fresh AddressAdapter. Adding and editing start AddNewAddress with request
 * code 1234, and a RESULT_OK return reloads the list. Deletion goes through the adapter's delete
 * click listener, and the adapter itself receives the delete reply and reloads on success.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.ecommerce.data.Address;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAddressList extends AppCompatActivity implements LoginResultCallback {
    public RoundRectView addNewButton;
    public ListView addressList;
    public ShimmerFrameLayout shimmerView;
    /**
     * Set from the isBillingView intent extra. When true, tapping a row returns that address to
     * the caller and closes this screen.
     */
    public Boolean isBillingView = false;

    /**
     * The list stays hidden behind the shimmer until navigateAfterLogin gets a non-error reply. On
     * an error reply nothing switches the two views back.
     */
    public void loadAddresses() {
        shimmerView.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.GONE);
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.ADDRESS_LIST, new HashMap<>(), this, false);
        apiRequestTask.sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is shared by the add button and each row's edit icon, so either screen returning
        // RESULT_OK refreshes the list, and other results leave it as it is.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                loadAddresses();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);

        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addNewButton = findViewById(R.id.addNew);
        addressList = findViewById(R.id.lvAddress);
        shimmerView = findViewById(R.id.shimmer_delivery_address_view);

        Intent intent = getIntent();
        // Without the extra the field keeps its false default, so row taps do nothing.
        if (intent.hasExtra("isBillingView")) {
            isBillingView = intent.getBooleanExtra("isBillingView", false);
        }

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DeliveryAddressList.this, AddNewAddress.class), 1234);
            }
        });

        loadAddresses();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the system back action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Receives the address-list reply, which must be a JSON object holding a default_address
     * object and an address array.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            ArrayList<Address> addressArrayList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject defaultAddressObject = jsonObject.getJSONObject("default_address");

                String firstName = defaultAddressObject.getString("first_name");
                String lastName = defaultAddressObject.getString("last_name");
                String address = defaultAddressObject.getString("address");
                String village = defaultAddressObject.getString("village");
                String taluka = defaultAddressObject.getString("taluka");
                String district = defaultAddressObject.getString("district");
                String state = defaultAddressObject.getString("state");
                String pincode = defaultAddressObject.getString("pincode");
                String  mobileNumber = defaultAddressObject.getString("mobile");

                // The default address gets id "-1", which hides its edit and delete buttons
                addressArrayList.add(new Address("-1", firstName + " " + lastName, mobileNumber,
                        address + ", " + village, taluka, district, state, pincode));

                // Saved addresses follow the default one in server order, and each keeps its own
                // address_id for edit and delete.
                JSONArray jsonArray = jsonObject.getJSONArray("address");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject addressObject = jsonArray.getJSONObject(i);

                    String addressId = addressObject.getString("address_id");
                    String name = addressObject.getString("name");
                    String mobileNo = addressObject.getString("mobile_number");
                    String addressValue = addressObject.getString("address");
                    String city = addressObject.getString("city");
                    String addressDistrict = addressObject.getString("district");
                    String addressState = addressObject.getString("state");
                    String pin = addressObject.getString("pincode");

                    addressArrayList.add(new Address(addressId, name, mobileNo, addressValue, city, addressDistrict, addressState, pin));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter replaces the old one on every reload instead of updating it.
            AddressAdapter addressAdapter = new AddressAdapter(this, addressArrayList);
            addressList.setAdapter(addressAdapter);

            shimmerView.setVisibility(View.GONE);
            addressList.setVisibility(View.VISIBLE);
        }
    }

    public final class AddressAdapter extends ArrayAdapter<Address> implements LoginResultCallback {

        /**
         * Also used by the delete flow as the context for its request.
         */
        public final Context context;
        public final ArrayList<Address> addresses;
        public final int layoutId;

        public AddressAdapter(@NonNull Context context, @NonNull ArrayList<Address> addresses) {
            super(context, R.layout.address_view, addresses);
            this.context = context;
            this.layoutId = R.layout.address_view;
            this.addresses = addresses;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // convertView is ignored, so a fresh row is inflated for every position.
            @SuppressLint({"ViewHolder", "InflateParams"}) View view = inflater.inflate(layoutId, null);

            ImageView ivEdit = view.findViewById(R.id.ivEdit);
            ImageView ivDelete = view.findViewById(R.id.ivDelete);

            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvAddress = view.findViewById(R.id.tvAddress);
            TextView tvMobile = view.findViewById(R.id.tvMobileNumber);

            Address address = addresses.get(position);

            tvName.setText(address.getName());
            tvMobile.setText(address.getMobileNumber());
            // Shown as address, city, district - pincode. The state is stored but not displayed.
            tvAddress.setText(address.getAddress() + ", " + address.getCity() + ", " +
                    address.getDistrict() + " - " + address.getPincode());

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    // Edit reuses AddNewAddress with isEdit set and request code 1234, so a saved
                    // edit reloads the list.
                    intent.putExtra("address", address);
                    startActivityForResult(intent, 1234);
                }
            });

            // Delete first asks for confirmation, and the request is sent only from the dialog's
            // delete button.
            ivDelete.setOnClickListener(new DeliveryAddressList$AddressAdapter$DeleteAddressClickListener(this, address));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside billing mode a row tap does nothing.
                    if (isBillingView) {
                        Intent intent = new Intent(DeliveryAddressList.this, BillingInformation.class);
                        intent.putExtra("address", address);

                        // The intent is never started. It only carries the chosen address back to
                        // the caller's onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // Because rows are inflated fresh, this only needs to hide the icons, and nothing has
            // to make them visible again for other positions.
            if (address.getAddressId().equals("-1")) {
                ivEdit.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Gives the listener classes access to the enclosing activity for resources, dialogs and
         * requests.
         */
        DeliveryAddressList getActivity() {
            return DeliveryAddressList.this;
        }

        /**
         * Receives the delete reply. CODE_34 shows the success toast and reloads the list, and
         * CODE_35 shows the failure toast. Any other reply, or an error, is ignored.
         */
        @Override
        public void navigateAfterLogin(String response, boolean isError) {
            if (!isError) {
                if (response.equals(StatusCodes2.CODE_34.toString())) {
                    AppUtils.showToast(context, getResources().getString(R.string.address_deleted_successfully));
                    loadAddresses();
                } else if (response.equals(StatusCodes2.CODE_35.toString())) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }
    }
}
