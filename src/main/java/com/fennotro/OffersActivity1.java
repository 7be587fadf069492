/*
 * Lists offer banners fetched from the offers endpoint and sends the user to the matching screen
 * when one is tapped. onCreate starts the request with this activity as both callbacks;
 * navigateAfterLogin parses the JSON array into ServiceItem rows and binds them through
 * OffersAdapter, with an empty view shown when no rows result. A tap opens the add-money screen or
 * a service screen chosen by service id. onFlags picks between the money transfer request and its
 * instructions from three flags.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResultConstants;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;
import com.fennotro.wallet.AddMoneyOptions;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersActivity1 extends AppCompatActivity implements LoginResultCallback, FlagsCallback {

    public ListView listView;
    public RelativeLayout emptyView;

    public final class OffersAdapter extends ArrayAdapter<ServiceItem> {

        public final ArrayList<ServiceItem> items;
        public final Context context;
        public final int layoutResourceId;

        public OffersAdapter(Context context, ArrayList<ServiceItem> servicesList) {
            super(context, R.layout.slider_layout_2, servicesList);
            this.context = context;
            this.layoutResourceId = R.layout.slider_layout_2;
            this.items = servicesList;
        }

        final OffersActivity1 getOuterActivity() {
            return OffersActivity1.this;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; the recycled view passed in is not reused.
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResourceId, null);

            ImageView ivServices = convertView.findViewById(R.id.imageView);

            final ServiceItem item = items.get(position);

            AppUtils.loadAppImage(context, ivServices, ApiUrls.IMAGE_BASE_URL + item.thumbnail);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    // Items whose type is neither ADD_MONEY nor SERVICE do nothing when tapped.
                    if(item.type.equals(ResultConstants.ADD_MONEY.toString())) {
                        Intent intent = new Intent(getOuterActivity(), AddMoneyOptions.class);
                        getOuterActivity().startActivity(intent);
                    } else if(item.type.equals(ResultConstants.SERVICE.toString())) {
                        ServiceStatus serviceStatus = new ServiceStatus(item.serviceName, true, item.serviceId);
                        Intent intent;
                        // Service id 6 opens SelectState, ids 9, 16, 27, 28, 29 and 30 return
                        // without opening anything, and every other id opens SelectOperatorNew1.
                        if (serviceStatus.getService_id().equals(String.valueOf(6))) {
                            intent = new Intent(context, SelectState.class);
                        } else if (serviceStatus.getService_id().equals(String.valueOf(9)) || serviceStatus.getService_id().equals(String.valueOf(27)) || serviceStatus.getService_id().equals(String.valueOf(16)) || serviceStatus.getService_id().equals(String.valueOf(29)) || serviceStatus.getService_id().equals(String.valueOf(28)) || serviceStatus.getService_id().equals(String.valueOf(30))) {
                            return;
                        } else {
                            intent = new Intent(context, SelectOperatorNew1.class);
                        }
                        // The next screen receives the selected service under the key
                        // "ServiceStatus".
                        intent.putExtra("ServiceStatus", serviceStatus);
                        getOuterActivity().startActivity(intent);
                    }
                }
            });

            ViewUtils.applyClickEffect(convertView);

            return convertView;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offers1);

        getSupportActionBar().setTitle(R.string.offers);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty_view);

        // The offers request is sent with no parameters; its result arrives in navigateAfterLogin.
        new ApiRequestTask(this, this, ApiUrls.OFFERS_URL, new HashMap<String, String>(), this, true).sendRequest();

    }

    @Override
    public final boolean onSupportNavigateUp() {

        onBackPressed();

        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {

        // On error nothing is bound, so the list keeps no adapter and the empty view is not
        // attached.
        if (!isError) {
            ArrayList<ServiceItem> arrServicesList = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String banner = jsonObject.getString("banner");
                    String offerType = jsonObject.getString("offer_type");
                    String serviceId = jsonObject.getString("service_id");
                    String service = jsonObject.getString("service");
                    // The value is dropped, but a missing "type" throws, and since the catch sits
                    // outside the loop, parsing stops while the rows added before it are kept.
                    jsonObject.getString("type");

                    arrServicesList.add(new ServiceItem(banner, "", "", serviceId, service, offerType));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            OffersAdapter adapter = new OffersAdapter(OffersActivity1.this, arrServicesList);
            listView.setAdapter(adapter);
            // The empty view replaces the list when parsing yields no rows, for example when the
            // response is an empty array or its first entry fails.
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public final void onFlags(boolean dmt_1, boolean dmt_2, boolean dmt_5) {

        Intent intent;

        // The flags are checked in order dmt_1, dmt_2, dmt_5 and the first true one sets the
        // request type; with dmt_2 and dmt_5 both true the type is DMT_2.
        if(dmt_1 || dmt_2 || dmt_5) {

            Integer requestType = 0;
            if (dmt_1) {
                requestType = ResultCodes.DMT_1;
            } else if (dmt_2) {
                requestType = ResultCodes.DMT_2;
            } else if (dmt_5) {
                requestType = ResultCodes.DMT_5;
            }

            // The request screen gets the money transfer status string under "Response" and the
            // chosen code under "RequestType".
            intent = new Intent(OffersActivity1.this, MoneyTransferRequest.class);
            intent.putExtra("Response", StatusCodes2.MONEY_TRANSFER.toString());
            intent.putExtra("RequestType", requestType);
        } else {
            // With all three flags false the instructions screen opens with no extras.
            intent = new Intent(OffersActivity1.this, MoneyTransferInstructions.class);
        }

        startActivity(intent);
    }
}
