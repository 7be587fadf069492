/*
 * Runs a mobile recharge form whose layout and requests depend on the "ServiceType" extra, with
 * "Prepaid-Mobile" treated as prepaid and every other value handled by the postpaid branches.
 * onCreate sends an operator request; each ApiRequestTask response arrives in navigateAfterLogin,
 * which reads the shared requestType field to decide how to parse it, so every send sets
 * requestType first. The operators response starts one OperatorImageLoader per operator and then a
 * circle-check request, whose answer decides between loading circles and calling
 * prefillFromIntent. Operators, circles, contacts and plans chosen on other screens come back
 * through onActivityResult by request code. Any change to operatorIdText runs updateOperatorImage,
 * and changes to the operator or circle text clear the cached plans.
 */
package com.fennotro.recharge.evvania;

import forms.FormUtils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.SettingsRequest;
import androidx.palette.graphics.Palette;

import app.evvania.ui.SliderLoadListener2;
import listeners.BalanceDialogOkClickListener;
import app.evvania.ui.ErrorLogListener;
import app.evvania.ui.MobilePaletteListener;
import app.evvania.ui.MobilePaletteListener2;
import app.evvania.ui.MobileTransactionOpenListener;
import app.network.ApiResponseHandler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jama.carouselview.CarouselView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.CircleCallback;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MessageCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import in.srplus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdisMobileActivity extends AppCompatActivity implements LoginResultCallback, StringCallback, ListResultCallback2, CircleCallback, MessageCallback {

    public EditText operatorInput, amountInput, mobileNumberInput, circleInput;
    /**
     * operatorIdText and circleIdText hold IDs as text rather than for display; an empty value or
     * "0" means nothing is selected, and the validation and lookup code tests for exactly those
     * two values.
     */
    public TextView plansButton, viewPlanButton, viewPostpaidBillButton, planText, operatorIdText, circleIdText;
    public TextView walletBalanceText, planSheetButton;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout, circleLayout;
    public CarouselView carouselView;

    /**
     * Set only from the "ServiceType" extra; onCreate dereferences it unconditionally when
     * choosing the operators URL, so the activity must be started with that extra.
     */
    public String serviceType;
    /**
     * Only the list matching serviceType is ever filled. Entries start with a null bitmap and are
     * later replaced at the same index by OperatorImageLoader with a copy that carries the
     * downloaded image.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>();
    public ArrayList<Operator> postpaidOperators = new ArrayList<>();
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Plans from the last plans response, searched by the amount watcher to show a matching
     * description; replaced by an empty list whenever the operator, circle or (in lookup mode)
     * mobile number text changes, so stale plans are not matched.
     */
    public ArrayList<ListDataItem> plans = new ArrayList<>();

    /**
     * Dispatch key for navigateAfterLogin; whichever request set it last decides how the next
     * response is parsed.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_PLANS = 2, REQUEST_OPERATORS = 3, REQUEST_CIRCLE_CHECK = 7, REQUEST_BILL = 8;

    /**
     * Both come from the circle-check response and stay false until it is parsed. circleShow
     * decides whether a circle must be chosen and whether circle extras are prefilled;
     * operatorCheck enables the number-based operator lookup.
     */
    public Boolean circleShow = false, operatorCheck = false;

    public View separatorOne, separatorTwo, separatorThree;
    /**
     * Set by onMessage; the customer-care menu item is shown only when this is neither empty nor
     * the text "null".
     */
    public String customerCareNumber = "";

    /**
     * Binds the views, adapts the layout to the service type, attaches listeners, sends the
     * operators request and the service config request, and lists the offer-image folder from
     * remote config. The operatorIdText watcher is attached last, so operator extras applied
     * earlier do not trigger an image refresh by themselves.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        amountInput = findViewById(R.id.txtAmount);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        plansButton = findViewById(R.id.btnPlans);
        planText = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdText = findViewById(R.id.tvOperatorID);
        circleIdText = findViewById(R.id.tvCircleID);
        circleInput = findViewById(R.id.txtCircle);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        viewPostpaidBillButton = findViewById(R.id.btnViewPostpaidBill);
        planSheetButton = findViewById(R.id.btnPlanSheet);
        carouselView = findViewById(R.id.carouselView);
        separatorOne = findViewById(R.id.view1);
        separatorTwo = findViewById(R.id.view2);
        separatorThree = findViewById(R.id.view3);

        carouselView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without this extra serviceType stays null and the operators URL selection further down
        // throws, so the extra is effectively required.
        if (intent.hasExtra("ServiceType")) {
            Bundle extras = intent.getExtras();
            serviceType = extras.getString("ServiceType");
            // Prepaid keeps the plan controls and hides the bill button; postpaid does the
            // reverse. A value matching neither leaves the layout as inflated.
            if(serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                viewPostpaidBillButton.setVisibility(View.GONE);
            } else if(serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planText.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                viewPostpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
                planSheetButton.setVisibility(View.GONE);
            }

            // Both extras must be present; they are applied before the operator-text and
            // operator-ID watchers exist, so they neither clear plans nor request an image.
            if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
                operatorInput.setText(intent.getStringExtra("OperatorName"));
                operatorIdText.setText(intent.getStringExtra("OperatorID"));
            }
        }

        mobileNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon; the field must have one, since its bounds are read without a
                // null check.
                final int DRAWABLE_RIGHT = 2;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the contact icon when it lands within the
                    // icon's width of the field's right edge, e.g. right edge 1000 and icon width
                    // 80 means x of 920 or more.
                    if (motionEvent.getRawX() >= (mobileNumberInput.getRight() - mobileNumberInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Request code 6571 is matched in onRequestPermissionsResult, which calls
                        // pickContact once the permission is granted.
                        if (ContextCompat.checkSelfPermission(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            String permission = Manifest.permission.READ_CONTACTS;
                            if (shouldShowRequestPermissionRationale(permission)) {
                                ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{permission}, 6571);
                            } else {
                                ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{permission}, 6571);
                            }
                        } else {
                            pickContact();
                        }
                        // Returning true consumes the release on the icon so the text field does
                        // not also handle it; other touches return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });

        // Only prepaid does anything here. After the number and operator checks it sends a plans
        // request whose response the REQUEST_PLANS branch of navigateAfterLogin turns into a
        // PlansActivity launch.
        plansButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    if (FormUtils.textEquals(mobileNumberInput, "")) {
                        mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                        mobileNumberInput.requestFocus();
                    } else {
                        // Needs exactly ten characters, e.g. "98765" is rejected with the
                        // valid-number error rather than the empty-number one.
                        if (FormUtils.textLength(mobileNumberInput) == 10 && com.fennotro.ViewUtils.isEditTextFilled(mobileNumberInput)) {
                            if (FormUtils.textEquals(operatorIdText,"") || FormUtils.textEquals(operatorIdText,"0")) {
                                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
                            } else {
                                HashMap<String, String> details = new HashMap<>();
                                FormUtils.putText(mobileNumberInput, details, "number");
                                // The operator ID goes through AppUtils.encryptAes before being
                                // sent, unlike the number, which is copied by FormUtils.putText.
                                details.put("operator_id", AppUtils.encryptAes(operatorIdText.getText().toString()));

                                // Must be set before sendRequest so the response is parsed as
                                // plans rather than as whatever was requested before.
                                requestType = REQUEST_PLANS;

                                ApiRequestTask plansRequest = new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.PLANS_URL, details, AdisMobileActivity.this, true);
                                plansRequest.sendRequest();
                            }
                        } else {
                            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberInput.requestFocus();
                        }
                    }
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Looks for a cached plan whose amount equals the typed text exactly, e.g. typing
                // "199" shows the description of a plan with amount "199", while "199.0" matches
                // nothing. With no cached plans the loop never runs and the description stays
                // cleared.
                if(serviceType.equals("Prepaid-Mobile")) {
                    planText.setText("");
                    String amount = com.fennotro.ViewUtils.getEditTextValue(amountInput);
                    for (int a = 0; a < plans.size(); a++) {
                        if (amount.equals(plans.get(a).getRechargeAmount())) {
                            planText.setText(plans.get(a).getDescription());
                            break;
                        } else {
                            planText.setText("");
                        }
                    }
                }
            }
        });

        // The operators request runs without a progress indicator because it starts on screen
        // load.
        Boolean showProgress = false;
        String url = serviceType.equals("Prepaid-Mobile") ? ApiUrls.PREPAID_OPERATORS_URL : ApiUrls.POSTPAID_OPERATORS_URL;

        HashMap<String, String> operatorDetails = new HashMap<>();
        // Starts the chain in navigateAfterLogin: operators response, then circle check, then
        // either circle loading or prefill.
        requestType = REQUEST_OPERATORS;

        ApiRequestTask operatorsRequest = new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, url, operatorDetails, AdisMobileActivity.this, showProgress);
        operatorsRequest.sendRequest();

        // Request code 9876 is read back in onActivityResult, which fills both the operator ID and
        // name.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(AdisMobileActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", serviceType);
                intent.putExtra("changeOperator",true);
                startActivityForResult(intent, 9876);
            }
        });

        circleInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(AdisMobileActivity.this, SelectCircle.class);
                // Passes whatever circles holds now; it stays empty until onCirclesLoaded runs,
                // which only happens when circles are shown.
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, plansButton, operatorInput, circleInput, viewPlanButton);

        fetchServiceConfig();

        walletBalanceText = findViewById(R.id.tvWalletBalance);

        // Any operator name change clears the description and cached plans, so plans fetched for a
        // previous operator are not matched against the amount.
        operatorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                planText.setText("");
                plans = new ArrayList<>();
            }
        });

        // Same reset as for the operator, since plans also depend on the circle.
        circleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                planText.setText("");
                plans = new ArrayList<>();
            }
        });

        // The "offer_images_path" value is parsed as a JSON array of objects with "service_id" and
        // "path", e.g. [{"service_id":"1","path":"a"}] gives folder "a" for prepaid.
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String imagePathName = firebaseRemoteConfig.getValue("offer_images_path").asString();

            // Prepaid maps to service ID 1 and everything else to 2, the same mapping used for
            // every request in this class.
            String serviceID = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);

            // Only the first entry matching this service is used
            String folderName = "";
            JSONArray jsonArray = new JSONArray(imagePathName);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String service_id = obj.getString("service_id");
                if(service_id.equals(serviceID)) {
                    folderName = obj.getString("path");
                    break;
                }
            }

            // An empty folder name, meaning no entry matched, skips the storage listing and leaves
            // the carousel hidden.
            if(!folderName.equals("")) {
                try {
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference reference = storage.getReference();
                    StorageReference slideReference = reference.child(folderName);

                    // Lists every item in that storage folder; the result goes to
                    // SliderLoadListener2 with this activity, and failures go to ErrorLogListener.
                    slideReference.listAll().addOnSuccessListener(new SliderLoadListener2(this)).addOnFailureListener(new ErrorLogListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every change of the selected operator ID, including resets to "0", refreshes the
        // operator image and theme colour.
        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        });
    }

    /**
     * Sends the encrypted service ID ("1" for prepaid, "2" otherwise) through ApiResponseHandler,
     * with this activity supplied for its callbacks.
     */
    public final void fetchServiceConfig() {
        HashMap<String, String> details = new HashMap<>();
        String serviceID = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
        details.put("service_type", AppUtils.encryptAes(serviceID));
        new ApiResponseHandler(this, this, this, details, 9).request();
    }

    /**
     * Picking from the phone content type returns a URI to a single phone row, whose NUMBER column
     * onActivityResult reads under request code 1001.
     */
    public final void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(contactPickerIntent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Dispatches on the request code; every branch also requires RESULT_OK and non-null data, so
     * cancelled screens change nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // stripSeparators removes spaces, dashes and brackets, keeping digits and the
                // leading plus.
                String phoneNumber = PhoneNumberUtils.stripSeparators(cursor.getString(column));
                // Only numbers that are not already ten characters long are trimmed, e.g.
                // "+919876543210" and "919876543210" both become "9876543210"; other lengths such
                // as "09876543210" are kept as is and are caught later by validation.
                if (phoneNumber.length() != 10) {
                    if (phoneNumber.startsWith("+91")) {
                        phoneNumber = phoneNumber.substring(3);
                    } else if (phoneNumber.startsWith("91")) {
                        phoneNumber = phoneNumber.substring(2);
                    }
                }
                mobileNumberInput.setText(phoneNumber);
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // The confirm screen returns a status code under "Response"; each known code maps to a
            // toast message.
            String statusCode = data.getStringExtra("Response");
            String message = getResources().getString(R.string.system_error_please_contact_admin);

            if (statusCode.equals(StatusCodes2.CODE_6.toString())) {
                message = getResources().getString(R.string.service_not_active);
            } else if (statusCode.equals(StatusCodes2.CODE_15.toString())) {
                String title = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder dialogAlert = new AlertDialog.Builder(this);
                dialogAlert.setCancelable(false);

                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                TextView titleText = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                TextView mobileNumText = dialogView.findViewById(R.id.tvNumber);
                TextView operatorCircleText = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountText = dialogView.findViewById(R.id.tvAmount);
                Button okButton = dialogView.findViewById(R.id.btnOk);

                titleText.setText(title);
                ArrayList<Operator> operators = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                mobileNumText.setText(mobileNumberInput.getText().toString().trim());
                operatorCircleText.setText(operatorInput.getText().toString() + ", " + circleInput.getText().toString());
                amountText.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                dialogAlert.setView(dialogView);
                AlertDialog dialog = dialogAlert.create();
                // A transparent window background leaves only the inflated dialog_view's own
                // background visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The sound is chosen by AppUtils from this status label before being played once.
                Uri uri = AppUtils.getStatusRingtoneUri(this, "RECHARGE SUBMITTED");
                RingtoneManager.getRingtone(this, uri).play();

                okButton.setOnClickListener(new BalanceDialogOkClickListener(this, dialog));

                ViewUtils.applyClickEffect(okButton);
                return;
            } else if (statusCode.equals(StatusCodes2.CODE_7.toString())) {
                message = getResources().getString(R.string.your_balance_is_low);
            } else if (statusCode.equals(StatusCodes2.CODE_8.toString())) {
                message = getResources().getString(R.string.please_enter_valid_amount);
            } else if (statusCode.equals(StatusCodes2.CODE_9.toString())) {
                message = getResources().getString(R.string.try_after_sometime);
            } else if (statusCode.equals(StatusCodes2.CODE_10.toString())) {
                message = getResources().getString(R.string.circle_not_active);
            } else if (statusCode.equals(StatusCodes2.CODE_11.toString())) {
                message = getResources().getString(R.string.operator_not_active);
            } else if (statusCode.equals(StatusCodes2.CODE_12.toString())) {
                message = getResources().getString(R.string.system_error_please_contact_admin);
            } else if (statusCode.equals(StatusCodes2.CODE_13.toString())) {
                message = getResources().getString(R.string.system_down);
            } else if (statusCode.equals(StatusCodes2.CODE_14.toString())) {
                message = getResources().getString(R.string.service_down);
            } else {
                return;
            }
            AppUtils.showToast(this, message);
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String Amount = data.getStringExtra("Amount");
            String Description = data.getStringExtra("Description");
            amountInput.setText(Amount);
            planText.setText(Description);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorID);
            operatorInput.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String CircleID = data.getStringExtra("CircleID");
            String CircleName = data.getStringExtra("CircleName");
            circleIdText.setText(CircleID);
            circleInput.setText(CircleName);
        }
    }

    /**
     * Menu items with action views do not call onOptionsItemSelected on their own, so each action
     * view forwards its clicks there.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);

        final MenuItem addMoney = menu.findItem(R.id.miAddMoney);
        View actionView = addMoney.getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onOptionsItemSelected(addMoney);
            }
        });

        final MenuItem customerCare = menu.findItem(R.id.miCustomerCare);
        View action = customerCare.getActionView();
        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onOptionsItemSelected(customerCare);
            }
        });

        // Re-evaluated every time invalidateOptionsMenu is called, e.g. after onMessage stores a
        // number, so the item appears once a usable number arrives.
        Boolean isVisible = false;
        if (!customerCareNumber.equals("") && !customerCareNumber.equals("null")) {
            isVisible = true;
        }
        customerCare.setVisible(isVisible);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Customer care needs CALL_PHONE, requested with code 6479 and completed in
     * onRequestPermissionsResult; add money opens AddMoneyOptions with a null view.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                String permission = Manifest.permission.CALL_PHONE;
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 6479);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 6479);
                }
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, finishing this screen rather than opening a parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each code retries its action when the first result is a grant; denial or an empty result, as
     * when the request is interrupted, shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomerCare();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Places a direct call to customerCareNumber; any failure is only logged.
     */
    public final void callCustomerCare() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + customerCareNumber));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the received text as the customer-care number and rebuilds the menu so its visibility
     * rule runs again.
     */
    @Override
    public final void onMessage(String message) {
        customerCareNumber = message;
        invalidateOptionsMenu();
    }

    /**
     * Receives the number-based operator lookup sent by prefillFromIntent; being a separate
     * callback, its responses never pass through requestType. Error responses are ignored
     * entirely.
     */
    public final class OperatorLookupCallback implements LoginResultCallback {

        @Override
        public final void navigateAfterLogin(String Response, boolean isError) {
            if (!isError) {
                // A lookup with no usable result resets operator and circle to "0" and empty text,
                // which also shows the placeholder image through the operatorIdText watcher.
                if (Response.equals(StatusCodes2.CODE_16.toString())) {
                    mobileNumberInput.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleInput.setText("");
                    operatorInput.setText("");
                    plans = new ArrayList<>();
                } else if (Response.equals("1")) {
                    mobileNumberInput.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleInput.setText("");
                    operatorInput.setText("");
                    plans = new ArrayList<>();
                } else {
                    try {
                        // A successful lookup is a JSON object with operator_id, operator_name,
                        // circle_id and circle_name, written straight into the form.
                        JSONObject jsonObject = new JSONObject(Response);

                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String circleID = jsonObject.getString("circle_id");
                        String circleName = jsonObject.getString("circle_name");

                        operatorIdText.setText(operatorID);
                        operatorInput.setText(operatorName);
                        circleIdText.setText(circleID);
                        circleInput.setText(circleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdText.setText("0");
                        circleIdText.setText("0");
                        circleInput.setText("");
                        operatorInput.setText("");
                        plans = new ArrayList<>();
                    }
                }
            }
        }
    }

    /**
     * Sends a request through ApiResponseHandler each time the screen returns to the foreground,
     * with this activity as its callbacks.
     */
    @Override
    public final void onResume() {
        super.onResume();
        new ApiResponseHandler(this, this, this, false, 5).request();
    }

    /**
     * Parses the response according to requestType; responses flagged as errors are ignored
     * whatever was requested.
     */
    @Override
    public final void navigateAfterLogin(String Response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(REQUEST_PLANS) == 0) {
                try {
                    // Cleared before parsing so a failed or empty response leaves no plans from a
                    // previous request.
                    plans = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(Response);
                    String status = jsonObject.getString("status");
                    // Only status "1" carries a data array of objects with benefit and amount; any
                    // other status leaves the list empty.
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject o = jsonArray.getJSONObject(a);
                            String description = o.getString("benefit");
                            String amount = o.getString("amount");
                            ListDataItem item = new ListDataItem(0, amount, description);
                            plans.add(item);
                        }
                    }

                    if (plans.size() == 0) {
                        plans = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    plans = new ArrayList<>();
                }
                // PlansActivity opens even when nothing was parsed, receiving an empty list; its
                // pick returns under code 5477.
                Intent intent = new Intent(AdisMobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(REQUEST_OPERATORS) == 0) {
                // The text "1" is shown as a package-not-assigned message; the circle check is
                // still sent afterwards.
                if (Response.equals("1")) {
                    AppUtils.showToast(AdisMobileActivity.this, AdisMobileActivity.this.getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // The current service's list is replaced first so a repeated response does not
                    // append duplicates.
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(Response);
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(a);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");

                            // Operators are stored with no bitmap; OperatorImageLoader swaps in a
                            // copy with the image when its download finishes.
                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            if(serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            // One background download per operator, so images can arrive in any
                            // order.
                            new OperatorImageLoader().execute(new Operator[]{operator});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The circle check always follows the operators response, whatever that response
                // contained.
                requestType = REQUEST_CIRCLE_CHECK;
                ApiRequestTask circleRequest = new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.CIRCLE_SHOW_URL, new HashMap<String, String>(), AdisMobileActivity.this, false);
                circleRequest.sendRequest();
            } else if (requestType.compareTo(REQUEST_CIRCLE_CHECK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    // circle_show is required; if it is missing the exception skips the assignment
                    // and circleShow keeps its previous value. operator_check is optional and only
                    // changes operatorCheck when present.
                    circleShow = jsonObject.getString("circle_show").equals("1");
                    if (jsonObject.has("operator_check")) {
                        operatorCheck = jsonObject.getString("operator_check").equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (circleShow) {
                    circleLayout.setVisibility(View.VISIBLE);
                    // Fetch circles only when the circle field is visible
                    new SettingsRequest(AdisMobileActivity.this, 11, AdisMobileActivity.this, AdisMobileActivity.this).w();
                } else {
                    circleLayout.setVisibility(View.GONE);
                    // No circles needed — prefill directly from intent extras
                    prefillFromIntent();
                }
            } else if (requestType.compareTo(REQUEST_BILL) == 0) {
                // The confirm intent is filled from the form before the bill is parsed, and only a
                // status of "1" launches it.
                try {
                    Intent intent = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("Circle", circleInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    intent.putExtra("CircleID", circleIdText.getText().toString().trim());
                    String serviceID = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);
                    intent.putExtra("ServiceTypeID", serviceID);
                    ArrayList<Operator> operatorsList = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
                    // The operator bitmap is passed as bytes; AppUtils looks it up in the current
                    // service's operator list by ID.
                    intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operatorsList)));
                    intent.putExtra("Plan", planText.getText().toString().trim());
                    intent.putExtra("CircleStatus", circleShow);

                    JSONObject object = new JSONObject(Response);
                    String status = object.getString("status");
                    // On success the bill data is added and the confirm screen opens under code
                    // 2001, so its outcome goes through the same status handling as a normal
                    // proceed.
                    if (status.equals("1")) {
                        JSONObject data = object.getJSONObject("data");
                        String dueDate = data.getString("DueDate");
                        String BillDueAmount = data.getString("BillDueAmount");
                        String CustomerName = data.getString("CustomerName");

                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", BillDueAmount);
                        intent.putExtra("Name", CustomerName);
                        startActivityForResult(intent, 2001);
                    } else {
                        // Any other status shows the server's own message; parse errors or a
                        // missing field are only logged.
                        String message = object.getString("message");
                        AppUtils.showToast(AdisMobileActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the received text into the wallet balance view unchanged.
     */
    @Override
    public final void onResult(String result) {
        walletBalanceText.setText(result);
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(AdisMobileActivity.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Validates first, then opens the confirm screen with the form values, IDs, service ID,
     * operator image bytes, plan text and circleShow; the result returns under code 2001.
     */
    public void onProceedRechargeClick(View view) {
        if (validateRechargeInput()) {
            Intent intent = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
            FormUtils.putEditTextExtra(mobileNumberInput, intent, "MobileNumber");
            FormUtils.putEditTextExtra(operatorInput, intent, "Operator");
            FormUtils.putEditTextExtra(circleInput, intent, "Circle");
            intent.putExtra("Amount", amountInput.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            com.fennotro.ViewUtils.putTextExtra(circleIdText, intent, "CircleID");
            String serviceID = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
            intent.putExtra("ServiceTypeID", serviceID);
            ArrayList<Operator> operatorsList = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operatorsList)));
            com.fennotro.ViewUtils.putTextExtra(planText, intent, "Plan");
            intent.putExtra("CircleStatus", circleShow);
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Checks run in order and the first failure stops, showing its error: number present, ten
     * characters and accepted by AppUtils.isValidMobile, operator chosen, circle chosen if shown,
     * then amount for prepaid only.
     */
    public final Boolean validateRechargeInput() {
        String mobileNumber = com.fennotro.ViewUtils.getEditTextValue(mobileNumberInput);
        String amount = com.fennotro.ViewUtils.getEditTextValue(amountInput);

        Double MobileAmount;
        try {
            // An amount that cannot be parsed counts as 0.0, e.g. "abc" and "0" both fail the
            // final check while "10" passes.
            MobileAmount = Double.parseDouble(amount);
        } catch (Exception e) {
            MobileAmount = 0.0;
        }

        if (mobileNumber.equals("")) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        } else if (mobileNumber.length() != 10 || !AppUtils.isValidMobile(mobileNumber)) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(operatorIdText,"") || FormUtils.textEquals(operatorIdText,"0")) {
            AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (circleShow && (FormUtils.textEquals(circleIdText,"") || FormUtils.textEquals(circleIdText,"0"))) {
            AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_circle));
            return false;
        } else if(serviceType.equals("Postpaid-Mobile")) {
            return true;
        } else if (MobileAmount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Does the same as tapping the operator field, so both routes return the pick under code 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(AdisMobileActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", serviceType);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Applies the same checks as the plans button but opens AdisMobilePlansActivity with operator
     * ID, name and number instead of sending a request here; its pick also returns under 5477.
     */
    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (FormUtils.textEquals(mobileNumberInput, "")) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberInput.requestFocus();
            } else {
                if (FormUtils.textLength(mobileNumberInput) == 10 && com.fennotro.ViewUtils.isEditTextFilled(mobileNumberInput)) {
                    if (FormUtils.textEquals(operatorIdText,"") || FormUtils.textEquals(operatorIdText,"0")) {
                        AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
                    } else {
                        Intent intent = new Intent(AdisMobileActivity.this, AdisMobilePlansActivity.class);
                        com.fennotro.ViewUtils.putTextExtra(operatorIdText, intent, "operator_id");
                        FormUtils.putEditTextExtra(operatorInput, intent, "operator_name");
                        FormUtils.putEditTextExtra(mobileNumberInput, intent, "mobile");
                        startActivityForResult(intent, 5477);
                    }
                } else {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        }
    }

    /**
     * Sends the number and operator ID to the bill URL after validation; the REQUEST_BILL branch
     * of navigateAfterLogin then opens the confirm screen.
     */
    public void onViewBillClick(View view) {
        if (validateRechargeInput()) {
            HashMap<String, String> details = new HashMap<>();
            FormUtils.putText(mobileNumberInput, details, "number");
            FormUtils.putText(operatorIdText, details, "operator_id");

            requestType = REQUEST_BILL;

            ApiRequestTask billRequest = new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.BILL_URL, details, AdisMobileActivity.this, true);
            billRequest.sendRequest();
        }
    }

    /**
     * Only an operator is required; the plan-sheet screen gets the trimmed operator ID.
     */
    public void onPlanSheetClick(View view) {
        if (FormUtils.textEquals(operatorIdText,"") || FormUtils.textEquals(operatorIdText,"0")) {
            AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent intent = new Intent(AdisMobileActivity.this, DTHPlanImage.class);
            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the recent-recharge list from scratch, placing a divider before every row except
     * the first.
     */
    @Override
    public final void onListResult(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> details = list.get(i);

            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View dynamicView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView imageView = dynamicView.findViewById(R.id.ivOperator);
            TextView mobileNumberText = dynamicView.findViewById(R.id.tvNumber);
            TextView amountText = dynamicView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateText = dynamicView.findViewById(R.id.tvRechargeDate);
            TextView status = dynamicView.findViewById(R.id.tvStatus);

            String rechargeID = details.get("recharge_id");
            final String operatorID = details.get("operator_id");

            AppUtils.loadBannerImage(this, imageView, details.get("operator_image"));

            mobileNumberText.setText(details.get("number"));
            amountText.setText(details.get("amount"));
            rechargeDateText.setText(details.get("date"));
            String responseStatus = details.get("status");
            // Each known status code sets a colour and label; an unknown status leaves the
            // layout's default text and colour.
            if (responseStatus.equals(StatusCodes.CODE_ONE.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (responseStatus.equals(StatusCodes.CODE_TWO.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (responseStatus.equals(StatusCodes.CODE_THREE.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (responseStatus.equals(StatusCodes.CODE_FOUR.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (responseStatus.equals(StatusCodes.CODE_FIVE.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The row's click listener gets the status and recharge ID so it can open that
            // transaction.
            dynamicView.setOnClickListener(new MobileTransactionOpenListener(this, responseStatus, rechargeID));

            ViewUtils.applyClickEffect(dynamicView);
            recentRechargeLayout.addView(dynamicView);
        }
    }

    /**
     * Runs once the circle decision is known. With all six recharge extras present it fills the
     * form; otherwise, for prepaid with operatorCheck enabled, it attaches a watcher that looks up
     * operator and circle from the typed number.
     */
    public final void prefillFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            mobileNumberInput.setText(intent.getStringExtra("Number"));
            operatorInput.setText(intent.getStringExtra("Operator"));
            // Circle extras are applied only when circles are shown, matching
            // validateRechargeInput, which ignores the circle otherwise.
            if (circleShow) {
                circleIdText.setText(intent.getStringExtra("CircleID"));
                circleInput.setText(intent.getStringExtra("Circle"));
            }
            amountInput.setText(intent.getStringExtra("Amount"));
            // The operator ID is set last, and setting it fires the image refresh for the
            // prefilled operator.
            operatorIdText.setText(intent.getStringExtra("OperatorID"));
        } else if (operatorCheck && serviceType.equals("Prepaid-Mobile")) {
            mobileNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String currentMobileNumber = com.fennotro.ViewUtils.getEditTextValue(mobileNumberInput);
                    // An empty field is skipped so clearing the number shows no error.
                    if (currentMobileNumber.length() > 0) {
                        // Every edit that yields a non-empty value accepted by
                        // AppUtils.isValidMobile sends a new lookup.
                        if(!AppUtils.isValidMobile(currentMobileNumber)) {
                            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberInput.requestFocus();
                        } else {
                            LoginResultCallback resultCallback = new OperatorLookupCallback();
                            HashMap<String, String> details = new HashMap<>();
                            FormUtils.putText(mobileNumberInput, details, "number");
                            // This branch only exists for prepaid, so the service ID sent here is
                            // always "1".
                            String serviceID = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
                            details.put("service_type", AppUtils.encryptAes(serviceID));

                            // The response goes to OperatorLookupCallback rather than this
                            // activity, leaving requestType and its pending dispatch untouched.
                            ApiRequestTask plansRequest = new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_LOOKUP_URL, details, resultCallback, false);
                            plansRequest.sendRequest();
                        }
                    }

                    // Any number edit clears the plans, since they were fetched for a particular
                    // number.
                    planText.setText("");
                    plans = new ArrayList<>();
                }
            });
        }
    }

    /**
     * Static helper given the activity to update. For an ID other than "0" it sends a request
     * through ApiResponseHandler with that ID, then shows the matching operator's bitmap and
     * derives theme colours from it. An ID not found in the list changes nothing; "0" shows the
     * placeholder.
     */
    public static void updateOperatorImage(AdisMobileActivity activity) {
        if (!FormUtils.textEquals(activity.operatorIdText,"0")) {
            new ApiResponseHandler(activity, activity, activity, com.fennotro.ViewUtils.getTextViewValue(activity.operatorIdText), 4).request();
        }
        String operatorID = com.fennotro.ViewUtils.getTextViewValue(activity.operatorIdText);
        ImageView operatorImage = activity.findViewById(R.id.ivOperator);

        // An empty ID is not "0", so the request is still sent and the search simply finds no
        // operator.
        if (!operatorID.equals("0")) {
            ArrayList<Operator> operatorsList;
            boolean isPrepaid = activity.serviceType.equals("Prepaid-Mobile");
            operatorsList = isPrepaid ? activity.prepaidOperators : activity.postpaidOperators;

            for (int i = 0; i < operatorsList.size(); i++) {
                Operator operator = operatorsList.get(i);
                if (operator.getOperator_id().equals(operatorID)) {
                    Bitmap image = operator.getOperator_image();
                    if (image != null) {
                        operatorImage.setImageBitmap(image);
                        // The palette is generated asynchronously; the listener class depends on
                        // the service type.
                        Palette.Builder builder = new Palette.Builder(image);
                        if (isPrepaid) {
                            builder.generate(new MobilePaletteListener(activity));
                        } else {
                            builder.generate(new MobilePaletteListener2(activity));
                        }
                    } else {
                        // Before the bitmap has downloaded, the placeholder and default colour are
                        // used; OperatorImageLoader calls this method again when that operator's
                        // image arrives.
                        operatorImage.setImageResource(R.drawable.background_7);
                        int color = ContextCompat.getColor(activity, R.color.color_1);
                        activity.proceedButton.setBackgroundColor(color);
                        activity.separatorOne.setBackgroundColor(color);
                        activity.separatorTwo.setBackgroundColor(color);
                        activity.separatorThree.setBackgroundColor(color);
                    }
                    return;
                }
            }
        } else {
            operatorImage.setImageResource(R.drawable.background_7);
        }
    }

    /**
     * The stored list is what the circle field passes to SelectCircle.
     */
    @Override
    public final void onCirclesLoaded(ArrayList<Circle> list) {
        circles = list;
        // Circles are now loaded (circle show = true), so we can safely prefill
        prefillFromIntent();
    }

    /**
     * Downloads one operator's icon per instance: doInBackground stores the operator in the field
     * and onPostExecute reads it back on the main thread.
     */
    public final class OperatorImageLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];
            Bitmap bmp = null;
            // An empty icon name skips the download, leaving the bitmap null.
            if (!operator.getImage_name().equals("")) {
                // The icon name is appended directly to the base URL.
                String url = ApiUrls.BASE_URL + operator.getImage_name();
                try {
                    // A failed download or decode is only logged and yields a null bitmap.
                    InputStream is = FirebasePerfUrlConnection.openStream(new URL(url));
                    bmp = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);

            // A new Operator carrying the bitmap replaces the list entry found by ID in the
            // current service's list, rather than changing the existing object.
            Operator operator1 = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bmp);
            int a;
            if(serviceType.equals("Prepaid-Mobile")) {
                a = AppUtils.indexOfOperator(operator.getOperator_id(), prepaidOperators);
                prepaidOperators.set(a, operator1);
            } else {
                a = AppUtils.indexOfOperator(operator.getOperator_id(), postpaidOperators);
                postpaidOperators.set(a, operator1);
            }

            // Only when the downloaded operator is the one currently selected is the screen's
            // image and theme refreshed.
            if (operator1.getOperator_id().equals(operatorIdText.getText().toString().trim())) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        }
    }
}
