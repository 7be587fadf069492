/*
 * Loads one package's commission details from the server, groups them by service and lists one row
 * per service. Tapping a row opens EditPackageDetails for that service's rows, and the edited list
 * comes back through onActivityResult. Loading and saving share one callback, navigateAfterLogin,
 * so requestState is set just before each request to tell the two replies apart. changedServices
 * records which list positions were edited; it drives both the change marker on each row and the
 * unsaved-changes prompt on back. Saving sends every detail row of every service, edited or not,
 * as one encrypted JSON array.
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

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPackage extends AppCompatActivity implements LoginResultCallback {
    /**
     * Package taken from the Intent; only its id and name are read, both in onCreate.
     */
    public com.fennotro.data.Package selectedPackage;
    // Tells which request the current server response belongs to
    public Integer requestState = 0;
    /**
     * Possible values of requestState; since these are Integer objects, navigateAfterLogin
     * compares them with compareTo, e.g. after onCreate requestState is 1, so the reply is parsed
     * as the detail list.
     */
    public final Integer loadRequest = 1, updateRequest = 2;
    public Button updateButton;
    public ListView servicesList;
    /**
     * One entry per distinct service id, in the order each service first appears in the load
     * reply; it is replaced by a new list on each load.
     */
    public ArrayList<ServiceGroup> serviceGroups = new ArrayList<>();
    /**
     * Null until the load reply arrives; navigateAfterLogin creates it over the newly built
     * serviceGroups list.
     */
    public ServiceAdapter serviceAdapter;
    /**
     * Positions in serviceGroups, not service ids, whose details came back edited, each stored
     * once; any entry means unsaved changes.
     */
    public final ArrayList<Integer> changedServices = new ArrayList<>();

    /**
     * Linear scan that returns the first index whose service id equals serviceId, or -1 when none
     * matches, including when serviceGroups is empty; e.g. groups for services "1" and "4" with id
     * "4" give 1.
     */
    public final int indexOfService(String serviceId) {
        int position = -1;

        for (int j = 0; j < serviceGroups.size(); j++) {
            ServiceGroup serviceGroup = serviceGroups.get(j);
            if (serviceGroup.status.getService_id().equals(serviceId)) {
                position = j;
                break;
            }
        }

        return position;
    }

    /**
     * Receives a service's edited detail list from EditPackageDetails. The request code is not
     * checked, so any RESULT_OK reply carrying data is treated as one. The list replaces the
     * group's details, and the position is recorded in changedServices before the list redraws. If
     * ServiceID matches no group, e.g. when nothing was loaded, the result is dropped and
     * serviceAdapter, which may still be null, is not touched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            ArrayList<PackageDetails> packageList = (ArrayList<PackageDetails>) data.getSerializableExtra("PackageList");
            String serviceId = data.getStringExtra("ServiceID");
            int position = indexOfService(serviceId);

            if (position > -1) {
                ServiceGroup serviceGroup = serviceGroups.get(position);
                serviceGroup.details = packageList;
                serviceGroups.set(position, serviceGroup);

                // Editing the same service twice keeps a single entry, so the marker and the back
                // prompt depend only on whether a position was ever edited.
                if (!changedServices.contains(position)) {
                    changedServices.add(position);
                }

                serviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With pending edits, back asks for confirmation instead of leaving. 'Yes' dismisses the
     * dialog and finishes, and the edits are discarded because nothing is sent. 'No' only
     * dismisses, through BackCancelListener. With no edits, the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (changedServices.size() > 0) {
            String dialogTitle = getResources().getString(R.string.cancel);
            String dialogMessage = getResources().getString(R.string.unsaved_message);
            String positiveButtonLabel = getResources().getString(R.string.yes);
            ConfirmDialog.DialogListener positiveButtonListener = new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog confirmDialog) {
                    confirmDialog.dismiss();
                    finish();
                }
            };
            DialogButton positiveButton = new DialogButton(positiveButtonLabel, R.drawable.ic_baseline_check_30, positiveButtonListener);

            String negativeButtonLabel = getResources().getString(R.string.no);
            ConfirmDialog.DialogListener negativeButtonListener = new BackCancelListener();
            DialogButton negativeButton = new DialogButton(negativeButtonLabel, R.drawable.ic_baseline_close_24, negativeButtonListener);

            ConfirmationDialog confirmationDialog = new ConfirmationDialog(this, dialogTitle, dialogMessage, false, positiveButton, negativeButton);
            confirmationDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public and takes a View, the form Android requires for a click handler named in a layout;
     * nothing in this class calls it. It asks for confirmation, and only 'yes' reaches
     * updatePackage; 'no' just closes the dialog.
     */
    public void onUpdateClick(View view) {
        String dialogTitle = getResources().getString(R.string.update_package);
        String dialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_update);
        String positiveButtonLabel = getResources().getString(R.string.yes);
        ConfirmDialog.DialogListener positiveButtonListener = new ConfirmDialog.DialogListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
                updatePackage();
            }
        };
        DialogButton positiveButton = new DialogButton(positiveButtonLabel, R.drawable.ic_baseline_check_30, positiveButtonListener);

        String negativeButtonLabel = getResources().getString(R.string.no);
        ConfirmDialog.DialogListener negativeButtonListener = new UpdateCancelListener();
        DialogButton negativeButton = new DialogButton(negativeButtonLabel, R.drawable.ic_baseline_close_24, negativeButtonListener);

        ConfirmationDialog confirmationDialog = new ConfirmationDialog(this, dialogTitle, dialogMessage, false, positiveButton, negativeButton);
        confirmationDialog.show();
    }

    /**
     * Flattens all detail rows of all groups, in group then row order, into one JSON array of five
     * fields per row. It encrypts the array's text with AppUtils.encryptAes and posts it as
     * package_list. If a put throws, the loop stops and the rows gathered so far are still sent.
     */
    private void updatePackage() {
        HashMap<String, String> details = new HashMap<>();
        JSONArray jsonArray = new JSONArray();

        try {
            for (int j = 0; j < serviceGroups.size(); j++) {
                ArrayList<PackageDetails> packageList = serviceGroups.get(j).details;
                for (int k = 0; k < packageList.size(); k++) {
                    PackageDetails packageDetails = packageList.get(k);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("details_id", packageDetails.getDetails_id());
                    jsonObject.put("status", packageDetails.getStatus());
                    jsonObject.put("commission_surcharge", packageDetails.getCommission_surcharge());
                    jsonObject.put("type", packageDetails.getType());
                    jsonObject.put("is_flat_percent", packageDetails.getIs_flat_percent());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        details.put("package_list", AppUtils.encryptAes(jsonArray.toString()));

        // Must be set before sending, so that navigateAfterLogin reads the reply as a status code
        // rather than a detail list.
        requestState = updateRequest;

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.UPDATE_PACKAGE, details, this, true);
        apiRequestTask.sendRequest();
    }

    @Override
    public void navigateAfterLogin(String ResponseData, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(loadRequest) == 0) {
                try {
                    // Rebuilt from scratch so a reload cannot duplicate rows; the old adapter
                    // still points at the previous list, which is why a new adapter is made below.
                    serviceGroups = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(ResponseData);

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // getString throws if a key is missing, which jumps to the catch and skips
                        // this row and every later one.
                        String detailsID = jsonObject.getString("details_id");
                        String operatorID = jsonObject.getString("operator_id");
                        String packageID = jsonObject.getString("package_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String status = jsonObject.getString("status");
                        String selfCommission = jsonObject.getString("self_commission");
                        String selfType = jsonObject.getString("self_type");
                        String selfFlatPercent = jsonObject.getString("self_flat_percent");
                        String commission = jsonObject.getString("commission_surcharge");
                        String serviceID = jsonObject.getString("service_id");
                        String serviceName = jsonObject.getString("service");
                        String type = jsonObject.getString("type");
                        String flatPercent = jsonObject.getString("is_flat_percent");
                        String image = jsonObject.getString("icon");

                        // A ServiceStatus is built for every row, but it is only kept when the row
                        // starts a new group.
                        ServiceStatus serviceStatus = new ServiceStatus(serviceName, true, serviceID);
                        PackageDetails packageDetails = new PackageDetails(detailsID, operatorID, packageID, operatorName, status, selfCommission, selfType, selfFlatPercent, commission, serviceID, serviceName, type, flatPercent, image);
                        int position = indexOfService(serviceID);
                        if (position > -1) {
                            ServiceGroup serviceGroup = serviceGroups.get(position);
                            ArrayList<PackageDetails> details = serviceGroup.details;
                            details.add(packageDetails);
                            serviceGroup.details = details;
                            serviceGroups.set(position, serviceGroup);
                        } else {
                            ArrayList<PackageDetails> details = new ArrayList<>();
                            details.add(packageDetails);
                            ServiceGroup serviceGroup = new ServiceGroup(serviceStatus, details);
                            serviceGroups.add(serviceGroup);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after a parse error, so any groups built before the error are shown; a
                // reply that fails on its first row leaves the list empty.
                serviceAdapter = new ServiceAdapter(this, serviceGroups);
                servicesList.setAdapter(serviceAdapter);
            } else if (requestState.compareTo(updateRequest) == 0) {
                if (ResponseData.equals(StatusCodes2.CODE_27.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_updated_successfully));
                    finish();
                } else if (ResponseData.equals(StatusCodes2.CODE_35.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    /**
     * Sets up the action bar with an up arrow and finds the button and the list. Only if the
     * Intent carries a Package does it title the screen with the package name and request its
     * details with the encrypted package id. Without that extra no request is made, the list stays
     * empty and serviceAdapter stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateButton = (Button) findViewById(R.id.btnUpdate);
        servicesList = (ListView) findViewById(R.id.lvServices);

        Intent intent = getIntent();
        if (intent.hasExtra("Package")) {
            selectedPackage = (com.fennotro.data.Package) intent.getSerializableExtra("Package");

            getSupportActionBar().setTitle(selectedPackage.getPackage_name());

            HashMap<String, String> details = new HashMap<String, String>();
            details.put("package_id", AppUtils.encryptAes(selectedPackage.getPackage_id()));

            // Set before sending so that the reply is parsed as the detail list.
            requestState = loadRequest;

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.PACKAGE_DETAILS, details, this, true);
            apiRequestTask.sendRequest();
        }

        ViewUtils.applyClickEffect(updateButton);
    }

    /**
     * Up in the action bar goes through onBackPressed, so it also gets the unsaved-changes prompt.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Pairs a service with its detail rows; status is fixed, while details is replaced when edited
     * rows come back.
     */
    public final class ServiceGroup {
        public final ServiceStatus status;
        public ArrayList<PackageDetails> details;

        public ServiceGroup(ServiceStatus status, ArrayList<PackageDetails> details) {
            this.status = status;
            this.details = details;
        }
    }

    /**
     * Binds serviceGroups to rows of edit_package_view; items is the same list it was built with,
     * so in-place changes show after notifyDataSetChanged.
     */
    public final class ServiceAdapter extends ArrayAdapter<ServiceGroup> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<ServiceGroup> items;

        public ServiceAdapter(Context context, ArrayList<ServiceGroup> items) {
            super(context, R.layout.edit_package_view, items);
            this.context = context;
            layoutId = R.layout.edit_package_view;
            this.items = items;
        }

        /**
         * Inflates a fresh row on every call rather than reusing convertView. The row shows the
         * service name, the change marker when position is in changedServices, and an icon chosen
         * from the numeric service id. Tapping the row opens EditPackageDetails with request code
         * 1 and passes the group's rows as a Serializable extra.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(layoutId, null);

            ImageView imageView = row.findViewById(R.id.imageView);
            TextView txtService = row.findViewById(R.id.textView);
            ImageView ivChanges = row.findViewById(R.id.ivChanges);

            final ServiceGroup serviceGroup = items.get(position);
            final ServiceStatus serviceStatus = serviceGroup.status;

            txtService.setText(serviceStatus.getService_name());

            if (changedServices.contains(position)) {
                ivChanges.setVisibility(View.VISIBLE);
            } else {
                ivChanges.setVisibility(View.GONE);
            }

            // A non-numeric id leaves serviceID at 0, which matches no case; the same holds for
            // any id without a case, so the image keeps whatever the layout gives it.
            int serviceID = 0;
            try {
                serviceID = Integer.parseInt(serviceGroup.status.getService_id());
            } catch (Exception ignored) {
            }

            switch (serviceID) {
                case 1:
                    imageView.setImageResource(R.drawable.ic_baseline_phone_iphone_24);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.ic_postpaid);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.ic_datacard);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.ic_dth);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.ic_landline);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.ic_electricity);
                    break;
                case 7:
                    imageView.setImageResource(R.drawable.gas);
                    break;
                case 8:
                    imageView.setImageResource(R.drawable.insurance);
                    break;
                case 9:
                // Ids 9 and 27 share one icon, as do 16 and 29 below.
                case 27:
                    imageView.setImageResource(R.drawable.ic_money_transfer);
                    break;
                case 10:
                    imageView.setImageResource(R.drawable.brodband);
                    break;
                case 11:
                    imageView.setImageResource(R.drawable.ic_baseline_credit_card_40);
                    break;
                case 12:
                    imageView.setImageResource(R.drawable.ic_loan);
                    break;
                case 13:
                    imageView.setImageResource(R.drawable.tv);
                    break;
                case 14:
                    imageView.setImageResource(R.drawable.water);
                    break;
                case 15:
                    imageView.setImageResource(R.drawable.sample_pan_card);
                    break;
                case 16:
                case 29:
                    imageView.setImageResource(R.drawable.aeps);
                    break;
                case 17:
                    imageView.setImageResource(R.drawable.ic_transaction_history);
                    break;
                case 18:
                    imageView.setImageResource(R.drawable.ic_google_play_store);
                    break;
                case 19:
                    imageView.setImageResource(R.drawable.ic_fastag_1);
                    break;
                case 20:
                    imageView.setImageResource(R.drawable.ic_utilities_payments);
                    break;
                case 21:
                    imageView.setImageResource(R.drawable.ic_baseline_card_giftcard_24);
                    break;
                case 22:
                    imageView.setImageResource(R.drawable.ic_baseline_train_24);
                    break;
                case 23:
                    imageView.setImageResource(R.drawable.ic_vip_number);
                    break;
                case 24:
                    imageView.setImageResource(R.drawable.ic_baseline_traffic_24);
                    break;
                case 25:
                    imageView.setImageResource(R.drawable.ic_baseline_account_balance_wallet_24);
                    break;
                case 26:
                    imageView.setImageResource(R.drawable.ic_dth_connection);
                    break;
                case 28:
                    imageView.setImageResource(R.drawable.micro_atm_icon);
                    break;
                case 30:
                    imageView.setImageResource(R.drawable.ic_baseline_fingerprint_24);
                    break;
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditPackageDetails.class);
                    // This id must come back unchanged in the result, because onActivityResult
                    // finds the group by it.
                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                    intent.putExtra("ServiceName", serviceStatus.getService_name());
                    intent.putExtra("PackageList", serviceGroup.details);
                    startActivityForResult(intent, 1);
                }
            });

            ViewUtils.applyClickEffect(row);
            return row;
        }
    }
}
