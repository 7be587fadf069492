/*
 * Runs a DTH recharge screen. On creation it asks for the operator list, and that reply then
 * chains a check that decides whether the operator-check button is shown. Every request sent
 * through ApiRequestTask first sets the shared requestType field, and navigateAfterLogin reads
 * each reply according to whatever value that field holds when the reply arrives. The chosen
 * operator can come from several places: SelectOperator results, launch extras or an operator
 * check reply. Every write to txtOperatorID runs refreshOperatorImage, which takes the logo and
 * colours from the operators list that OperatorImageTask fills in. The recharge itself is handed
 * to DTHCustomerInfo, and its status code comes back through onActivityResult.
 */
package com.fennotro.recharge.evvania;

import forms.FormUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jama.carouselview.CarouselView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.MessageCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import app.evvania.ui.DismissDialogListener;
import app.evvania.ui.DismissOnClickListener;
import app.evvania.ui.DthPaletteListener;
import app.evvania.ui.ResetFormDialogListener;
import app.evvania.ui.SliderLoadListener;
import app.evvania.ui.StackTraceLogger;
import app.evvania.ui.TransactionOpenListener;
import app.network.ApiResponseHandler;

import in.srplus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the callbacks of the request helpers this screen starts: list replies, plain strings,
 * routed ApiRequestTask replies and messages.
 */
public class AdisDTHActivity extends AppCompatActivity implements ListResultCallback2, StringCallback, LoginResultCallback, MessageCallback {

