/*
 * Runs one configurable payment or recharge service screen. It loads the operators for the
 * service, fetches the chosen operator's parameter definitions, builds an input form from them,
 * then validates the form and either fetches a bill or opens the confirmation screen. All server
 * replies arrive in navigateAfterLogin, which uses the shared requestType field to tell which
 * request a reply answers, so each request sets requestType just before it is sent. Row i of
 * parametersLayout always belongs to entry i of serviceParameters' parameter list. Reloading the
 * form clears the rows first, so stashParameterValues must run before loadServiceDetails if typed
 * values are to come back.
 */
package com.fennotro.services;

import forms.FormUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.click.services.DatePickerListener;
import app.click.services.IgnoreCompleteListenerA;
import app.click.services.PrintStackFailureListener;
import app.click.services.VoidSuccessListener;
import app.click.services.TransactionHistoryClickListener;
import app.click.services.Service1DismissListener;
import app.click.services.ServiceDialogOkListener;
import app.network.ApiResponseHandler;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleCallback;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import in.srplus.R;

import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import kotlin.reflect.DateFormatConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Besides the screen lifecycle, the class gets four kinds of callback: navigateAfterLogin gets raw
 * API response strings, onResult gets a single string that is shown as the wallet balance,
 * onCirclesLoaded gets a circle list to pick from, and onListResult gets rows that are drawn as
 * recent transactions.
 */
