/*
 * Runs one service's order screen. It loads the service's operator list, then the chosen
 * operator's parameter definitions, and from those builds input rows, action buttons and a
 * hand-off to ServiceConfirm. Server replies arrive in navigateAfterLogin and are routed by the
 * shared requestType field. Every lookup by position assumes parametersLayout child i is the row
 * for list entry i of serviceParameters' parameter list. Picker screens answer through
 * onActivityResult, keyed by request code, and write into the matching row. Typed values are
 * snapshotted by cacheParameterValues before an operator change and restored when
 * buildParameterViews rebuilds the form.
 */
package com.fennotro.services;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.SettingsRequest;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleCallback;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ToastHelper;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import in.srplus.R;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kotlin.reflect.DateFormatConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import forms.FormUtils;

import app.payment.PaymentOptionsListener;

import app.click.services.TransactionHistoryClickListener;
import app.click.services.AddMoneyClickListener;
import app.click.services.FundRequestClickListener;
import app.click.services.UpiAppClickListener;
import app.click.services.AddMoneyPaytmClickListener;
import app.click.services.AddMoneyIciciClickListener;
import app.click.services.CollectPayClickListener;
import app.click.services.DialogDismissClickListener;
import app.click.services.ServiceDismissFinishListener;
import app.click.services.DatePickerListener;
import app.click.services.PrintStackFailureListener;
import app.click.services.VoidSuccessListener;
import app.click.services.IgnoreCompleteListenerC;

/**
 * Implements the callback interfaces so request helpers created with this activity can hand their
 * results straight back to it: network replies, circle lists, recent-recharge lists, payment
 * options, settings flags and the wallet balance.
 */
public class Service extends AppCompatActivity implements LoginResultCallback, StringCallback, CircleCallback, ListResultCallback2, PaymentOptionsListener, SettingsCallback {

    /**
     * operatorIdView holds the selected operator's id as plain text. Every operator check in this
     * class treats the text "" or "0" as "no operator chosen". operatorEdit shows the operator's
     * name and opens the operator selector when tapped.
     */
    public TextView operatorIdView, planView, walletBalanceView, operatorView, operatorRemarkView;
    public EditText operatorEdit;
    public LinearLayout parametersLayout, recentRechargeLayout;
    public RelativeLayout walletBalanceLayout;
    public GridLayout buttonGrid;
    public Button proceedButton;
    /**
     * Rebuilt from each operator-list reply with null logos. Each OperatorLogoLoader later swaps
     * its entry for a copy carrying the downloaded bitmap. The list is also passed whole to the
     * operator selector and used to look up logos for later screens.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Filled only by the DTH-packages reply that follows a set-top box pick. It is handed as-is to
     * the package picker, so it is empty until such a reply has arrived.
     */
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();
    /**
     * Names the request whose reply navigateAfterLogin should expect. Its starting value of 0
     * matches none of the constants below, so a reply arriving in that state falls through every
     * branch and is dropped.
     */
    public Integer requestType = 0;
    /**
     * The six constants hold distinct values from 1 to 6, and navigateAfterLogin tests them with
     * compareTo. A new request kind needs its own value and its own branch there.
     */
    public final Integer REQUEST_OPERATOR_LIST = 1;
    public final Integer REQUEST_OPERATOR_DETAILS = 2;
    public final Integer REQUEST_CIRCLE_CHECK = 3;
    public final Integer REQUEST_BILL_FETCH = 4;
    public final Integer REQUEST_PAYMENT_OPTIONS = 5;
    public final Integer REQUEST_DTH_PACKAGES = 6;

    /**
     * Stays null until the first operator-details reply is parsed. indexOfBackendName,
     * indexOfExtraParameter, validateInputs and the save and cache methods all dereference it, so
     * they may only run after that reply has built the form.
     */
    public ServiceParameters serviceParameters;
    /**
     * Taken from the ServiceID extra in onCreate. It is sent encrypted with the operator-list,
     * circle-check and bill-fetch requests and is passed on to ServiceConfirm, HeavyRefresh and
     * MobileToDTHID.
     */
    public String serviceId;
    public CarouselView carouselView;
    public static final int NO_REQUEST = 0;
    /**
     * Both are created fresh on every startLocationUpdates call. The callback removes itself after
     * its first fix, so each call yields at most one location.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Reset to false at the start of each buildParameterViews run and set to true when any row's
     * backend name is latitude or longitude. That row then triggers the location permission check
     * at the end of the build.
     */
    public Boolean needsLocation = false;

    /**
     * One shared instance is attached to every row whose operator_check is "1". Sharing it lets
     * buildParameterViews detach it by reference before writing a restored value, so that
     * restoring the number does not start a new circle check.
     */
    public final TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends a circle check only for non-empty text that AppUtils.isValidMobile accepts.
            // Any edit after which the number passes that test sends a new request, including
            // edits made in code.
            String number = s.toString();

