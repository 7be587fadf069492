/*
 * Runs a mobile recharge screen for prepaid or postpaid service, chosen by the ServiceType extra.
 * The user enters a number, operator, circle and amount; the activity validates them and hands off
 * to a confirmation screen or a postpaid bill lookup. Every ApiRequestTask response arrives in
 * navigateAfterLogin, so each sender first stores a code in requestType and that code picks the
 * parsing branch. Child screens for operators, circles, plans, contacts, speech and confirmation
 * report back by request code in onActivityResult. Text watchers on the operator and circle fields
 * discard fetched plans whenever the selection changes.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.navigation.SettingsRequest;

import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.recharge.dialogs.DialogCancelClickListener;
import app.recharge.dialogs.DialogDismissOnlyClickListener;
import app.recharge.dialogs.MobileAddMoneyClickListener;
import app.recharge.dialogs.MobileCollectPayClickListener;
import app.recharge.dialogs.MobileFinishClickListener;
import app.recharge.dialogs.MobileFundRequestClickListener;
import app.recharge.dialogs.MobileIciciClickListener;
import app.recharge.dialogs.MobilePaytmClickListener;
import app.recharge.dialogs.MobileSelectUpiClickListener;
import app.recharge.dialogs.MobileHistoryClick;
import forms.FormUtils;
import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleCallback;
import com.fennotro.data.Defaults;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.data.Operator;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import in.srplus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback target for several network helpers at once: list, string, circle,
 * settings and payment-option callbacks all land on this same instance and update the shared
 * fields below.
 */
public class MobileActivity extends AppCompatActivity implements CircleCallback, LoginResultCallback, ListResultCallback2, StringCallback, PaymentOptionsListener, SettingsCallback {

    public EditText operatorEdit, amountEdit, mobileNumberEdit, circleEdit;
    public TextView planText, operatorIdText, circleIdText, walletBalanceText;
    public ImageButton contactButton;
    public Button proceedButton, postpaidBillButton;
    public AppCompatButton plansButton, viewPlanButton, cashbackButton;
    public LinearLayout recentRechargeLayout, circleLayout;
    /**
     * Holds "Prepaid-Mobile" or "Postpaid-Mobile" from the launching intent. Nearly every branch
     * only tests for "Prepaid-Mobile" and treats any other value as postpaid, for example when
     * choosing the operator URL or sending service type id 2.
     */
    public String serviceType;
    /**
     * Filled by the operators branch of navigateAfterLogin. Entries start without a bitmap and are
     * replaced in place by LoadOperatorImageTask. getOperatorImage later looks up the icon here by
     * operator id.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    /**
     * Replaced wholesale by onCirclesLoaded and handed to SelectCircle as its pick list; it stays
     * empty until that callback runs.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Holds amount/description pairs from the plans response. The amount watcher matches typed
     * amounts against it to fill planText. Resets always assign a new empty list instead of
     * clearing the existing one.
     */
    public ArrayList<ListDataItem> rechargePlans = new ArrayList<>();
    /**
     * Holds categorised plans built by the mobile and DTH plan branches and passed whole to
     * MobilePlansActivity.
     */
    public ArrayList<MobilePlan> mobilePlans = new ArrayList<>();

    // Tells navigateAfterLogin which request the incoming response belongs to
    public Integer requestType = 0;
    /**
     * Dispatch codes for navigateAfterLogin. A sender writes one into requestType just before
     * sendRequest, and the value held when a response arrives decides how it is parsed.
     */
    public final Integer requestTypeCircleInfo = 1, requestTypePlans = 2, requestTypeOperators = 3, requestTypeCommission = 4, requestTypeMobilePlans = 5, requestTypeDthPlans = 6, requestTypeCircleFlags = 7, requestTypeBill = 8, requestTypeRecharge = 9;
    /**
     * circleShown controls whether the circle row is visible and whether validateInput demands a
     * circle. operatorCheck gates the number-to-operator lookup in prefillFromIntent. Both start
     * true and change only in the circle flags branch.
     */
    public Boolean circleShown = true, operatorCheck = true;

    // Request code for the speech recognizer
    public final int voiceSearchCode = 3012;