public class Service1 extends AppCompatActivity implements LoginResultCallback, StringCallback,
        CircleCallback, ListResultCallback2 {

    public static final int NO_INDEX = 0;

    public TextView operatorIdView;
    public TextView operatorNameView;
    public RelativeLayout walletBalanceLayout;
    public AppCompatButton proceedButton;
    public TextView walletBalanceView;
    public LinearLayout parametersLayout;
    public GridLayout buttonsLayout;
    public TextView planView, operatorView;
    public LinearLayout recentTransactionsLayout, recentRechargeLayout;
    public TextView operatorRemarkView;
    public CarouselView carouselView;
    public ArrayList<Operator> operators = new ArrayList<>();
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();
    public ServiceStatus serviceStatus;
    public ServiceParameters serviceParameters;
    /**
     * requestType holds the kind of request that is in flight, and the other six fields are the
     * fixed codes it can take. navigateAfterLogin compares requestType with each code using
     * compareTo, so each sender assigns the matching code right before it calls sendRequest.
     */
    public Integer requestType = 0, operatorsRequest = 1, serviceRequest = 2, customerRequest = 3, billRequest = 4,
            boxRequest = 5, addMoneyRequest = 6;
    /**
     * These stay at 0.0 until the one-shot location callback in startLocationUpdates receives a
     * fix. That callback also copies them into the latitude and longitude form fields when those
     * fields exist.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * populateForm resets this flag at its start and sets it when any parameter's backend name is
     * latitude or longitude. At the end of populateForm a true value starts the location
     * permission flow.
     */
    public Boolean needsLocation = false;
    /**
     * populateForm attaches this watcher to every input whose operator_check flag is "1". Each
     * edit that produces a valid mobile number asks the server which operator and circle the
     * number belongs to, and the customerRequest branch of navigateAfterLogin handles the reply.
     */
    public final TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String number = s.toString();
            // Empty text and numbers that fail AppUtils.isValidMobile send nothing, so the server
            // is only asked about complete numbers.
            if (number.length() > 0) {
                if (AppUtils.isValidMobile(number)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("number", AppUtils.encryptAes(s.toString()));
                    map.put("service_type", AppUtils.encryptAes(serviceStatus.getService_id()));

                    // The reply is only read correctly if requestType still holds customerRequest
                    // when it arrives, so the code is set right before sending.
                    requestType = customerRequest;
                    new ApiRequestTask(Service1.this, Service1.this, ApiUrls.OPERATOR_CHECK, map, Service1.this, false).sendRequest();
                }
            }
        }
    };
    /**
     * savedParams holds the parameter list last captured by stashParameterValues. Each value is
     * plain text, or JSON with key and value for select fields. populateForm copies these values
     * back into the rebuilt form by matching backend names.
     */
    public ArrayList<ServiceParametersDetails> savedParams = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All of the view lookups below depend on this layout having been set first.
        setContentView(R.layout.activity_service1);

        // requireNonNull fails fast if the theme gives no action bar, because the calls that
        // follow use it without checking.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdView = findViewById(R.id.tvOperatorID);
        operatorNameView = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonsLayout = findViewById(R.id.glButton);
        planView = findViewById(R.id.tvPlan);
        operatorView = findViewById(R.id.tvOperator);
        recentTransactionsLayout = findViewById(R.id.recentTransactionsLayout);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorRemarkView = findViewById(R.id.tvOperatorRemark);
        carouselView = findViewById(R.id.carouselView);

        AppUtils.appendRequiredMark(operatorView);
        // Every optional section starts hidden. populateForm, onListResult and the bill logic show
        // each one only once it has content.
        buttonsLayout.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        recentTransactionsLayout.setVisibility(View.GONE);
        carouselView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The launching intent is expected to carry the ServiceStatus extra, because the lines
        // below read serviceStatus without a null check.
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        // This first request loads the operator list for the service. Its reply goes to the
        // operatorsRequest branch, which then picks an operator and loads that operator's
        // parameters.
        requestType = operatorsRequest;
        HashMap<String, String> map = new HashMap<>();
        map.put("service_id", AppUtils.encryptAes(serviceStatus.getService_id()));
        new ApiRequestTask(this, this, ApiUrls.SERVICE_OPERATORS, map, this, false).sendRequest();

        // Tapping the operator name opens the operator picker, except for service id "36". The
        // picker's result comes back as request code 9876 in onActivityResult.
        operatorNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!serviceStatus.getService_id().equals(String.valueOf(36))) {
                    // The current field values are stashed before the picker opens, because
                    // choosing an operator rebuilds the form and the values must survive it.
                    stashParameterValues();

                    Intent i = new Intent(Service1.this, SelectOperatorNew1.class);
                    i.putExtra("OperatorList", operators);
                    startActivityForResult(i, 9876);
                }
            }
        });

        ViewUtils.applyClickEffect(proceedButton);

        // A second lookup is keyed by the encrypted service type. It goes through
        // ApiResponseHandler rather than ApiRequestTask, so it does not touch requestType.
        HashMap<String, String> typeMap = new HashMap<>();
        typeMap.put("service_type", AppUtils.encryptAes(serviceStatus.getService_id()));
        new ApiResponseHandler(this, this, this, typeMap,
                9).request();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs on every resume, so whatever this handler loads is fetched again each time the
        // screen comes back into view.
        new ApiResponseHandler(this, this, this, false, 5).request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves the same as pressing the system back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Placing the customer-care call needs CALL_PHONE. When the permission is missing, the
        // request uses code 6479, and onRequestPermissionsResult places the call once it is
        // granted.
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CALL_PHONE }, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            // The add-money menu entry opens a separate options screen. The in-screen add-money
            // button goes through onAddMoneyClick instead.
            Intent i = new Intent(this, AddMoneyOptions.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes the action that asked for the permission: 101 for location,
        // 6479 for the customer-care call and 6571 for the contact picker.
        if (requestCode == 101) {
            // Android returns an empty grantResults array when the permission request is
            // interrupted, so the length is checked before element 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                // A refused location permission brings up a dialog that cannot be cancelled,
                // because location is required for this transaction. Its button hands control to
                // ServiceDialogOkListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.please_enable_location);
                builder.setMessage(R.string.location_is_required_for_this_transaction);
                builder.setNeutralButton(R.string.enable_location, new ServiceDialogOkListener(this));

                AlertDialog alertDialog = builder.create();
                // If the activity is finishing, show() can throw. The exception is printed and no
                // dialog appears.
                try {
                    alertDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomerCare();
            } else {
                AppUtils.showToast(Service1.this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactPicker();
            } else {
                AppUtils.showToast(Service1.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * The phone number comes from the loaded operator details. Any failure, including details that
     * have not loaded yet, is printed and swallowed, and no call is placed.
     */
    public final void callCustomerCare() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + serviceParameters.getCustomer_care()));
            startActivity(callIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Error responses are ignored completely. Only successful replies are dispatched by the
        // value of requestType.
        if (!isError) {
            if (requestType.compareTo(operatorsRequest) == 0) {
                // The server replies with the bare string "1" when no package is assigned. In that
                // case the operator list is not rebuilt and only a toast is shown.
                if (response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // The operator list is replaced, not appended to. Each operator then gets an
                    // OperatorImageTask, which later swaps in a copy of the operator that carries
                    // its downloaded icon.
                    operators = new ArrayList<>();
                    try {
                        JSONArray arrOperator = new JSONArray(response);
                        for (int j = 0; j < arrOperator.length(); j++) {
                            JSONObject jOperator = arrOperator.getJSONObject(j);
                            String operatorID = jOperator.getString("operator_id");
                            String operatorName = jOperator.getString("operator_name");
                            String image = jOperator.getString("icon");
                            Operator operator = new Operator(operatorID, operatorName, image, null);
                            operators.add(operator);
                            new OperatorImageTask().execute(new Operator[]{operator});
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Intent intent = getIntent();
                String operatorID = "0";
                // An operator passed in by the launching screen takes priority over the first
                // operator in the list. Both extras must be present.
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    String selectedOperatorID = intent.getStringExtra("OperatorID");
                    String operatorName = intent.getStringExtra("OperatorName");

                    operatorIdView.setText(selectedOperatorID);
                    operatorNameView.setText(operatorName);

                    // The id used for the request is read back from the view just filled, so the
                    // view and the request always agree.
                    operatorID = com.fennotro.ViewUtils.getTextViewValue(operatorIdView);
                } else {
                    // Without intent extras the first operator becomes the default, but
                    // operatorIdView is left unchanged. When the list is empty, no details are
                    // loaded and the form stays empty.
                    if (operators.size() > 0) {
                        operatorID = operators.get(0).getOperator_id();
                    } else {
                        return;
                    }
                }
                loadServiceDetails(operatorID);
            } else if (requestType.compareTo(serviceRequest) == 0) {
                try {
                    // The operator detail reply must contain every key read with plain getString.
                    // If any of them is missing, the catch below skips building the form
                    // completely.
                    JSONObject jOperator = new JSONObject(response);
                    String operatorID = jOperator.getString("operator_id");
                    String operatorName = jOperator.getString("operator_name");
                    String operatorCode = jOperator.getString("operator_code");
                    String serviceID = jOperator.getString("service_id");
                    String image = jOperator.getString("icon");
                    String hasPlan = jOperator.getString("has_plan");
                    String hasROffer = jOperator.getString("has_roffer");
                    String hasPromo = jOperator.getString("has_promo");
                    String hasBill = jOperator.getString("has_bill");
                    String status = jOperator.getString("status");
                    String customParams = jOperator.getString("parameters");
                    String services = jOperator.getString("services");
                    String amountEditable = jOperator.getString("amount_editable");
                    // These optional keys default to an empty string, so later comparisons with ""
                    // treat a missing key the same as an empty one.
                    String planSheet = "";
                    if (jOperator.has("plan_sheet")) {
                        planSheet = jOperator.getString("plan_sheet");
                    }

                    String operatorRemark =  "";
                    if (jOperator.has("operator_remark")) {
                        operatorRemark = jOperator.getString("operator_remark");
                    }

                    String amountRemark = "";
                    if (jOperator.has("amount_remark")) {
                        amountRemark = jOperator.getString("amount_remark");
                    }

                    String customerCare = "";
                    if (jOperator.has("customer_care")) {
                        customerCare = jOperator.getString("customer_care");
                    }

                    String numberRemark = "";
                    if (jOperator.has("number_remark")) {
                        numberRemark = jOperator.getString("number_remark");
                    }

                    String orderAmount = "";
                    if (jOperator.has("order_amount")) {
                        orderAmount = jOperator.getString("order_amount");
                    }

                    ArrayList<ServiceParametersDetails> paramsList = new ArrayList<>();
                    // The parameters value is itself a JSON array encoded as a string, so it is
                    // parsed a second time here.
                    JSONArray arrParams = new JSONArray(customParams);
                    for (int j = 0; j < arrParams.length(); j++) {
                        JSONObject params = arrParams.getJSONObject(j);
                        String paramName = params.getString("paramName");
                        String backendName = params.getString("backendName");
                        String field = params.getString("field");
                        String required = params.getString("required");
                        // Optional flags default to "0", and maxlength "0" means no length limit
                        // later in populateForm. The text flags default to "" instead.
                        String maxLength = "0";
                        if (params.has("maxlength")) {
                            maxLength = params.getString("maxlength");
                        }
                        String isNumber = "0";
                        if (params.has("is_number")) {
                            isNumber = params.getString("is_number");
                        }
                        String extraParameter = "0";
                        if (params.has("extra_parameter")) {
                            extraParameter = params.getString("extra_parameter");
                        }
                        String operatorCheck = "0";
                        if (params.has("operator_check")) {
                            operatorCheck = params.getString("operator_check");
                        }
                        String billFetch = "";
                        if (params.has("bill_fetch")) {
                            billFetch = params.getString("bill_fetch");
                        }
                        String billPay = "";
                        if (params.has("bill_pay")) {
                            billPay = params.getString("bill_pay");
                        }
                        String isCapital = "";
                        if (params.has("capital")) {
                            isCapital = params.getString("capital");
                        }
                        String data = "";
                        if (params.has("data")) {
                            data = params.getString("data");
                        }
                        ServiceParametersDetails details = new ServiceParametersDetails(paramName, backendName, field, required, maxLength,
                                isNumber, extraParameter, operatorCheck, billFetch, billPay, isCapital, data);
                        paramsList.add(details);
                    }

                    // serviceParameters now replaces whatever was loaded for the previous
                    // operator. Every index lookup and every read or write of form values uses
                    // this new list from here on.
                    serviceParameters = new ServiceParameters(operatorID, operatorName, operatorCode, serviceID, image, hasPlan,
                            hasROffer, hasPromo, hasBill, status, paramsList, services, amountEditable, planSheet, operatorRemark,
                            amountRemark, customerCare, numberRemark, orderAmount);

                    // When an operator has a bill and a fixed amount, the amount must come from
                    // fetching the bill, so the direct proceed button stays hidden.
                    if (hasBill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                        proceedButton.setVisibility(View.GONE);
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    // populateForm expects parametersLayout and buttonsLayout to be empty.
                    // loadServiceDetails cleared them before this request was sent.
                    populateForm();

                    // org.json's getString returns the text "null" for a JSON null, so that value
                    // is treated as absent, the same as "".
                    if (!serviceParameters.getOperator_remark().equals("") &&
                            !serviceParameters.getOperator_remark().equals("null")) {
                        operatorRemarkView.setText(serviceParameters.getOperator_remark());
                        operatorRemarkView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This makes the options menu rebuild once the operator details are known. It runs
                // even when parsing failed.
                invalidateOptionsMenu();
            } else if (requestType.compareTo(customerRequest) == 0) {
                // StatusCodes2.CODE_16 gives the record-not-found message, and "1" gives the
                // unable-to-fetch-operator message. In both cases the circle field is reset.
                if (response.equals(StatusCodes2.CODE_16.toString()) || response.equals("1")) {
                    int recordNotFoundID = R.string.record_not_found;
                    if (response.equals("1")) {
                        recordNotFoundID = R.string.unable_to_fetch_operator;
                    }
                    AppUtils.showToast(Service1.this, getResources().getString(recordNotFoundID));
                    try {
                        // The field whose extra_parameter is "1" is the one this class fills with
                        // a circle id and circle name. Its hidden id view is reset to "0", the
                        // value validateInputs treats as not selected.
                        int index = indexOfExtraParameter("1");
                        if (index > -1) {
                            View view = parametersLayout.getChildAt(index);
                            EditText field = view.findViewById(R.id.txtParameter);
                            TextView fieldID = view.findViewById(R.id.tvParameterID);
                            fieldID.setText("0");
                            field.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // A successful operator check sets the operator and the circle.
                        JSONObject jsonObject = new JSONObject(response);
                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String circleID = jsonObject.getString("circle_id");
                        String circleName = jsonObject.getString("circle_name");
                        operatorIdView.setText(operatorID);
                        operatorNameView.setText(operatorName);
                        try {
                            int index = indexOfExtraParameter("1");
                            if (index > -1) {
                                View view = parametersLayout.getChildAt(index);
                                EditText field = view.findViewById(R.id.txtParameter);
                                TextView fieldID = view.findViewById(R.id.tvParameterID);
                                fieldID.setText(circleID);
                                field.setText(circleName);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Values are stashed after the circle is written, so the rebuild that
                        // follows keeps the new circle and the typed number.
                        stashParameterValues();
                        loadServiceDetails(operatorIdView.getText().toString().trim());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        try {
                            int index = indexOfExtraParameter("1");
                            if (index > -1) {
                                View view = parametersLayout.getChildAt(index);
                                EditText field = view.findViewById(R.id.txtParameter);
                                TextView fieldID = view.findViewById(R.id.tvParameterID);
                                fieldID.setText("0");
                                field.setText("");
                            }
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }
                }

            } else if (requestType.compareTo(billRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // The server may report success as "1" or as "true".
                    if (status.equals("1") || status.equals("true")) {
                        JSONObject bill = new JSONObject();
                        // The bill is either nested under "bill" or is the whole reply without its
                        // status. For example, {"status":"1","name":"A","amount":"100"} becomes
                        // {"name":"A","amount":"100"}.
                        if (jsonObject.has("bill")) {
                            bill = jsonObject.getJSONObject("bill");
                        } else {
                            jsonObject.remove("status");
                            bill = jsonObject;
                        }

                        Intent i = new Intent(this, ServiceConfirm.class);
                        i.putExtra("service_id", serviceStatus.getService_id());
                        i.putExtra("service_name", serviceStatus.getService_name());
                        i.putExtra("operator_id", operatorIdView.getText().toString().trim());
                        i.putExtra("operator_name", operatorNameView.getText().toString().trim());
                        // The operator image is looked up by id in the operators list. Its bitmap
                        // may still be missing if OperatorImageTask has not finished.
                        i.putExtra("operator_image", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                        i.putExtra("service_parameters", serviceParameters);

                        // A chosen plan description is passed on only for operators that offer
                        // plans or offers, and only when one has been picked.
                        if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                            String plan = planView.getText().toString().trim();
                            if (!plan.equals("")) {
                                i.putExtra("plan", plan);
                            }
                        }

                        i.putExtra("bill", bill.toString());

                        // ServiceConfirm reports back under code 2001, which this screen uses to
                        // show the submitted-request dialog.
                        startActivityForResult(i, 2001);
                    } else {
                        // A failed fetch must carry a message key. Without it the JSONException is
                        // caught and the user sees nothing.
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.compareTo(boxRequest) == 0) {
                // The box package list is rebuilt from scratch for each reply. If an entry is
                // malformed, the packages parsed before it are kept and the rest are dropped.
                dthBoxPackages = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject jsonObject = arr.getJSONObject(j);

                        String packageName = jsonObject.getString("package_name");
                        String amount = jsonObject.getString("amount");
                        String description = jsonObject.getString("description");
                        String packageID = jsonObject.getString("package_key");

                        DTHBoxPackage dthBoxPackage = new DTHBoxPackage(packageName,
                                description, amount, packageID);
                        dthBoxPackages.add(dthBoxPackage);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.compareTo(addMoneyRequest) == 0) {
                // The add-money reply holds the switches for each payment method, and
                // showPaymentOptions turns them into a dialog.
                showPaymentOptions(response);
            }
        }
    }

    public final void populateForm() {
        // Reset on each rebuild, so a location requirement from the previous operator does not
        // carry over.
        needsLocation = false;
        ArrayList<ServiceParametersDetails> paramList = serviceParameters.getParamsList();
        for (int i = 0; i < paramList.size(); i++) {
            final ServiceParametersDetails parameters = paramList.get(i);
            // The field type picks the row layout: "select" and "date" get their own layouts, and
            // everything else, including "hidden", uses the plain input row.
            int layoutID = R.layout.service_parameter_view;
            String field = parameters.getField();
            if (field.equals("select")) {
                layoutID = R.layout.service_parameter_select_view;
            } else if (field.equals("date")) {
                layoutID = R.layout.service_parameter_date_view;
            }

            // A row is inflated for every parameter, including hidden ones, so child index i in
            // parametersLayout keeps matching entry i in the parameter list.
            @SuppressLint("InflateParams") View view =
                    LayoutInflater.from(this).inflate(layoutID, null);

            TextView txtHint = view.findViewById(R.id.tvParameter);
            final EditText inputField = view.findViewById(R.id.txtParameter);
            ImageView icon = view.findViewById(R.id.ivParameter);
            final TextView numberRemark = view.findViewById(R.id.tvParameterRemark);

            txtHint.setText(parameters.getParamName());
            inputField.setHint(parameters.getParamName());

            // Only amount and number fields show the operator-level remarks. A latitude or
            // longitude field instead marks the form as needing a location fix.
            if (parameters.getBackendName().equals("amount")) {
                icon.setImageResource(R.drawable.ic_baseline_currency_rupee_24);
                if (!serviceParameters.getAmount_remark().equals("") &&
                        !serviceParameters.getAmount_remark().equals("null")) {
                    numberRemark.setText(serviceParameters.getAmount_remark());
                    numberRemark.setVisibility(View.VISIBLE);
                }
            } else if (parameters.getBackendName().equals("number")) {
                if (!serviceParameters.getNumber_remark().equals("") &&
                        !serviceParameters.getNumber_remark().equals("null")) {
                    numberRemark.setText(serviceParameters.getNumber_remark());
                    numberRemark.setVisibility(View.VISIBLE);
                }
            } else if (parameters.getBackendName().equals("latitude") ||
                    parameters.getBackendName().equals("longitude")) {
                needsLocation = true;
            }

            if (parameters.getRequired().equals("1")) {
                AppUtils.appendRequiredMark(txtHint);
            }

            ArrayList<InputFilter> filters = new ArrayList<>();
            int maxLength = 0;
            try {
                // A maxlength that is missing or not a number is treated as 0, which adds no
                // length filter. For example, "10" limits the field to 10 characters, and ""
                // leaves it unlimited.
                maxLength = Integer.parseInt(parameters.getMaxlength());
            } catch (Exception ignore) { }

            if (maxLength > 0) {
                filters.add(new InputFilter.LengthFilter(maxLength));
            }

            if (parameters.getCapital().equals("1")) {
                filters.add(new InputFilter.AllCaps());
            }

            // setFilters replaces any filters the layout already set, so it is only called when at
            // least one filter was built.
            if (filters.size() > 0) {
                InputFilter[] inputFilters = filters.toArray(new InputFilter[filters.size()]);
                inputField.setFilters(inputFilters);
            }

            if (parameters.getIs_number().equals("1")) {
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Select fields hand their click to ParameterClickListener, which gets the parameter,
            // its input and its row so it can fill the chosen key and value.
            if (field.equals("select")) {
                inputField.setOnClickListener(new ParameterClickListener(this, parameters, inputField, view));
                ViewUtils.applyClickEffect(inputField);
            } else if (field.equals("date")) {
                // Date fields open a date picker instead of accepting typed text.
                inputField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int dateIndex = -1;

                        ArrayList<ServiceParametersDetails> paramsList
                                = serviceParameters.getParamsList();
                        // The handler finds its own row by matching the clicked view against each
                        // date row's input. This works even after the form has been rebuilt,
                        // because it does not rely on a captured index.
                        for (int index = 0; index < paramsList.size(); index++) {
                            ServiceParametersDetails details = paramsList.get(index);
                            if (details.getField().equals("date") &&
                                    parametersLayout.getChildAt(index).findViewById(R.id.txtParameter) == v) {
                                dateIndex = index;
                                break;
                            }
                        }

                        EditText etDate = null;
                        if (dateIndex > -1) {
                            etDate = parametersLayout.getChildAt(dateIndex).findViewById(R.id.txtParameter);
                        }

                        if (etDate != null) {
                            final Calendar calendar = Calendar.getInstance();
                            // An existing date in dd/MM/yyyy pre-selects the picker. If parsing
                            // fails, the date comes from ViewUtils.handleParseError, and an empty
                            // field leaves the picker on today.
                            if (!FormUtils.textEquals(etDate, "")) {
                                Date date;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                    date = sdf.parse(etDate.getText().toString().trim());
                                } catch (ParseException ex) {
                                    date = com.fennotro.ViewUtils.handleParseError(ex);
                                }
                                calendar.setTime(date);
                            }

                            final int YEAR = calendar.get(Calendar.YEAR);
                            final int MONTH = calendar.get(Calendar.MONTH);
                            final int DATE = calendar.get(Calendar.DAY_OF_MONTH);

                            // DatePickerListener is given the EditText, so the picked date is
                            // written back into the same field. ViewUtils.showMaxDatePicker
                            // receives the picker and the dialog to show it.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(Service1.this, new DatePickerListener(etDate), YEAR, MONTH, DATE);
                            com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
                        }
                    }
                });
            } else if (field.equals("hidden")) {
                // Hidden parameters keep their row so indices stay aligned. Their values are still
                // read, sent and validated like any other field.
                view.setVisibility(View.GONE);
            }

            // A field with operator_check gets the shared watcher, so typing a valid number there
            // starts the operator lookup.
            if (parameters.getOperator_check().equals("1")) {
                inputField.addTextChangedListener(numberWatcher);
            }

            // A fixed amount cannot be edited and is hidden. For a bill, the amount then comes
            // from the bill itself.
            if (parameters.getBackendName().equals("amount") && serviceParameters.getAmount_editable().equals("0")) {
                inputField.setEnabled(false);
                view.setVisibility(View.GONE);
            }

            // For service ids "1" and "2" the number field gets a contacts icon in its right-hand
            // drawable slot, index 2 of getCompoundDrawables. The touch handler tests this slot.
            if ((serviceParameters.getService_id().equals(String.valueOf(1)) ||
                    serviceParameters.getService_id().equals(String.valueOf(2))) &&
                    parameters.getBackendName().equals("number")) {
                inputField.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_baseline_contacts_24,
                        0);
                inputField.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the finger-up event is checked, so a press and release on the icon
                        // counts as one tap.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Only a tap on the contacts icon at the right edge opens the picker
                            if (event.getRawX() >= (inputField.getRight() - inputField.getCompoundDrawables()[2].getBounds().width())) {
                                // READ_CONTACTS is requested with code 6571, which makes
                                // onRequestPermissionsResult open the contact picker once it is
                                // granted.
                                if (ContextCompat.checkSelfPermission(Service1.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                        ActivityCompat.requestPermissions(Service1.this, new String[]{ Manifest.permission.READ_CONTACTS }, 6571);
                                    } else {
                                        ActivityCompat.requestPermissions(Service1.this, new String[]{ Manifest.permission.READ_CONTACTS }, 6571);
                                    }
                                } else {
                                    openContactPicker();
                                }
                                // Returning true consumes the tap, so touching the icon does not
                                // also move the cursor. Touches elsewhere return false and behave
                                // as normal typing.
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else if (serviceParameters.getService_id().equals(String.valueOf(36)) &&
                    parameters.getBackendName().equals("amount")) {
                BigDecimal orderAmount;
                try {
                    // An order amount that is missing or not a number falls back to zero.
                    // stripTrailingZeros followed by toPlainString turns "150.00" into "150", and
                    // zero into "0".
                    orderAmount = new BigDecimal(serviceParameters.getOrder_amount());
                } catch (Exception ex) {
                    orderAmount = BigDecimal.ZERO;
                }
                inputField.setText(orderAmount.stripTrailingZeros().toPlainString());
                // This runs after the fixed-amount check, so for service "36" the amount row is
                // shown again, though it may stay disabled.
                view.setVisibility(View.VISIBLE);
            }
            parametersLayout.addView(view);
        }
        // The wallet balance section appears only when the operator has at least one parameter
        // row.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        // Each optional action button goes into buttonsLayout with width 0 and column weight 1, so
        // all buttons in the grid share the row width equally.
        if (serviceParameters.getHas_plan().equals("1")) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.view_plan);

            button.setOnClickListener(new MobileRechargeClickListener(this));

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                    1f);
            param.width = 0;
            buttonsLayout.addView(view, param);
        }

        // The check-offer button validates the operator and a 10-digit number, then opens
        // PlansActivity under code 5477. The chosen amount and description come back through
        // onActivityResult.
        if (serviceParameters.getHas_roffer().equals("1")) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.check_offer);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int numberIndex = indexOfBackendName("number");
                    EditText number = null;
                    if (numberIndex > -1) {
                        number = parametersLayout.getChildAt(numberIndex).findViewById(R.id.txtParameter);
                    }

                    if (number != null) {
                        // The id view holds "0" or is empty until an operator has been chosen.
                        if (FormUtils.textEquals(operatorIdView, "") ||
                                FormUtils.textEquals(operatorIdView, "0")) {
                            AppUtils.showToast(Service1.this, getResources().getString(R.string.please_select_operator));
                        } else if (FormUtils.textEquals(number, "")) {
                            number.setError(getResources().getString(R.string.please_enter_mobile_number));
                            number.requestFocus();
                        } else if (FormUtils.textLength(number) != 10 ||
                                !com.fennotro.ViewUtils.isEditTextFilled(number)) {
                            number.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            number.requestFocus();
                        } else {
                            // The number is passed on under MobileNumber by
                            // FormUtils.putEditTextExtra, together with the operator id and a flag
                            // marking this as the dynamic service screen.
                            Intent intent = new Intent(Service1.this, PlansActivity.class);
                            FormUtils.putEditTextExtra(number, intent, "MobileNumber");
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("IsDynamicService", true);
                            startActivityForResult(intent, 5477);
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                    1f);
            param.width = 0;
            buttonsLayout.addView(view, param);
        }

        // The bill button is labelled customer info for service id "4" and view bill otherwise.
        // Both labels run the same bill fetch.
        if (serviceParameters.getHas_bill().equals("1")) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_2, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(serviceStatus.getService_id().equals(String.valueOf(4))
                    ? R.string.customer_info : R.string.view_bill);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount is not checked here, because the bill fetch is what supplies it.
                    if (!validateInputs(false)) {
                        return;
                    }

                    try {
                        // Values are copied into serviceParameters first, because the request map
                        // below is built from the stored values and not from the views.
                        saveParameterValues();

                        HashMap<String, String> map = new HashMap<>();
                        map.put("service_type", AppUtils.encryptAes(serviceStatus.getService_id()));
                        map.put("operator_id", AppUtils.encryptAes(operatorIdView.getText().toString().trim()));
                        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                        for (int i = 0; i < paramsList.size(); i++) {
                            ServiceParametersDetails parameters = paramsList.get(i);

                            // The amount is never sent with a bill fetch. For a select field only
                            // the key part of its stored JSON is sent. For example,
                            // {"key":"7","value":"North"} sends "7".
                            if (!parameters.getBackendName().equals("amount")) {
                                if (parameters.getField().equals("select")) {
                                    JSONObject jsonObject = new JSONObject(parameters.getValue());
                                    String strKey = jsonObject.getString("key");
                                    map.put(parameters.getBackendName(), AppUtils.encryptAes(strKey));
                                } else if (parameters.getField().equals("date")) {
                                    // For date fields the parameter's bill_fetch value is passed
                                    // to DateFormatConverter.convert together with the entered
                                    // value, and the result is what gets sent.
                                    String strDate = DateFormatConverter.convert(parameters.getBill_fetch(), parameters.getValue());
                                    map.put(parameters.getBackendName(), AppUtils.encryptAes(strDate));
                                } else {
                                    map.put(parameters.getBackendName(), AppUtils.encryptAes(parameters.getValue()));
                                }
                            }
                        }

                        // Any exception, such as a select value that is not valid JSON, jumps to
                        // the catch before this point, so no request is sent.
                        requestType = billRequest;
                        new ApiRequestTask(Service1.this, Service1.this, ApiUrls.BILL_FETCH, map, Service1.this, true).sendRequest();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                    1f);
            param.width = 0;
            buttonsLayout.addView(view, param);
        }

        // services is a JSON object of feature flags. Only heavyRefresh and mobileToDTHID set to
        // "1" add buttons, and if the JSON is invalid, neither button is added.
        if (!serviceParameters.getServices().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(serviceParameters.getServices());
                if (jsonObject.has("heavyRefresh")) {
                    String heavyRefresh = jsonObject.getString("heavyRefresh");
                    if (heavyRefresh.equals("1")) {
                        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
                        TextView button = view.findViewById(R.id.button);
                        button.setText(R.string.heavy_refresh);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Service1.this, HeavyRefresh.class);
                                intent.putExtra("service_id", serviceStatus.getService_id());
                                startActivity(intent);
                            }
                        });

                        ViewUtils.applyClickEffect(button);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                                1f);
                        param.width = 0;
                        buttonsLayout.addView(view, param);
                    }
                }

                // The mobile-to-ID screen returns under code 6666 with an operator and a number,
                // and the form is then rebuilt for that operator.
                if (jsonObject.has("mobileToDTHID")) {
                    String mobileToDTHID = jsonObject.getString("mobileToDTHID");
                    if (mobileToDTHID.equals("1")) {
                        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
                        TextView button = view.findViewById(R.id.button);
                        button.setText(R.string.mobile_number_to_dth_id);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Service1.this, MobileToDTHID.class);
                                intent.putExtra("service_id", serviceStatus.getService_id());
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 6666);
                            }
                        });

                        ViewUtils.applyClickEffect(button);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                                1f);
                        param.width = 0;
                        buttonsLayout.addView(view, param);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A plan sheet value is shown through DTHPlanImage when it is present and not the literal
        // "null".
        if (!serviceParameters.getPlan_sheet().equals("") &&
                !serviceParameters.getPlan_sheet().equals("null")) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_3, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.plan_sheet);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Service1.this, DTHPlanImage.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                    1f);
            param.width = 0;
            buttonsLayout.addView(view, param);
        }

        // The button grid stays hidden unless at least one action button was added.
        if (buttonsLayout.getChildCount() > 0) {
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // Stashed values are put back by matching backend names. The inner index n is both the
        // position in the new list and the row index in the layout, so values survive even when
        // the new operator orders its fields differently.
        try {
            for (int i = 0; i < savedParams.size(); i++) {
                ServiceParametersDetails dOldDetails = savedParams.get(i);
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                for (int n = 0; n < paramsList.size(); n++) {
                    ServiceParametersDetails dNewDetails = paramsList.get(n);
                    if (dOldDetails.getBackendName().equals(dNewDetails.getBackendName())) {
                        View view = parametersLayout.getChildAt(n);
                        EditText inputField = view.findViewById(R.id.txtParameter);

                        // The watcher is detached while the number is written back. Otherwise
                        // setting the text would start another operator check, which would rebuild
                        // the form again.
                        if (dNewDetails.getBackendName().equals("number")) {
                            inputField.removeTextChangedListener(numberWatcher);
                        }

                        String value = dOldDetails.getValue();
                        // A stashed select value is parsed as JSON into its key and display text.
                        // If the old field was a select and the new one is not, nothing is
                        // written, so raw JSON never appears in a plain field.
                        if (dNewDetails.getField().equals("select")) {
                            TextView keyField = view.findViewById(R.id.tvParameterID);
                            JSONObject jsonObject = new JSONObject(value);
                            String key = jsonObject.getString("key");
                            String valueF = jsonObject.getString("value");

                            keyField.setText(key);
                            inputField.setText(valueF);
                        } else if (!dOldDetails.getField().equals("select")) {
                            inputField.setText(value);
                        }

                        // The watcher is attached again only when the new field asks for operator
                        // checks, so it does not depend on which operator added it before.
                        if (dNewDetails.getBackendName().equals("number") &&
                                dNewDetails.getOperator_check().equals("1")) {
                            inputField.addTextChangedListener(numberWatcher);
                        }
                        // Only the first new field with a matching backend name receives the
                        // stashed value.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = getIntent();
        // Extras with a number and an amount, sent by the launching screen, lock the form to those
        // values. The field tagged extra_parameter "3" and the amount field are both filled and
        // disabled.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            String number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            try {
                int accountNumber = indexOfExtraParameter("3");
                if (accountNumber > -1) {
                    View view = parametersLayout.getChildAt(accountNumber);
                    EditText etAccountNumber = view.findViewById(R.id.txtParameter);
                    TextView tvAccountNumber = view.findViewById(R.id.tvParameterID);
                    tvAccountNumber.setText(number);
                    etAccountNumber.setText(number);
                    etAccountNumber.setEnabled(false);
                }

                int amountIndex = indexOfBackendName("amount");
                if (amountIndex > -1) {
                    View view = parametersLayout.getChildAt(amountIndex);
                    EditText amountField = view.findViewById(R.id.txtParameter);
                    amountField.setText(amount);
                    // The amount row may have been hidden as fixed, so it is shown again to
                    // display the preset amount.
                    view.setVisibility(View.VISIBLE);
                    amountField.setEnabled(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Location is requested last, after all rows exist, so the callback can find the latitude
        // and longitude fields.
        if (needsLocation) {
            requestLocationPermission();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows one message and ends the check.
     * Only parameters with required set to "1" are examined, and checkAmount controls whether an
     * amount must be greater than zero.
     */
    public final Boolean validateInputs(Boolean checkAmount) {
        Boolean returnStatus = true;
        // Without a chosen operator nothing else is checked, so only the operator message is
        // shown.
        if (FormUtils.textEquals(operatorIdView, "") ||
                FormUtils.textEquals(operatorIdView, "0")) {
            returnStatus = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int index = 0; index < paramsList.size(); index++) {
                ServiceParametersDetails details = paramsList.get(index);
                if (details.getRequired().equals("1")) {
                    View view = parametersLayout.getChildAt(index);
                    EditText inputField = view.findViewById(R.id.txtParameter);
                    Double value;
                    // The value is parsed as a number only for the amount checks. Text that is
                    // empty or not a number becomes 0.0, so "abc" fails an amount check when
                    // checkAmount is true.
                    try {
                        value = Double.parseDouble(inputField.getText().toString().trim());
                    } catch (Exception ex) {
                        value = 0.0;
                    }

                    if (details.getField().equals("select")) {
                        if (details.getBackendName().equals("amount")) {
                            if (value.compareTo(0.0) <= 0 && checkAmount) {
                                returnStatus = false;
                                AppUtils.showToast(this,
                                        "Please select " + details.getParamName() + ".");
                                break;
                            }
                        } else {
                            // A required select field that is not an amount is judged by its
                            // hidden key view. An empty key or "0" counts as not selected.
                            TextView keyField = view.findViewById(R.id.tvParameterID);
                            if (FormUtils.textEquals(keyField, "") ||
                                    FormUtils.textEquals(keyField, "0")) {
                                returnStatus = false;
                                AppUtils.showToast(this,
                                        "Please select " + details.getParamName() + ".");
                                break;
                            }
                        }
                    } else if (details.getField().equals("date")) {
                        // Date fields only need to be non-empty, since the picker controls their
                        // format.
                        if (FormUtils.textEquals(inputField, "")) {
                            returnStatus = false;
                            AppUtils.showToast(this,
                                    "Please enter " + details.getParamName() + ".");
                            break;
                        }
                    } else {
                        // Amount text fields are checked only when checkAmount is true. With
                        // checkAmount false, "0" passes. Other text fields just need something
                        // typed.
                        if (details.getBackendName().equals("amount")) {
                            if (value.compareTo(0.0) <= 0 && checkAmount) {
                                returnStatus = false;
                                inputField.setError("Please enter "
                                        + details.getParamName() + ".");
                                inputField.requestFocus();
                                break;
                            }
                        } else {
                            if (FormUtils.textEquals(inputField, "")) {
                                returnStatus = false;
                                inputField.setError("Please enter "
                                        + details.getParamName() + ".");
                                inputField.requestFocus();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return returnStatus;
    }

    /**
     * The add-money options request sends an empty parameter map. The addMoneyRequest branch shows
     * the reply as a dialog.
     */
    public void onAddMoneyClick(View view) {
        requestType = addMoneyRequest;
        new ApiRequestTask(this, this, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<>(),
                this, true).sendRequest();
    }

    /**
     * The single string this callback delivers is shown unchanged as the wallet balance.
     */
    @Override
    public final void onResult(String result) {
        walletBalanceView.setText(result);
    }

    public void onProceedRechargeClick(View view) {
        // The amount must be positive here, unlike in the bill fetch.
        if (validateInputs(true)) {
            try {
                Intent i = new Intent(this, ServiceConfirm.class);
                i.putExtra("service_id", serviceStatus.getService_id());
                i.putExtra("service_name", serviceStatus.getService_name());
                i.putExtra("operator_id", operatorIdView.getText().toString().trim());
                i.putExtra("operator_name", operatorNameView.getText().toString().trim());
                i.putExtra("operator_image", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                // The form values are saved before serviceParameters is added to the intent, so
                // the confirmation screen gets the values the user entered.
                saveParameterValues();
                i.putExtra("service_parameters", serviceParameters);

                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planView.getText().toString().trim();
                    if (!plan.equals("")) {
                        i.putExtra("plan", plan);
                    }
                }

                // Code 2001 means a confirmed submission returns to onActivityResult, which shows
                // the submitted dialog.
                startActivityForResult(i, 2001);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final void requestLocationPermission() {
        // Fine location is requested with code 101, which restarts startLocationUpdates once it is
        // granted. Both rationale branches send the same request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 101);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 101);
            }
        } else {
            startLocationUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // The client and callback are kept in fields so that the callback can unregister itself.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        final SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // The callback removes itself on its first result, so only one location fix is
                // taken for each call to startLocationUpdates.
                locationClient.removeLocationUpdates(locationCallback)
                        .addOnCompleteListener(Service1.this, new IgnoreCompleteListenerA())
                        .addOnSuccessListener(Service1.this, new VoidSuccessListener())
                        .addOnFailureListener(Service1.this, new PrintStackFailureListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();

                    // The fields are filled only when operator details exist. Otherwise only the
                    // latitude and longitude fields of the class are updated.
                    if (serviceParameters != null) {
                        int latitudeIndex = indexOfBackendName("latitude");
                        if (latitudeIndex > -1) {
                            View latitudeView = parametersLayout.getChildAt(latitudeIndex);
                            EditText latitudeField = latitudeView.findViewById(R.id.txtParameter);
                            latitudeField.setText(latitude.toString());
                        }

                        int longitudeIndex = indexOfBackendName("longitude");
                        if (longitudeIndex > -1) {
                            View longitudeView = parametersLayout.getChildAt(longitudeIndex);
                            EditText longitudeField = longitudeView.findViewById(R.id.txtParameter);
                            longitudeField.setText(longitude.toString());
                        }
                    }
                } else {
                    // An update with no last location gives a toast, and the form fields are left
                    // untouched.
                    AppUtils.showToast(Service1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are requested only after the settings check passes. They are delivered on the
        // looper of the calling thread, which here is the main thread.
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed settings check delivers an ApiException, and its status code decides
                // what happens next.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // A problem that can be resolved starts the system location settings dialog,
                    // with request code 100.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(Service1.this, 100);
                        } catch (IntentSender.SendIntentException ex) {
                            AppUtils.showToast(Service1.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // When the settings cannot be changed, only a toast is shown, and no updates
                    // start.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(Service1.this,
                                getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below needs RESULT_OK and a non-null data intent. A cancelled picker leaves
        // the form as it was.
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String selectedOperatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(selectedOperatorID);
            operatorNameView.setText(operatorName);

            // The values were already stashed when the picker opened, so rebuilding for the chosen
            // operator brings them back.
            loadServiceDetails(operatorIdView.getText().toString().trim());
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            // A circle picked from SelectCircle fills the extra_parameter "1" field: the hidden
            // view gets the id and the input gets the name.
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");
            try {
                int circleNumber = indexOfExtraParameter("1");
                if (circleNumber > -1) {
                    View view = parametersLayout.getChildAt(circleNumber);
                    EditText etCircle = view.findViewById(R.id.txtParameter);
                    TextView tvCircle = view.findViewById(R.id.tvParameterID);
                    tvCircle.setText(circleID);
                    etCircle.setText(circleName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            // A plan from PlansActivity sets the amount and shows its description in planView. The
            // description is then added to the confirmation intent for plan operators.
            String strAmount = data.getStringExtra("Amount");
            String strDescription = data.getStringExtra("Description");
            try {
                int amountIndex = indexOfBackendName("amount");
                if (amountIndex > -1) {
                    View view = parametersLayout.getChildAt(amountIndex);
                    EditText amountField = view.findViewById(R.id.txtParameter);
                    amountField.setText(strAmount);
                    planView.setText(strDescription);
                    planView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 6666 && resultCode == RESULT_OK && data != null) {
            String selectedOperatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String number = data.getStringExtra("CustomerNumber");

            // The number is written before stashing, so the rebuild that follows keeps both the
            // new operator and the customer's number.
            operatorIdView.setText(selectedOperatorID);
            operatorNameView.setText(operatorName);

            try {
                int index = indexOfBackendName("number");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText edNumber = view.findViewById(R.id.txtParameter);
                    edNumber.setText(number);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            stashParameterValues();
            loadServiceDetails(operatorIdView.getText().toString().trim());
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String responseStatus = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // The success dialog appears only when the confirmation screen returns the
            // StatusCodes2.CODE_15 response. Any other response is ignored.
            if (responseStatus.equals(StatusCodes2.CODE_15.toString())) {
                int titleID = R.string.recharge_request_submitted;
                // The title depends on the service type: "1" gives the recharge wording, "2" gives
                // the bill wording, and any other type gives the generic payment wording.
                if (serviceStatus.getType().equals("1")) {
                    titleID = R.string.recharge_request_submitted;
                } else if (serviceStatus.getType().equals("2")) {
                    titleID = R.string.bill_payment_request_submitted;
                } else {
                    titleID = R.string.payment_request_submitted;
                }
                String title = getResources().getString(titleID);

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                    TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);

                    tvTitle.setText(title);
                    ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));

                    ArrayList<ServiceParametersDetails> paramsList
                            = serviceParameters.getParamsList();
                    String displayText = "";
                    // The summary joins, one per line, the values of every field that is neither
                    // the amount nor hidden. For example, a number "12345" and a select
                    // {"key":"7","value":"North"} give "12345\nNorth".
                    for (int i = 0; i < paramsList.size(); i++) {
                        ServiceParametersDetails paramsDetails = paramsList.get(i);
                        if (!paramsDetails.getBackendName().equals("amount") &&
                                !paramsDetails.getField().equals("hidden")) {
                            if (!displayText.equals("")) {
                                displayText += "\n";
                            }
                            if (paramsDetails.getField().equals("select")) {
                                JSONObject jsonObject = new JSONObject(paramsDetails.getValue());
                                displayText += jsonObject.getString("value");
                            } else {
                                displayText += paramsDetails.getValue();
                            }
                        }
                    }

                    tvNumber.setText(displayText);
                    tvOperatorCircle.setText(operatorNameView.getText().toString().trim());
                    tvAmount.setText(getResources().getString(R.string.rupee) + amount);

                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();

                    // The window background is made transparent so that only the rounded dialog
                    // layout shows.
                    Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // A status ringtone for the submitted state is played once the dialog is
                    // shown. Any failure here is caught together with the dialog errors.
                    Ringtone r = RingtoneManager.getRingtone(this, AppUtils.getStatusRingtoneUri(this, "RECHARGE SUBMITTED"));
                    r.play();

                    btnOk.setOnClickListener(new Service1DismissListener(this, alertDialog));

                    ViewUtils.applyClickEffect(btnOk);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 9999 && resultCode == RESULT_OK && data != null) {
            // The returned UnitID is written as both the hidden id and the shown text of the
            // extra_parameter "2" field.
            String strAmount = data.getStringExtra("UnitID");
            try {
                int index = indexOfExtraParameter("2");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText field = view.findViewById(R.id.txtParameter);
                    TextView fieldID = view.findViewById(R.id.tvParameterID);
                    fieldID.setText(strAmount);
                    field.setText(strAmount);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 8888 && resultCode == RESULT_OK && data != null) {
            // The number and amount go into the extra_parameter "3" field and the amount field.
            // Unlike the values locked from intent extras, these stay editable.
            String number = data.getStringExtra("Number");
            String amount1 = data.getStringExtra("Amount");
            try {
                int accountNumber = indexOfExtraParameter("3");
                if (accountNumber > -1) {
                    View view = parametersLayout.getChildAt(accountNumber);
                    EditText etNumber = view.findViewById(R.id.txtParameter);
                    TextView tvNumber = view.findViewById(R.id.tvParameterID);
                    tvNumber.setText(number);
                    etNumber.setText(number);
                }

                int amountIndex = indexOfBackendName("amount");
                if (amountIndex > -1) {
                    View view = parametersLayout.getChildAt(amountIndex);
                    EditText amountField = view.findViewById(R.id.txtParameter);
                    amountField.setText(amount1);
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 1111 && resultCode == RESULT_OK && data != null) {
            // An OTT plan fills the extra_parameter "6" field with the plan id as key and the plan
            // code as text. Its remark shows the duration label, the duration and the number of
            // days in brackets.
            OTTPlan plan = (OTTPlan) data.getSerializableExtra("Plan");
            try {
                int index = indexOfExtraParameter("6");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText field = view.findViewById(R.id.txtParameter);
                    TextView fieldID = view.findViewById(R.id.tvParameterID);
                    TextView planDetailsView = view.findViewById(R.id.tvParameterRemark);
                    fieldID.setText(plan.getPlan_id());
                    field.setText(plan.getPlanCode());
                    planDetailsView.setText(getResources().getString(R.string.duration)
                            + ": " + plan.getDuration() + " [" + plan.getDuration_in_days() +
                            " " + getResources().getString(R.string.days) + "]");
                    planDetailsView.setVisibility(View.VISIBLE);
                }

                int amountIndex = indexOfBackendName("amount");
                if (amountIndex > -1) {
                    View view = parametersLayout.getChildAt(amountIndex);
                    EditText field = view.findViewById(R.id.txtParameter);
                    field.setText(plan.getAmount());
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            // Only the amount is updated, and its row's visibility is left as it is.
            String amount = data.getStringExtra("Amount");
            try {
                int amountIndex = indexOfBackendName("amount");
                if (amountIndex > -1) {
                    View view = parametersLayout.getChildAt(amountIndex);
                    EditText amountField = view.findViewById(R.id.txtParameter);
                    amountField.setText(amount);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 5555 && resultCode == RESULT_OK && data != null) {
            // The chosen item's name fills both the key and the text of the extra_parameter "5"
            // field. Its remark shows the key and the description, and the amount row is shown
            // with the price.
            String name = data.getStringExtra("Name");
            String amount = data.getStringExtra("Amount");
            String key = data.getStringExtra("Key");
            String description = data.getStringExtra("Description");

            try {
                int index = indexOfExtraParameter("5");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText field = view.findViewById(R.id.txtParameter);
                    TextView fieldID = view.findViewById(R.id.tvParameterID);
                    TextView planDetailsView = view.findViewById(R.id.tvParameterRemark);
                    fieldID.setText(name);
                    field.setText(name);
                    planDetailsView.setText("Key: " + key + "\n" + description);
                    planDetailsView.setVisibility(View.VISIBLE);
                }

                int amountIndex = indexOfBackendName("amount");
                if (amountIndex > -1) {
                    View view = parametersLayout.getChildAt(amountIndex);
                    EditText field = view.findViewById(R.id.txtParameter);
                    field.setText(amount);
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 7777 && resultCode == RESULT_OK && data != null) {
            // The box name fills the extra_parameter "4" field. Its BoxID then loads the box
            // packages through the boxRequest branch.
            String boxName = data.getStringExtra("Name");
            String boxID = data.getStringExtra("BoxID");
            try {
                int index = indexOfExtraParameter("4");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText field = view.findViewById(R.id.txtParameter);
                    TextView fieldID = view.findViewById(R.id.tvParameterID);
                    fieldID.setText(boxName);
                    field.setText(boxName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            requestType = boxRequest;
            HashMap<String, String> map = new HashMap<>();
            map.put("box_id", AppUtils.encryptAes(boxID));
            new ApiRequestTask(this, this, ApiUrls.BOX_PACKAGES, map, this, true).sendRequest();
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // The phone picker returns the URI of a phone data row, which is why the NUMBER column
            // can be read from the first row of the cursor.
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(contactUri, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                number = PhoneNumberUtils.stripSeparators(number);

                // Drop the country code so only the local number is kept
                if (number.length() != 10) {
                    if (number.startsWith("+91")) {
                        number = number.substring(3);
                    } else if (number.startsWith("91")) {
                        number = number.substring(2);
                    }
                }

                EditText numberField = null;
                int index = indexOfBackendName("number");
                if (index > -1) {
                    numberField = parametersLayout.getChildAt(index)
                            .findViewById(R.id.txtParameter);
                }

                if (numberField != null) {
                    numberField.setText(number);
                }
            }
        }
    }

    /**
     * Every dynamic view is cleared before the detail request so rows from the old operator never
     * mix with new ones. The parameter list of the old operator stays in serviceParameters until
     * the reply replaces it.
     */
    public final void loadServiceDetails(String operatorID) {
        buttonsLayout.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        // Removing the rows destroys the values they hold, so a caller that wants to keep them
        // must call stashParameterValues first.
        parametersLayout.removeAllViews();
        buttonsLayout.removeAllViews();
        planView.setText("");

        requestType = serviceRequest;
        HashMap<String, String> map = new HashMap<>();
        map.put("operator_id", AppUtils.encryptAes(operatorID));
        new ApiRequestTask(this, this, ApiUrls.OPERATOR_DETAILS, map, this, false).sendRequest();
    }

    /**
     * This returns the index of the first parameter with the given backend name, or -1 when there
     * is none or when no operator details have loaded. Callers use the index directly as a row
     * index in parametersLayout.
     */
    public final int indexOfBackendName(String keyword) {
        int index = -1;
        if (serviceParameters != null) {
            ArrayList<ServiceParametersDetails> paramsDetailsArrayList = serviceParameters.getParamsList();
            for (int i = 0; i < paramsDetailsArrayList.size(); i++) {
                ServiceParametersDetails details = paramsDetailsArrayList.get(i);
                if (details.getBackendName().equals(keyword)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * This returns the index of the first parameter with the given extra_parameter tag, or -1.
     * Unlike indexOfBackendName it reads serviceParameters without a null check, so details must
     * already be loaded.
     */
    public final int indexOfExtraParameter(String extraParameter) {
        int accountNumber = -1;
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
        for (int i = 0; i < paramsList.size(); i++) {
            ServiceParametersDetails details = paramsList.get(i);
            if (details.getExtra_parameter().equals(extraParameter)) {
                accountNumber = i;
                break;
            }
        }
        return accountNumber;
    }

    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        // Each call redraws the whole recent list, with a divider before every row except the
        // first.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvRechargeStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String image = map.get("operator_image");

            AppUtils.loadBannerImage(this, ivOperator, image);
            tvNumber.setText(map.get("number"));

            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));

            // Status codes one to five set the colour and label for success, failed, pending,
            // refund and request. Any other status keeps the default look of the layout.
            String status = map.get("status");
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.green));
                tvRechargeStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvRechargeStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvRechargeStatus.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                tvRechargeStatus.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                tvRechargeStatus.setText(R.string.request);
            }
            // Each row opens the transaction detail with its status and recharge id.
            view.setOnClickListener(new TransactionHistoryClickListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
        // The section becomes visible only when at least one row was added. An empty list leaves
        // it in its current state.
        if (recentRechargeLayout.getChildCount() > 0) {
            recentTransactionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keys read with plain getString are required, so if one is missing the JSONException ends
     * the method before any dialog appears. Several messages fall back to older key names.
     */
    public final void showPaymentOptions(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            JSONObject object = new JSONObject(response);

            Boolean isUPIEnabled = object.getString("upi").equals("1");
            Boolean isUPIAppsEnabled = object.getString("upi_apps").equals("1");
            String upiMsg = object.getString("upi_msg");
            String upiAppMsg = object.getString("upi_app_msg");

            Boolean isPaymentGatewayEnabled = object.getString("pgw_status").equals("1");
            Boolean isNetbankingEnabled = object.getString("pgw_netbanking").equals("1");
            Boolean isPGUpiEnabled = object.getString("pgw_upi").equals("1");
            // The newer pgw_debit_card key is read when present, and otherwise pgw_card.
            Boolean isPGDebitCardEnabled = object.getString(
                    !object.has("pgw_debit_card") ? "pgw_card" : "pgw_debit_card")
                    .equals("1");
            Boolean isCreditCardEnabled = object.getString("pgw_credit_card").equals("1");
            Boolean isWalletEnabled = object.getString("pgw_wallet").equals("1");
            String pgwMsg = object.getString("pgw_msg");
            String pgCcMsg = object.getString(
                    !object.has("pg_cc_message") ? "cc_msg" : "pg_cc_message");
            // With no debit card message, the general gateway message is shown instead.
            String pgDcMsg = object.has("pg_dc_message") ?
                    object.getString("pg_dc_message") : pgwMsg;
            String pgNbMsg = object.getString(
                    !object.has("pg_nb_message") ? "nb_msg" : "pg_nb_message");
            String pgUpiMsg = object.getString(
                    !object.has("pg_upi_message") ? "pg_upi_msg" : "pg_upi_message");
            String pgWalletMsg = object.getString(
                    !object.has("pg_wallet_message") ? "wallet_msg" : "pg_wallet_message");

            Boolean isBankEnabled = object.getString("icici_bank").equals("1");
            String iciciMsg = object.getString("icici_bank_msg");

            Boolean isCollectRequestEnabled = object.getString("collect_pay").equals("1");

            Boolean isBankCreditCardEnabled = object.getString("credit_card").equals("1");
            String creditCardCharges = object.getString("credit_card_charges");
            // The credit card message gets the charges appended on a new line. For example,
            // "Cards" with charges "1.5" shows "Cards\nCharges: ₹ 1.5".
            String bankCcMsg = pgCcMsg + "\nCharges: \u20b9 " + creditCardCharges;

            // Keys for the VPA option are optional. If they are missing, the option is hidden and
            // its message and address are empty.
            Boolean isVPAEnabled = object.has("cashfree_vpa") ?
                    object.getString("cashfree_vpa").equals("1") : false;
            String vpaMsg = object.has("cashfree_vpa_msg") ?
                    object.getString("cashfree_vpa_msg") : "";
            String vpa = object.has("vpa") ? object.getString("vpa") : "";

            @SuppressLint("InflateParams") View dialogView =
                    LayoutInflater.from(this).inflate(R.layout.add_money_dialog_1, null);
            RoundRectView layoutUPI = dialogView.findViewById(R.id.upi_layout);
            RoundRectView layoutBankTransfer = dialogView.findViewById(R.id.bank_layout);
            RoundRectView layoutUPIApps = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView layoutICICI = dialogView.findViewById(R.id.icici_layout);
            RoundRectView layoutPayRequest = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView layoutPGUPI = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView layoutPGCC = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView layoutPGDC = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView layoutPGNB = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView layoutPGWallet = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView layoutVPA = dialogView.findViewById(R.id.vpa_layout);
            TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
            TextView tvUPIApp = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
            TextView tvPGUpiMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upiMsg);
            tvUPIApp.setText(upiAppMsg);
            tvICICIMsg.setText(iciciMsg);
            tvPGUpiMsg.setText(pgUpiMsg);
            tvPGCCMsg.setText(bankCcMsg);
            tvPGDCMsg.setText(pgDcMsg);
            tvPGNBMsg.setText(pgNbMsg);
            tvPGWalletMsg.setText(pgWalletMsg);
            tvVPAMsg.setText(vpaMsg);

            // Each row's visibility follows its own flag. The bank transfer row has no flag, so it
            // keeps the visibility set in its layout.
            if (isUPIEnabled) {
                layoutUPI.setVisibility(View.VISIBLE);
            } else {
                layoutUPI.setVisibility(View.GONE);
            }

            if (isUPIAppsEnabled) {
                layoutUPIApps.setVisibility(View.VISIBLE);
            } else {
                layoutUPIApps.setVisibility(View.GONE);
            }

            if (isBankEnabled) {
                layoutICICI.setVisibility(View.VISIBLE);
            } else {
                layoutICICI.setVisibility(View.GONE);
            }

            if (isCollectRequestEnabled) {
                layoutPayRequest.setVisibility(View.VISIBLE);
            } else {
                layoutPayRequest.setVisibility(View.GONE);
            }

            // The gateway master switch hides every gateway option when it is off. Credit card
            // needs both its gateway flag and its credit_card flag.
            if (isPaymentGatewayEnabled) {
                if (isPGUpiEnabled) {
                    layoutPGUPI.setVisibility(View.VISIBLE);
                } else {
                    layoutPGUPI.setVisibility(View.GONE);
                }

                if (isCreditCardEnabled && isBankCreditCardEnabled) {
                    layoutPGCC.setVisibility(View.VISIBLE);
                } else {
                    layoutPGCC.setVisibility(View.GONE);
                }

                if (isPGDebitCardEnabled) {
                    layoutPGDC.setVisibility(View.VISIBLE);
                } else {
                    layoutPGDC.setVisibility(View.GONE);
                }

                if (isNetbankingEnabled) {
                    layoutPGNB.setVisibility(View.VISIBLE);
                } else {
                    layoutPGNB.setVisibility(View.GONE);
                }

                if (isWalletEnabled) {
                    layoutPGWallet.setVisibility(View.VISIBLE);
                } else {
                    layoutPGWallet.setVisibility(View.GONE);
                }
            } else {
                layoutPGUPI.setVisibility(View.GONE);
                layoutPGCC.setVisibility(View.GONE);
                layoutPGDC.setVisibility(View.GONE);
                layoutPGNB.setVisibility(View.GONE);
                layoutPGWallet.setVisibility(View.GONE);
            }

            if (isVPAEnabled) {
                layoutVPA.setVisibility(View.VISIBLE);
            } else {
                layoutVPA.setVisibility(View.GONE);
            }

            builder.setView(dialogView);

            final AlertDialog alertDialog = builder.create();

            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is shown before its click handlers are set. Each handler closes it first
            // and then opens the screen for the chosen method.
            alertDialog.show();

            layoutUPI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, AddMoney.class));
                }
            });

            layoutBankTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, FundRequest.class));
                }
            });

            layoutUPIApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, SelectUPIApp.class));
                }
            });

            layoutICICI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, AddMoneyICICI.class));
                }
            });

            layoutPayRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, CollectPayRequest.class));
                }
            });

            // All five gateway rows open the same add-money screen, and a boolean extra tells it
            // which method was chosen: upi, credit_card, debit_card, netbanking or wallet.
            layoutPGUPI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(Service1.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            layoutPGCC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(Service1.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            layoutPGDC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(Service1.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            layoutPGNB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(Service1.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            layoutPGWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(Service1.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            layoutVPA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(Service1.this, AddMoneyCashfreeVPA.class);
                    // The VPA read from the reply is passed on, and it is empty when the key was
                    // missing.
                    intent.putExtra("vpa", vpa);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(layoutUPI, layoutBankTransfer, layoutUPIApps,
                    layoutICICI, layoutPayRequest, layoutPGUPI, layoutPGCC, layoutPGDC,
                    layoutPGNB, layoutPGWallet, layoutVPA);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The values currently in the rows are written into serviceParameters, which the bill fetch,
     * the confirmation screen and the success dialog all read. Select fields are stored as JSON
     * holding the key and the shown text.
     */
    public final void saveParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int j = 0; j < paramsList.size(); j++) {
                ServiceParametersDetails details = paramsList.get(j);
                // Row j is read for parameter j, which relies on populateForm having added exactly
                // one row for each parameter.
                View view = parametersLayout.getChildAt(j);
                EditText field = view.findViewById(R.id.txtParameter);

                String value = field.getText().toString().trim();
                if (details.getField().equals("select")) {
                    TextView fieldID = view.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", fieldID.getText().toString().trim());
                    jsonObject.put("value", field.getText().toString().trim());
                    value = jsonObject.toString();
                }

                details.setValue(value);
                paramsList.set(j, details);
                // The list is set back after each item, so values written before an exception
                // still reach serviceParameters.
                serviceParameters.setParamsList(paramsList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The current values are captured in the same way as saveParameterValues. The list is then
     * kept in savedParams so populateForm can restore it after the form is rebuilt.
     */
    public final void stashParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int i1 = 0; i1 < paramsList.size(); i1++) {
                ServiceParametersDetails details = paramsList.get(i1);
                View view = parametersLayout.getChildAt(i1);
                EditText field = view.findViewById(R.id.txtParameter);

                String value = field.getText().toString().trim();
                if (details.getField().equals("select")) {
                    TextView fieldID = view.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", fieldID.getText().toString().trim());
                    jsonObject.put("value", field.getText().toString().trim());
                    value = jsonObject.toString();
                }

                details.setValue(value);
                paramsList.set(i1, details);
            }
            // savedParams is set only after every row has been read. If an exception occurs, the
            // previous stash stays in place.
            savedParams = paramsList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onCirclesLoaded(ArrayList<Circle> circles) {
        Intent intent = new Intent(this, SelectCircle.class);
        intent.putExtra("CircleList", circles);
        startActivityForResult(intent, 1654);
    }

    /**
     * Picking from the phone content type returns a phone row, which the code 1001 branch reads
     * the number from.
     */
    public final void openContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        try {
            startActivityForResult(contactPickerIntent, 1001);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * One task downloads the icon for one operator. The result replaces that operator in the
     * operators list with a copy that carries the bitmap.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] params) {
            operator = ((Operator[]) params)[0];
            // An empty image name skips the download, and the operator is still replaced but with
            // a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE + operator.getImage_name();
                try {
                    URL url = new URL(imageURL);
                    // The icon URL is the image base address followed by the image name. A network
                    // or decode error is printed and gives a null bitmap.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute((Bitmap) o);
            Operator updated = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), (Bitmap) o);
            // The slot is found again by operator id, because the list may have changed since the
            // task started.
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), updated);
        }
    }
}