            if (number.length() > 0 && AppUtils.isValidMobile(number)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("number", AppUtils.encryptAes(s.toString()));
                map.put("service_type", AppUtils.encryptAes(serviceId));
                // Must be set before sending, because the reply is routed by whatever requestType
                // holds when it arrives. The circle-check branch then fills the operator and
                // circle and refetches the operator details.
                requestType = REQUEST_CIRCLE_CHECK;
                ApiRequestTask requestTask = new ApiRequestTask(Service.this, Service.this, ApiUrls.circleCheckUrl, map, Service.this, true);
                requestTask.sendRequest();
            }
        }
    };

    /**
     * Snapshot of the form's values before the form is rebuilt. Entries are matched to the new
     * parameter list by backend name, not by position, so values carry over even when a different
     * operator has other rows. After cacheParameterValues it refers to the same list object that
     * serviceParameters held at that time.
     */
    public ArrayList<ServiceParametersDetails> cachedParameters = new ArrayList<>();

    /**
     * Shows the add-money chooser from the flags given by the caller. Each flag shows or hides one
     * option row, and each row's listener receives the dialog so it can close it when chosen. The
     * upiMsg-style strings become the rows' subtitles.
     */
    @Override
    public void onPaymentOptions(final Boolean upi, final Boolean upiApps, final Boolean bankTransfer, final Boolean iciciTransfer, final Boolean collectPayRequest, final Boolean vpa,
                                 String upiMsg, String upiAppsMsg, String bankTranferMsg, String iciciTransferMsg, Boolean paymentGateway, String paymentGatewayMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it to the
        // dialog's own window.
        final View view = inflater.inflate(R.layout.add_money_dialog, null);

        final RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        final RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        final RoundRectView upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
        final RoundRectView paymentGatewayLayout = view.findViewById(R.id.payment_gateway_layout);
        final RoundRectView iciciLayout = view.findViewById(R.id.icici_layout);
        final RoundRectView collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
        final RoundRectView vpaLayout = view.findViewById(R.id.vpa_layout);

        TextView upiMsgText = view.findViewById(R.id.tvUPIMsg);
        TextView bankMsgText = view.findViewById(R.id.tvBankMsg);
        TextView upiAppsMsgText = view.findViewById(R.id.tvUPIAppMsg);
        TextView paymentGatewayMsgText = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciMsgText = view.findViewById(R.id.tvICICIMsg);
        TextView vpaMsgText = view.findViewById(R.id.tvVPAMsg);

        upiMsgText.setText(upiMsg);
        upiAppsMsgText.setText(upiAppsMsg);
        paymentGatewayMsgText.setText(paymentGatewayMsg);
        iciciMsgText.setText(iciciTransferMsg);
        vpaMsgText.setText("");

        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (paymentGateway) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (iciciTransfer) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPayRequest) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        // The VPA row is hidden here whatever the vpa flag says. Only showPaymentOptions can show
        // a VPA row.
        vpaLayout.setVisibility(View.GONE);

        alert.setView(view);
        final AlertDialog dialog = alert.create();
        // A transparent window background leaves only the inflated layout's own rounded shapes
        // visible instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(). This works because the dialog object already exists
        // and is captured by each listener.
        upiLayout.setOnClickListener(new AddMoneyClickListener(this, dialog));
        bankLayout.setOnClickListener(new FundRequestClickListener(this, dialog));
        upiAppsLayout.setOnClickListener(new UpiAppClickListener(this, dialog));
        paymentGatewayLayout.setOnClickListener(new AddMoneyPaytmClickListener(this, dialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(this, dialog));
        collectPayLayout.setOnClickListener(new CollectPayClickListener(this, dialog));
        vpaLayout.setOnClickListener(new DialogDismissClickListener(dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayLayout);
    }

    /**
     * Binds the views, hides the parts that depend on operator details, sets the title from the
     * launch intent, and requests the operator list. The rest of the form is built only once the
     * replies arrive.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorIdView = findViewById(R.id.tvOperatorID);
        operatorEdit = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonGrid = findViewById(R.id.glButton);
        planView = findViewById(R.id.tvPlan);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorView = findViewById(R.id.tvOperator);
        operatorRemarkView = findViewById(R.id.tvOperatorRemark);
        carouselView = findViewById(R.id.carouselView);

        // All of these stay hidden until an operator-details reply arrives. buildParameterViews
        // reveals the grid and the balance row when they have content, and the details branch
        // decides whether the Proceed button shows.
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        carouselView.setVisibility(View.GONE);

        AppUtils.appendRequiredMark(operatorView);

        Intent intent = getIntent();
        // Both extras must be present. ServiceName is read as an int and passed to setTitle(int),
        // so the caller sends a string resource id. If either extra is missing, serviceId stays
        // null and the title is left unchanged.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            int serviceName = intent.getIntExtra("ServiceName", -1);
            getSupportActionBar().setTitle(serviceName);
        }

        // The operator list is the first request. Its reply may chain straight into
        // fetchOperatorDetails when the intent preselects an operator.
        requestType = REQUEST_OPERATOR_LIST;
        HashMap<String, String> map = new HashMap<>();
        map.put("service_id", AppUtils.encryptAes(serviceId));
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.operatorListUrl, map, this, true);
        task.sendRequest();

        // The operator field works as a button. Tapping it caches the current values and opens
        // SelectOperatorNew, whose choice returns under request code 9876.
        operatorEdit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton);
        // This second request goes through app.network.ApiResponseHandler instead of
        // ApiRequestTask and does not touch requestType, so its answer is not routed through the
        // requestType branches.
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("service_type", AppUtils.encryptAes(serviceId));
        new app.network.ApiResponseHandler(this, this, this, map2, 9).request();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Handles the two menu actions. Customer care first needs CALL_PHONE. If the permission is
     * missing, it is requested under code 6479 and onRequestPermissionsResult places the call once
     * it is granted. Add money delegates to onAddMoneyClick with no view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miCustomerCare) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dials the operator's customer_care value directly with ACTION_CALL. For example, "12345"
     * becomes the URI tel:12345. Any exception, such as serviceParameters still being null before
     * details load, is printed and the call is skipped.
     */
    public final void callCustomerCare() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + serviceParameters.getCustomer_care()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only is_add_money_visible is acted on here. It shows or hides the add-money button, and
     * every other flag passed in is ignored by this screen.
     */
    @Override
    public void onSettingsChanged(final Boolean is_qr_code_enable, Boolean is_upi_collect_enable, final Boolean is_vpa_enable, final Boolean is_username_clickable, final Boolean is_customer_care_visible, final Boolean is_chat_visible, final Boolean is_commission_visible, final Boolean is_add_money_visible) {
        TextView btnAddMoney = findViewById(R.id.btnAddMoney);

        if (is_add_money_visible) {
            btnAddMoney.setVisibility(View.VISIBLE);
        } else {
            btnAddMoney.setVisibility(View.GONE);
        }
    }

    @Override
    public void navigateAfterLogin(String message, boolean isError) {
        // Replies are routed by requestType as it stands when the answer comes in, not by which
        // request produced it. Each sender sets the field just before sending, so only one request
        // should be in flight at a time. When isError is true the reply is ignored entirely.
        if (!isError) {
            // Operator-list reply. The string "1" means no package is assigned to this user and
            // only raises a toast. Any other text is parsed as a JSON array of operators.
            if (requestType.compareTo(REQUEST_OPERATOR_LIST) == 0) {
                if (message.equals("1")) {
                    int unused = ToastHelper.LENGTH;
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // The list is replaced, not appended to, so a repeated operator-list reply
                    // never leaves duplicates.
                    operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(message);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");
                            // Created with a null bitmap. The logo is fetched in the background
                            // and patched in later, so screens launched early may receive an
                            // operator without an image.
                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);

                            // Starts one AsyncTask per operator. Each task finds its operator
                            // again by id when it finishes, so the order in which the tasks
                            // complete does not matter.
                            new OperatorLogoLoader().execute(operator);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs after both outcomes above. When the launching intent preselects an
                // operator, its id and name fill the operator fields and details are fetched
                // immediately, skipping the selector.
                Intent intent2 = getIntent();
                if (intent2.hasExtra("OperatorID") && intent2.hasExtra("OperatorName")) {
                    String operatorID = intent2.getStringExtra("OperatorID");
                    String operatorName = intent2.getStringExtra("OperatorName");
                    operatorIdView.setText(operatorID);
                    operatorEdit.setText(operatorName);
                    fetchOperatorDetails();
                }
            } else if (requestType.compareTo(REQUEST_OPERATOR_DETAILS) == 0) {
                // Operator-details reply. The required keys throw JSONException when absent, which
                // abandons the whole parse. The optional keys below default to "".
                try {
                    JSONObject mJsonObject = new JSONObject(message);
                    String operator_id = mJsonObject.getString("operator_id");
                    String operator_name = mJsonObject.getString("operator_name");
                    String operator_code = mJsonObject.getString("operator_code");
                    String service_id = mJsonObject.getString("service_id");
                    String icon = mJsonObject.getString("icon");
                    String has_plan = mJsonObject.getString("has_plan");
                    String has_roffer = mJsonObject.getString("has_roffer");
                    String has_promo = mJsonObject.getString("has_promo");
                    String has_bill = mJsonObject.getString("has_bill");
                    String status = mJsonObject.getString("status");
                    String parameters = mJsonObject.getString("parameters");
                    String services = mJsonObject.getString("services");
                    String amount_editable = mJsonObject.getString("amount_editable");
                    String plan_sheet = "";
                    String operator_remark = "";
                    String amount_remark = "";
                    String customer_care = "";
                    String is_dynamic = "";
                    String required_params = "";

                    if (mJsonObject.has("plan_sheet")) {
                        plan_sheet = mJsonObject.getString("plan_sheet");
                    }

                    if (mJsonObject.has("operator_remark")) {
                        operator_remark = mJsonObject.getString("operator_remark");
                    }

                    if (mJsonObject.has("amount_remark")) {
                        amount_remark = mJsonObject.getString("amount_remark");
                    }

                    if (mJsonObject.has("customer_care")) {
                        customer_care = mJsonObject.getString("customer_care");
                    }

                    // Builds one ServiceParametersDetails per entry of the parameters JSON array,
                    // in array order. That order becomes the order of the rows in
                    // parametersLayout.
                    ArrayList<ServiceParametersDetails> parametersDetails = new ArrayList<>();
                    JSONArray parametersJsonArray = new JSONArray(parameters);
                    for (int j = 0; j < parametersJsonArray.length(); j++) {
                        JSONObject jsonObject = parametersJsonArray.getJSONObject(j);
                        String paramName = jsonObject.getString("paramName");
                        String backendName = jsonObject.getString("backendName");
                        String field = jsonObject.getString("field");
                        String required = jsonObject.getString("required");
                        // Missing numeric or flag keys default to "0", which later means no length
                        // limit, not numeric, no extra picker and no operator check. Missing text
                        // keys default to "".
                        String maxlength = "0";
                        String is_number = "0";
                        String extra_parameter = "0";
                        String operator_check = "0";
                        String bill_fetch = "";
                        String bill_pay = "";
                        String capital = "";
                        String is_paramater_dynamic = "";

                        if (jsonObject.has("maxlength")) {
                            maxlength = jsonObject.getString("maxlength");
                        }

                        if (jsonObject.has("is_number")) {
                            is_number = jsonObject.getString("is_number");
                        }

                        if (jsonObject.has("extra_parameter")) {
                            extra_parameter = jsonObject.getString("extra_parameter");
                        }

                        if (jsonObject.has("operator_check")) {
                            operator_check = jsonObject.getString("operator_check");
                        }

                        if (jsonObject.has("bill_fetch")) {
                            bill_fetch = jsonObject.getString("bill_fetch");
                        }

                        if (jsonObject.has("bill_pay")) {
                            bill_pay = jsonObject.getString("bill_pay");
                        }

                        if (jsonObject.has("capital")) {
                            capital = jsonObject.getString("capital");
                        }

                        ServiceParametersDetails details = new ServiceParametersDetails(paramName, backendName, field, required, maxlength, is_number, extra_parameter, operator_check, bill_fetch, bill_pay, capital,is_paramater_dynamic);
                        parametersDetails.add(details);
                    }

                    // Replaces the previous operator's definition entirely. Values from the old
                    // form live on only through cachedParameters.
                    serviceParameters = new ServiceParameters(operator_id, operator_name, operator_code, service_id, icon, has_plan, has_roffer, has_promo, has_bill, status, parametersDetails, services, amount_editable, plan_sheet, operator_remark, amount_remark, customer_care,is_dynamic,required_params);

                    // With a fetchable bill and a fixed amount, Proceed is hidden, so the only way
                    // forward is the bill button. Its reply opens ServiceConfirm with the bill
                    // attached. For example, has_bill "1" with amount_editable "0" hides the
                    // button, while has_bill "1" with amount_editable "1" shows it.
                    if (has_bill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                        proceedButton.setVisibility(View.GONE);
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    // Must follow the assignment above, because every row and button is derived
                    // from the new serviceParameters.
                    buildParameterViews();

                    // org.json's getString turns a JSON null into the text "null", so both the
                    // empty string and that text mean "no remark".
                    if (!serviceParameters.getOperator_remark().equals("") && !serviceParameters.getOperator_remark().equals("null")) {
                        operatorRemarkView.setText(serviceParameters.getOperator_remark());
                        operatorRemarkView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Asks for the options menu to be rebuilt now that the operator-specific data,
                // such as the customer care number, is known.
                invalidateOptionsMenu();
            } else if (requestType.compareTo(REQUEST_CIRCLE_CHECK) == 0) {
                // Circle-check reply. The CODE_16 status and the string "1" both clear the circle
                // row to id "0" and empty text, so validation will insist the user picks a circle
                // by hand.
                if (message.equals(StatusCodes2.CODE_16.toString())) {
                    int unused = ToastHelper.LENGTH;
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));

                    try {
                        // The circle row is the one whose extra_parameter is "1". When the
                        // operator has no such row, the index is -1 and nothing is cleared.
                        int index = indexOfExtraParameter("1");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView circleIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                            circleIdView.setText("0");
                            circleEdit.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.equals("1")) {
                    int unused = ToastHelper.LENGTH;
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_operator));

                    try {
                        int index = indexOfExtraParameter("1");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView circleIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                            circleIdView.setText("0");
                            circleEdit.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Success reply: a JSON object naming both operator and circle. The
                        // detected operator replaces the current one, and the circle row is filled
                        // when it exists.
                        JSONObject jsonObject = new JSONObject(message);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String circle_id = jsonObject.getString("circle_id");
                        String circle_name = jsonObject.getString("circle_name");

                        operatorIdView.setText(operator_id);
                        operatorEdit.setText(operator_name);

                        // The row update has its own try so that a failure there still lets the
                        // values be cached and the details refetched below.
                        try {
                            int index = indexOfExtraParameter("1");
                            if (index > -1) {
                                View serviceParameterView = parametersLayout.getChildAt(index);
                                EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);
                                TextView circleIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                                circleIdView.setText(circle_id);
                                circleEdit.setText(circle_name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Caching must come before the refetch. fetchOperatorDetails clears
                        // parametersLayout, and buildParameterViews restores the number, the
                        // circle and other values from this snapshot.
                        cacheParameterValues();
                        fetchOperatorDetails();
                    } catch (JSONException e) {
                        e.printStackTrace();

                        try {
                            int index = indexOfExtraParameter("1");
                            if (index > -1) {
                                View serviceParameterView = parametersLayout.getChildAt(index);
                                EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);
                                TextView circleIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                                circleIdView.setText("0");
                                circleEdit.setText("");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (requestType.compareTo(REQUEST_BILL_FETCH) == 0) {
                // Bill-fetch reply. A status of "1" carries a bill object that is forwarded to
                // ServiceConfirm. Any other status shows the server's message field as a toast and
                // stays on this screen.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        JSONObject billJsonObject = jsonObject.getJSONObject("bill");

                        Intent intent2 = new Intent(Service.this, ServiceConfirm.class);
                        intent2.putExtra("service_id", serviceId);
                        intent2.putExtra("service_name", getSupportActionBar().getTitle());
                        intent2.putExtra("operator_id", operatorIdView.getText().toString().trim());
                        intent2.putExtra("operator_name", operatorEdit.getText().toString().trim());
                        intent2.putExtra("operator_image", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                        // serviceParameters here already holds the values saved by
                        // saveParameterValues in the bill button's click handler, so the confirm
                        // screen sees what was fetched.
                        intent2.putExtra("service_parameters", serviceParameters);

                        // The plan description is only attached for plan or R-offer operators, and
                        // only when a plan was picked so planView has text.
                        if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                            String plan = planView.getText().toString().trim();
                            if (!plan.equals("")) {
                                intent2.putExtra("plan", plan);
                            }
                        }

                        intent2.putExtra("bill", billJsonObject.toString());
                        // Uses the same request code as the Proceed path, so both confirm flows
                        // end in the same branch of onActivityResult.
                        Service.this.startActivityForResult(intent2, 2001);
                    } else {
                        String message2 = jsonObject.getString("message");
                        int unused = ToastHelper.LENGTH;
                        AppUtils.showToast(Service.this, message2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_PAYMENT_OPTIONS) == 0) {
                showPaymentOptions(message);
            } else if (requestType.compareTo(REQUEST_DTH_PACKAGES) == 0) {
                // Starts from an empty list each time, so packages from a previously chosen
                // set-top box never linger. A parse error leaves the entries read so far.
                dthBoxPackages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(message);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String package_name = jsonObject.getString("package_name");
                        String amount = jsonObject.getString("amount");
                        String description = jsonObject.getString("description");
                        String package_key = jsonObject.getString("package_key");

                        DTHBoxPackage pkg = new DTHBoxPackage(package_name, description, amount, package_key);
                        dthBoxPackages.add(pkg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the payment-options JSON and shows add_money_dialog_1 with one row per enabled
     * method. Any required key missing from the reply throws JSONException, and the dialog is then
     * not shown at all.
     */
    public final void showPaymentOptions(String message) {
        String paymentGatewayMsg = "pgw_msg";
        String ccMsg = "pg_cc_message";
        String dcMsg = "pg_dc_message";
        String nbMsg = "pg_nb_message";
        String upiMsgKey = "pg_upi_message";
        String walletMsg = "pg_wallet_message";

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            JSONObject jsonObject = new JSONObject(message);
            Boolean upi = jsonObject.getString("upi").equals("1");
            Boolean upiApps = jsonObject.getString("upi_apps").equals("1");
            String upiMsg = jsonObject.getString("upi_msg");
            String upiAppsMsg = jsonObject.getString("upi_app_msg");

            Boolean pgStatus = jsonObject.getString("pgw_status").equals("1");
            Boolean pgNetbanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pgUPI = jsonObject.getString("pgw_upi").equals("1");
            // The debit-card flag is read from pgw_debit_card when present, otherwise from
            // pgw_card.
            Boolean pgDebitCard = jsonObject.getString(!jsonObject.has("pgw_debit_card") ? "pgw_card" : "pgw_debit_card").equals("1");
            Boolean pgCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pgWallet = jsonObject.getString("pgw_wallet").equals("1");
            String pgMsg = jsonObject.getString(paymentGatewayMsg);
            // Each gateway message prefers the longer key and falls back to the shorter one. For
            // example, without pg_cc_message the text comes from cc_msg, and with neither present
            // getString throws and the dialog is abandoned. The debit-card message alone falls
            // back to the general pgw_msg.
            String pgCcMsg = jsonObject.getString(!jsonObject.has(ccMsg) ? "cc_msg" : ccMsg);
            String pgDcMsg = jsonObject.has(dcMsg) ? jsonObject.getString(dcMsg) : pgMsg;
            String pgNbMsg = jsonObject.getString(!jsonObject.has(nbMsg) ? "nb_msg" : nbMsg);
            String pgUpiMsg = jsonObject.getString(!jsonObject.has(upiMsgKey) ? "pg_upi_msg" : upiMsgKey);
            String pgWalletMsg = jsonObject.getString(!jsonObject.has(walletMsg) ? "wallet_msg" : walletMsg);

            // The Cashfree VPA keys are optional. A missing flag means the row stays hidden, and a
            // missing message or vpa value becomes "".
            Boolean cashfreeVPA = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String cashfreeVPAMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            LayoutInflater inflater = LayoutInflater.from(this);
            final View view = inflater.inflate(R.layout.add_money_dialog_1, null);

            final RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
            final RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
            final RoundRectView upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
            final RoundRectView iciciLayout = view.findViewById(R.id.icici_layout);
            final RoundRectView collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
            final RoundRectView pgUPILayout = view.findViewById(R.id.pg_upi_layout);
            final RoundRectView pgCCLayout = view.findViewById(R.id.pg_cc_layout);
            final RoundRectView pgDCLayout = view.findViewById(R.id.pg_dc_layout);
            final RoundRectView pgNBLayout = view.findViewById(R.id.pg_nb_layout);
            final RoundRectView pgWalletLayout = view.findViewById(R.id.pg_wallet_layout);
            final RoundRectView vpaLayout = view.findViewById(R.id.vpa_layout);

            TextView upiMsgText = view.findViewById(R.id.tvUPIMsg);
            TextView bankMsgText = view.findViewById(R.id.tvBankMsg);
            TextView upiAppsMsgText = view.findViewById(R.id.tvUPIAppMsg);
            TextView iciciMsgText = view.findViewById(R.id.tvICICIMsg);
            TextView pgUPIMsgText = view.findViewById(R.id.tvPGUPIMsg);
            TextView pgCCMsgText = view.findViewById(R.id.tvPGCCMsg);
            TextView pgDCMsgText = view.findViewById(R.id.tvPGDCMsg);
            TextView pgNBMsgText = view.findViewById(R.id.tvPGNBMsg);
            TextView pgWalletMsgText = view.findViewById(R.id.tvPGWalletMsg);
            TextView vpaMsgText = view.findViewById(R.id.tvVPAMsg);

            upiMsgText.setText(upiMsg);
            upiAppsMsgText.setText(upiAppsMsg);
            iciciMsgText.setText("");
            pgUPIMsgText.setText(pgUpiMsg);
            pgCCMsgText.setText(pgCcMsg);
            pgDCMsgText.setText(pgDcMsg);
            pgNBMsgText.setText(pgNbMsg);
            pgWalletMsgText.setText(pgWalletMsg);
            vpaMsgText.setText(cashfreeVPAMsg);

            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upiApps) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // The ICICI and collect-pay rows are always hidden in this dialog, so their listeners
            // below can never be reached.
            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);

            // pgw_status is a master switch. When it is not "1", all five gateway rows are hidden
            // whatever their individual flags say.
            if (pgStatus) {
                if (pgUPI) {
                    pgUPILayout.setVisibility(View.VISIBLE);
                } else {
                    pgUPILayout.setVisibility(View.GONE);
                }

                if (pgCreditCard && pgCreditCard) {
                    pgCCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgCCLayout.setVisibility(View.GONE);
                }

                if (pgDebitCard) {
                    pgDCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDCLayout.setVisibility(View.GONE);
                }

                if (pgNetbanking) {
                    pgNBLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNBLayout.setVisibility(View.GONE);
                }

                if (pgWallet) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUPILayout.setVisibility(View.GONE);
                pgCCLayout.setVisibility(View.GONE);
                pgDCLayout.setVisibility(View.GONE);
                pgNBLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if (cashfreeVPA) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            alert.setView(view);
            final AlertDialog dialog = alert.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Every row dismisses the dialog before starting its screen, so returning to this
            // activity never shows a stale chooser.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(Service.this, AddMoney.class));
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(Service.this, FundRequest.class));
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(Service.this, SelectUPIApp.class));
                }
            });

            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(Service.this, AddMoneyICICI.class));
                }
            });

            collectPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(Service.this, CollectPayRequest.class));
                }
            });

            // All five gateway rows open AddMoneyCashfree and differ only in which Boolean extra
            // is set to true: upi, credit_card, debit_card, netbanking or wallet.
            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyCashfreeVPA.class);
                    // Passes the vpa value read from the reply, which is "" when the key was
                    // absent.
                    intent.putExtra("vpa", vpa);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, pgUPILayout, pgCCLayout, pgDCLayout, pgNBLayout, pgWalletLayout, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the recent-recharge list from scratch. A divider goes before every row except the
     * first, so three rows get two dividers.
     */
    @Override
    public void onListResult(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View mView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = mView.findViewById(R.id.ivOperator);
            TextView mobileNumber = mView.findViewById(R.id.tvNumber);
            TextView amount = mView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = mView.findViewById(R.id.tvRechargeDate);
            TextView rechargeStatus = mView.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String operatorImageURL = map.get("operator_image");

            // Each row shows the operator logo from the operator_image URL plus the number, amount
            // and date taken straight from the map.
            AppUtils.loadBannerImage(this, operatorImage, operatorImageURL);
            mobileNumber.setText(map.get("number"));
            amount.setText(map.get("amount"));
            rechargeDate.setText(map.get("date"));
            String status = map.get("status");
            // The status code picks the label and colour: success, failed, pending, refund or
            // request. A code matching none of these keeps the layout's default text and colour.
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.green));
                rechargeStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                rechargeStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                rechargeStatus.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                rechargeStatus.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                rechargeStatus.setText(R.string.request);
            }

            // The listener gets the raw status and recharge id, so tapping a row can open that
            // recharge's details whatever its status.
            mView.setOnClickListener(new TransactionHistoryClickListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(mView);
            recentRechargeLayout.addView(mView);
        }
    }

    @Override
    public void onResult(String balance) {
        walletBalanceView.setText(balance);
    }

    public void onAddMoneyClick(View view) {
    }

    /**
     * Returns the first position whose backend name matches, or -1 when none does. The result is
     * used both as a list index and as a parametersLayout child index, which only holds while rows
     * are added in list order.
     */
    public final int indexOfBackendName(String backendName) {
        int index = -1;

        ArrayList<ServiceParametersDetails>
                parametersDetails = serviceParameters.getParamsList();
        for (int i = 0; i < parametersDetails.size(); i++) {
            ServiceParametersDetails details = parametersDetails.get(i);
            if (details.getBackendName().equals(backendName)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Finds the row for a picker code such as "1" for circle or "5" for DTH package. Given
     * parameters number, circle (extra_parameter "1") and amount, a lookup of "1" returns 1. It
     * returns -1 when no row carries the code.
     */
    public final int indexOfExtraParameter(String extraParameter) {
        int index = -1;

        ArrayList<ServiceParametersDetails>
                parametersDetails = serviceParameters.getParamsList();
        for (int i = 0; i < parametersDetails.size(); i++) {
            ServiceParametersDetails details = parametersDetails.get(i);
            if (details.getExtra_parameter().equals(extraParameter)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Proceed handler. It validates with the amount required, then copies the field text into
     * serviceParameters before attaching it, so ServiceConfirm receives current values. The
     * confirm result returns under 2001.
     */
    public void onProceedRechargeClick(View view) {
        Boolean status = validateInputs(true);
        if (status) {
            try {
                Intent intent = new Intent(this, ServiceConfirm.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("service_name", getSupportActionBar().getTitle());
                intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                intent.putExtra("operator_name", operatorEdit.getText().toString().trim());
                intent.putExtra("operator_image", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));

                saveParameterValues();
                intent.putExtra("service_parameters", serviceParameters);

                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planView.getText().toString().trim();
                    if (!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                Service.this.startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the operator, then each required row in list order, and stops at the first failure. A
     * missing operator or select value is reported by toast, while text rows show an inline error
     * and take focus. The amount rule applies only when isBillPay is true.
     */
    public final Boolean validateInputs(Boolean isBillPay) {
        Boolean status = true;
        String message;

        if (operatorIdView.getText().toString().trim().equals("")
                || operatorIdView.getText().toString().trim().equals("0")) {
            message = getResources().getString(R.string.please_select_operator);
            status = false;
            int unused = ToastHelper.LENGTH;
            AppUtils.showToast(this, message);
        } else {
            ArrayList<ServiceParametersDetails>
                    serviceParametersDetails = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
                if (parametersDetails.getRequired().equals("1")) {
                    // Relies on row i matching parameter i. A hidden row is still a child, so the
                    // positions stay aligned.
                    View serviceParameterView = parametersLayout.getChildAt(i);

                    // A select row counts as empty when its hidden id text is "" or "0". The
                    // visible name is not checked.
                    if (parametersDetails.getField().equals("select")) {
                        TextView parameterIdView = serviceParameterView.findViewById(R.id.tvParameterID);
                        if (parameterIdView.getText().toString().trim().equals("")
                                || parameterIdView.getText().toString().trim().equals("0")) {
                            int unused = ToastHelper.LENGTH;
                            message = "Please select " + parametersDetails.getParamName() + ".";
                            AppUtils.showToast(this, message);
                            status = false;
                            break;
                        }
                    } else if (parametersDetails.getField().equals("date")) {
                        EditText parameterDateEditText = serviceParameterView.findViewById(R.id.txtParameter);
                        if (parameterDateEditText.getText().toString().trim().equals("")) {
                            int unused = ToastHelper.LENGTH;
                            message = "Please enter " + parametersDetails.getParamName() + ".";
                            AppUtils.showToast(this, message);
                            status = false;
                            break;
                        }
                    } else {
                        EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                        // The amount is parsed as a Double, and unparsable text counts as 0. With
                        // isBillPay true, "0", "-5" or "abc" fail. With false, the amount is
                        // skipped entirely, even when empty, so a bill can be fetched before an
                        // amount is known.
                        if (parametersDetails.getBackendName().equals("amount")) {
                            Double amount;
                            try {
                                amount = Double.parseDouble(parameterEditText.getText().toString().trim());
                            } catch (Exception e) {
                                amount = 0d;
                            }

                            if (isBillPay) {
                                if (amount.compareTo(0d) <= 0) {
                                    status = false;
                                    message = "Please enter " + parametersDetails.getParamName() + ".";
                                    parameterEditText.setError(message);
                                    parameterEditText.requestFocus();
                                    break;
                                }
                            }
                        } else if (parameterEditText.getText().toString().trim().equals("")) {
                            status = false;
                            message = "Please enter " + parametersDetails.getParamName() + ".";
                            parameterEditText.setError(message);
                            parameterEditText.requestFocus();
                            break;
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * Writes each row's current text into its ServiceParametersDetails. A select row is stored as
     * a JSON object holding the hidden id and the shown name, for example id "5" with name "North"
     * becomes {"key":"5","value":"North"}. Other rows store trimmed text. The bill-fetch, restore
     * and summary code all read this encoding back.
     */
    public final void saveParameterValues() {
        try {
            ArrayList<ServiceParametersDetails>
                    serviceParametersDetails = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
                View serviceParameterView = parametersLayout.getChildAt(i);
                EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                String value;

                if (parametersDetails.getField().equals("select")) {
                    TextView idTextView = serviceParameterView.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", idTextView.getText().toString().trim());
                    jsonObject.put("value", parameterEditText.getText().toString().trim());
                    value = jsonObject.toString();
                } else {
                    value = parameterEditText.getText().toString().trim();
                }

                // The objects are updated in place, and the same list is set back on
                // serviceParameters. Any failing row stops the loop, leaving later rows with their
                // previous values.
                parametersDetails.setValue(value);
                serviceParametersDetails.set(i, parametersDetails);
                serviceParameters.setParamsList(serviceParametersDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes permission answers by their request codes. 101 is location and restarts updates or
     * shows the location dialog. 6479 is the phone call from the menu. 6571 is contacts for the
     * number field. Only the first result in each answer is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    showLocationRequiredDialog();
                }
                break;

            case 6479:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCustomerCare();
                } else {
                    int unused = ToastHelper.LENGTH;
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;

            case 6571:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    int unused = ToastHelper.LENGTH;
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Creates one row per parameter in list order, then adds the action buttons, restores cached
     * values and applies any intent prefill. It expects parametersLayout and buttonGrid to be
     * empty, which fetchOperatorDetails ensures before each details request.
     */
    public final void buildParameterViews() {
        needsLocation = false;
        ArrayList<ServiceParametersDetails>
                serviceParametersDetails = serviceParameters.getParamsList();
        for (int i = 0; i < serviceParametersDetails.size(); i++) {
            final ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);

            int layout;
            String field = parametersDetails.getField();
            // The field type picks the row layout. Select rows also carry a hidden id TextView
            // (tvParameterID), which the select handling reads and writes. Hidden and plain text
            // rows share the default layout.
            if (field.equals("select")) {
                layout = R.layout.service_parameter_select_view;
            } else if (field.equals("date")) {
                layout = R.layout.service_parameter_date_view;
            } else {
                layout = R.layout.service_parameter_view;
            }

            View serviceParameterView = LayoutInflater.from(this).inflate(layout, null);
            TextView parameterNameView = serviceParameterView.findViewById(R.id.tvParameter);
            final EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
            ImageView parameterImageView = serviceParameterView.findViewById(R.id.ivParameter);
            TextView parameterRemarkView = serviceParameterView.findViewById(R.id.tvParameterRemark);
            View parameterView = serviceParameterView.findViewById(R.id.view);
            parameterNameView.setText(parametersDetails.getParamName());

            // The amount row gets the rupee icon and shows the operator's amount remark unless it
            // is "" or the text "null".
            if (parametersDetails.getBackendName().equals("amount")) {
                parameterImageView.setImageResource(R.drawable.ic_baseline_currency_rupee_24);
                if (!serviceParameters.getAmount_remark().equals("")) {
                    if (!serviceParameters.getAmount_remark().equals("null")) {
                        parameterRemarkView.setText(serviceParameters.getAmount_remark());
                        parameterRemarkView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (parametersDetails.getBackendName().equals("latitude") || parametersDetails.getBackendName().equals("longitude")) {
                needsLocation = true;
            }

            if (parametersDetails.getRequired().equals("1")) {
                AppUtils.appendRequiredMark(parameterNameView);
            }

            // Builds the input filters from the definition. For example, maxlength "10" adds a
            // 10-character limit, and capital "1" adds upper-casing. A non-numeric maxlength is
            // treated as 0, meaning no limit.
            ArrayList<InputFilter> filterArray = new ArrayList<>();
            int maxLength = 0;
            try {
                maxLength = Integer.parseInt(parametersDetails.getMaxlength());
            } catch (Exception e) {
            }

            if (maxLength > 0) {
                filterArray.add(new InputFilter.LengthFilter(maxLength));
            }

            if (parametersDetails.getCapital().equals("1")) {
                filterArray.add(new InputFilter.AllCaps());
            }

            // setFilters replaces the EditText's existing filters, so it is called only when there
            // is something to add.
            if (filterArray.size() > 0) {
                InputFilter[] filters = new InputFilter[filterArray.size()];
                parameterEditText.setFilters(filterArray.toArray(filters));
            }

            if (parametersDetails.getIs_number().equals("1")) {
                parameterEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            if (field.equals("select")) {
                parameterEditText.setHint("Select " + parametersDetails.getParamName());
                parameterEditText.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A select row's tap depends on its extra_parameter code. Codes 2 and 3
                        // open the billing-unit and VIP-number pickers, 4 and 6 need an operator
                        // first and pass its id, and 5 passes the current DTH packages. Each
                        // picker's result comes back under its own request code and is written
                        // into the row found by the same code.
                        if (parametersDetails.getExtra_parameter().equals("1")) {
                            new SettingsRequest(Service.this, 11, Service.this, Service.this).w();
                        } else if (parametersDetails.getExtra_parameter().equals("2")) {
                            Intent intent2 = new Intent(Service.this, SelectBillingUnit.class);
                            startActivityForResult(intent2, 9999);
                        } else if (parametersDetails.getExtra_parameter().equals("3")) {
                            Intent intent2 = new Intent(Service.this, SelectVIPNumber.class);
                            startActivityForResult(intent2, 8888);
                        } else if (parametersDetails.getExtra_parameter().equals("4")) {
                            if (operatorIdView.getText().toString().trim().equals("")
                                    || operatorIdView.getText().toString().trim().equals("0")) {
                                int unused = ToastHelper.LENGTH;
                                AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                            } else {
                                Intent intent2 = new Intent(Service.this, SelectSetTopBox.class);
                                intent2.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                                startActivityForResult(intent2, 7777);
                            }
                        } else if (parametersDetails.getExtra_parameter().equals("5")) {
                            Intent intent2 = new Intent(Service.this, SelectDTHBoxPackage.class);
                            // Sends whatever dthBoxPackages holds now, which is empty until a
                            // set-top box has been picked and its packages reply has arrived.
                            intent2.putExtra("PackageList", dthBoxPackages);
                            startActivityForResult(intent2, 5555);
                        } else if (parametersDetails.getExtra_parameter().equals("6")) {
                            if (operatorIdView.getText().toString().trim().equals("")
                                    || operatorIdView.getText().toString().trim().equals("0")) {
                                int unused = ToastHelper.LENGTH;
                                AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                            } else {
                                Intent intent2 = new Intent(Service.this, SelectOTTPlan.class);
                                intent2.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                                startActivityForResult(intent2, 1111);
                            }
                        }
                    }
                });

                ViewUtils.applyClickEffect(parameterEditText);
            } else if (field.equals("date")) {
                parameterEditText.setHint("Enter " + parametersDetails.getParamName());
                parameterEditText.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row to fill is found by scanning the parameter list for the first
                        // field of type date and taking the child at that index.
                        EditText parameterDateEditText = null;

                        ArrayList<ServiceParametersDetails>
                                serviceParametersDetails = serviceParameters.getParamsList();
                        int selectedIndex = -1;
                        for (int i = 0; i < serviceParametersDetails.size(); i++) {
                            ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
                            if (parametersDetails.getField().equals("date")) {
                                selectedIndex = i;
                                break;
                            }
                        }

                        if (selectedIndex > -1) {
                            View parameterView = parametersLayout.getChildAt(selectedIndex);
                            parameterDateEditText = parameterView.findViewById(R.id.txtParameter);
                        }

                        if (parameterDateEditText != null) {
                            Calendar newCalender = Calendar.getInstance();

                            // Opens the picker on the date already entered, read in dd/MM/yyyy
                            // form, or on today when the field is empty. If the text does not
                            // parse, com.fennotro.ViewUtils.handleParseError supplies the date
                            // used instead.
                            if (!FormUtils.textEquals(parameterDateEditText, "")) {
                                Date date1 = null;
                                try {
                                    date1 = new SimpleDateFormat("dd/MM/yyyy").parse(parameterDateEditText.getText().toString().trim());
                                } catch (ParseException e) {
                                    date1 = com.fennotro.ViewUtils.handleParseError(e);
                                }

                                newCalender.setTime(date1);
                            }

                            int year = newCalender.get(Calendar.YEAR);
                            int month = newCalender.get(Calendar.MONTH);
                            int day = newCalender.get(Calendar.DAY_OF_MONTH);

                            // DatePickerListener receives the date row's EditText, so the chosen
                            // date is written back into that field.
                            DatePickerDialog mDatePicker = new DatePickerDialog(Service.this, new DatePickerListener(parameterDateEditText), year, month, day);
                            com.fennotro.ViewUtils.showMaxDatePicker(mDatePicker.getDatePicker(), mDatePicker);
                        }
                    }
                });
            } else if (field.equals("hidden")) {
                // A hidden row is still added, only with visibility GONE. It keeps the row
                // positions aligned and its value is still saved and sent.
                parameterEditText.setHint("Enter " + parametersDetails.getParamName());
                serviceParameterView.setVisibility(View.GONE);
            } else {
                parameterEditText.setHint("Enter " + parametersDetails.getParamName());
            }

            if (parametersDetails.getOperator_check().equals("1")) {
                parameterEditText.addTextChangedListener(numberWatcher);
            }

            // A fixed amount is disabled and hidden. The VIP-number, DTH-package and OTT-plan
            // results and the Number/Amount intent prefill fill it and make the row visible again.
            if (parametersDetails.getBackendName().equals("amount")) {
                if (serviceParameters.getAmount_editable().equals("0")) {
                    parameterEditText.setEnabled(false);
                    serviceParameterView.setVisibility(View.GONE);
                }
            }

            // Only for service ids 1 and 2 does the number row get a contacts icon at its right
            // edge.
            if (serviceParameters.getService_id().equals(String.valueOf(1)) || serviceParameters.getService_id().equals(String.valueOf(2))) {
                if (parametersDetails.getBackendName().equals("number")) {
                    parameterEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);
                    parameterEditText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View touchedView, MotionEvent event) {
                            // Counts as an icon tap only on finger-up when the raw X is at or past
                            // the right edge minus the icon's width. For example, with a right
                            // edge at 600 and a 48-wide icon, any X of 552 or more counts.
                            // Returning true consumes the touch. Any other touch returns false, so
                            // the EditText handles it normally.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (event.getRawX() >= parameterEditText.getRight() - parameterEditText.getCompoundDrawables()[2].getBounds().width()) {
                                    // Without READ_CONTACTS the permission is requested under
                                    // 6571, whose grant opens the picker. Both branches make the
                                    // same request.
                                    if (androidx.core.content.ContextCompat.checkSelfPermission(Service.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                            androidx.core.app.ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                        } else {
                                            androidx.core.app.ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                        }
                                    } else {
                                        pickContact();
                                    }

                                    return true;
                                }
                            }

                            return false;
                        }
                    });
                }
            }

            // Rows must be added in list order. Every lookup by index in this class depends on it.
            parametersLayout.addView(serviceParameterView);
        }

        // The wallet balance row appears only when the operator defines at least one parameter.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        if (serviceParameters.getHas_plan().equals("1")) {
            View buttonView = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
            TextView button = buttonView.findViewById(R.id.button);
            button.setText(R.string.view_plan);

            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The circle ID starts at the preset 13 and the name at "". When a circle row
                    // exists, both are replaced with the row's contents, so an unselected circle
                    // reads "0" and is rejected below.
                    String circleID = "13", circle = "";
                    int index = indexOfExtraParameter("1");

                    if (index > -1) {
                        View serviceParameterView = parametersLayout.getChildAt(index);
                        TextView circleIDView = serviceParameterView.findViewById(R.id.tvParameterID);
                        EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);

                        circleID = com.fennotro.ViewUtils.getTextViewValue(circleIDView);
                        circle = com.fennotro.ViewUtils.getEditTextValue(circleEdit);
                    }

                    if (operatorIdView.getText().toString().trim().equals("")
                            || operatorIdView.getText().toString().trim().equals("0")) {
                        int unused = ToastHelper.LENGTH;
                        AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                    } else if (circleID.equals("")
                            || circleID.equals("0")) {
                        int unused = ToastHelper.LENGTH;
                        AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_circle));
                    } else {
                        // The chosen plan comes back under 5477 and fills the amount row and the
                        // plan text.
                        Intent intent2 = new Intent(Service.this, MobilePlansActivity.class);
                        intent2.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                        intent2.putExtra("Operator", operatorEdit.getText().toString().trim());
                        intent2.putExtra("CircleID", circleID);
                        intent2.putExtra("Circle", circle);
                        intent2.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                        intent2.putExtra("IsDynamicService", true);
                        Service.this.startActivityForResult(intent2, 5477);
                    }
                }
            });

            ViewUtils.applyClickEffect(button);
            // Weight 1 with width 0 makes the buttons in a grid row share its width equally. Every
            // button below uses the same parameters.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            buttonGrid.addView(buttonView, params);
        }

        if (serviceParameters.getHas_roffer().equals("1")) {
            View buttonView = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
            TextView button = buttonView.findViewById(R.id.button);
            button.setText("R Offer");

            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // R Offer needs a number row. When the operator has none, the tap does nothing
                    // at all.
                    EditText numberEdit = null;
                    int index = indexOfBackendName("number");
                    if (index > -1) {
                        View serviceParameterView = parametersLayout.getChildAt(index);
                        numberEdit = serviceParameterView.findViewById(R.id.txtParameter);
                    }

                    if (numberEdit != null) {
                        if (operatorIdView.getText().toString().trim().equals("")
                                || operatorIdView.getText().toString().trim().equals("0")) {
                            int unused = ToastHelper.LENGTH;
                            AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                        } else if (FormUtils.textEquals(numberEdit, "")) {
                            numberEdit.setError(getResources().getString(R.string.please_enter_mobile_number));
                            numberEdit.requestFocus();
                        } else if (!(FormUtils.textLength(numberEdit) == 10 && com.fennotro.ViewUtils.isEditTextFilled(numberEdit))) {
                            numberEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            numberEdit.requestFocus();
                        } else {
                            Intent intent2 = new Intent(Service.this, PlansActivity.class);
                            intent2.putExtra("MobileNumber", numberEdit.getText().toString().trim());
                            intent2.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent2.putExtra("Operator", operatorEdit.getText().toString().trim());
                            intent2.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                            intent2.putExtra("IsDynamicService", true);
                            Service.this.startActivityForResult(intent2, 5477);
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(button);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            buttonGrid.addView(buttonView, params);
        }

        if (serviceParameters.getHas_bill().equals("1")) {
            View buttonView = LayoutInflater.from(this).inflate(R.layout.service_button_view_2, null);
            TextView button = buttonView.findViewById(R.id.button);

            // Only the label differs by service id. The button behaves the same either way.
            if (serviceParameters.getService_id().equals(String.valueOf(4))) {
                button.setText(R.string.customer_info);
            } else {
                button.setText(R.string.view_bill);
            }

            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validates with isBillPay false, so the bill can be fetched before any amount
                    // is entered. The values are saved first because the request map is built from
                    // serviceParameters, not from the views.
                    Boolean status = validateInputs(false);
                    if (status) {
                        try {
                            saveParameterValues();

                            HashMap<String, String> map = new HashMap<>();
                            map.put("service_type", AppUtils.encryptAes(serviceId));
                            map.put("operator_id", AppUtils.encryptAes(operatorIdView.getText().toString().trim()));
                            ArrayList<ServiceParametersDetails>
                                    serviceParametersDetails = serviceParameters.getParamsList();
                            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                                ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
                                // The amount is left out of the fetch. A select field sends only
                                // its hidden key. A date field is passed through
                                // DateFormatConverter.convert together with the parameter's
                                // bill_fetch value. Everything else goes as typed, and every value
                                // is encrypted by AppUtils.encryptAes.
                                if (!parametersDetails.getBackendName().equals("amount")) {
                                    String value;
                                    if (parametersDetails.getField().equals("select")) {
                                        JSONObject jsonObject = new JSONObject(parametersDetails.getValue());
                                        map.put(parametersDetails.getBackendName(), AppUtils.encryptAes(jsonObject.getString("key")));
                                    } else if (parametersDetails.getField().equals("date")) {
                                        value = DateFormatConverter.convert(parametersDetails.getBill_fetch(), parametersDetails.getValue());
                                        map.put(parametersDetails.getBackendName(), AppUtils.encryptAes(value));
                                    } else {
                                        map.put(parametersDetails.getBackendName(), AppUtils.encryptAes(parametersDetails.getValue()));
                                    }
                                }
                            }

                            // Set just before sending, so the reply is handled by the bill-fetch
                            // branch, which opens ServiceConfirm or shows the server's message.
                            requestType = REQUEST_BILL_FETCH;
                            ApiRequestTask requestTask = new ApiRequestTask(Service.this, Service.this, ApiUrls.billFetchUrl, map, Service.this, true);
                            requestTask.sendRequest();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(button);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            buttonGrid.addView(buttonView, params);
        }

        // The services field is a JSON object with optional flags. heavyRefresh "1" adds a Heavy
        // Refresh button, and mobileToDTHID "1" adds a lookup button whose result returns under
        // 6666. An unparsable value adds neither button.
        if (!serviceParameters.getServices().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(serviceParameters.getServices());
                if (jsonObject.has("heavyRefresh")) {
                    if (jsonObject.getString("heavyRefresh").equals("1")) {
                        View buttonView = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
                        TextView button = buttonView.findViewById(R.id.button);
                        button.setText(R.string.heavy_refresh);

                        button.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Service.this, HeavyRefresh.class);
                                intent.putExtra("service_id", serviceId);
                                startActivity(intent);
                            }
                        });

                        ViewUtils.applyClickEffect(button);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;
                        buttonGrid.addView(buttonView, params);
                    }
                }

                if (jsonObject.has("mobileToDTHID")) {
                    if (jsonObject.getString("mobileToDTHID").equals("1")) {
                        View buttonView = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
                        TextView button = buttonView.findViewById(R.id.button);
                        button.setText(R.string.mobile_number_to_dth_id);

                        button.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Service.this, MobileToDTHID.class);
                                intent.putExtra("service_id", serviceId);
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 6666);
                            }
                        });

                        ViewUtils.applyClickEffect(button);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;
                        buttonGrid.addView(buttonView, params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The plan sheet button appears unless the value is "" or the text "null", and hands the
        // raw value to DTHPlanImage.
        if (!serviceParameters.getPlan_sheet().equals("")) {
            if (!serviceParameters.getPlan_sheet().equals("null")) {
                View buttonView = LayoutInflater.from(this).inflate(R.layout.service_button_view_3, null);
                TextView button = buttonView.findViewById(R.id.button);
                button.setText(R.string.plan_sheet);

                button.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Service.this, DTHPlanImage.class);
                        intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                        startActivity(intent);
                    }
                });

                ViewUtils.applyClickEffect(button);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                params.width = 0;
                buttonGrid.addView(buttonView, params);
            }
        }

        // The grid stays hidden when no button was added.
        if (buttonGrid.getChildCount() > 0) {
            buttonGrid.setVisibility(View.VISIBLE);
        }

        // Restores cached values into the new rows, matching by backend name. A select row expects
        // the JSON key/value encoding. If a cached value is not valid JSON, the exception ends the
        // whole restore, leaving later rows as built.
        try {
            for (int i = 0; i < cachedParameters.size(); i++) {
                ServiceParametersDetails cachedParameter = cachedParameters.get(i);

                        serviceParametersDetails = serviceParameters.getParamsList();
                for (int j = 0; j < serviceParametersDetails.size(); j++) {
                    ServiceParametersDetails parametersDetails = serviceParametersDetails.get(j);

                    if (cachedParameter.getBackendName().equals(parametersDetails.getBackendName())) {
                        View serviceParameterView = parametersLayout.getChildAt(j);
                        EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);

                        // Detaching the watcher first keeps the restored number from sending a
                        // circle check, whose success would cache, refetch and rebuild the form
                        // again. It is re-attached only when the row asks for operator checks, as
                        // in the first attach.
                        if (parametersDetails.getBackendName().equals("number")) {
                            parameterEditText.removeTextChangedListener(numberWatcher);
                        }

                        String value = cachedParameter.getValue();
                        if (parametersDetails.getField().equals("select")) {
                            TextView idTextView = serviceParameterView.findViewById(R.id.tvParameterID);
                            JSONObject jsonObject = new JSONObject(value);
                            idTextView.setText(jsonObject.getString("key"));
                            value = jsonObject.getString("value");
                        }

                        parameterEditText.setText(value);

                        if (parametersDetails.getBackendName().equals("number")) {
                            if (parametersDetails.getOperator_check().equals("1")) {
                                parameterEditText.addTextChangedListener(numberWatcher);
                            }
                        }

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the rows exist, so a location fix that arrives quickly finds the latitude and
        // longitude rows to write into.
        if (needsLocation) {
            checkLocationPermission();
        }

        // An intent carrying Number and Amount locks both rows. The VIP-number row (code "3") gets
        // the number as both id and text, and the amount row is revealed even when the amount is
        // not editable.
        Intent _intent = getIntent();
        if (_intent.hasExtra("Number") && _intent.hasExtra("Amount")) {
            String number = _intent.getStringExtra("Number");
            String amount = _intent.getStringExtra("Amount");

            try {
                int index = indexOfExtraParameter("3");
                if (index > -1) {
                    View serviceParameterView = parametersLayout.getChildAt(index);
                    EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                    TextView parameterIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                    parameterIdView.setText(number);
                    parameterEditText.setText(number);
                    parameterEditText.setEnabled(false);
                }

                index = indexOfBackendName("amount");
                if (index > -1) {
                    View serviceParameterView = parametersLayout.getChildAt(index);
                    EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                    parameterEditText.setText(amount);
                    serviceParameterView.setVisibility(View.VISIBLE);
                    parameterEditText.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same encoding as saveParameterValues but does not set the list back on
     * serviceParameters. It points cachedParameters at that same list, so the snapshot survives
     * when the next details reply replaces serviceParameters. Any failure leaves the previous
     * snapshot in place.
     */
    public final void cacheParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
                View serviceParameterView = parametersLayout.getChildAt(i);
                EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                String value;

                if (parametersDetails.getField().equals("select")) {
                    TextView idTextView = serviceParameterView.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", idTextView.getText().toString().trim());
                    jsonObject.put("value", parameterEditText.getText().toString().trim());
                    value = jsonObject.toString();
                } else {
                    value = parameterEditText.getText().toString().trim();
                }

                parametersDetails.setValue(value);
                serviceParametersDetails.set(i, parametersDetails);
            }

            cachedParameters = serviceParametersDetails;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches make the same request under code 101, and onRequestPermissionsResult resumes
     * from there. When the permission is already granted, updates start at once.
     */
    public final void checkLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * A back press or an outside tap closes the dialog without asking again. Its button restarts
     * the permission check.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);

        // The neutral button restarts the whole permission check, so a user who denied the request
        // can be asked again.
        alertDialog.setNeutralButton(R.string.enable_location, (dialog, which) -> checkLocationPermission());

        final Dialog dialog;
        dialog = alertDialog.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a single location fix and writes it into the latitude and longitude rows. The location
     * settings are checked first. If they need changing, the system dialog is started under code
     * 100, and onActivityResult calls this method again on success.
     */
    public final void startLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();

                // Updates are removed on the first callback, so only one fix is used per call. The
                // listeners on the removal task are attached with this activity, so they are
                // dropped when the activity stops.
                locationClient.removeLocationUpdates(this)
                        .addOnCompleteListener(Service.this, new IgnoreCompleteListenerC())
                        .addOnSuccessListener(Service.this, new VoidSuccessListener())
                        .addOnFailureListener(Service.this, new PrintStackFailureListener());

                if (location != null) {
                    Double longitude = location.getLongitude();
                    Double latitude = location.getLatitude();

                    int index = indexOfBackendName("latitude");
                    if (index > -1) {
                        View serviceParameterView = parametersLayout.getChildAt(index);
                        EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                        // The coordinates are written with Double.toString, for example 12.5
                        // becomes "12.5". A row missing from the form is simply skipped.
                        parameterEditText.setText(latitude.toString());
                    }

                    index = indexOfBackendName("longitude");
                    if (index > -1) {
                        View serviceParameterView = parametersLayout.getChildAt(index);
                        EditText parameterEditText = serviceParameterView.findViewById(R.id.txtParameter);
                        parameterEditText.setText(longitude.toString());
                    }
                } else {
                    int unused = ToastHelper.LENGTH;
                    AppUtils.showToast(Service.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);

        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The cast assumes the settings check fails with an ApiException. Status
                        // codes other than the two below produce no feedback.
                        int statusCode = ((ApiException) e).getStatusCode();

                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                    resolvableApiException.startResolutionForResult(Service.this, 100);
                                } catch (IntentSender.SendIntentException sendIntentException) {
                                    int unused = ToastHelper.LENGTH;
                                    AppUtils.showToast(Service.this, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;

                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                int unused = ToastHelper.LENGTH;
                                AppUtils.showToast(Service.this, getResources().getString(R.string.gps_not_enabled));
                                break;
                        }
                    }
                });
    }

    /**
     * Dispatches picker and sub-screen results by request code. Each branch acts only on RESULT_OK
     * with non-null data, except code 100, which also handles cancellation. Rows are found by the
     * same extra_parameter code or backend name that launched the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 100 is the location-settings resolution. Accepting restarts location updates, and
        // cancelling shows the location-required dialog.
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;

                case Activity.RESULT_CANCELED:
                    showLocationRequiredDialog();
                    break;
            }
        } else if (requestCode == 1654) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String selectedCircleId = intent.getStringExtra("CircleID");
                    String selectedCircle = intent.getStringExtra("CircleName");

                    try {
                        int index = indexOfExtraParameter("1");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView circleIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                            circleIdView.setText(selectedCircleId);
                            circleEdit.setText(selectedCircle);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String operator_id = intent.getStringExtra("OperatorID");
                    String operator_name = intent.getStringExtra("OperatorName");
                    operatorIdView.setText(operator_id);
                    operatorEdit.setText(operator_name);
                    fetchOperatorDetails();
                }
            }
        } else if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String selectedCircleId = intent.getStringExtra("UnitID");

                    try {
                        int index = indexOfExtraParameter("2");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText circleEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView circleIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                            circleIdView.setText(selectedCircleId);
                            circleEdit.setText(selectedCircleId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String selectedNumber = intent.getStringExtra("Number");
                    String selectedAmount = intent.getStringExtra("Amount");

                    try {
                        int index = indexOfExtraParameter("3");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText selectedNumberEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView selectedNumberIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                            selectedNumberIdView.setText(selectedNumber);
                            selectedNumberEdit.setText(selectedNumber);
                        }

                        index = indexOfBackendName("amount");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText amountEdit = serviceParameterView.findViewById(R.id.txtParameter);

                            amountEdit.setText(selectedAmount);
                            serviceParameterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 7777) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String selectedPlanId = intent.getStringExtra("Name");
                    String boxID = intent.getStringExtra("BoxID");

                    try {
                        int index = indexOfExtraParameter("4");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText planEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView planIdView = serviceParameterView.findViewById(R.id.tvParameterID);

                            planIdView.setText(selectedPlanId);
                            planEdit.setText(selectedPlanId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    requestType = REQUEST_DTH_PACKAGES;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("box_id", AppUtils.encryptAes(boxID));
                    ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.dthPackagesUrl, map, this, true);
                    task.sendRequest();
                }
            }
        } else if (requestCode == 6666) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String operator_id = intent.getStringExtra("OperatorID");
                    String operator_name = intent.getStringExtra("OperatorName");
                    String number = intent.getStringExtra("CustomerNumber");

                    operatorIdView.setText(operator_id);
                    operatorEdit.setText(operator_name);

                    try {
                        int index = indexOfBackendName("number");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText numberEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            numberEdit.setText(number);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cacheParameterValues();
                    fetchOperatorDetails();
                }
            }
        } else if (requestCode == 5555) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String packageName = intent.getStringExtra("Name");
                    String amount = intent.getStringExtra("Amount");
                    String key = intent.getStringExtra("Key");
                    String description = intent.getStringExtra("Description");

                    try {
                        int index = indexOfExtraParameter("5");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText packageNameEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView packageNameIdView = serviceParameterView.findViewById(R.id.tvParameterID);
                            TextView planRemarkView = serviceParameterView.findViewById(R.id.tvParameterRemark);

                            packageNameIdView.setText(packageName);
                            packageNameEdit.setText(packageName);
                            planRemarkView.setText("Key: " + key + "\n" + description);
                            planRemarkView.setVisibility(View.VISIBLE);
                        }

                        index = indexOfBackendName("amount");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText amountEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            amountEdit.setText(amount);
                            serviceParameterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    OTTPlan ottPlan = (OTTPlan) intent.getSerializableExtra("Plan");

                    try {
                        int index = indexOfExtraParameter("6");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText planEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            TextView planIdView = serviceParameterView.findViewById(R.id.tvParameterID);
                            TextView planRemarkView = serviceParameterView.findViewById(R.id.tvParameterRemark);

                            planIdView.setText(ottPlan.getPlan_id());
                            planEdit.setText(ottPlan.getPlanCode());
                            planRemarkView.setText(getResources().getString(R.string.duration) + ": "
                                    + ottPlan.getDuration() + " ["
                                    + ottPlan.getDuration_in_days() + " "
                                    + getResources().getString(R.string.days) + "]");
                            planRemarkView.setVisibility(View.VISIBLE);
                        }

                        index = indexOfBackendName("amount");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText amountEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            amountEdit.setText(ottPlan.getAmount());
                            serviceParameterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String response = intent.getStringExtra("Response");
                    String amount = intent.getStringExtra("Amount");
                    if (response.equals(StatusCodes2.CODE_15.toString())) {
                        String paymentRequestSubmitted = getResources().getString(R.string.payment_request_submitted);

                        try {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Service.this);
                            alert.setCancelable(false);
                            LayoutInflater inflater = LayoutInflater.from(Service.this);
                            final View view = inflater.inflate(R.layout.dialog_view, null);

                            TextView titleView = view.findViewById(R.id.tvTitle);
                            ImageView operatorImage = view.findViewById(R.id.ivOperator);
                            TextView numberView = view.findViewById(R.id.tvNumber);
                            TextView circleView = view.findViewById(R.id.tvOperatorCircle);
                            TextView amountView = view.findViewById(R.id.tvAmount);
                            final Button okButton = view.findViewById(R.id.btnOk);

                            titleView.setText(paymentRequestSubmitted);
                            operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));

                            String value = "";
                            ArrayList<ServiceParametersDetails>
                                    serviceParametersDetails = serviceParameters.getParamsList();
                            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                                ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
                                if (!parametersDetails.getBackendName().equals("amount")) {
                                    if (!parametersDetails.getField().equals("hidden")) {
                                        if (!value.equals("")) {
                                            value += "\n";
                                        }

                                        if (parametersDetails.getField().equals("select")) {
                                            JSONObject jsonObject = new JSONObject(parametersDetails.getValue());
                                            value += jsonObject.getString("value");
                                        } else {
                                            value += parametersDetails.getValue();
                                        }
                                    }
                                }
                            }

                            numberView.setText(value);
                            circleView.setText(operatorEdit.getText().toString());
                            amountView.setText(getResources().getString(R.string.rupee) + amount);

                            alert.setView(view);
                            final AlertDialog dialog = alert.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                            okButton.setOnClickListener(new ServiceDismissFinishListener(Service.this, dialog));

                            ViewUtils.applyClickEffect(okButton);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } else if (requestCode == 5477) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String amount = intent.getStringExtra("Amount");
                    String plan = intent.getStringExtra("Description");

                    try {
                        int index = indexOfBackendName("amount");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            EditText amountEdit = serviceParameterView.findViewById(R.id.txtParameter);
                            amountEdit.setText(amount);

                            planView.setText(plan);
                            planView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    Uri contactUri = intent.getData();
                    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));

                        phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                        if (phoneNumber.length() != 10) {
                            if (phoneNumber.startsWith("+91")) {
                                phoneNumber = phoneNumber.substring(3);
                            } else if (phoneNumber.startsWith("91")) {
                                phoneNumber = phoneNumber.substring(2);
                            }
                        }

                        EditText numberEdit = null;
                        int index = indexOfBackendName("number");
                        if (index > -1) {
                            View serviceParameterView = parametersLayout.getChildAt(index);
                            numberEdit = serviceParameterView.findViewById(R.id.txtParameter);
                        }

                        if (numberEdit != null) {
                            numberEdit.setText(phoneNumber);
                        }
                    }
                }
            }
        } else if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String response = intent.getStringExtra("Response");
                    AppUtils.showRechargeStatusPopup(response, this, this);
                }
            }
        }
    }

    /**
     * Opens the circle picker with the loaded circles. The selection returns under 1654 and fills
     * the circle row.
     */
    @Override
    public void onCirclesLoaded(ArrayList<Circle> circles) {
        Intent intent = new Intent(Service.this, SelectCircle.class);
        intent.putExtra("CircleList", circles);
        intent.putExtra("IsDynamicService", true);
        Service.this.startActivityForResult(intent, 1654);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * Caches the current values first. The chosen operator triggers a details fetch that rebuilds
     * the form, and the cache is the only place the typed values survive that rebuild.
     */
    public final void openOperatorSelector() {
        cacheParameterValues();
        Intent intent = new Intent(this, SelectOperatorNew.class);
        intent.putExtra("OperatorList", operators);
        intent.putExtra("changeOperator", true);
        this.startActivityForResult(intent, 9876);
    }

    /**
     * Clears every operator-dependent part before sending the request, because buildParameterViews
     * appends rows and buttons without removing old ones. If the request fails, the form stays
     * empty.
     */
    public final void fetchOperatorDetails() {
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        parametersLayout.removeAllViews();
        buttonGrid.removeAllViews();
        planView.setText("");

        requestType = REQUEST_OPERATOR_DETAILS;
        HashMap<String, String> map = new HashMap<>();
        map.put("operator_id", AppUtils.encryptAes(operatorIdView.getText().toString().trim()));
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.operatorDetailsUrl, map, this, true);
        task.sendRequest();
    }

    /**
     * The phone_v2 type limits the picker to phone-number entries, whose URI is queried under
     * request code 1001. When no app can handle the pick, a toast is shown instead.
     */
    public final void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
        pickContactIntent.setType("vnd.android.cursor.dir/phone_v2");

        try {
            startActivityForResult(pickContactIntent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            int unused = ToastHelper.LENGTH;
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sends a new ApiResponseHandler request on every resume, including the first one right
        // after onCreate.
        new app.network.ApiResponseHandler(this, this, this, false, 5).request();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads one operator's logo off the main thread. The operator is kept in a field because
     * onPostExecute runs later on the main thread and needs it to place the result.
     */
    public final class OperatorLogoLoader extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;

        @Override
        protected Bitmap doInBackground(Operator... operators) {
            operator = operators[0];
            // An empty image name skips the download, and any network or decode failure returns
            // null. Either way the operator is still replaced with a copy holding a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.imageBaseUrl + operator.getImage_name();
                try {
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imageURL)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The operator is looked up again by id in the current list, because the list may have
            // been rebuilt since the task started. The entry is replaced with a new Operator
            // carrying the bitmap.
            Operator NewOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            int i = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(i, NewOperator);
        }
    }
}