    public static final int NO_FLAG = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorEdit = findViewById(R.id.txtOperator);
        amountEdit = findViewById(R.id.txtAmount);
        mobileNumberEdit = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planText = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdText = findViewById(R.id.tvOperatorID);
        circleIdText = findViewById(R.id.tvCircleID);
        circleEdit = findViewById(R.id.txtCircle);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        postpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        Intent intent = getIntent();
        // Only the two known service types set a title and toggle the plan and bill controls;
        // other values keep the layout defaults. The extra is needed either way, because the
        // operator request below calls serviceType.equals without a null check.
        if(intent.hasExtra("ServiceType")) {
            serviceType = intent.getExtras().getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                postpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planText.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                postpaidBillButton.setVisibility(View.VISIBLE);
            }
        }

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system contact picker is used only once READ_CONTACTS is granted. Otherwise
                // the permission is requested under code 6571, and onRequestPermissionsResult
                // opens the picker if the user grants it.
                int permission = PermissionChecker.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (MobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    } else {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    }
                } else {
                    pickContact();
                }
            }
        });

        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plans are fetched only for prepaid. For any other service type the click does
                // nothing, and postpaid also hides this button in onCreate.
                if(serviceType.equals("Prepaid-Mobile")) {
                    if (FormUtils.textEquals(mobileNumberEdit, "")) {
                        mobileNumberEdit.setError(getResources().getString(R.string.please_enter_mobile_number));
                        mobileNumberEdit.requestFocus();
                    } else {
                        // Requires exactly 10 characters plus a filled field before asking for
                        // plans. An operator id of "" or "0" means none is chosen; "0" is what the
                        // reset branches of navigateAfterLogin write.
                        if (FormUtils.textLength(mobileNumberEdit) != 10 || !com.fennotro.ViewUtils.isEditTextFilled(mobileNumberEdit)) {
                            mobileNumberEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberEdit.requestFocus();
                        } else if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
                            AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
                        } else {
                            Boolean isConnected = true;
                            HashMap<String, String> dataToSend = new HashMap<>();
                            FormUtils.putText(mobileNumberEdit, dataToSend, "number");
                            // The operator id is encrypted with AppUtils.encryptAes before
                            // sending. requestType is set before sendRequest so the reply is
                            // parsed by the plans branch, which opens PlansActivity.
                            dataToSend.put("operator", AppUtils.encryptAes(operatorIdText.getText().toString()));
                            requestType = requestTypePlans;
                            new ApiRequestTask(MobileActivity.this, MobileActivity.this, ApiUrls.RECHARGE_PLANS_URL, dataToSend, MobileActivity.this, isConnected).sendRequest();
                        }
                    }
                }
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Prepaid only. planText is blanked, then the typed amount is compared as exact
                // text with each plan amount, and the first match supplies the description.
                // Example: with a plan "199", typing "19" leaves planText empty and typing "199"
                // shows that plan, while "199.0" matches nothing. With no fetched plans the loop
                // is skipped and planText stays empty.
                if(serviceType.equals("Prepaid-Mobile")) {
                    planText.setText("");
                    String amount = com.fennotro.ViewUtils.getEditTextValue(amountEdit);
                    for (int i = 0; i < rechargePlans.size(); i++) {
                        if (amount.equals(rechargePlans.get(i).getRechargeAmount())) {
                            planText.setText(rechargePlans.get(i).getDescription());
                            break;
                        } else {
                            planText.setText("");
                        }
                    }
                }
            }
        });

        // Operators are requested as soon as the screen opens, with an empty body; the service
        // type only picks the URL. The reply goes to the operators branch, which then starts the
        // settings request.
        Boolean isConnected = true;
        String apiUrl = serviceType.equals("Prepaid-Mobile") ? ApiUrls.PREPAID_OPERATORS_URL : ApiUrls.POSTPAID_OPERATORS_URL;
        HashMap<String, String> dataToSend = new HashMap<>();
        requestType = requestTypeOperators;
        new ApiRequestTask(MobileActivity.this, MobileActivity.this, apiUrl, dataToSend, MobileActivity.this, isConnected).sendRequest();

        // The picker receives the operator list loaded so far, which is empty if the operators
        // reply has not arrived yet. The chosen id and name come back under request code 9876.
        operatorEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(MobileActivity.this, SelectOperator.class);
               intent.putExtra("ServiceType", serviceType);
               if(serviceType.equals("Prepaid-Mobile")) {
                   intent.putExtra("OperatorList", prepaidOperators);
               } else if(serviceType.equals("Postpaid-Mobile")) {
                   intent.putExtra("OperatorList", postpaidOperators);
               }
               startActivityForResult(intent, 9876);
            }
        });

        // The chosen circle's id and name come back under request code 1654 and are written to
        // circleIdText and circleEdit.
        circleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(MobileActivity.this, SelectCircle.class);
               intent.putExtra("CircleList", circles);
               startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, plansButton, operatorEdit, circleEdit, cashbackButton, viewPlanButton);

        HashMap<String, String> hashmap = new HashMap<>();
        // Service type id is 1 for prepaid and 2 otherwise, encrypted before sending. This request
        // goes through ApiResponseHandler and does not touch requestType.
        String serviceTypeValue = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
        hashmap.put("service_type", AppUtils.encryptAes(serviceTypeValue));
        new ApiResponseHandler(MobileActivity.this, MobileActivity.this, MobileActivity.this, hashmap, 9).request();

        operatorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the operator name drops fetched plans, whether typed, picked, or
                // written by code such as the circle info branch. This keeps the previous
                // operator's plans from filling planText.
                clearPlanState(MobileActivity.this);
            }
        });

        circleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A circle change drops fetched plans the same way as an operator change, because
                // plan lists depend on both selections.
                clearPlanState(MobileActivity.this);
            }
        });
    }

    /**
     * Takes the activity explicitly so the anonymous watchers can pass MobileActivity.this. It
     * blanks planText and swaps both plan lists for new empty ones. Operator and circle selections
     * are left as they are.
     */
    public static void clearPlanState(MobileActivity activity) {
        activity.planText.setText("");
        activity.rechargePlans = new ArrayList<>();
        activity.mobilePlans = new ArrayList<>();
    }

    /**
     * Asks the system picker for a phone-number entry, so the returned URI points at a single
     * phone row. The result is read in onActivityResult under code 1001. If no app can handle the
     * pick, a toast is shown and nothing else changes.
     */
    public void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(i, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Checks run in a fixed order: number present, number valid, operator chosen, circle chosen
     * (only when circleShown), amount positive. Operator and circle failures show a toast and
     * return at once. Field failures set an error and focusView, which gets focus at the end.
     * Returns true only when every check passes.
     */
    public Boolean validateInput() {
        String mobile = com.fennotro.ViewUtils.getEditTextValue(mobileNumberEdit);
        String amount = com.fennotro.ViewUtils.getEditTextValue(amountEdit);
        Double value;
        try {
            // Unparseable amounts fall back to 0.0 so they fail the positive-amount check below.
            // Example: "abc" becomes 0.0 and shows the please-enter-amount error.
            value = Double.parseDouble(amount);
        } catch (Exception e) {
            value = 0.0;
        }

        View focusView = null;
        Boolean cancel = false;
        if (mobile.equals("")) {
            mobileNumberEdit.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileNumberEdit;
            cancel = true;
        } else {
            // The number must be exactly 10 characters and also pass AppUtils.isValidMobile.
            // Either failure gives the same error message.
            if(mobile.length() != 10 || !AppUtils.isValidMobile(mobile)) {
                mobileNumberEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                focusView = mobileNumberEdit;
                cancel = true;
            } else if (FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
                AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
                return false;
            } else if(circleShown && (FormUtils.textEquals(circleIdText, "") || FormUtils.textEquals(circleIdText, "0"))) {
                AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.please_select_circle));
                return false;
            } else if (value.compareTo(0.0) <= 0) {
                amountEdit.setError(getResources().getString(R.string.please_enter_amount));
                focusView = amountEdit;
                cancel = true;
            }
        }

        // focusView is always set whenever cancel is true, because each branch that sets cancel
        // also assigns a field to focus.
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6571: {
                // Only the first grant result is checked, since the request under 6571 asks for a
                // single permission. A denial shows a toast and the picker stays closed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.permission_denied));
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the NUMBER column of the picked phone row and strips separators, then drops a
        // country prefix if the result is not already 10 characters. Example: "+91 90000 12345"
        // becomes "+919000012345" (13 characters), starts with "+91", and ends up as "9000012345".
        // "919000012345" loses its first two characters the same way. An 11-character
        // "09000012345" is kept as is.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String phoneNumber = PhoneNumberUtils.stripSeparators(num);
                if (phoneNumber.length() != 10) {
                    if(phoneNumber.startsWith("+91")) {
                        phoneNumber = phoneNumber.substring(3);
                    } else if(phoneNumber.startsWith("91")) {
                        phoneNumber = phoneNumber.substring(2);
                    }
                }
                mobileNumberEdit.setText(phoneNumber);
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String id = data.getStringExtra("OperatorID");
            String name = data.getStringExtra("OperatorName");
            operatorIdText.setText(id);
            operatorEdit.setText(name);
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            amountEdit.setText(amount);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String id = data.getStringExtra("CircleID");
            String name = data.getStringExtra("CircleName");
            circleIdText.setText(id);
            circleEdit.setText(name);
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            AppUtils.showRechargeStatusPopup(data.getStringExtra("Response"), MobileActivity.this, MobileActivity.this);
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            if (response.equals(Defaults.TRANSACTION_SERVICE_NOT_ACTIVE_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(Defaults.TRANSACTION_NPCT_STATUS_UPDATE_FAIELD_CODE.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                builder.setCancelable(false);
                View dialogue = LayoutInflater.from(MobileActivity.this).inflate(R.layout.dialog_view, null);
                TextView messageText = dialogue.findViewById(R.id.tvTitle);
                ImageView operatorImage = dialogue.findViewById(R.id.ivOperator);
                TextView numberText = dialogue.findViewById(R.id.tvNumber);
                TextView operatorCircleText = dialogue.findViewById(R.id.tvOperatorCircle);
                TextView amountText = dialogue.findViewById(R.id.tvAmount);
                Button doneButton = dialogue.findViewById(R.id.btnOk);
                messageText.setText(message);
                // The icon comes from whichever operator list matches the current service type,
                // looked up by the id in operatorIdText.
                ArrayList<Operator> op = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.getText().toString(), op));
                numberText.setText(mobileNumberEdit.getText().toString().trim());
                operatorCircleText.setText(operatorEdit.getText().toString() + ", " + circleEdit.getText().toString());
                amountText.setText(getResources().getString(R.string.rupee) + " " + amount);
                builder.setView(dialogue);
                AlertDialog alert = builder.create();
                // A transparent window background means only the inflated layout's own background
                // is drawn around the content.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();
                doneButton.setOnClickListener(new MobileFinishClickListener(this, alert));
                ViewUtils.applyClickEffect(doneButton);
            } else if (response.equals(Defaults.TRANSACTION_LOW_BALANCE_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(Defaults.TRANSACTION_AMOUNT_INVALID_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(Defaults.TRANSACTION_REQUEST_LIMIT_ERROR_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(Defaults.TRANSACTION_CIRCLE_NOT_ACTIVE_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(Defaults.TRANSACTION_OPERATOR_NOT_ACTIVE_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(Defaults.TRANSACTION_RECHARGE_INSERTION_ERROR_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(Defaults.TRANSACTION_RECHARGE_SB_DOWN_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(Defaults.TRANSACTION_RECHARGE_SERVICE_DOWN_CODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if(requestCode == voiceSearchCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String phoneNumber = PhoneNumberUtils.stripSeparators(result.get(0));
            if(AppUtils.isValidMobile(phoneNumber)) {
                mobileNumberEdit.setText(phoneNumber);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed runs before the superclass handler, so the up arrow behaves like the back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            if(requestType.compareTo(requestTypeCircleInfo) == 0) {
                // FAILED_CODE and "1" both reset the selection: ids back to "0", names blanked,
                // plans dropped, and focus returned to the number. Blanking operatorEdit and
                // circleEdit also fires their watchers.
                if(response.equals(Defaults.FAILED_CODE.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));
                    mobileNumberEdit.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleEdit.setText("");
                    operatorEdit.setText("");
                    rechargePlans = new ArrayList<>();
                    mobilePlans = new ArrayList<>();
                } else if (response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_operator));
                    mobileNumberEdit.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleEdit.setText("");
                    operatorEdit.setText("");
                    rechargePlans = new ArrayList<>();
                    mobilePlans = new ArrayList<>();
                } else {
                    // A successful lookup returns the operator and circle as JSON. Example:
                    // {"operator_id":"5","operator_name":"A","circle_id":"3","circle_name":"B"}
                    // writes 5 and 3 into the hidden id views and A and B into the visible fields.
                    // A malformed reply resets everything as in the failure cases.
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String operator_id = jObj.getString("operator_id");
                        String operator_name = jObj.getString("operator_name");
                        String circle_id = jObj.getString("circle_id");
                        String circle_Name = jObj.getString("circle_name");
                        operatorIdText.setText(operator_id);
                        operatorEdit.setText(operator_name);
                        circleIdText.setText(circle_id);
                        circleEdit.setText(circle_Name);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        operatorIdText.setText("0");
                        circleIdText.setText("0");
                        circleEdit.setText("");
                        operatorEdit.setText("");
                        rechargePlans = new ArrayList<>();
                        mobilePlans = new ArrayList<>();
                    }
                }
            } else if (requestType.compareTo(requestTypePlans) == 0) {
                // Keeps each record's "rs" as the amount and "desc" as the text, skipping records
                // whose desc is the literal "null", which is also what getString yields for a JSON
                // null. Example: records [{"rs":"199","desc":"X"},{"rs":"10","desc":"null"}] keep
                // only the 199 plan.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    rechargePlans = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String description = obj.getString("desc");
                        if(!description.equals("null")) {
                            String amount = obj.getString("rs");
                            rechargePlans.add(new ListDataItem(0, amount, description));
                        }
                    }
                    if(rechargePlans.size() == 0) {
                        rechargePlans = new ArrayList<ListDataItem>();
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    rechargePlans = new ArrayList<ListDataItem>();
                    mobilePlans = new ArrayList<>();
                }
                // PlansActivity opens even when parsing failed, with an empty list in that case.
                // The chosen amount comes back under request code 5477.
                Intent intent = new Intent(MobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", rechargePlans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(requestTypeOperators) == 0) {
                // "1" leaves both operator lists unchanged and only shows a toast. Any other reply
                // is parsed as a JSON array that replaces the list for the current service type.
                if(response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if(serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }
                    try {
                        JSONArray jSONArray = new JSONArray(response);
                        for (int i=0; i<jSONArray.length(); i++) {
                            JSONObject obj = jSONArray.getJSONObject(i);
                            final String operatorId = obj.getString("operator_id");
                            final String operatorName = obj.getString("operator_name");
                            final String imageName = obj.getString("icon");

                            // Each operator is added with a null bitmap before its image task
                            // starts. The task later finds the entry by id and replaces it, so the
                            // add must come first.
                            final Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            if(serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            LoadOperatorImageTask loadOperatorImageTask = new LoadOperatorImageTask();
                            loadOperatorImageTask.execute(new Operator[]{operator});
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs whatever the operators outcome, with this activity passed as both listener
                // arguments.
                SettingsRequest circle = new SettingsRequest(this, 11, this, this);
                circle.w();
            } else if (requestType.compareTo(requestTypeCommission) == 0) {
                // status "1" shows the message as a rupee commission amount in a dialog with a
                // single OK button. Any other status shows the message as a toast, and malformed
                // JSON shows nothing.
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String msg = object.getString("message");
                    if(status.equals("1")) {
                        String commission = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + msg;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                        builder.setMessage(commission);
                        builder.setNeutralButton(R.string.ok, new DialogCancelClickListener());
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        AppUtils.showToast(MobileActivity.this, msg);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestTypeMobilePlans) == 0) {
                // Two reply shapes are handled. If data has an "id", plans are nested as
                // categories, then headings, then plans. Otherwise there is a flat plans array
                // plus a list of category names. Any other status leaves mobilePlans as it was.
                try {
                    JSONObject plans = new JSONObject(response);
                    String status = plans.getString("status");
                    if(status.equals("1")) {
                        JSONObject btsUData = plans.getJSONObject("response").getJSONObject("data");
                        if(btsUData.has("id")) {
                            JSONArray categories = btsUData.getJSONArray("categories");
                            mobilePlans = new ArrayList<>();
                            for(int i=0; i<categories.length(); i++) {
                                JSONObject btsUCategory = categories.getJSONObject(i);
                                String name = btsUCategory.getString("name");
                                JSONArray btsUHeadings = btsUCategory.getJSONArray("headings");
                                ArrayList<MobilePlanHeading> heads = new ArrayList<>();
                                for (int j=0; j<btsUHeadings.length(); j++) {
                                    JSONObject btsUHeading = btsUHeadings.getJSONObject(j);
                                    String hName = btsUHeading.getString("name");
                                    JSONArray btsUPlans = btsUHeading.getJSONArray("plans");
                                    ArrayList<MobilePlanDetails> plans1 = new ArrayList<>();
                                    for (int k=0; k<btsUPlans.length(); k++) {
                                        JSONObject btsUPlan = btsUPlans.getJSONObject(k);
                                        // These getString calls discard their results but still
                                        // need the keys. A missing key throws, and the screen
                                        // opens with whatever categories were already added.
                                        btsUPlan.getString("id");
                                        String b_title = btsUPlan.getString("benifits_title");
                                        String benefits = btsUPlan.getString("benifits_description");
                                        btsUPlan.getString("selected");
                                        String amount = btsUPlan.getString("amount");
                                        String validity = btsUPlan.getString("validity");
                                        String v_unit = btsUPlan.getString("validity_unit");
                                        // Validity and unit are joined unless validity is "0".
                                        // Example: "28" and "Days" give "28 Days"; "0" and
                                        // "Unlimited" give just "Unlimited".
                                        if(!validity.equals("0")) {
                                            v_unit = validity + " " + v_unit;
                                        }
                                        // A non-empty benefits title is prefixed to the
                                        // description. Example: title "Data" with "2GB/day"
                                        // becomes "Data - 2GB/day".
                                        if(!b_title.equals("")) {
                                            benefits = b_title + " - " + benefits;
                                        }
                                        plans1.add(new MobilePlanDetails(benefits, amount, v_unit));
                                    }
                                    heads.add(new MobilePlanHeading(hName, plans1));
                                }
                                // The nested shape stores its plans under headings, so the flat
                                // plan list is empty and the flag is true.
                                MobilePlan mobilePlan = new MobilePlan(name, new ArrayList<>(), true, heads);
                                mobilePlans.add(mobilePlan);
                            }
                        } else {
                            // For each category name, every flat plan is scanned and those whose
                            // "category" equals it are kept. Plans whose category is not listed in
                            // categories are dropped. Unused fields are read only to require their
                            // keys.
                            JSONArray btsPlans = btsUData.getJSONArray("plans");
                            JSONArray categories = btsUData.getJSONArray("categories");
                            mobilePlans = new ArrayList<>();
                            for(int i=0; i<categories.length(); i++) {
                                JSONObject btsCategory = categories.getJSONObject(i);
                                String name = btsCategory.getString("name");
                                ArrayList<MobilePlanDetails> plans1 = new ArrayList<>();
                                for(int j=0; j<btsPlans.length(); j++) {
                                    JSONObject btsPlan = btsPlans.getJSONObject(j);
                                    String category = btsPlan.getString("category");
                                    if(category.equals(name)) {
                                        String amount = btsPlan.getString("amount");
                                        String validity = btsPlan.getString("validity");
                                        btsPlan.getString("location");
                                        btsPlan.getString("talktime");
                                        String description = btsPlan.getString("description");
                                        btsPlan.getString("regular_talktime");
                                        btsPlan.getString("data");
                                        btsPlan.getString("sms");
                                        btsPlan.getString("unlimited_calls");
                                        plans1.add(new MobilePlanDetails(description, amount, validity));
                                    }
                                }
                                MobilePlan mobilePlan = new MobilePlan(name, plans1, false, new ArrayList<>());
                                mobilePlans.add(mobilePlan);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // MobilePlansActivity opens even on failure, with whatever mobilePlans holds. The
                // chosen amount returns under 5477.
                Intent intent = new Intent(MobileActivity.this, MobilePlansActivity.class);
                intent.putExtra("Plans", mobilePlans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(requestTypeDthPlans) == 0) {
                // mobilePlans is reset before parsing so a failed reply shows an empty list. Each
                // key of "records" becomes a category name holding its rs/desc/validity packs, in
                // the order the JSONObject yields its keys.
                mobilePlans = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if(status.equals("1")) {
                        JSONObject dataObject = object.getJSONObject("records");
                        Iterator<String> iterator = dataObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray zeeData = dataObject.getJSONArray(key);
                            ArrayList<MobilePlanDetails> plans1a = new ArrayList<>();
                            for(int j=0; j<zeeData.length(); j++) {
                                JSONObject zeePack = zeeData.getJSONObject(j);
                                String amount = zeePack.getString("rs");
                                String description = zeePack.getString("desc");
                                String validity = zeePack.getString("validity");
                                plans1a.add(new MobilePlanDetails(description, amount, validity));
                            }
                            MobilePlan mobilePlan = new MobilePlan(key, plans1a, false, new ArrayList<>());
                            mobilePlans.add(mobilePlan);
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(MobileActivity.this, MobilePlansActivity.class);
                intent.putExtra("Plans", mobilePlans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(requestTypeCircleFlags) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // circle_show is required, while operator_check is applied only when present.
                    // If parsing fails, both flags keep their previous values, which start as
                    // true.
                    circleShown = jsonObject.getString("circle_show").equals("1") ? true : false;
                    if(jsonObject.has("operator_check")) {
                        operatorCheck = jsonObject.getString("operator_check").equals("1") ? true : false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With the circle hidden, the form is prefilled right away. With it shown, the row
                // is made visible, a SettingsRequest starts, and prefilling is left to
                // onCirclesLoaded, which also calls prefillFromIntent.
                if(!circleShown) {
                    circleLayout.setVisibility(View.GONE);
                    prefillFromIntent();
                } else {
                    circleLayout.setVisibility(View.VISIBLE);
                    SettingsRequest circle = new SettingsRequest(this, 11, this, this);
                    circle.w();
                }
            } else if (requestType.compareTo(requestTypeBill) == 0) {
                try {
                    // The confirm intent is filled from the current fields before the reply is
                    // parsed. It is started only when status is "1" and the bill object has all
                    // four keys, including the discarded consumer_number. Otherwise the message is
                    // shown as a toast, and any exception shows nothing.
                    Intent billIntent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
                    billIntent.putExtra("MobileNumber", mobileNumberEdit.getText().toString().trim());
                    billIntent.putExtra("Operator", operatorEdit.getText().toString().trim());
                    billIntent.putExtra("Circle", circleEdit.getText().toString().trim());
                    billIntent.putExtra("Amount", amountEdit.getText().toString());
                    billIntent.putExtra("ServiceType", serviceType);
                    billIntent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    billIntent.putExtra("CircleID", circleIdText.getText().toString().trim());
                    String serviceTypeValue = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);
                    billIntent.putExtra("ServiceTypeID", serviceTypeValue);
                    ArrayList<Operator> op = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
                    Bitmap image = AppUtils.getOperatorImage(operatorIdText.getText().toString(), op);
                    billIntent.putExtra("OperatorImage", AppUtils.bitmapToBytes(image));
                    billIntent.putExtra("Plan", planText.getText().toString().trim());

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if(status.equals("1")) {
                        JSONObject bill = jsonObject.getJSONObject("bill");
                        bill.getString("consumer_number");
                        String date = bill.getString("due_date");
                        String amount = bill.getString("amount");
                        String name = bill.getString("name");
                        billIntent.putExtra("DueDate", date);
                        billIntent.putExtra("BillAmount", amount);
                        billIntent.putExtra("Name", name);
                        // The whole bill object is also passed as JSON text under BillDetails,
                        // next to the separate due date, amount and name extras.
                        billIntent.putExtra("BillDetails", bill.toString());
                        // Uses 2001 like a direct recharge, so the confirm screen's reply goes
                        // through the same response-code mapping in onActivityResult.
                        startActivityForResult(billIntent, 2001);
                    } else {
                        AppUtils.showToast(MobileActivity.this, message);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(requestType.compareTo(requestTypeRecharge) == 0) {
                // For a recharge reply, the response is passed straight to showAddMoneyDialog.
                showAddMoneyDialog(response);
            }
        }
    }

    @Override
    public void onCirclesLoaded(ArrayList<Circle> circles) {
        this.circles = circles;
        prefillFromIntent();
    }

    @Override
    public void onListResult(ArrayList<java.util.HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();
        for(int i=0; i<list.size(); i++) {
            if(i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView decTopOperatorImage = recentRechargeView.findViewById(R.id.ivOperator);
            TextView numberText = recentRechargeView.findViewById(R.id.tvNumber);
            TextView amountText = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView dateText = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusText = recentRechargeView.findViewById(R.id.tvStatus);
            HashMap<String, String> hashmap = list.get(i);
            String trnId = hashmap.get("recharge_id");
            String operatorId = hashmap.get("operator_id");
            AppUtils.loadBannerImage(this, decTopOperatorImage, hashmap.get("operator_image"));
            numberText.setText(hashmap.get("number"));
            amountText.setText(hashmap.get("amount"));
            dateText.setText(hashmap.get("date"));
            String status = hashmap.get("status");
            // Status codes one to five map to success, failed, pending, refund and request, each
            // with its own colour. Any other status keeps the layout's default text and colour.
            if(status.equals(StatusCodes.CODE_ONE.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if(status.equals(StatusCodes.CODE_TWO.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if(status.equals(StatusCodes.CODE_THREE.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if(status.equals(StatusCodes.CODE_FOUR.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if(status.equals(StatusCodes.CODE_FIVE.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }
            // Each row's click handler gets that row's status and recharge id.
            MobileHistoryClick listClick = new MobileHistoryClick(this, status, trnId);
            recentRechargeView.setOnClickListener(listClick);
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    /**
     * Downloads one operator icon off the main thread and swaps it into the operator list. One
     * task is created per operator in the operators branch.
     */
    public class LoadOperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = ((Operator[])objects)[0];
            Bitmap operatorImage = null;
            // An empty icon name skips the download, and a failed download is only logged. Either
            // way null is returned and the operator keeps no bitmap.
            if(!operator.getImage_name().equals("")) {
                try {
                    URL url = new URL(ApiUrls.OPERATOR_IMAGE_BASE_URL + operator.getImage_name());
                    operatorImage = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return operatorImage;
        }

        @Override
        public void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, so replacing the list entry here does not
            // race the UI. The list is chosen by serviceType at completion, and the entry is found
            // by operator id and replaced with a copy carrying the bitmap.
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            ArrayList<Operator> operatorsList = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operatorsList);
            operatorsList.set(index, o);
        }
    }

    @Override
    public void onResult(String balance) {
        // walletBalanceText is bound in onResume, so this relies on onResume having run before a
        // balance arrives.
        walletBalanceText.setText(balance);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance view is looked up again on every resume, and a fresh request is sent each
        // time through ApiResponseHandler.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(MobileActivity.this, MobileActivity.this, MobileActivity.this, false, 5).request();
    }

    public void onVoiceInputClick(View v) {
        try {
            // Free-form speech recognition with a spoken prompt. The transcript returns under
            // voiceSearchCode, and devices without a recognizer get a toast instead.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, voiceSearchCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    public void onProceedRechargeClick(View view) {
        // Nothing is sent unless validateInput passes. The number, names, ids, amount, plan text
        // and service type id (1 prepaid, 2 otherwise) all travel to MobileRechargeConfirm.
        if(validateInput()) {
            Intent intent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
            FormUtils.putEditTextExtra(mobileNumberEdit, intent, "MobileNumber");
            FormUtils.putEditTextExtra(operatorEdit, intent, "Operator");
            FormUtils.putEditTextExtra(circleEdit, intent, "Circle");
            intent.putExtra("Amount", amountEdit.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            com.fennotro.ViewUtils.putTextExtra(circleIdText, intent, "CircleID");
            String serviceTypeValue = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
            intent.putExtra("ServiceTypeID", serviceTypeValue);
            ArrayList<Operator> op = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            // The operator icon is taken from the cached list, converted to bytes and passed as an
            // extra; the reply comes back under 2001.
            Bitmap image = AppUtils.getOperatorImage(operatorIdText.getText().toString(), op);
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(image));
            com.fennotro.ViewUtils.putTextExtra(planText, intent, "Plan");
            startActivityForResult(intent, 2001);
        }
    }

    public void onCashbackClick(View view) {
        // Uses the same validation as a recharge, then asks the server for the commission on this
        // number, operator and amount. requestType routes the reply to the commission branch.
        if(validateInput()) {
            String serviceTypeValue = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
            requestType = requestTypeCommission;
            String url = ApiUrls.CASHBACK_URL;
            Boolean isConnected = true;
            HashMap<String, String> dataToSend = new HashMap<>();
            dataToSend.put("service_type", AppUtils.encryptAes(serviceTypeValue));
            FormUtils.putText(mobileNumberEdit, dataToSend, "number");
            FormUtils.putText(operatorIdText, dataToSend, "operator_id");
            dataToSend.put("amount", AppUtils.encryptAes(amountEdit.getText().toString()));
            new ApiRequestTask(MobileActivity.this, this, url, dataToSend, this, isConnected).sendRequest();
        }
    }

    public void onViewPlanClick(View view) {
        serviceType.equals("Prepaid-Mobile");
    }

    public void onPlanSheetClick(View view) {
        // Needs only an operator id; the number, circle and amount are not checked before opening
        // DTHPlanImage.
        if(FormUtils.textEquals(operatorIdText, "") || FormUtils.textEquals(operatorIdText, "0")) {
            AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent intent = new Intent(MobileActivity.this, DTHPlanImage.class);
            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
            startActivity(intent);
        }
    }

    public void onViewBillClick(View view) {
        // validateInput also requires an amount above zero, so a bill lookup needs one as well.
        // The reply is handled by the bill branch through requestTypeBill.
        if(validateInput()) {
            String url = ApiUrls.FETCH_BILL_URL;
            Boolean isConnected = true;
            HashMap<String, String> dataToSend = new HashMap<>();
            FormUtils.putText(mobileNumberEdit, dataToSend, "mobile_number");
            FormUtils.putText(operatorIdText, dataToSend, "operator_id");
            requestType = requestTypeBill;
            new ApiRequestTask(MobileActivity.this, this, url, dataToSend, this, isConnected).sendRequest();
        }
    }

    /**
     * Builds the add-money chooser from one JSON reply. Each option's visibility comes from a
     * "1"/other flag, and its caption comes from a message key. A missing required key throws
     * JSONException, and then no dialog appears.
     */
    public void showAddMoneyDialog(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);

            JSONObject jsonObject1 = new JSONObject(response);

            final Boolean isUPIShow = jsonObject1.getString("upi").equals("1");
            final Boolean isUPIAppsShow = jsonObject1.getString("upi_apps").equals("1");

            String upiMessage = jsonObject1.getString("upi_msg");
            String upiAppsMessage = jsonObject1.getString("upi_app_msg");

            Boolean isPaymentGatewayShow = jsonObject1.getString("pgw_status").equals("1");
            Boolean isPaymentGatewayNetShow = jsonObject1.getString("pgw_netbanking").equals("1");
            Boolean isPaymentGatewayUPIShow = jsonObject1.getString("pgw_upi").equals("1");

            Boolean isPaymentGatewayDCShow, isPaymentGatewayCCShow;
            // The debit-card flag is read from pgw_debit_card when present and from pgw_card
            // otherwise. The credit-card flag has no fallback key.
            if(jsonObject1.has("pgw_debit_card")) {
                isPaymentGatewayDCShow = jsonObject1.getString("pgw_debit_card").equals("1");
            } else {
                isPaymentGatewayDCShow = jsonObject1.getString("pgw_card").equals("1");
            }
            isPaymentGatewayCCShow = jsonObject1.getString("pgw_credit_card").equals("1");

            Boolean isPaymentGatewayWalletShow = jsonObject1.getString("pgw_wallet").equals("1");

            String paymentGatewayMsg = jsonObject1.getString("pgw_msg");
            String paymentGatewayCCMsg;
            // Each gateway message prefers its pg_*_message key and falls back to an alternative
            // key. Example: without pg_nb_message, the net-banking caption comes from nb_msg.
            if(jsonObject1.has("pg_cc_message")) {
                paymentGatewayCCMsg = jsonObject1.getString("pg_cc_message");
            } else {
                paymentGatewayCCMsg = jsonObject1.getString("cc_msg");
            }

            String paymentGatewayDCMsg;
            if(jsonObject1.has("pg_dc_message")) {
                paymentGatewayDCMsg = jsonObject1.getString("pg_dc_message");
            } else {
                // The debit-card caption falls back to the general pgw_msg rather than to a
                // separate key.
                paymentGatewayDCMsg = paymentGatewayMsg;
            }

            String paymentGatewayNetMsg;
            if(jsonObject1.has("pg_nb_message")) {
                paymentGatewayNetMsg = jsonObject1.getString("pg_nb_message");
            } else {
                paymentGatewayNetMsg = jsonObject1.getString("nb_msg");
            }

            String paymentGatewayUPIMsg;
            if(jsonObject1.has("pg_upi_message")) {
                paymentGatewayUPIMsg = jsonObject1.getString("pg_upi_message");
            } else {
                paymentGatewayUPIMsg = jsonObject1.getString("pg_upi_msg");
            }

            String paymentGatewayWalletMsg;
            if(jsonObject1.has("pg_wallet_message")) {
                paymentGatewayWalletMsg = jsonObject1.getString("pg_wallet_message");
            } else {
                paymentGatewayWalletMsg = jsonObject1.getString("wallet_msg");
            }

            // All three cashfree keys are optional. Without them the VPA option is hidden and its
            // message and VPA are empty strings.
            Boolean isCashfreeVPAShow = false;
            if(jsonObject1.has("cashfree_vpa")) {
                isCashfreeVPAShow = jsonObject1.getString("cashfree_vpa").equals("1");
            }
            String cashfreeMessage = "";
            if(jsonObject1.has("cashfree_vpa_msg")) {
                cashfreeMessage = jsonObject1.getString("cashfree_vpa_msg");
            }
            String cashfreeVPA = "";
            if(jsonObject1.has("vpa")) {
                cashfreeVPA = jsonObject1.getString("vpa");
            }

            View dialogue = LayoutInflater.from(MobileActivity.this).inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upiLayout = dialogue.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = dialogue.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = dialogue.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = dialogue.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestLayout = dialogue.findViewById(R.id.collect_pay_request_layout);

            RoundRectView pgUPILayout = dialogue.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCCLayout = dialogue.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCLayout = dialogue.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNetLayout = dialogue.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = dialogue.findViewById(R.id.pg_wallet_layout);

            RoundRectView cashfreeVPALayout = dialogue.findViewById(R.id.vpa_layout);

            TextView upiMsg = dialogue.findViewById(R.id.tvUPIMsg);
            TextView bankMsg = dialogue.findViewById(R.id.tvBankMsg);
            TextView upiAppsMsg = dialogue.findViewById(R.id.tvUPIAppMsg);
            TextView iciciMsg = dialogue.findViewById(R.id.tvICICIMsg);

            TextView pgUPIMsg = dialogue.findViewById(R.id.tvPGUPIMsg);
            TextView pgCCMsg = dialogue.findViewById(R.id.tvPGCCMsg);
            TextView pgDCMsg = dialogue.findViewById(R.id.tvPGDCMsg);
            TextView pgNetMsg = dialogue.findViewById(R.id.tvPGNBMsg);
            TextView pgWalletMsg = dialogue.findViewById(R.id.tvPGWalletMsg);

            TextView cashfreeVPAMsg = dialogue.findViewById(R.id.tvVPAMsg);

            upiMsg.setText(upiMessage);
            upiAppsMsg.setText(upiAppsMessage);
            iciciMsg.setText("");
            pgUPIMsg.setText(paymentGatewayUPIMsg);
            pgCCMsg.setText(paymentGatewayCCMsg);
            pgDCMsg.setText(paymentGatewayDCMsg);
            pgNetMsg.setText(paymentGatewayNetMsg);
            pgWalletMsg.setText(paymentGatewayWalletMsg);
            cashfreeVPAMsg.setText(cashfreeMessage);

            if(isUPIShow) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if(isUPIAppsShow) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // In this dialog the ICICI and collect-pay options are always hidden. The bank option
            // keeps the visibility set by the layout.
            iciciLayout.setVisibility(View.GONE);
            collectPayRequestLayout.setVisibility(View.GONE);

            // Gateway sub-options appear only when pgw_status is "1" and their own flag is also
            // "1". When pgw_status is anything else, all five are hidden.
            if(isPaymentGatewayShow) {
                if(isPaymentGatewayUPIShow) {
                    pgUPILayout.setVisibility(View.VISIBLE);
                } else {
                    pgUPILayout.setVisibility(View.GONE);
                }
                // The credit-card option is shown exactly when its pgw_credit_card flag is "1".
                if(isPaymentGatewayCCShow && isPaymentGatewayCCShow) {
                    pgCCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgCCLayout.setVisibility(View.GONE);
                }
                if(isPaymentGatewayDCShow) {
                    pgDCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDCLayout.setVisibility(View.GONE);
                }
                if(isPaymentGatewayNetShow) {
                    pgNetLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNetLayout.setVisibility(View.GONE);
                }
                if(isPaymentGatewayWalletShow) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUPILayout.setVisibility(View.GONE);
                pgCCLayout.setVisibility(View.GONE);
                pgDCLayout.setVisibility(View.GONE);
                pgNetLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if(isCashfreeVPAShow) {
                cashfreeVPALayout.setVisibility(View.VISIBLE);
            } else {
                cashfreeVPALayout.setVisibility(View.GONE);
            }

            builder.setView(dialogue);
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            // Each option dismisses the chooser before starting its screen, so returning from that
            // screen does not show the dialog again.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(MobileActivity.this, AddMoney.class));
                }
            });
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(MobileActivity.this, FundRequest.class));
                }
            });
            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(MobileActivity.this, SelectUPIApp.class));
                }
            });
            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(MobileActivity.this, AddMoneyICICI.class));
                }
            });
            collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(MobileActivity.this, CollectPayRequest.class));
                }
            });

            // Every gateway option opens AddMoneyCashfree with a single true boolean extra naming
            // the method: upi, credit_card, debit_card, netbanking or wallet.
            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            // The anonymous listener may only capture effectively final locals. cashfreeVPA is
            // reassigned above, so it is copied into a variable that never changes.
            String finalCashfreeVPA = cashfreeVPA;
            cashfreeVPALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", finalCashfreeVPA);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayRequestLayout, pgUPILayout, pgCCLayout, pgDCLayout, pgNetLayout, pgWalletLayout, cashfreeVPALayout);
        } catch(JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void onAddMoneyClick(View view) {

    }

    @Override
    public void onPaymentOptions(Boolean isUPIShow, Boolean isUPIAppsShow, Boolean isBankShow, Boolean isICICIShow, Boolean isCPRShow, Boolean isVPAShow, String upiMsg, String upiAppMsg, String bankMsg, String iciciMsg, Boolean isPaymentGatewayShow, String paymentGatewayMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
        View dialogue = LayoutInflater.from(MobileActivity.this).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = dialogue.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialogue.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogue.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogue.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogue.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestLayout = dialogue.findViewById(R.id.collect_pay_request_layout);
        RoundRectView cashfreeVPALayout = dialogue.findViewById(R.id.vpa_layout);
        TextView upiMessage = dialogue.findViewById(R.id.tvUPIMsg);
        TextView bankMessage = dialogue.findViewById(R.id.tvBankMsg);
        TextView upiAppsMessage = dialogue.findViewById(R.id.tvUPIAppMsg);
        TextView paymentGatewayMessage = dialogue.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciMessage = dialogue.findViewById(R.id.tvICICIMsg);
        TextView vpaMessage = dialogue.findViewById(R.id.tvVPAMsg);

        upiMessage.setText(upiMsg);
        upiAppsMessage.setText(upiAppMsg);
        paymentGatewayMessage.setText(paymentGatewayMsg);
        iciciMessage.setText(iciciMsg);
        vpaMessage.setText("");

        if(isUPIShow) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if(isUPIAppsShow) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if(isPaymentGatewayShow) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if(isICICIShow) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if(isCPRShow) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }

        // The VPA option is always hidden here, and its click only dismisses the dialog. It is
        // also left out of the click effect below.
        cashfreeVPALayout.setVisibility(View.GONE);

        builder.setView(dialogue);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        upiLayout.setOnClickListener(new MobileAddMoneyClickListener(this, alertDialog));
        bankLayout.setOnClickListener(new MobileFundRequestClickListener(this, alertDialog));
        upiAppsLayout.setOnClickListener(new MobileSelectUpiClickListener(this, alertDialog));
        paymentGatewayLayout.setOnClickListener(new MobilePaytmClickListener(this, alertDialog));
        iciciLayout.setOnClickListener(new MobileIciciClickListener(this, alertDialog));
        collectPayRequestLayout.setOnClickListener(new MobileCollectPayClickListener(this, alertDialog));
        cashfreeVPALayout.setOnClickListener(new DialogDismissOnlyClickListener(alertDialog));
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);
    }

    @Override
    public void onSettingsChanged(Boolean isUPIShow, Boolean isUPIAppsShow, Boolean isBankShow, Boolean isICICIShow, Boolean isCPRShow, Boolean isVPAShow, Boolean isPaymentGatewayShow, Boolean isAddMoneyShow) {
        // The Add Money button's visibility follows the isAddMoneyShow argument.
        TextView btnAddMoney = findViewById(R.id.btnAddMoney);
        btnAddMoney.setVisibility(isAddMoneyShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Prefills the form only when the launching intent carries all six of Number, Operator,
     * Circle, Amount, OperatorID and CircleID. Setting operatorEdit and circleEdit fires their
     * watchers and clears plans before the amount is written. If any extra is missing, the
     * number-to-operator lookup may be installed instead.
     */
    public void prefillFromIntent() {
        Intent intent = getIntent();
        if(intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") &&
                intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            mobileNumberEdit.setText(intent.getStringExtra("Number"));
            operatorEdit.setText(intent.getStringExtra("Operator"));
            circleIdText.setText(intent.getStringExtra("CircleID"));
            circleEdit.setText(intent.getStringExtra("Circle"));
            amountEdit.setText(intent.getStringExtra("Amount"));
            operatorIdText.setText(intent.getStringExtra("OperatorID"));
        } else {
            // The lookup watcher is added only for prepaid with operatorCheck true. Each call that
            // reaches this point adds one more watcher to mobileNumberEdit.
            if(operatorCheck && serviceType.equals("Prepaid-Mobile")) {
                mobileNumberEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String number = com.fennotro.ViewUtils.getEditTextValue(mobileNumberEdit);
                        // An empty number triggers no lookup. An invalid one gets an error. A
                        // valid one sends a circle info request on every edit while it stays
                        // valid, and the reply is routed to the circle info branch.
                        if (number.length() > 0) {
                            if(!AppUtils.isValidMobile(number)) {
                                mobileNumberEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileNumberEdit.requestFocus();
                            } else {
                                HashMap<String, String> dataToSend = new HashMap<>();
                                FormUtils.putText(mobileNumberEdit, dataToSend, "number");
                                String serviceTypeValue = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
                                dataToSend.put("service_type", AppUtils.encryptAes(serviceTypeValue));
                                requestType = requestTypeCircleInfo;
                                new ApiRequestTask(MobileActivity.this, MobileActivity.this, ApiUrls.CIRCLE_INFO_URL, dataToSend, MobileActivity.this, true).sendRequest();
                            }
                        }
                        // Runs on every number edit, even an empty one, so plans fetched for an
                        // earlier number never remain after the number changes.
                        clearPlanState(MobileActivity.this);
                    }
                });
            }
        }
    }
}
