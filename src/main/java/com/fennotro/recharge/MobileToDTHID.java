/*
 * Lets the user pick an operator and enter a 10-digit mobile number, then looks up the customer
 * (DTH) ids registered to that number and passes the chosen id on. The operator list is fetched
 * from the server in onCreate and shown in a grid whose adapter records the tapped cell.
 * onProceedClick validates the selection and number, then posts them to the customer-info
 * endpoint. Both replies arrive in navigateAfterLogin, which uses the shared requestType field to
 * tell them apart. The customer reply opens either a radio-button dialog of several ids or a
 * dialog with a single id and name. Confirming either one returns the operator and number to the
 * caller when IsDynamicService was passed, or starts DTHActivity otherwise.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.ViewUtils;
import com.fennotro.services.Service;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileToDTHID extends AppCompatActivity implements LoginResultCallback {

    public GridView operatorGrid;
    public EditText mobileNumberInput;
    public Button proceedButton;

    /**
     * Records which request is outstanding, so navigateAfterLogin knows how to parse the reply; it
     * starts at 0, matching neither constant, and must be set to operatorRequest or
     * customerRequest just before each sendRequest call.
     */
    public Integer requestType = 0;
    public final Integer operatorRequest = 1;
    public final Integer customerRequest = 2;

    /**
     * Stays FALSE unless the launching intent carries IsDynamicService; it decides whether a
     * confirmed number is handed back with setResult or opens DTHActivity.
     */
    public Boolean isDynamicService = Boolean.FALSE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_d_t_h_i_d);
        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Fetch UI Components Reference...
        operatorGrid = findViewById(R.id.gvOperators);
        // The fully qualified com.fennotro.ViewUtils used below is a different class from the
        // imported com.fennotro.data.ViewUtils.
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // TextWatcher for Mobile Number...
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; whenever the field counts as not filled, the error and
                // focus are re-applied, so clearing the field shows the error immediately.
                if (!com.fennotro.ViewUtils.isEditTextFilled(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // Fetch Operator List...
        requestType = operatorRequest;
        // requestType was set to operatorRequest just above, so the reply is parsed as the
        // operator list; the parameter map is sent empty.
        String FETCH_OPERATOR_URL = ApiUrls.operatorList;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, FETCH_OPERATOR_URL, params, this, Boolean.TRUE).sendRequest();

        Intent intent = getIntent();
        // Read after the operator request is sent; without the extra the field keeps its FALSE
        // default.
        if (intent.hasExtra("IsDynamicService"))
            isDynamicService = intent.getBooleanExtra("IsDynamicService", false);

        ViewUtils.applyClickEffect(proceedButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, and the superclass result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks in order that an operator is selected and the number is exactly 10 characters,
     * showing one error per failure, and only then sends the customer-info request.
     */
    public void onProceedClick(View v) {
        // Validations...
        Boolean valid;

        OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
		// Stays -1 when the grid has no adapter yet (operator list not loaded or not assigned) or
		// no cell was tapped, which leads to the select-operator toast.
		int position = -1;
		if (operatorAdapter != null) {
            position = operatorAdapter.selectedPosition;
        }
		if (position >= 0) {
			// An empty field gets the registered-number message; any other non-10-length text,
			// e.g. "98765" (5 characters), falls to the valid-number message below.
			if (FormUtils.textEquals(mobileNumberInput, "")) {
				mobileNumberInput.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
				mobileNumberInput.requestFocus();
				valid = Boolean.FALSE;
			} else if (FormUtils.textLength(mobileNumberInput) == 10 && com.fennotro.ViewUtils.isEditTextFilled(mobileNumberInput)) {
				valid = Boolean.TRUE;
			} else {
				mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
				mobileNumberInput.requestFocus();
				valid = Boolean.FALSE;
			}
		} else {
			AppUtils.showToast(MobileToDTHID.this, getResources().getString(R.string.please_select_operator));
			valid = Boolean.FALSE;
		}

        // valid is assigned on every branch above, so unboxing it here always has a value.
        if (valid) {
            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
            // The selectedPosition checked above is at least 0 here, so getItem returns the tapped
            // operator.
            Operator operator = adapter.getItem(adapter.selectedPosition);

            // Fetch Customer Info...
            HashMap<String, String> params = new HashMap<>();
            // The operator id is encrypted with AppUtils.encryptAes before sending, while the
            // number goes in under "number" through FormUtils.putText.
            params.put("operator_id", AppUtils.encryptAes(operator.getOperator_id()));
            FormUtils.putText(mobileNumberInput, params, "number");
            // Switched before sending so the reply is routed to the customer branch of
            // navigateAfterLogin.
            requestType = customerRequest;
            String CUSTOMER_INFO_URL = ApiUrls.customerInfo;
            new ApiRequestTask(this, this, CUSTOMER_INFO_URL, params, this, Boolean.TRUE).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String responses, boolean isError) {
        // Error replies are ignored completely: no toast, no adapter change.
        if (!isError) {
            if (requestType.compareTo(operatorRequest) == 0) {
                // A body of exactly "1" means no package is assigned; the grid keeps no adapter,
                // so onProceedClick will keep asking for an operator.
                if (responses.equals("1")) {
					AppUtils.showToast(MobileToDTHID.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    try {

                        // Each element needs operator_id, operator_name and icon; the other two
                        // Operator arguments are passed as null.
                        JSONArray jsonArray = new JSONArray(responses);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            String commission = null;

                            operators.add(new Operator(operator_id, operator_name, image_name, commission, null));
                        }
                    } catch (JSONException j) {
                        // On a parse error the loop stops, but operators already parsed are kept
                        // and the adapter below is still set, possibly with an empty list.
                        j.printStackTrace();
                    }

                    // Initialize Operator Adapter...
                    OperatorAdapter operatorAdapter = new OperatorAdapter(MobileToDTHID.this, operators);
                    // A new adapter starts with selectedPosition -1, so any earlier selection is
                    // cleared.
                    operatorGrid.setAdapter(operatorAdapter);
                }
            } else if (requestType.compareTo(customerRequest) == 0) {
                try {
                    JSONObject obj = new JSONObject(responses);
                    String status = obj.getString("status");

                    // Only an outer status of "1" is handled; any other value falls through with
                    // no message to the user.
                    if (status.equals("1")) {
                        JSONObject message = obj.getJSONArray("message").getJSONObject(0);
                        String customer_status = message.getString("status");

                        // Inner status "0" with a Custmerid array shows the multi-id dialog, "0"
                        // without it shows desc as a toast, and any other status shows the
                        // single-id dialog.
                        if (customer_status.equals("0")) {
                            if(message.has("Custmerid")) {
                                JSONArray dth_numbers = message.getJSONArray("Custmerid");

                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileToDTHID.this);
                                View dialogLayout = LayoutInflater.from(MobileToDTHID.this).inflate(R.layout.multiple_dth_view, null);
                                ImageView imgOperator = dialogLayout.findViewById(R.id.ivOperator);
                                TextView txtOperatorName = dialogLayout.findViewById(R.id.tvOperator);
                                AppCompatButton btnClose = dialogLayout.findViewById(R.id.btnOk);
                                AppCompatButton btnProceed = dialogLayout.findViewById(R.id.btnProceed);
                                RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radioGroup);

                                RadioButton radioButton = null;
                                OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                                // Reuses the selection made before onProceedClick, so the dialog
                                // shows the same operator that was sent in the request.
                                Operator operator = adapter.getItem(adapter.selectedPosition);

                                txtOperatorName.setText(operator.getOperator_name());
                                AppUtils.loadBannerImage(MobileToDTHID.this, imgOperator, operator.getImage_name());
                                // Each id becomes a radio button whose view id is its index, with
                                // the first one checked; e.g. ["A","B"] gives ids 0 and 1 with 0
                                // preselected, so a choice always exists.
                                for(int i = 0; i < dth_numbers.length(); i++) {
                                    radioButton = (RadioButton) LayoutInflater.from(MobileToDTHID.this).inflate(R.layout.dth_number_view, null);
                                    radioButton.setText(dth_numbers.getString(i));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    // setMargins takes pixels, so this is 10 px above and below
                                    // each button, not density-scaled.
                                    params.setMargins(0, 10, 0, 10);
                                    radioButton.setLayoutParams(params);
                                    radioButton.setId(i);
                                    if(i == 0)
                                        radioButton.setChecked(true);
                                    radioGroup.addView(radioButton);
                                }

                                builder.setView(dialogLayout);
                                // Non-cancelable, so the dialog can only be left through its
                                // buttons.
                                builder.setCancelable(false);
                                androidx.appcompat.app.AlertDialog dialog = builder.create();
                                dialog.show();

                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Close also finishes the activity without setting a
                                        // result.
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                btnProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        // Finds the checked button by the index id given when it
                                        // was added.
                                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                                        String mobile_number = radioButton.getText().toString().trim();
                                        // The dialog is already dismissed, so an empty or literal
                                        // "null" id leaves the screen open with no dialog.
                                        if (!mobile_number.equals("") && !mobile_number.equals("null")) {
                                            if (isDynamicService) {
                                                // For dynamic services the intent only carries the
                                                // result data back to the caller; Service is not
                                                // started from here.
                                                Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", mobile_number);
                                                setResult(RESULT_OK, intent);
                                            } else {
                                                Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", mobile_number);

                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    }
                                });
                                ViewUtils.applyClickEffect(btnClose, btnProceed);
                            } else {
                                // With no ids, the server's desc text is shown as a toast.
                                String desc = message.getString("desc");
								AppUtils.showToast(MobileToDTHID.this, desc);
                            }
                        } else {
                            // In this branch Custmerid is read as a single string, not an array.
                            String customerNumber = message.getString("Custmerid");
                            String customerName = message.getString("customerName");

                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileToDTHID.this);
                            View dialogLayout = LayoutInflater.from(MobileToDTHID.this).inflate(R.layout.mobile_to_dth_id_dialog, null);
                            ImageView imgOperator = dialogLayout.findViewById(R.id.ivOperator);
                            TextView txtOperatorName = dialogLayout.findViewById(R.id.tvOperator);
                            TextView txtCustomerNumber = dialogLayout.findViewById(R.id.tvCustomerNumber);
                            TextView txtCustomerName = dialogLayout.findViewById(R.id.tvCustomerName);
                            AppCompatButton btnClose = dialogLayout.findViewById(R.id.btnOk);
                            AppCompatButton btnProceed = dialogLayout.findViewById(R.id.btnProceed);

                            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                            Operator operator = adapter.getItem(adapter.selectedPosition);

                            txtOperatorName.setText(operator.getOperator_name());
                            AppUtils.loadBannerImage(MobileToDTHID.this, imgOperator, operator.getImage_name());
                            txtCustomerNumber.setText(customerNumber);
                            txtCustomerName.setText(customerName);

                            builder.setView(dialogLayout);
                            builder.setCancelable(false);
                            androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();

                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            // Tapping the displayed number does the same as the proceed button.
                            txtCustomerNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    // Reads back the number shown in the dialog and applies the
                                    // same empty and "null" checks as the multi-id dialog.
                                    String mobile_number = com.fennotro.ViewUtils.getTextViewValue(txtCustomerNumber);
                                    if (!mobile_number.equals("") && !mobile_number.equals("null")) {
                                        if (isDynamicService) {
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", mobile_number);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", mobile_number);

                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            });

                            btnProceed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    String mobile_number = com.fennotro.ViewUtils.getTextViewValue(txtCustomerNumber);
                                    if (!mobile_number.equals("") && !mobile_number.equals("null")) {
                                        if (isDynamicService) {
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", mobile_number);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", mobile_number);

                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            });
                            // The click effect covers the number text as well, since it is
                            // clickable too.
                            ViewUtils.applyClickEffect(btnClose, txtCustomerNumber, btnProceed);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the customer branch, including a missing key, is only
                    // printed; no dialog or toast appears.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inner class, so it can be created with MobileToDTHID.this as context; it also keeps the
     * single selection that onProceedClick and navigateAfterLogin read.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<Operator> operators;

        /**
         * -1 means no cell tapped yet; it is set only by the click listener in getView.
         */
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.layoutResourceId = R.layout.operator_view_1;
            this.operators = operators;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each redraw
            // rebuilds every cell.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView imgOperator = view.findViewById(R.id.operator_image);
            TextView txtOperatorName = view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            txtOperatorName.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, imgOperator, operator.getImage_name());

            // The selected cell gets the primary-colored border and visible triangle; every other
            // cell gets the gray border with the triangle removed from layout.
            if (selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged redraws every cell, which removes the highlight from
                    // the previously selected one.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
