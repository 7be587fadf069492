/*
 * Lets the user fill in a landline bill payment (operator, STD code, number, amount) and hands it
 * to LandlineBillConfirm under request 6001. On creation it requests recent recharges and the
 * operator list (service_type 5). navigateAfterLogin parses the operator JSON into the shared
 * operators list and starts one OperatorImageTask per entry. Each task downloads an icon and
 * replaces the matching list entry. onListResult draws the recent recharge rows, and onResult
 * fills the wallet balance view that onResume looks up. The operators list is passed to
 * SelectOperator (request 9876) and used to look up operator images, so it must be loaded before
 * those lookups return icons.
 */
package com.fennotro.recharge;

import forms.FormUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import app.recharge.dialogs.LandlineCancelClickListener;
import app.recharge.dialogs.LandlineHistoryClick;
import app.recharge.dialogs.LandlineTextWatcher;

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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three callbacks fed by the requests started in onCreate and onResume.
 */
public class Landline extends AppCompatActivity implements LoginResultCallback, ListResultCallback2,
        StringCallback {

    public static final int DEFAULT_VALUE = 0;
    public EditText operatorInput, stdCodeInput, landlineNumberInput, amountInput,
            accountNumberInput;
    public LinearLayout accountLayout, recentRechargeLayout;
    public Button proceedButton;
    public TextView operatorIdText;
    /**
     * Filled by navigateAfterLogin. Each entry is replaced in place once its icon has downloaded.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public ArrayList<String> circleCodes;
    /**
     * Assigned in onResume rather than onCreate, so onResult relies on onResume having run first.
     */
    public TextView walletBalanceText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);
        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        circleCodes = new ArrayList<>();
        circleCodes.add("38");
        circleCodes.add("39");

        operatorInput = findViewById(R.id.txtOperator);
        stdCodeInput = findViewById(R.id.txtSTDCode);
        landlineNumberInput = findViewById(R.id.txtLandlineNumber);
        amountInput = findViewById(R.id.txtAmount);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        accountLayout = findViewById(R.id.lvAccountNumber);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // The account number row starts hidden. Its input is still copied into the confirm intent.
        accountLayout.setVisibility(View.GONE);

        // Loads recent recharges. The rows are drawn in onListResult.
        new ApiRequestTask(this, this, ApiUrls.RECENT_RECHARGES, new HashMap<>(), this,
                true).sendRequest();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current operator list so the picker can show it. The choice comes
                // back under request 9876.
                Intent i = new Intent(Landline.this, SelectOperator.class);
                i.putExtra("ServiceType", "Landline");
                i.putExtra("OperatorList", operators);
                startActivityForResult(i, 9876);
            }
        });
        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> postData = new HashMap<>();
        // Asks for landline operators (service type 5, encrypted like other post values). The
        // reply is parsed in navigateAfterLogin.
        postData.put("service_type", AppUtils.encryptAes(String.valueOf(5)));
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(Landline.this, Landline.this,
                this, postData, 9);
        apiResponseHandler.request();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks the fields in a fixed order: operator, STD code, number, amount. Only the first
     * failure is reported, as a toast or a field error.
     */
    public void onProceedClick(View v) {
        Boolean isValid = false;
        Double amount;

        try {
            // Unparsable or empty amounts become 0.0 and fail the amount check.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // The hidden operator id text holds the selection. Both "" and "0" count as no operator
        // chosen.
        if (FormUtils.textEquals(operatorIdText, "") ||
                FormUtils.textEquals(operatorIdText, "0")) {
            isValid = false;
            AppUtils.showToast(Landline.this,
                    getResources().getString(R.string.please_select_operator));

        } else if (FormUtils.textEquals(stdCodeInput, "")) {
            isValid = false;
            stdCodeInput.setError(getResources().getString(R.string.please_enter_std_code));
            stdCodeInput.requestFocus();
        } else if (FormUtils.textEquals(landlineNumberInput, "")) {
            isValid = false;
            landlineNumberInput.setError(getResources().
                    getString(R.string.please_enter_landline_number));
            landlineNumberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            Intent i = new Intent(Landline.this, LandlineBillConfirm.class);
            // The form values travel under fixed keys. The hidden operator id is copied with the
            // shared text helper.
            FormUtils.putEditTextExtra(operatorInput, i, "Operator");
            FormUtils.putEditTextExtra(stdCodeInput, i, "STDCode");
            FormUtils.putEditTextExtra(landlineNumberInput, i, "LandlineNumber");
            FormUtils.putEditTextExtra(amountInput, i, "Amount");
            FormUtils.putEditTextExtra(accountNumberInput, i, "AccountNumber");
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, i, "OperatorID");

            // Looks up the chosen operator's bitmap in operators by id and sends it as a byte
            // array.
            byte[] imageBytes = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.
                    getText().toString(), operators));
            i.putExtra("OperatorImage", imageBytes);
            startActivityForResult(i, 6001);
        }
    }

    public void onChangeOperatorClick(View v) {
        // Opens the same operator picker as tapping the operator field, under the same request
        // code.
        Intent i = new Intent(Landline.this, SelectOperator.class);
        i.putExtra("ServiceType", "Landline");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }

    /**
     * Downloads one operator's icon off the main thread and swaps a copy carrying the bitmap into
     * operators.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] params) {
            operator = (Operator) params[0];
            // An empty image name skips the download. Any exception during the download also
            // yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.OPERATOR_IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL imageUrl = new URL(url);
                    return BitmapFactory.decodeStream(imageUrl.openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Operator entries are rebuilt with the bitmap rather than changed. The list keeps its
            // order because the new entry replaces the one at the index found by id. For example,
            // id "12" found at index 3 is stored back at index 3.
            Operator r = new Operator(operator.getOperator_id(), operator.getOperator_name(),
                    operator.getImage_name(), bitmap);
            int index = AppUtils.indexOfOperator(r.getOperator_id(), operators);
            operators.set(index, r);

            String on = r.getOperator_id();
            String Id = operatorIdText.getText().toString().trim();

            if (on.equals(Id)) {
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the confirm screen's "Response" code to a message. CODE_15 opens a summary dialog,
        // the other listed codes show toasts, and any other code is ignored.
        if (requestCode == 6001 && resultCode == RESULT_OK && data != null) {
            String Response = data.getStringExtra("Response");
            if (Response.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (Response.equals(StatusCodes2.CODE_15.toString())) {

                String message = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(Landline.this);
                // Back and outside taps can't dismiss the dialog. Only the OK button's listener is
                // attached.
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(Landline.this).inflate(R.layout.dialog_view, null);
                TextView titleText = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                TextView numberText = dialogView.findViewById(R.id.tvNumber);
                TextView circleText = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountText = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                titleText.setText(message);
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.
                        getText().toString(), operators));

                // Shows the number as STD code and number joined by "-", e.g. "040" and "2345678"
                // give "040-2345678", the same form navigateAfterLogin splits.
                numberText.setText(stdCodeInput.getText().toString().trim() + "-" +
                        landlineNumberInput.getText().toString().trim());
                circleText.setText(operatorInput.getText().toString().trim());
                amountText.setText(getResources().getString(R.string.rupee) + " " +
                        amountInput.getText().toString().trim());
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                btnOk.setOnClickListener(new LandlineCancelClickListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);

            } else if (Response.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (Response.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(this, getResources().
                        getString(R.string.please_enter_valid_amount));
            } else if (Response.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (Response.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (Response.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (Response.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(this,
                        getResources().getString(R.string.system_error_please_contact_admin));
            } else if (Response.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (Response.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 &&
                resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");

            // Stores the picked id in the hidden text used by validation and image lookup, and the
            // name in the visible field.
            operatorIdText.setText(operator_id);
            operatorInput.setText(operator_name);
        } else if (requestCode == 6002 &&
                resultCode == RESULT_OK && data != null) {
            // Results under 6002 go to AppUtils.showRechargeStatusPopup.
            AppUtils.showRechargeStatusPopup(data.getStringExtra("Response"), this, this);
        }
    }

    @Override
    public final void navigateAfterLogin(String Response, boolean isError) {
        if (!isError) {
            // A response of "1" means no package is assigned. Anything else is parsed as a JSON
            // array of operators.
            if (Response.equals("1")) {
                AppUtils.showToast(this,
                        getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // Replaces the list on each reply. Entries start with a null bitmap until
                    // their OperatorImageTask finishes.
                    operators = new ArrayList<>();

                    JSONArray array = new JSONArray(Response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        String operator_id = row.getString("operator_id");
                        String operator_name = row.getString("operator_name");
                        String image_name = row.getString("icon");

                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                        new OperatorImageTask().execute(operator);
                    }

                    Intent i = getIntent();
                    // Prefills the form from the launching intent only when all four extras are
                    // present, after the operator list is loaded.
                    if (i.hasExtra("Number") && i.hasExtra("Operator") && i.hasExtra("Amount")
                            && i.hasExtra("OperatorID")) {
                        String number = i.getStringExtra("Number");
                        // Splits on "-", so "040-2345678" puts "040" in the STD field and
                        // "2345678" in the number field. A number without a dash goes wholly into
                        // the number field.
                        if (number.contains("-")) {
                            String s[] = number.split("-");
                            stdCodeInput.setText(s[0]);
                            landlineNumberInput.setText(s[1]);
                        } else {
                            landlineNumberInput.setText(number);
                        }

                        operatorInput.setText(i.getStringExtra("Operator"));
                        amountInput.setText(i.getStringExtra("Amount"));
                        operatorIdText.setText(i.getStringExtra("OperatorID"));
                    }
                    // Attached after the prefill, so the setText calls above don't reach the
                    // watcher. It is not attached if the JSON fails to parse.
                    operatorInput.addTextChangedListener(new LandlineTextWatcher(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        // Rebuilds the list from scratch on every result, putting a divider before each row except
        // the first.
        recentRechargeLayout.removeAllViews();

        for(int i = 0 ; i < list.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView numberText = view.findViewById(R.id.tvNumber);
            TextView amountText = view.findViewById(R.id.tvRechargeAmount);
            TextView dateText = view.findViewById(R.id.tvRechargeDate);
            TextView statusTxt = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);
            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");

            AppUtils.loadBannerImage(this, operatorImage, operator_image);

            numberText.setText(map.get("number"));
            amountText.setText(map.get("amount"));
            dateText.setText(map.get("date"));

            String status = map.get("status");
            // Maps the status code to a colour and label. An unmatched status leaves the view's
            // defaults.
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                statusTxt.setTextColor(getResources().getColor(R.color.green));
                statusTxt.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                statusTxt.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusTxt.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                statusTxt.setTextColor(getResources().getColor(R.color.yellow));
                statusTxt.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                statusTxt.setTextColor(getResources().getColor(R.color.blue));
                statusTxt.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                statusTxt.setTextColor(getResources().getColor(R.color.gray));
                statusTxt.setText(R.string.request);
            }

            // Each row passes its status and recharge id to LandlineHistoryClick.
            view.setOnClickListener(new LandlineHistoryClick(this, status, recharge_id));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public final void onResult(String Response) {
        walletBalanceText.setText(Response);
    }

    public void onAddMoneyClick(View v) {
        Intent i = new Intent(Landline.this, AddMoneyOptions.class);
        startActivity(i);
    }

    @Override
    public final void onResume() {
        super.onResume();
        walletBalanceText = findViewById(R.id.tvWalletBalance);

        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(Landline.this, Landline.this, this,
                false, 5);
        apiResponseHandler.request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
