/*
 * Screen that loads an operator list from the server, lets the user pick one in a grid and enter a
 * customer number, then asks the server to validate that customer and shows the outcome in a
 * dialog. Both requests go through ApiRequestTask with this activity as the callback.
 * navigateAfterLogin chooses how to parse each reply from requestState, which is set just before
 * each send. The chosen operator is held in the adapter's selectedPosition, which both
 * onProceedClick and the result dialog read.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both server replies, the operator list and the customer validation, arrive through the single
 * navigateAfterLogin method.
 */
public class HeavyRefresh extends AppCompatActivity implements LoginResultCallback {

    public EditText customerNumberEdit;
    public Button proceedButton;
    public GridView operatorGrid;

    // Which request the next server response belongs to
    public final Integer stateFetchOperators = 1;
    public final Integer stateValidateCustomer = 2;
    /**
     * 0 matches neither state constant, so navigateAfterLogin does nothing while requestState
     * holds it.
     */
    public Integer requestState = 0;

    /**
     * The operator choice is checked before the customer number, so only one error shows at a
     * time. Before the operator list has loaded the grid has no adapter, position becomes -1, and
     * the operator toast appears.
     */
    public void onProceedClick(View view) {
        Boolean check = true;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        int position = (adapter != null) ? adapter.selectedPosition : -1;
        if (position < 0) {
            check = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(customerNumberEdit, "")) {
            check = false;
            customerNumberEdit.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberEdit.requestFocus();
        }

        if (check) {
            // The adapter is non-null here because check stays true only when position was 0 or
            // more.
            Operator operator = ((OperatorAdapter) operatorGrid.getAdapter()).getItem(((OperatorAdapter) operatorGrid.getAdapter()).selectedPosition);
            HashMap<String, String> map = new HashMap<>();
            // The operator id is encrypted here, and FormUtils.putText adds the number under
            // "number".
            map.put("operator_id", AppUtils.encryptAes(operator.getOperator_id()));
            FormUtils.putText(customerNumberEdit, map, "number");

            // Set before sending so that the reply is parsed as a validation result.
            requestState = stateValidateCustomer;
            new ApiRequestTask(this, this, ApiUrls.VALIDATE_CUSTOMER_URL, map, this, true).sendRequest();
        }
    }

    /**
     * Parses the reply according to requestState. When isError is true nothing happens: no toast,
     * grid change or dialog.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(stateFetchOperators) == 0) {
                // A reply of exactly "1" means no package is assigned, and the grid is left
                // without an adapter.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    // A JSON error stops the loop, but operators parsed before it are still shown.
                    // A malformed third entry, for example, leaves two operators in the grid.
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String operator_id = obj.getString("operator_id");
                            String operator_name = obj.getString("operator_name");
                            String image_name = obj.getString("icon");
                            // The fourth Operator field is passed as null.
                            operators.add(new Operator(operator_id, operator_name, image_name, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OperatorAdapter adapter = new OperatorAdapter(this, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (requestState.compareTo(stateValidateCustomer) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.heavy_refresh_dialog, null);
                    TextView descriptionText = dialogView.findViewById(R.id.tvDescription);
                    ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                    TextView operatorNameText = dialogView.findViewById(R.id.tvOperator);
                    TextView customerNumberText = dialogView.findViewById(R.id.tvCustomerNumber);
                    TextView customerNameText = dialogView.findViewById(R.id.tvCustomerName);
                    ImageView statusImage = dialogView.findViewById(R.id.ivStatus);
                    Button okButton = dialogView.findViewById(R.id.btnOk);

                    // A success reply comes in one of three shapes: a nested data object with
                    // Message and CustomerName, a top-level message with no name, or desc and
                    // customerName at the top level.
                    if (status.equals("1")) {
                        String desc, customer_name;
                        if (object.has("data")) {
                            // object now points at the nested data; status was already captured,
                            // so the later checks still use the outer value.
                            object = object.getJSONObject("data");
                            desc = object.getString("Message");
                            customer_name = object.getString("CustomerName");
                        } else if (object.has("message")) {
                            desc = object.getString("message");
                            customer_name = "";
                        } else {
                            desc = object.getString("desc");
                            customer_name = object.getString("customerName");
                        }

                        descriptionText.setText(desc);
                        customerNameText.setText(customer_name);
                        statusImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        // On failure, only the message and a red cancel icon are shown, and the
                        // customer name view is left unset.
                        String message = object.getString("message");
                        descriptionText.setText(message);
                        statusImage.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }

                    // The number is read from the field when the reply arrives, not from the value
                    // that was sent.
                    String customer_no = customerNumberEdit.getText().toString().trim();
                    customerNumberText.setText(customer_no);

                    // The operator shown is the adapter's current selection at reply time.
                    Operator operator = ((OperatorAdapter) operatorGrid.getAdapter()).getItem(((OperatorAdapter) operatorGrid.getAdapter()).selectedPosition);
                    operatorNameText.setText(operator.getOperator_name());
                    AppUtils.loadBannerImage(this, operatorImage, operator.getImage_name());

                    builder.setView(dialogView);
                    // Not cancelable, so the OK button is the way to close the dialog.
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Only a successful validation also closes the screen; on failure the
                            // user stays and can correct the input.
                            if (status.equals("1"))
                                finish();
                        }
                    });
                    ViewUtils.applyClickEffect(okButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberEdit = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Set before the fetch so the first reply is treated as the operator list.
        requestState = stateFetchOperators;
        HashMap<String, String> map = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.FETCH_OPERATORS_URL, map, this, true).sendRequest();
        ViewUtils.applyClickEffect(proceedButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Grid adapter that tracks a single selected tile. Tapping a tile records its index and
     * redraws the grid, so only that tile shows the primary-colour border and the triangle.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        /**
         * -1 means nothing is selected, and onProceedClick treats any negative value as no choice.
         */
        public int selectedPosition = -1;
        public final Context context;
        public final int layoutResId;
        public final ArrayList<Operator> operators;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);

            this.context = context;
            this.layoutResId = R.layout.operator_view_1;
            this.operators = operators;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated on each call, and its click listener captures this position.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView  operatorNameText = view.findViewById(R.id.tvOperator);
            RelativeLayout background = view.findViewById(R.id.background_layout);
            LinearLayout triangle = view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            operatorNameText.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, operatorImage, operator.getImage_name());

            if (selectedPosition == position) {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the index and then calling notifyDataSetChanged redraws every tile,
                    // so the previously selected one goes back to the gray border.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