    /**
     * txtOperatorID holds the selected operator id as text; every check here treats "" or "0" as
     * no operator selected.
     */
    public EditText txtCustomerNumber, txtAmount, txtOperator;
    public TextView txtOperatorID, tvWalletBalance, btnProceedRecharge, btnCheckOperator, tvCustName;
    public CarouselView carouselView;
    public RoundRectView planDetailsView;
    public LinearLayout recentRechargeLayout, billLayout;
    /**
     * Is 0 while no routed reply is pending, otherwise one of the type constants below. Each
     * sender assigns it just before sendRequest, because the reply is dispatched on this value.
     */
    public Integer requestType = 0;
    /**
     * These are boxed Integers, so every comparison uses compareTo, which compares values rather
     * than object identity.
     */
    public final Integer typeOperatorList = 1, typeCustomerInfo = 2, typeCommission = 3, typeHeavyRefresh = 4, typeOperatorCheck = 5, typeCheckOperatorVisibility = 6;
    /**
     * Replaced with a new list on each operator list reply. Entries start with a null bitmap, and
     * OperatorImageTask swaps each one, matched by id, for a copy that carries its downloaded
     * logo.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;
    public View separatorTop, separatorBottom;
    /**
     * Stays "" until onMessage stores a number. While it is "" or the literal text "null", the
     * customer care menu item is hidden.
     */
    public String customerCarePhone = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);

        // Both items use action views, which swallow their own clicks. These listeners pass the
        // clicks on to onOptionsItemSelected so the usual handling still runs.
        MenuItem miAddMoney = menu.findItem(R.id.miAddMoney);
        miAddMoney.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(miAddMoney);
            }
        });

        MenuItem miCustomerCare = menu.findItem(R.id.miCustomerCare);
        miCustomerCare.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(miCustomerCare);
            }
        });
        // This runs again after every invalidateOptionsMenu call from onMessage, so the item's
        // visibility follows the latest number received.
        if (customerCarePhone.equals("") || customerCarePhone.equals("null")) {
            miCustomerCare.setVisible(false);
        } else {
            miCustomerCare.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miCustomerCare) {
            // ACTION_CALL needs CALL_PHONE at run time. Without it, permission is requested with
            // code 6479 and the call is placed later from onRequestPermissionsResult.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE);
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only replies to the 6479 request are handled. An empty grantResults array, which an
        // interrupted request produces, is treated the same as a denial.
        if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomerCare();
            } else
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));

        }

    }

    /**
     * ACTION_CALL dials customerCarePhone straight away with no confirmation screen. Any exception
     * from starting it is only printed, so a failed call leaves the screen unchanged.
     */
    @SuppressLint("MissingPermission")
    public void callCustomerCare() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + customerCarePhone));
            startActivity(callIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthactivity);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The controls are looked up before any request is sent, because the reply handlers write
        // into these fields.
        txtCustomerNumber = findViewById(R.id.txtCustomerNumber);
        txtAmount = findViewById(R.id.txtAmount);
        txtOperator = findViewById(R.id.txtOperator);
        btnProceedRecharge = findViewById(R.id.btnProceed);
        txtOperatorID = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        btnCheckOperator = findViewById(R.id.btnCheckOperator);
        tvCustName = findViewById(R.id.tvCustName);
        billLayout = findViewById(R.id.billLayout);
        carouselView = findViewById(R.id.carouselView);
        separatorTop = findViewById(R.id.view1);
        separatorBottom = findViewById(R.id.view2);

        carouselView.setVisibility(View.GONE);
        btnCheckOperator.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        // Set before sending so the reply takes the operator list branch. Until that reply
        // arrives, the customer info button refuses to act.
        requestType = typeOperatorList;
        new ApiRequestTask(this, this, ApiUrls.OPERATOR_LIST_URL, params, this, false).sendRequest();

        planDetailsView.setVisibility(View.GONE);
        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdisDTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("changeOperator", true);
                startActivityForResult(intent, 9876);
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(btnProceedRecharge, txtOperator);

        loadRecentRecharges();

        Intent intent = getIntent();
        // The operator extras are applied before the watcher at the end of onCreate is attached,
        // so this write does not trigger refreshOperatorImage. The logo appears once
        // OperatorImageTask finishes for this id. CustomerNumber is optional.
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            txtOperator.setText(intent.getStringExtra("OperatorName"));
            String operatorID = intent.getStringExtra("OperatorID");
            txtOperatorID.setText(operatorID);
            if (intent.hasExtra("CustomerNumber"))
                txtCustomerNumber.setText(intent.getStringExtra("CustomerNumber"));
            updateCustomerNumberHint(operatorID);
        }

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        TextView btnCustomerInfo = findViewById(R.id.btnCustomerInfo);
        btnCustomerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An operator list reply still pending would otherwise be mistaken for the
                // customer info reply, since both are routed through requestType.
                if (requestType.compareTo(typeOperatorList) == 0) {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.try_after_sometime));
                } else if (validateInputs(true)) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putText(txtCustomerNumber, params, "number");
                    // The operator id and the service type 4 are encrypted here explicitly, while
                    // the number is added through FormUtils.putText.
                    params.put("operator_id", AppUtils.encryptAes(txtOperatorID.getText().toString().trim()));
                    params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));

                    requestType = typeCustomerInfo;
                    new ApiRequestTask(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.CUSTOMER_INFO_URL, params, AdisDTHActivity.this, true).sendRequest();
                }
            }
        });

        TextView btnPlan = findViewById(R.id.btnPlan);
        btnPlan.setOnClickListener(new DthOptionsClickListener(this));

        TextView btnDTHPlan = findViewById(R.id.btnDTHPlan);
        btnDTHPlan.setOnClickListener(new ZonePickerClickListener(this));

        TextView btnPlanSheet = findViewById(R.id.btnPlanSheet);
        btnPlanSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same "" or "0" test as validateInputs, but without requiring a customer number.
                if (FormUtils.textEquals(txtOperatorID, "") || FormUtils.textEquals(txtOperatorID, "0")) {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
                } else {
                    Intent intent = new Intent(AdisDTHActivity.this, DTHPlanImage.class);
                    intent.putExtra("OperatorID", txtOperatorID.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(btnCustomerInfo, btnPlan, btnDTHPlan, btnPlanSheet);

        // This button starts out hidden and is shown only when the visibility reply's
        // dth_operator_checking value is "1".
        btnCheckOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses validateInputs(true), so a customer number and an already selected operator
                // are required and the amount is skipped.
                if (validateInputs(true)) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putText(txtCustomerNumber, params, "number");

                    requestType = typeOperatorCheck;
                    new ApiRequestTask(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.OPERATOR_CHECK_URL, params, AdisDTHActivity.this, true).sendRequest();
                }
            }
        });

        try {
            // The remote config value is parsed as a JSON array of objects with service_id and
            // path. The first object whose service_id is "4" supplies the path. A parse failure is
            // caught by the outer try and loads no slider.
            String offerImagesPath = FirebaseRemoteConfig.getInstance().getValue("offer_images_path").asString();
            JSONArray array = new JSONArray(offerImagesPath);
            String path = "";
            for (int index = 0; index < array.length(); index++) {
                JSONObject jsonObject = array.getJSONObject(index);
                String serviceID = jsonObject.getString("service_id");
                if (serviceID.equals(String.valueOf(4))) {
                    path = jsonObject.getString("path");
                    break;
                }
            }

            // With no matching entry the path stays "", and the carousel stays hidden because no
            // listing is started.
            if (!path.equals("")) {
                try {
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference listRef = storage.getReference().child(path);

                    // Lists every item under the storage path. The result goes to
                    // SliderLoadListener with this activity, and a failure is only logged.
                    listRef.listAll()
                            .addOnSuccessListener(new SliderLoadListener(this))
                            .addOnFailureListener(new StackTraceLogger());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every change to txtOperatorID after this point runs refreshOperatorImage, whatever made
        // it: a picker result, launch extras or an operator check reply.
        txtOperatorID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshOperatorImage(AdisDTHActivity.this);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only at creation, with this activity passed in as the callback
        // target.
        new ApiResponseHandler(this, this, this, Boolean.FALSE, 5).request();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The checks run in order: customer number not empty, then operator not "" or "0", then amount
     * above 0 unless skipped. The first check that fails shows its error and returns false. An
     * amount such as "abc" fails to parse, so temp stays 0.0 and the amount check fails.
     */
    public Boolean validateInputs(Boolean skipAmountValidation) {
        String customerNumber = ViewUtils.getEditTextValue(txtCustomerNumber);
        String amount = ViewUtils.getEditTextValue(txtAmount);
        Double temp = 0.0;
        try {
            temp = Double.parseDouble(amount);
        } catch (Exception ignored) {

        }

        if (customerNumber.equals("")) {
            // The error text is built from the field's current hint, so it follows whatever
            // updateCustomerNumberHint last set.
            txtCustomerNumber.setError(getResources().getString(R.string.customer_number_validation, txtCustomerNumber.getHint().toString().trim()));
            txtCustomerNumber.requestFocus();
            return false;
        } else if (FormUtils.textEquals(txtOperatorID, "") || FormUtils.textEquals(txtOperatorID, "0")) {
            AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (!(skipAmountValidation || (temp.compareTo(0.0)) > 0)) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * A few specific operator id strings get their own hint. Any other value, including "" and
     * "0", falls back to the generic customer number hint.
     */
    public void updateCustomerNumberHint(String operatorID) {
        switch (operatorID) {
            case "32":
                txtCustomerNumber.setHint(R.string.vc_no);
                break;
            case "35":
                txtCustomerNumber.setHint(R.string.customer_id_vc_no);
                break;
            case "36":
                txtCustomerNumber.setHint(R.string.smart_card_number);
                break;
            case "33":
                txtCustomerNumber.setHint(R.string.subscriber_id);
                break;
            default:
                txtCustomerNumber.setHint(R.string.customer_number);
                break;
        }
    }

    /**
     * Sends the form fields and the selected operator's logo bytes to DTHCustomerInfo.
     * IsDetailsView is true when called after a record-not-found reply and false from the proceed
     * button. The result comes back under request code 3001.
     */
    public void openCustomerInfo(Boolean skipAmountValidation) {
        Intent intent = new Intent(AdisDTHActivity.this, DTHCustomerInfo.class);
        FormUtils.putEditTextExtra(txtCustomerNumber, intent, "CustomerNumber");
        FormUtils.putEditTextExtra(txtAmount, intent, "Amount");
        FormUtils.putEditTextExtra(txtOperator, intent, "Operator");
        ViewUtils.putTextExtra(txtOperatorID, intent, "OperatorID");
        String text = txtOperatorID.getText().toString();
        Bitmap bitmap = AppUtils.getOperatorImage(text, operators);
        byte[] bytes = AppUtils.bitmapToBytes(bitmap);
        intent.putExtra("OperatorImage", bytes);
        intent.putExtra("IsDetailsView", skipAmountValidation);
        startActivityForResult(intent, 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled: 3001 returns a recharge status, 9876 returns a picked
        // operator, and 6489 returns an amount from AdisDTHPlansActivity. Any other code, a
        // cancel, or null data does nothing.
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // The status is compared against the string forms of StatusCodes2 values. A code that
            // matches none of the branches shows nothing.
            if (status.equals(StatusCodes2.CODE_6.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (status.equals(StatusCodes2.CODE_15.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The success dialog can only be closed with its OK button, whose
                // ResetFormDialogListener receives this activity and the dialog.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View successView = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = successView.findViewById(R.id.tvTitle);
                ImageView ivOperator = successView.findViewById(R.id.ivOperator);
                TextView tvNumber = successView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = successView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = successView.findViewById(R.id.tvAmount);
                Button btnOk = successView.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                String text = txtOperatorID.getText().toString();
                Bitmap bitmap = AppUtils.getOperatorImage(text, operators);
                ivOperator.setImageBitmap(bitmap);
                tvNumber.setText(txtCustomerNumber.getText().toString().trim());
                tvOperatorCircle.setText(txtOperator.getText().toString().trim());
                // The amount shown is the one DTHCustomerInfo returned, not the text currently in
                // the form.
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(successView);
                AlertDialog successDialog = builder.create();

                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                successDialog.show();

                // Plays the ringtone that AppUtils returns for the "RECHARGE SUBMITTED" status,
                // alongside the dialog.
                Uri notification = AppUtils.getStatusRingtoneUri(this, "RECHARGE SUBMITTED");
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                r.play();

                btnOk.setOnClickListener(new ResetFormDialogListener(this, successDialog));
                com.fennotro.data.ViewUtils.applyClickEffect(btnOk);
            } else if (status.equals(StatusCodes2.CODE_7.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (status.equals(StatusCodes2.CODE_8.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (status.equals(StatusCodes2.CODE_9.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (status.equals(StatusCodes2.CODE_10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (status.equals(StatusCodes2.CODE_11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (status.equals(StatusCodes2.CODE_12.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (status.equals(StatusCodes2.CODE_13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (status.equals(StatusCodes2.CODE_14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String OperatorID = data.getStringExtra("OperatorID");
            String OperatorName = data.getStringExtra("OperatorName");
            // Setting the id fires the TextWatcher, which refreshes the logo and colours for the
            // newly picked operator.
            txtOperatorID.setText(OperatorID);
            txtOperator.setText(OperatorName);
            updateCustomerNumberHint(OperatorID);
        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            // Fills the amount from a plan picked through the zone dialog.
            txtAmount.setText(amount);
        }
    }

    /**
     * Handles every ApiRequestTask reply, choosing the branch from requestType. When the reply is
     * an error, only a pending operator list request is cleared, and any other type keeps its
     * value.
     */
    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // Responses flagged as login results are ignored on this screen, apart from ending a
        // pending operator list request.
        if (!isError) {
            if (requestType.compareTo(typeOperatorList) == 0) {
                // A reply of "1" means no package is assigned, and no operators are loaded. The
                // visibility check below is still sent.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        operators = new ArrayList<>();
                        // A JSON error partway through leaves operators holding only the entries
                        // parsed before the error.
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            operators.add(operator);
                            // Starts one background download per operator. Each task replaces its
                            // entry by id when it finishes, in whatever order they complete.
                            new OperatorImageTask().execute(new Operator[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = getIntent();
                    // Prefill from launch extras happens only after the list has loaded, and needs
                    // all four extras. Writing the id runs refreshOperatorImage, whose logo may
                    // still be missing until the matching download finishes.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        txtCustomerNumber.setText(intent.getStringExtra("Number"));
                        txtOperator.setText(intent.getStringExtra("Operator"));
                        txtAmount.setText(intent.getStringExtra("Amount"));
                        txtOperatorID.setText(intent.getStringExtra("OperatorID"));
                        updateCustomerNumberHint(txtOperatorID.getText().toString().trim());
                    }
                }
                // Switching requestType here also ends the operator list wait, which unblocks the
                // customer info button.
                requestType = typeCheckOperatorVisibility;
                new ApiRequestTask(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.CHECK_VISIBILITY_URL, new HashMap<>(), AdisDTHActivity.this, false).sendRequest();
            } else if (requestType.compareTo(typeCustomerInfo) == 0) {
                // CODE_16 means no record. The screen still opens DTHCustomerInfo in details mode,
                // where no amount is required. CODE_17 only shows a toast.
                if (result.equals(StatusCodes2.CODE_16.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (result.equals(StatusCodes2.CODE_17.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        // The panel is cleared first so that repeated lookups do not pile up rows.
                        billLayout.removeAllViews();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a status of "true" shows the rows. Any other value shows the
                        // reply's message field instead.
                        String status = jsonObject.getString("status");
                        if (status.equals("true")) {
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (!key.equals("status")) {
                                    String value = jsonObject.getString(key);

                                    // Turns a key into a title by splitting it on underscores,
                                    // capitalising each part and joining the parts with spaces.
                                    // For example, "customer_name" becomes "Customer Name" and
                                    // "balance" becomes "Balance".
                                    String[] strArray = {key};
                                    if (key.contains("_")) {
                                        strArray = key.split("_");
                                    }
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (String tempS : strArray) {
                                        if (stringBuilder.length() > 0) {
                                            stringBuilder.append(" ");
                                        }
                                        stringBuilder.append(tempS.substring(0, 1).toUpperCase())
                                                .append(tempS.substring(1));
                                    }
                                    key = stringBuilder.toString();
                                    LayoutInflater inflater = LayoutInflater.from(this);
                                    View addView;

                                    // Values longer than 20 characters use the bill_details_view
                                    // layout and shorter ones use bill_details_view_3. A
                                    // 25-character value takes the first layout, while "499" takes
                                    // the second.
                                    if (value.length() > 20) {
                                        addView = inflater.inflate(R.layout.bill_details_view, null);
                                    } else {
                                        addView = inflater.inflate(R.layout.bill_details_view_3, null);
                                    }

                                    TextView tvKey = addView.findViewById(R.id.tvKey);
                                    TextView tvValue = addView.findViewById(R.id.tvValue);

                                    // The value is shown in bold when its title contains "name" or
                                    // "package", compared in lower case.
                                    if (key.toLowerCase().contains("name") || key.toLowerCase().contains("package"))
                                        tvValue.setTypeface(Typeface.DEFAULT_BOLD);

                                    tvKey.setText(key);
                                    tvValue.setText(value);

                                    billLayout.addView(addView);

                                    // A row whose title is "Amount", in any case, also copies its
                                    // value into the amount field.
                                    if (key.equalsIgnoreCase("amount")) {
                                        txtAmount.setText(value);
                                    }
                                }
                            }
                            planDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            String desc = jsonObject.getString("message");
                            AppUtils.showToast(AdisDTHActivity.this, desc);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(typeCommission) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" treats message as the commission figure and shows it in a dialog.
                    // Any other status shows message as a toast.
                    if (status.equals("1")) {
                        String commissionAmount = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder congratulationMessageDialog = new AlertDialog.Builder(this);
                        congratulationMessageDialog.setMessage(commissionAmount);
                        congratulationMessageDialog.setNeutralButton(R.string.ok,
                                new DismissOnClickListener());
                        AlertDialog d = congratulationMessageDialog.create();
                        d.show();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.compareTo(typeHeavyRefresh) == 0) {
                // This is the reply to HeavyRefreshClickListener's request. Any parse error is
                // only printed and no dialog is shown.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    //displaying dialog to user
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdisDTHActivity.this);

                    LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                    View dialogView = inflater.inflate(R.layout.heavy_refresh_dialog, null);

                    TextView tvDescription = dialogView.findViewById(R.id.tvDescription);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = dialogView.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = dialogView.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = dialogView.findViewById(R.id.ivStatus);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);

                    String desc = "";
                    String customerName = "";
                    if (status.equals("1")) {
                        // Success replies come in three shapes, checked in order. A "data" object
                        // gives Message and CustomerName, a top-level message gives no name, and
                        // otherwise desc and customerName are read.
                        if (jsonObject.has("data")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            desc = dataObj.getString("Message");
                            customerName = dataObj.getString("CustomerName");
                        } else if (jsonObject.has("message")) {
                            desc = jsonObject.getString("message");
                        } else {
                            desc = jsonObject.getString("desc");
                            customerName = jsonObject.getString("customerName");
                        }

                        tvDescription.setText(desc);
                        tvCustomerName.setText(customerName);
                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        // On failure, message is required, the name stays blank and the red cancel
                        // icon is shown.
                        desc = jsonObject.getString("message");
                        tvDescription.setText(desc);
                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }

                    // The number and operator shown come from the current form fields, not from
                    // the reply.
                    tvCustomerNumber.setText(txtCustomerNumber.getText().toString().trim());
                    tvOperator.setText(txtOperator.getText().toString().trim());
                    String text = txtOperatorID.getText().toString();
                    Bitmap bitmap = AppUtils.getOperatorImage(text, operators);
                    ivOperator.setImageBitmap(bitmap);
                    builder.setView(dialogView);
                    builder.setCancelable(false);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    btnOk.setOnClickListener(new DismissDialogListener(alertDialog));
                    com.fennotro.data.ViewUtils.applyClickEffect(btnOk);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.compareTo(typeOperatorCheck) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        if (jsonObject.has("operator_id")) {
                            String operatorId = jsonObject.getString("operator_id");
                            // Writing the id fires the TextWatcher. The operator name is found by
                            // searching operators; if the id is not in the list, the name field
                            // keeps its old text.
                            if (!operatorId.equals("")) {
                                txtOperatorID.setText(operatorId);
                                updateCustomerNumberHint(operatorId);
                                for (int index = 0; index < operators.size(); index++) {
                                    Operator operator = operators.get(index);
                                    if (operatorId.equals(operator.getOperator_id())) {
                                        txtOperator.setText(operator.getOperator_name());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any parse or lookup error also hides the customer name view.
                    tvCustName.setVisibility(View.GONE);
                }
            } else if (requestType.compareTo(typeCheckOperatorVisibility) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a value of "1" shows the operator-check button; any other value hides
                    // it.
                    String status = jsonObject.getString("dth_operator_checking");
                    if (status.equals("1"))
                        btnCheckOperator.setVisibility(View.VISIBLE);
                    else
                        btnCheckOperator.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestType.compareTo(typeOperatorList) == 0) {
            // A failed operator list request leaves no reply pending, so customer info is no longer
            // held back.
            requestType = 0;
        }
    }

    @Override
    public void onResult (String result){
            // The result string is written into the wallet balance view exactly as received.
            tvWalletBalance.setText(result);
    }

    /**
     * Takes a View so the method can be wired to a layout click. The menu path passes null, which
     * is never read.
     */
    public void onAddMoneyClick (View v){
            startActivity(new Intent(AdisDTHActivity.this, AddMoneyOptions.class));
    }

    /**
     * Does the same as the operator field's click listener. The pick comes back under code 9876.
     */
    public void onChangeOperatorClick (View v){
            Intent intent = new Intent(this, SelectOperator.class);
            intent.putExtra("ServiceType", "DTH");
            intent.putExtra("changeOperator", true);
            startActivityForResult(intent, 9876);
    }

    public void onProceedRechargeClick (View v){
            // Checks the full form, amount included, before opening DTHCustomerInfo in recharge
            // mode.
            if (validateInputs(false)) {
                openCustomerInfo(false);
            }
    }

    @Override
    public void onMessage (String message){
            customerCarePhone = message;
            // Makes onCreateOptionsMenu run again, so the customer care item appears or hides
            // according to the number just stored.
            invalidateOptionsMenu();
    }

    public void loadRecentRecharges () {
            HashMap<String, String> params = new HashMap<>();
            // The service type is sent encrypted, as it is in the customer info request.
            params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));

            new ApiResponseHandler(this, this, this, params, 9).request();
    }

    @Override
    public void onListResult (ArrayList < HashMap < String, String >> list){
            // The list is rebuilt from scratch on each call. A divider goes before every row
            // except the first, so n rows get n-1 dividers.
            recentRechargeLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                    View addView = inflater.inflate(R.layout.divider, null);
                    recentRechargeLayout.addView(addView);
                }

                LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                View addView = inflater.inflate(R.layout.recent_recharge_view, null);

                ImageView ivOperator = addView.findViewById(R.id.ivOperator);
                TextView tvNumber = addView.findViewById(R.id.tvNumber);
                TextView tvRechargeAmount = addView.findViewById(R.id.tvRechargeAmount);
                TextView tvDate = addView.findViewById(R.id.tvRechargeDate);
                TextView tvStatus = addView.findViewById(R.id.tvStatus);

                HashMap<String, String> row = list.get(i);
                String recharge_id = row.get("recharge_id");
                String operator_id = row.get("operator_id");
                AppUtils.loadBannerImage(AdisDTHActivity.this, ivOperator, row.get("operator_image"));
                tvNumber.setText(row.get("number"));
                tvRechargeAmount.setText(row.get("amount"));
                tvDate.setText(row.get("date"));
                String status = row.get("status");
                // Status strings are matched against the StatusCodes values. A status matching
                // none of them leaves tvStatus with its layout defaults.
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

                // Tapping a row opens that transaction through TransactionOpenListener, using the
                // row's status and recharge_id.
                addView.setOnClickListener(new TransactionOpenListener(AdisDTHActivity.this, status, recharge_id));

                com.fennotro.data.ViewUtils.applyClickEffect(addView);

                recentRechargeLayout.addView(addView);
            }
    }

    /**
     * Static and given the activity explicitly, so it can be called both from the TextWatcher and
     * from OperatorImageTask.
     */
    public static void refreshOperatorImage (AdisDTHActivity activity){
            // For any id other than "0", including "", a request of kind 4 is sent with that id as
            // its argument.
            if (!FormUtils.textEquals(activity.txtOperatorID, "0")) {
                new ApiResponseHandler(activity, activity, activity, ViewUtils.getTextViewValue(activity.txtOperatorID), 4).request();
            }

            String operatorId = ViewUtils.getTextViewValue(activity.txtOperatorID);
            ImageView ivOperator = activity.findViewById(R.id.ivOperator);

            // With a found operator and a bitmap, the logo is shown and colours come from Palette.
            // With a found operator but no bitmap yet, the placeholder and color_1 are used. If
            // the id is not in the list, nothing changes. For "0", only the placeholder is set.
            if (!(operatorId.equals("0"))) {
                for (int index = 0; index < activity.operators.size(); index++) {
                    Operator operator = activity.operators.get(index);
                    if (operator.getOperator_id().equals(operatorId)) {
                        Bitmap bitmap = operator.getOperator_image();
                        if (bitmap != null) {
                            ivOperator.setImageBitmap(bitmap);

                            // Derive the screen colours from the operator logo
                            new androidx.palette.graphics.Palette.Builder(bitmap)
                                    .generate(new DthPaletteListener(activity));

                            break;
                        }

                        // Reached when the operator matched but its logo has not downloaded or
                        // failed to download. The proceed button and both separators go back to
                        // color_1.
                        ivOperator.setImageResource(R.drawable.background_7);
                        int defaultColor = androidx.core.content.ContextCompat.getColor(activity, R.color.color_1);
                        activity.btnProceedRecharge.setBackgroundColor(defaultColor);

                        activity.separatorTop.setBackgroundColor(defaultColor);
                        activity.separatorBottom.setBackgroundColor(defaultColor);

                        break;
                    }
                }
            } else {
                ivOperator.setImageResource(R.drawable.background_7);
            }
    }

    /**
     * Downloads one operator's logo off the main thread and then, on the main thread, stores it in
     * operators.
     */
    public class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            // Only the first element of the argument array is used; the caller always passes
            // exactly one operator.
            operator = ((Operator[]) objects)[0];
            // An empty icon name skips the download, and the result stays null.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    // FirebasePerfUrlConnection.openStream opens the URL through Firebase
                    // Performance Monitoring. Any network or decode failure only prints the
                    // exception and returns null.
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;

            // A new Operator carrying the bitmap replaces the old entry, because the fields are
            // read only through getters here.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            // The entry is found by id rather than by position, because the list is the field's
            // current value when this runs.
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), newOperator);

            // Redraws only when the downloaded operator is the one currently selected, which
            // covers a selection made before its logo arrived.
            if (newOperator.getOperator_id().equals(txtOperatorID.getText().toString().trim())) {
                refreshOperatorImage(AdisDTHActivity.this);
            }
        }

    }

}
