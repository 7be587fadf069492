/*
 * Runs a form for paying an insurance policy. On creation it requests the operator list and sends
 * a second request through ApiResponseHandler, and on every resume it requests the wallet balance.
 * The user picks an operator in SelectOperator, then enters a policy ID, a birth date and an
 * optional mobile number and email. validateInputs gates both the proceed path and the view-info
 * path, and each path ends by launching InsuranceConfirm with request code 8001. currentState
 * records which ApiRequestTask was sent last, so the shared callback navigateAfterLogin knows how
 * to read its result. Background icon downloads replace entries in the shared operators list as
 * they finish.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiResponseHandler;
import app.recharge.dialogs.InsuranceCancelClickListener;
import app.recharge.dialogs.InsuranceDatePickerListener;
import app.recharge.dialogs.InsuranceHistoryClickListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.AddMoneyOptions;

import in.srplus.R;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden navigateAfterLogin, onListResult and onResult receive network results, because
 * the activity passes itself as the callback to ApiRequestTask and ApiResponseHandler.
 */
public class Insurance extends AppCompatActivity implements LoginResultCallback, ListResultCallback2, StringCallback {
    public EditText operator, policyId, amount, mobileNumber, birthDate, email;
    public Button proceedButton;
    /**
     * Holds the selected operator's ID, not its name. validateInputs treats "" or "0" as no
     * selection, and icon lookups in operators match against this text.
     */
    public TextView operatorId;
    /**
     * Assigned in onResume rather than onCreate, so onResult writes to whatever view that lookup
     * found.
     */
    public TextView walletBalance;
    public LinearLayout recentRechargeLayout;

