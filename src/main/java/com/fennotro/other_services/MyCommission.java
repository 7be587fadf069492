/*
 * Shows the signed-in user's commission and surcharge rates for each operator, grouped by service
 * type with one chip per type. onCreate shows a shimmer placeholder and requests the commission
 * list. The JSON answer arrives in navigateAfterLogin, which parses it into the shared commissions
 * list and rebuilds the chips. Checking a chip runs the listener set in onCreate, which builds a
 * CommissionAdapter over the rows of that service type and puts it on the list. CommissionAdapter
 * renders each CommissionItem row, and its CommissionFilter narrows rows by operator name.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.CommissionType;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.TypeConstants;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import forms.FormUtils;

public class MyCommission extends AppCompatActivity implements LoginResultCallback {

    /**
     * Holds every parsed row from the last response. The chip listener filters from this list, so
     * chips only show rows once navigateAfterLogin has filled it.
     */
    public ArrayList<CommissionItem> commissions = new ArrayList<>();
    public ListView listView;
    public ChipGroup chipGroup;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);

        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView)findViewById(R.id.lvCommission);
        chipGroup = (ChipGroup)findViewById(R.id.chip_group);
        shimmerLayout = (ShimmerFrameLayout)findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout)findViewById(R.id.empty_view);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> params = new HashMap<>();
        // The session token is sent under the user_id key after passing through
        // AppUtils.encryptAes.
        params.put("user_id", AppUtils.encryptAes(AppUtils.sessionToken));

        // The list stays hidden behind the shimmer until navigateAfterLogin gets a successful
        // response.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The activity is passed in as the LoginResultCallback, and navigateAfterLogin is the
        // method that handles the response.
        new ApiRequestTask(this, MyCommission.this, ApiUrls.COMMISSION_LIST_URL, params, this, false).sendRequest();

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // findViewById returns null when checkedId matches no chip, as when no chip is
                // checked. In that case the list keeps its current adapter.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    String serviceType = chip.getText().toString();
                    ArrayList<CommissionItem> tempCommission = new ArrayList<>();
                    // A chip with empty text shows every row, and the list is shared by reference
                    // rather than copied. Otherwise a row is kept only when its ServiceType equals
                    // the chip text exactly, including case.
                    if (serviceType.equals("")) {
                        tempCommission = commissions;
                    } else {
                        for (CommissionItem commission : commissions) {
                            if (commission.ServiceType.equals(serviceType)) {
                                tempCommission.add(commission);
                            }
                        }
                    }
                    // A new adapter is built on each chip change instead of updating the old one.
                    // setEmptyView shows emptyView when the chosen type has no rows.
                    CommissionAdapter adapter = new CommissionAdapter(MyCommission.this, tempCommission);
                    listView.setAdapter(adapter);
                    listView.setEmptyView(emptyView);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // Only a false isError is rendered. With a true isError the shimmer stays visible and the
        // list stays hidden.
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            // commissions is replaced by the list that FormUtils.hideShimmer returns, and the
            // parsed rows below are appended to that list.
            commissions = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            ArrayList<String> serviceTypes = new ArrayList();
            try {
                JSONArray jsonArray = new JSONArray(result);

                // Each element must carry all seven keys. getString throws JSONException on a
                // missing key and jumps to the catch below, so rows already added stay in
                // commissions but the chips are not rebuilt.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String operator_name = object.getString("operator_name").trim();
                    String service = object.getString("service");
                    String commission_surcharge = object.getString("commission_surcharge");
                    String type = object.getString("type");
                    String is_flat_percent = object.getString("is_flat_percent");
                    String operator_id = object.getString("operator_id");
                    String operator_image = object.getString("icon");

                    BigDecimal bigDecimal;
                    try {
                        // A non-numeric value falls back to zero, so the row is still kept.
                        bigDecimal = new BigDecimal(commission_surcharge);
                    } catch (Exception e){
                        bigDecimal = BigDecimal.ZERO;
                    }

                    // Trailing zeros are removed and exponent form is avoided. For example,
                    // "12.50" gives "12.5" and "10.00" gives "10". "100" stays "100" because
                    // toPlainString expands the 1E+2 that stripTrailingZeros yields.
                    commission_surcharge = bigDecimal.stripTrailingZeros().toPlainString();

                    CommissionItem commissionItem = new CommissionItem(operator_name, service, commission_surcharge, type, is_flat_percent, operator_id, operator_image);
                    commissions.add(commissionItem);
                    // serviceTypes keeps each distinct service once, in first-seen order, and that
                    // becomes the chip order. For example, services A, B, A give two chips, A then
                    // B.
                    if (!serviceTypes.contains(service))
                        serviceTypes.add(service);
                }

                // Old chips are removed so that a repeated response does not add duplicates.
                chipGroup.removeAllViews();

                for (int i = 0; i < serviceTypes.size(); i++) {
                    Chip chip = (Chip)LayoutInflater.from(MyCommission.this).inflate(R.layout.commission_chip_view, null);
                    chip.setText(serviceTypes.get(i));
                    chipGroup.addView(chip);
                }

                if (serviceTypes.size() > 0) {
                    // Checking the first chip goes through the listener set in onCreate, which is
                    // where the list gets its adapter. With no rows there is no chip, so no
                    // adapter is set.
                    Chip firstChip = (Chip) chipGroup.getChildAt(0);
                    firstChip.setChecked(true);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders CommissionItem rows into list_item_commission views. items is the exact list passed
     * in, and it is the activity's commissions list itself when the empty-text chip is checked.
     */
    public class CommissionAdapter extends ArrayAdapter<CommissionItem> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<CommissionItem> items;
        public CommissionFilter filter;

        public CommissionAdapter(MyCommission context, ArrayList<CommissionItem> data) {
            super(context, R.layout.list_item_commission, data);
            this.layoutResourceId = R.layout.list_item_commission;
            this.context = context;
            this.items = data;
        }

        @Override
        public Filter getFilter() {
            // The filter is created on first request and then reused by this adapter.
            if (filter == null){
                filter = new CommissionFilter();
            }
            return filter;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row view is inflated for every position, and the convertView passed in is
            // replaced rather than reused.
            convertView = inflater.inflate(layoutResourceId, null);

            TextView tvOperator = (TextView)convertView.findViewById(R.id.tvOperator);
            TextView tvCommission = (TextView)convertView.findViewById(R.id.tvCommission);
            TextView tvServiceType = (TextView)convertView.findViewById(R.id.tvServiceType);
            ImageView ivLogoView = (ImageView) convertView.findViewById(R.id.imageView);

            CommissionItem commissionItem = items.get(position);
            tvOperator.setText(commissionItem.OperatorName);
            String commission = "";
            tvServiceType.setText(commissionItem.ServiceType);
            AppUtils.loadBannerImage(context, ivLogoView, commissionItem.operator_image);

            // The type and the flat/percent flag together pick the text. code1 rows read as a
            // percentage and code2 rows as a rupee amount. SURCHARGE rows get the surcharge label,
            // and COMMISSION code2 rows get the flat label. For example, CommissionSurcharge "2.5"
            // on a COMMISSION, code1 row shows "2.5 %". Any other pair leaves the text empty.
            if (commissionItem.IsSurcharge.equals(CommissionType.SURCHARGE.toString()) && commissionItem.IsFlat.equals(TypeConstants.code1.toString())) {
                commission = commissionItem.CommissionSurcharge + " % " + getResources().getString(R.string.surcharge);
            } else if (commissionItem.IsSurcharge.equals(CommissionType.COMMISSION.toString()) && commissionItem.IsFlat.equals(TypeConstants.code2.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + commissionItem.CommissionSurcharge + " " + getResources().getString(R.string.flat);
            } else if (commissionItem.IsSurcharge.equals(CommissionType.COMMISSION.toString()) && commissionItem.IsFlat.equals(TypeConstants.code1.toString())) {
                commission = commissionItem.CommissionSurcharge + " %";
            } else if (commissionItem.IsSurcharge.equals(CommissionType.SURCHARGE.toString()) && commissionItem.IsFlat.equals(TypeConstants.code2.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + commissionItem.CommissionSurcharge + " " + getResources().getString(R.string.surcharge);
            }

            tvCommission.setText(commission);

            return convertView;
        }

        /**
         * Keeps rows whose OperatorName contains the constraint, ignoring case, and searches only
         * this adapter's items. For example, "air" matches "Fair" and "AIRWAYS". A null or empty
         * constraint returns items itself.
         */
        public class CommissionFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence filterString) {
                FilterResults results = new FilterResults();
                if (filterString != null && filterString.length() > 0) {
                    ArrayList<CommissionItem> filterList = new ArrayList<>();
                    for (int i = 0 ; i < items.size(); i++) {
                        CommissionItem item = items.get(i);
                        if (item.OperatorName.toLowerCase().contains(filterString.toString().toLowerCase())) {
                            filterList.add(item);
                        }

                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraints, FilterResults results) {
                ArrayList<CommissionItem> tempQRScannerCodes = (ArrayList<CommissionItem>) results.values;
                CommissionAdapter adapter = new CommissionAdapter(MyCommission.this, tempQRScannerCodes);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Holds one row of the commission list. IsSurcharge holds the response's type field and IsFlat
     * its is_flat_percent field; getView compares both against CommissionType and TypeConstants
     * strings.
     */
    public class CommissionItem {
        public final String OperatorName, ServiceType, CommissionSurcharge, IsSurcharge, IsFlat, OperatorID;
        public final String operator_image;

        public CommissionItem(String operatorName, String serviceType, String commissionSurcharge, String type, String is_flat_percent, String operator_id, String operator_image) {
            this.OperatorName = operatorName;
            this.ServiceType = serviceType;
            this.CommissionSurcharge = commissionSurcharge;
            this.IsSurcharge = type;
            this.IsFlat = is_flat_percent;
            this.OperatorID = operator_id;
            this.operator_image = operator_image;
        }

        @Override
        public String toString() {
            return "Commission{" +
                    "OperatorName='" + OperatorName + '\'' +
                    ", ServiceType='" + ServiceType + '\'' +
                    ", CommissionSurcharge='" + CommissionSurcharge + '\'' +
                    ", IsSurcharge='" + IsSurcharge + '\'' +
                    ", IsFlat='" + IsFlat + '\'' +
                    ", OperatorID='" + OperatorID + '\'' +
                    ", operator_image='" + operator_image + '\'' +
                    '}';
        }
    }
}
