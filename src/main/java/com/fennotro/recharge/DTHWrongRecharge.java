/*
 * Lets the user report a DTH recharge made to the wrong number. The screen first loads the DTH
 * operators into a grid of selectable tiles. onSubmitClick then validates the form and posts the
 * chosen operator with the wrong number, right number and description. Both requests answer
 * through navigateAfterLogin, and currentState, set just before each request, tells it whether the
 * reply is an operator list or a submit status. When the caller passes both operator_id and number
 * extras, the wrong-number field is filled and locked and the matching operator tile is
 * preselected.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRecharge extends AppCompatActivity implements LoginResultCallback {

    public GridView operatorGrid;
    public EditText wrongNumberInput, rightNumberInput, descriptionInput;
    public Button submitButton;

    /**
     * Tells navigateAfterLogin which request is pending: stateOperators while the operator list
     * loads, stateSubmit after a submit, and 0 before any request. It must be set before
     * sendRequest, because the callback has no other way to tell the two replies apart.
     */
    public Integer currentState = 0;
    public final Integer stateOperators = 1;
    public final Integer stateSubmit = 2;

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutResID;
        public final ArrayList<Operator> operators;
        public final String selectedOperatorId;
        /**
         * Index of the highlighted tile, or -1 while none is chosen; onSubmitClick reads it
         * directly to find the chosen operator.
         */
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, ArrayList<Operator> operators, String selectedOperatorId) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.layoutResID = R.layout.operator_view_1;
            this.operators = operators;
            this.selectedOperatorId = selectedOperatorId;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh tile and paints it from selectedPosition, so one redraw
            // of the grid is enough to move the highlight.
            View vi = LayoutInflater.from(context).inflate(layoutResID, null);

            ImageView ivLogo = vi.findViewById(R.id.operator_image);
            TextView OperatorName = vi.findViewById(R.id.tvOperator);
            RelativeLayout background = vi.findViewById(R.id.background_layout);
            LinearLayout triangle = vi.findViewById(R.id.triangle_layout);

            Operator Operator = operators.get(position);

            OperatorName.setText(Operator.getOperator_name());
            com.fennotro.data.AppUtils.loadBannerImage(context, ivLogo, Operator.getImage_name());

            Resources resources = context.getResources();
            // The selected tile gets the primary-colored border and its triangle marker; every
            // other tile gets the gray border with the marker hidden.
            if (selectedPosition == position) {
                background.setBackground(resources.getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                background.setBackground(resources.getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the position and calling notifyDataSetChanged redraws the whole
                    // grid, clearing the old highlight and drawing the new one; tapping the
                    // selected tile again keeps it selected.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(vi);

            // The tile matching the operator passed in by the caller clicks itself when drawn, so
            // it is preselected. This runs only while no tile is selected yet.
            if (selectedPosition < 0 && selectedOperatorId.equals(Operator.getOperator_id())) {
                // The click sets selectedPosition, so later redraws skip this branch and a tile
                // the user picks afterwards is kept.
                vi.performClick();
            }

            return vi;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        wrongNumberInput = findViewById(R.id.txtWrongNumber);
        rightNumberInput = findViewById(R.id.txtRightNumber);
        descriptionInput = findViewById(R.id.txtDescription);
        submitButton = findViewById(R.id.btnSubmit);

        // Set before the request so its reply is parsed as the operator list; the request carries
        // no parameters.
        currentState = stateOperators;
        HashMap<String, String> User = new HashMap<>();
        new ApiRequestTask(DTHWrongRecharge.this, DTHWrongRecharge.this, ApiUrls.DTH_OPERATORS, User, DTHWrongRecharge.this, true).sendRequest();
        ViewUtils.applyClickEffect(submitButton);
    }

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSubmitClick(View view) {
        boolean isValidate;

        // -1 stands for no choice, both when the grid has no adapter yet and when no tile was
        // tapped.
        int selectedIndex = -1;
        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        if (adapter != null) {
            selectedIndex = adapter.selectedPosition;
        }

        // Checks run in a fixed order and stop at the first failure, which alone gets its toast or
        // field error and focus; a form with no operator and empty fields therefore reports only
        // the missing operator.
        if (selectedIndex < 0) {
            isValidate = false;
            com.fennotro.data.AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(wrongNumberInput, "")) {
            isValidate = false;
            wrongNumberInput.setError(getResources().getString(R.string.please_enter_wrong_number));
            wrongNumberInput.requestFocus();
        } else if (FormUtils.textEquals(rightNumberInput, "")) {
            isValidate = false;
            rightNumberInput.setError(getResources().getString(R.string.please_enter_right_number));
            rightNumberInput.requestFocus();
        } else if (com.fennotro.ViewUtils.getEditTextValue(wrongNumberInput).equals(rightNumberInput.getText().toString().trim())) {
            isValidate = false;
            rightNumberInput.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
            rightNumberInput.requestFocus();
        } else if (FormUtils.textEquals(descriptionInput, "")) {
            isValidate = false;
            descriptionInput.setError(getResources().getString(R.string.please_enter_description));
            descriptionInput.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            // Reaching this branch means selectedIndex was at least 0, so the adapter exists and
            // selectedPosition is the index of a drawn tile.
            OperatorAdapter adapter1 = (OperatorAdapter) operatorGrid.getAdapter();
            Operator Operator = adapter1.getItem(adapter1.selectedPosition);

            HashMap<String, String> User = new HashMap<>();
            // The operator id is AES-encrypted before it goes into the request; the three text
            // fields are added by FormUtils.putText under the keys incorrect_number,
            // correct_number and description.
            User.put("operator_id", com.fennotro.data.AppUtils.encryptAes(Operator.getOperator_id()));
            FormUtils.putText(wrongNumberInput, User, "incorrect_number");
            FormUtils.putText(rightNumberInput, User, "correct_number");
            FormUtils.putText(descriptionInput, User, "description");

            // The state switches before sending so the reply is read as a submit status.
            currentState = stateSubmit;
            new ApiRequestTask(DTHWrongRecharge.this, DTHWrongRecharge.this, ApiUrls.DTH_WRONG_RECHARGE_SUBMIT, User, DTHWrongRecharge.this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Replies flagged as errors are ignored in both states.
        if (!isError) {
            if (currentState.compareTo(stateOperators) == 0) {
                // A bare "1" in place of the list means no package is assigned to the user; it is
                // shown as a toast and the grid gets no adapter.
                if (!result.equals("1")) {
                    ArrayList<Operator> operators = new ArrayList<>();
                    // A JSON error is only logged; operators read before it still reach the grid.
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String OperatorID = object.getString("operator_id");
                            String OperatorName = object.getString("operator_name");
                            String OperatorImage = object.getString("icon");
                            operators.add(new Operator(OperatorID,OperatorName, OperatorImage, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = getIntent();
                    String opId = "";
                    // Both extras are needed together; with them the wrong number is fixed to the
                    // given value and disabled so it cannot be edited, and opId lets the adapter
                    // preselect that operator.
                    if (intent.hasExtra("operator_id") && intent.hasExtra("number")) {
                        opId = intent.getStringExtra("operator_id");
                        String num = intent.getStringExtra("number");
                        wrongNumberInput.setText(num);
                        wrongNumberInput.setEnabled(false);
                    }
                    OperatorAdapter adapter = new OperatorAdapter(DTHWrongRecharge.this, operators, opId);
                    operatorGrid.setAdapter(adapter);
                } else {
                    com.fennotro.data.AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (currentState.compareTo(stateSubmit) == 0) {
                // StatusCodes2.CODE_27 means the report was accepted and closes the screen; "3"
                // means no recharge to the incorrect number was found; any other reply counts as a
                // failure, and in both of those cases the form stays open for another try.
                if (result.equals(StatusCodes2.CODE_27.toString())) {
                    com.fennotro.data.AppUtils.showToast(this, getResources().getString(R.string.submitted));
                    finish();
                } else if(result.equals("3")) {
                    com.fennotro.data.AppUtils.showToast(this, getResources().getString(R.string.recharge_of_incorrect_number_not_found));

                } else {
                    com.fennotro.data.AppUtils.showToast(this, getResources().getString(R.string.failed_to_submit));
                }
            }
        }
    }

}