    /**
     * Starts at 0 and is set to loadOperatorsState or confirmState just before each ApiRequestTask
     * is sent. Because the fields are Integer objects, they are compared with compareTo rather
     * than ==.
     */
    public Integer currentState = 0;
    public final Integer loadOperatorsState = 1, confirmState = 2;
    /**
     * Replaced as a whole when operator JSON arrives, and updated entry by entry as icons load. It
     * is passed to SelectOperator as an extra and searched to find icon bitmaps for the dialog and
     * the confirm screen.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    public static final int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        getSupportActionBar().setTitle(R.string.insurance);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operator = (EditText) findViewById(R.id.txtOperator);
        policyId = (EditText) findViewById(R.id.txtPolicyID);
        amount = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        mobileNumber = (EditText) findViewById(R.id.txtMobileNumber);
        operatorId = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);
        birthDate = (EditText) findViewById(R.id.txtBirthDate);
        email = (EditText) findViewById(R.id.txtEmail);

        Boolean isConnected = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // Must be set before sending, so navigateAfterLogin parses the reply as the operator JSON
        // array.
        currentState = loadOperatorsState;
        new ApiRequestTask(Insurance.this, this, ApiUrls.GET_OPERATORS, params, this, isConnected).sendRequest();

        // Opens SelectOperator with the current list; the choice returns under request code 9876.
        // If tapped before the operators reply arrives, the list passed is the empty initial one.
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Insurance.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Insurance");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        HashMap<String, String> map = new HashMap<>();
        // The service_type value is AES-encrypted before sending, like the other request values.
        map.put("service_type", AppUtils.encryptAes(String.valueOf(8)));
        new ApiResponseHandler(Insurance.this, this, this, map, 9).request();

        operatorId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The picker opens on today, or on the date already in the field if it parses as
        // dd/MM/yyyy. The chosen date is handled by InsuranceDatePickerListener.
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();

                if (!FormUtils.textEquals(birthDate, "")) {
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = com.fennotro.ViewUtils.handleParseError(e);
                    }
                    c.setTime(date);
                }

                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so a field of "15/08/1990" opens the picker on
                // year 1990, month 7, day 15, which DatePickerDialog expects in that form.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(Insurance.this,
                        new InsuranceDatePickerListener(Insurance.this), year, month, day);
                com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });
        ViewUtils.applyClickEffect(proceedButton, birthDate);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one error appears per
     * call. Missing operator and birth-date errors appear as toasts; the other errors appear
     * through setError. Focus moves to the failing field, except for the operator check, which
     * sets no focus view.
     */
    public final Boolean validateInputs() {
        Boolean isValid = true;
        View focusView = null;
        if (FormUtils.textEquals(operatorId, "") || FormUtils.textEquals(operatorId, "0")) {
            isValid = false;
            AppUtils.showToast(Insurance.this, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textEquals(policyId, "")) {
            isValid = false;
            policyId.setError(getResources().getString(R.string.please_enter_policy_id));
            focusView = policyId;
        } else if (FormUtils.textEquals(birthDate, "")) {
            isValid = false;
            AppUtils.showToast(Insurance.this, getResources().getString(R.string.please_enter_birth_date));
            focusView = birthDate;
        } else if (FormUtils.textLength(mobileNumber) > 0 && !com.fennotro.ViewUtils.isEditTextFilled(mobileNumber)) {
            isValid = false;
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileNumber;
        } else if (!FormUtils.textEquals(email, "") && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            isValid = false;
            email.setError(getResources().getString(R.string.please_enter_valid_email_id));
            focusView = email;
        }
        if (focusView != null)
            focusView.requestFocus();
        return isValid;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // This local amount shadows the EditText field, so the success dialog shows the amount
            // returned by the confirm screen, not the form's text.
            String amount = data.getStringExtra("Amount");

            // The Response extra is compared to StatusCodes2 constants by their string form.
            // CODE_15 shows a summary dialog, the listed error codes show toasts, and any other
            // value shows nothing.
            if (response.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(StatusCodes2.CODE_15.toString())) {
                String title = getResources().getString(R.string.payment_request_submitted);

                // Apart from the amount, the dialog is filled from the current form fields and the
                // operators list. What it shows therefore matches what was submitted only while
                // those fields are unchanged since launch.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                ArrayList<Operator> list = operators;
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorId.getText().toString(), list));
                tvNumber.setText(policyId.getText().toString().trim());
                tvOperatorCircle.setText(operator.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // A transparent window background leaves only the inflated dialog_view drawing
                // visible.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                btnOk.setOnClickListener(new InsuranceCancelClickListener(this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(Insurance.this,
                        getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.system_down));
            } else if (response.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(Insurance.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The chosen ID goes into operatorId, which validation and icon lookup use; the
            // display name goes into the visible operator field.
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");
            operatorId.setText(operator_id);
            operator.setText(operator_name);
        } else if (requestCode == 8002 && resultCode == RESULT_OK && data != null) {
            AppUtils.showRechargeStatusPopup(data.getStringExtra("Response"), this, this);
        }
    }

    /**
     * Invoked with a View, as a layout click handler. It sends the same extras as the confirmState
     * branch of navigateAfterLogin, but goes straight to InsuranceConfirm without a server lookup.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(Insurance.this, InsuranceConfirm.class);
            FormUtils.putEditTextExtra(operator, intent, "Operator");
            FormUtils.putEditTextExtra(policyId, intent, "PolicyID");
            FormUtils.putEditTextExtra(mobileNumber, intent, "MobileNumber");
            FormUtils.putEditTextExtra(amount, intent, "Amount");
            com.fennotro.ViewUtils.putTextExtra(operatorId, intent, "OperatorID");
            FormUtils.putEditTextExtra(birthDate, intent, "BirthDate");
            ArrayList<Operator> list = operators;
            // The icon is found by the current operator ID in operators and sent as bytes, since
            // Bitmap itself is not put on the intent here.
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorId.getText().toString(), list)));
            startActivityForResult(intent, 8001);
        }
    }

    /**
     * Validates first, then builds the request parameters from the operator ID, policy ID and
     * mobile number. The reply is handled by navigateAfterLogin in confirmState.
     */
    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(operatorId, params, "operator_id");
            FormUtils.putText(policyId, params, "number");
            FormUtils.putText(mobileNumber, params, "mobile_number");

            String birth_date = "";
            try {
                // Converts the birth date from the display format to the request format, for
                // example "05/03/1985" becomes "1985-03-05". On a ParseException the stack trace
                // is printed and birth_date keeps its initial value.
                Date oneWayTripDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                birth_date = new SimpleDateFormat("yyyy-MM-dd").format(oneWayTripDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The value is AES-encrypted like the other entries put into params; the sender
            // encrypts the key.
            params.put("birth_date", AppUtils.encryptAes(birth_date));

            // Set before sending so that a successful reply opens InsuranceConfirm rather than
            // being parsed as operators.
            currentState = confirmState;
            new ApiRequestTask(Insurance.this, this, ApiUrls.VIEW_INSURANCE_INFO, params, this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            // Only the !isError branch does any work here. When the flag is true, the response
            // is ignored in both states.
            if (currentState.compareTo(loadOperatorsState) == 0) {
                // A result of exactly "1" means no package is assigned, so a toast is shown. Any
                // other text is parsed as a JSON array of objects with operator_id, operator_name
                // and icon.
                if (result.equals("1")) {
                    AppUtils.showToast(Insurance.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is reset before parsing, so a repeated reply does not add
                        // duplicates. If parsing throws part-way through, the list keeps only the
                        // operators read before the error.
                        operators = new ArrayList<>();
                        JSONArray operatorArray = new JSONArray(result);

                        for (int i = 0; i < operatorArray.length(); i++) {
                            JSONObject operatorObject = operatorArray.getJSONObject(i);

                            String operator_id = operatorObject.getString("operator_id");
                            String operator_name = operatorObject.getString("operator_name");
                            String icon = operatorObject.getString("icon");
                            // Each operator starts without a bitmap, and one OperatorIconLoader is
                            // started per operator to fetch its icon.
                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);
                            new Insurance.OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        // Prefill the form from the launching intent's extras
                        Intent intent = getIntent();
                        // The form is prefilled only when all four extras are present, and only
                        // after the operator JSON has parsed without error.
                        if(intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            policyId.setText(intent.getStringExtra("Number"));
                            operator.setText(intent.getStringExtra("Operator"));
                            amount.setText(intent.getStringExtra("Amount"));
                            operatorId.setText(intent.getStringExtra("OperatorID"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentState.compareTo(confirmState) == 0) {
                Intent intent = new Intent(Insurance.this, InsuranceConfirm.class);
                FormUtils.putEditTextExtra(operator, intent, "Operator");
                FormUtils.putEditTextExtra(policyId, intent, "PolicyID");
                FormUtils.putEditTextExtra(mobileNumber, intent, "MobileNumber");
                FormUtils.putEditTextExtra(amount, intent, "Amount");
                com.fennotro.ViewUtils.putTextExtra(operatorId, intent, "OperatorID");
                FormUtils.putEditTextExtra(birthDate, intent, "BirthDate");
                ArrayList<Operator> list = operators;
                intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorId.getText().toString(), list)));
                startActivityForResult(intent, 8001);
            }
        }
    }

    /**
     * Clears recentRechargeLayout and rebuilds it. A divider is inserted before every row except
     * the first, so three items give five child views: row, divider, row, divider, row.
     */
    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                LayoutInflater li_divider = LayoutInflater.from(this);
                View view_divider = li_divider.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view_divider);
            }

            LayoutInflater li_recent_recharge = LayoutInflater.from(this);
            View view_recent_recharge = li_recent_recharge.inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = (ImageView) view_recent_recharge.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) view_recent_recharge.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) view_recent_recharge.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) view_recent_recharge.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) view_recent_recharge.findViewById(R.id.tvStatus);

            HashMap<String, String> item = list.get(i);
            String recharge_id = item.get("recharge_id");
            String operator_id = item.get("operator_id");
            AppUtils.loadBannerImage(this, ivOperator, item.get("operator_image"));
            tvNumber.setText(item.get("number"));
            tvRechargeAmount.setText(item.get("amount"));
            tvRechargeDate.setText(item.get("date"));

            // Maps the status to a colour and label using StatusCodes CODE_ONE to CODE_FIVE. Any
            // other value leaves tvStatus as inflated, but the row still gets its click listener
            // with that status and recharge_id.
            String status = item.get("status");
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }
            view_recent_recharge.setOnClickListener(new InsuranceHistoryClickListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(view_recent_recharge);
            recentRechargeLayout.addView(view_recent_recharge);
        }
    }

    @Override
    public final void onResult(String balance) {
        walletBalance.setText(balance);
    }

    /**
     * Downloads one operator's icon off the main thread. doInBackground takes the first element of
     * an Operator array, reads BASE_URL plus the image name through a Firebase Performance
     * monitored stream, and decodes it. It returns null when the image name is empty or when any
     * exception is thrown.
     */
    public final class OperatorIconLoader extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Kept in a field so onPostExecute, which gets only the bitmap, knows which operator
            // it belongs to.
            operator = ((Operator[]) objects)[0];
            if (!operator.getImage_name().equals("")) {
                String downloadLink = ApiUrls.BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(downloadLink);
                    Bitmap bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Operator is rebuilt with the downloaded bitmap, or null, rather than modified in
            // place.
            Operator opr = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            ArrayList<Operator> list = operators;
            // The slot is found by operator ID in the current operators list when the download
            // finishes, not by the loop index used when the task was started.
            int position = AppUtils.indexOfOperator(operator.getOperator_id(), list);
            operators.set(position, opr);

            if (opr.getOperator_id().equals(operatorId.getText().toString().trim())) {

            }
        }
    }

    /**
     * No result is awaited; the balance is requested again in onResume when this activity returns.
     */
    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Insurance.this, AddMoneyOptions.class));
    }

    /**
     * Does the same as tapping the operator field, with the same request code 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Insurance");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The view is looked up before the balance request on every resume, so onResult has a view
        // to write to.
        walletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(Insurance.this, this, this, false, 5).request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
