/*
 * Shows one service's detail rows with each operator's status, own commission and given
 * commission, and lets each row be edited in EditCommission. An edited row comes back with request
 * code 1111 and replaces the row with the same details_id in packageList, which is also the
 * adapter's backing list. Proceed hands the whole list and the service id back to the caller as a
 * RESULT_OK result; no other path here sets a result.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.data.AppUtils;
import com.fennotro.data.CommissionType;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.PackageStatus;
import com.fennotro.data.TypeConstants;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;

public class EditPackageDetails extends AppCompatActivity {
    /**
     * Returned unchanged on proceed so the caller can match the list to its service.
     */
    public String serviceId;
    /**
     * Replaced by the Intent's list in onCreate; the adapter is built over this same object, so
     * set() on it shows after notifyDataSetChanged.
     */
    public ArrayList<PackageDetails> packageList = new ArrayList<>();
    public ListView commissionList;
    public Button proceedButton;

    /**
     * Only request code 1111 is handled. The returned row is matched by details_id with a linear
     * scan, and a row whose id is not present is dropped; e.g. a result with details_id "7" when
     * packageList holds ids "5" and "7" replaces index 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1111) {
            if (resultCode == RESULT_OK && data != null) {
                PackageDetails packageDetails = (PackageDetails) data.getSerializableExtra("PackageDetails");
                String detailsId = packageDetails.getDetails_id();

                int position = -1;
                for (int j = 0; j < packageList.size(); j++) {
                    PackageDetails details = packageList.get(j);
                    if (details.getDetails_id().equals(detailsId)) {
                        position = j;
                        break;
                    }
                }
                if (position > -1) {
                    packageList.set(position, packageDetails);
                    CommissionAdapter commissionAdapter = (CommissionAdapter) commissionList.getAdapter();
                    commissionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * All three extras must be present for the list to be filled; otherwise packageList stays
     * empty, no adapter is set and proceed does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionList = (ListView) findViewById(R.id.lvCommission);
        proceedButton = (Button) findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceID") && intent.hasExtra("PackageList") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            String serviceName = intent.getStringExtra("ServiceName");
            packageList = (ArrayList<PackageDetails>) intent.getSerializableExtra("PackageList");

            getSupportActionBar().setTitle(serviceName);

            CommissionAdapter commissionAdapter = new CommissionAdapter(this, packageList);
            commissionList.setAdapter(commissionAdapter);
        }

        ViewUtils.applyClickEffect(proceedButton);
    }

    /**
     * A click handler named in the layout form, taking a View; nothing here calls it. With an
     * empty list it does nothing and the screen stays open. The Intent names EditPackage but
     * serves only to carry the result back to the activity that started this one.
     */
    public void onProceedClick(View view) {
        if (packageList.size() > 0) {
            Intent intent = new Intent(this, EditPackage.class);
            intent.putExtra("PackageList", packageList);
            intent.putExtra("ServiceID", serviceId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Up in the action bar acts like back, which sets no result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Binds PackageDetails to rows of commission_view; items is the same list as packageList.
     */
    public final class CommissionAdapter extends ArrayAdapter<PackageDetails> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<PackageDetails> items;

        public CommissionAdapter(Context context, ArrayList<PackageDetails> items) {
            super(context, R.layout.commission_view, items);
            this.context = context;
            layoutId = R.layout.commission_view;
            this.items = items;
        }

        /**
         * Inflates a new row each time. Status, labels and amounts are set only for the listed
         * values, and any other value leaves the layout's default text. Amounts are formatted as
         * the value plus " %" for code1, or as the rupee string, a space and the value for code2;
         * e.g. self_commission 2.5 with code1 shows "2.5 %", and any other code shows an empty
         * string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(layoutId, null);

            TextView tvOperator = (TextView) row.findViewById(R.id.tvOperator);
            TextView txtCommission = (TextView) row.findViewById(R.id.tvCommission);
            TextView tvCommissionLabel = (TextView) row.findViewById(R.id.tvCommissionLabel);
            TextView tvGivenCommmission = (TextView) row.findViewById(R.id.tvGivenCommission);
            TextView tvGivenCommissionLabel = (TextView) row.findViewById(R.id.tvGivenCommissionLabel);
            ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
            Button btnEdit = (Button) row.findViewById(R.id.btnEdit);
            TextView tvStatus = (TextView) row.findViewById(R.id.tvStatus);

            final PackageDetails details = items.get(position);

            tvOperator.setText(details.getOperator_name());
            AppUtils.loadBannerImage(context, imageView, details.getOperator_image());

            if (details.getStatus().equals(PackageStatus.ACTIVE.toString())) {
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.green_background));
            } else if (details.getStatus().equals(PackageStatus.INACTIVE.toString())) {
                tvStatus.setText(R.string.deactive);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.red_background));
            }

            if (details.getSelf_type().equals(CommissionType.COMMISSION.toString())) {
                tvCommissionLabel.setText(R.string.commission);
            } else if (details.getSelf_type().equals(CommissionType.SURCHARGE.toString())) {
                tvCommissionLabel.setText(R.string.surcharge);
            }

            String commission = "";
            if (details.getSelf_flat_percent().equals(TypeConstants.code1.toString())) {
                commission = details.getSelf_commission() + " %";
            } else if (details.getSelf_flat_percent().equals(TypeConstants.code2.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + details.getSelf_commission();
            }
            txtCommission.setText(commission);

            // The same rules as above, applied to type, is_flat_percent and commission_surcharge
            // for the given commission.
            if (details.getType().equals(CommissionType.COMMISSION.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_commission);
            } else if (details.getType().equals(CommissionType.SURCHARGE.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_surcharge);
            }

            String givenCommission = "";
            if (details.getIs_flat_percent().equals(TypeConstants.code1.toString())) {
                givenCommission = details.getCommission_surcharge() + " %";
            } else if (details.getIs_flat_percent().equals(TypeConstants.code2.toString())) {
                givenCommission = getResources().getString(R.string.rupee) + " " + details.getCommission_surcharge();
            }
            tvGivenCommmission.setText(givenCommission);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edited row must keep its details_id, since onActivityResult finds the
                    // row to replace by it.
                    Intent intent = new Intent(EditPackageDetails.this, EditCommission.class);
                    intent.putExtra("PackageDetails", details);
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyClickEffect(btnEdit);
            return row;
        }
    }
}
