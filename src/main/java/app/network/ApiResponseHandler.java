/*
 * Sends one of several API requests and turns each JSON reply into a callback or direct screen
 * update, with the integer type choosing both the endpoint and the parsing branch. A caller builds
 * a handler, calls request(), and ApiRequestTask later calls navigateAfterLogin with the raw body
 * and an error flag. Some types parse inline there, while types 3, 7, 11, 14 and 13 (when the body
 * is not "1") go through handleJson. Type 3 opens a payment link in another app, and the static
 * onActivityResult and handlePaymentResult later read that app's reply and report success through
 * the static callback.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import callbacks.StringCallback;

import com.fennotro.HomeActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BalanceCallback;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.MessageCallback;
import com.fennotro.data.EmptyMarker;
import com.fennotro.data.FormDataCallback;
import com.fennotro.data.ListResultCallback;
import com.fennotro.data.ListResultCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MarkerInterface;
import com.fennotro.data.QrReportView;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.User;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.data.ChargeType;
import com.fennotro.ecommerce.data.EcommerceView;
import com.fennotro.ecommerce.data.OrdersDetailsView;
import com.fennotro.ecommerce.data.ProfileHeaderView;
import com.fennotro.ecommerce.data.ServiceType;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to every ApiRequestTask as its result listener, so one instance carries the request
 * settings and also handles the reply. The fields are plain Objects whose real types depend on
 * type and are cast back at use, so a wrong object for a given type fails with ClassCastException.
 */
public final class ApiResponseHandler implements LoginResultCallback {

    /**
     * Shared by all instances and set only by the type 3 constructor, so the most recently built
     * type 3 handler decides who receives the payment result. The static payment methods below
     * read it directly.
     */
    public static StringCallback callback;

    /**
     * Meaning depends on type: target is a URL for type 3, an upline id string for type 6, or the
     * UI object to update or call back for most others. extra holds request parameters for types
     * 3, 8, 9 and 12, an operator id for 4, a list callback for 6, or the Boolean request flag for
     * the rest.
     */
    public Object context, activity, target, extra;

    /**
     * Selects the branch in request, navigateAfterLogin and handleJson, and these three switches
     * must stay in step. Values 3 to 14 have their own cases, and any other value takes the
     * default branches, which request the basic profile.
     */
    public final int type;

    /**
     * Stores the four slots unchecked. The caller must pass objects whose runtime types match the
     * casts used for the chosen type.
     */
    public ApiResponseHandler(Object context, Object activity, Object target, Object extra, int type) {
        this.type = type;
        this.context = context;
        this.activity = activity;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Builds a type 3 handler that posts the given parameters to the given URL. It also replaces
     * the shared static callback, which the later payment result reaches.
     */
    public ApiResponseHandler(AppCompatActivity context, AppCompatActivity activity, String url, HashMap parameters, StringCallback stringCallback) {
        this.type = 3;
        this.context = context;
        this.activity = activity;
        this.target = url;
        this.extra = parameters;
        callback = stringCallback;
    }

    /**
     * Starts the network call and returns at once, since the reply arrives later through
     * navigateAfterLogin. The last ApiRequestTask argument is fixed TRUE or FALSE for some types
     * and read from extra for others, so for types 5, 7, 10, 11, 13, 14 and default, extra must be
     * a Boolean.
     */
    public final void request() {
        switch (type) {
            case 3:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, (String) this.target, (HashMap) this.extra, this, Boolean.TRUE).sendRequest();
                return;
            case 4:
                HashMap<String, String> parameters = new HashMap<>();
                // The operator id in extra is encrypted with AppUtils.encryptAes before it is
                // sent. The same is done for the upline id and the service type below.
                parameters.put("operator_id", AppUtils.encryptAes((String) this.extra));
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.OPERATOR_CUSTOMER_CARE, parameters, this, Boolean.FALSE).sendRequest();
                return;
            case 5:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.BALANCE, new HashMap(), this, (Boolean) this.extra).sendRequest();
                return;
            case 6:
                HashMap<String, String> parameters2 = new HashMap<>();
                // For this type the id comes from target, not extra, because extra is kept for the
                // list callback used when the reply arrives.
                parameters2.put("upline_id", AppUtils.encryptAes((String) this.target));
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.MEMBERS_BY_UPLINE, parameters2, this, Boolean.TRUE).sendRequest();
                return;
            case 7:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.QR_COLLECTION_COUNT, new HashMap(), this, (Boolean) this.extra).sendRequest();
                return;
            case 8:
                // The caller builds the full parameter map in extra, and it is sent unchanged.
                // Types 9 and 12 work the same way.
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.RECENT_FUND_TRANSFERS, (HashMap) this.extra, this, Boolean.FALSE).sendRequest();
                return;
            case 9:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.RECHARGE_HISTORY, (HashMap) this.extra, this, Boolean.FALSE).sendRequest();
                return;
            case 10:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.RECHARGE_SUMMARY, new HashMap(), this, (Boolean) this.extra).sendRequest();
                return;
            case 11:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.PROFILE_DETAILS, new HashMap(), this, (Boolean) this.extra).sendRequest();
                return;
            case 12:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.VERIFY_BENEFICIARY, (HashMap) this.extra, this, Boolean.TRUE).sendRequest();
                return;
            case 13:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.ORDER_CANCEL_CHARGES, new HashMap(), this, (Boolean) this.extra).sendRequest();
                return;
            case 14:
                HashMap<String, String> parameters3 = new HashMap<>();
                // Sends the ecommerce ServiceType name so the server counts only cart items for
                // that service.
                parameters3.put("type", AppUtils.encryptAes(ServiceType.ECOMMERCE.toString()));
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.CART_COUNT, parameters3, this, (Boolean) this.extra).sendRequest();
                return;
            default:
                // Reached for every type outside 3 to 14. The matching default in
                // navigateAfterLogin parses first and last name and a photo file.
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.BASIC_PROFILE, new HashMap(), this, (Boolean) this.extra).sendRequest();
                return;
        }
    }

    @Override // com.fennotro.data.LoginResultCallback
    public final void navigateAfterLogin(String result, boolean isError) {
        // Used only by type 12 to carry the verified name from the parse step to the UI step.
        String second = "";
        switch (this.type) {
            case 3:
                if (isError) return;
                handleJson(result);
                return;
            case 4:
                if (isError) return;
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing key gives the listener an empty string. An unparsable body skips
                    // the listener.
                    String str = object.has("customer_care") ? object.getString("customer_care") : "";

                    ((MessageCallback) this.target).onMessage(str);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // This branch has no isError check, so an error body is parsed as well. If it lacks a
            // balance key, the JSONException is logged and the listener is not called.
            case 5:
                String bal;
                try {
                    JSONObject balanceObject = new JSONObject(result);
                    String balance = balanceObject.getString("balance");
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(balance);
                    } catch (Exception e) {
                        // A balance that is not a number shows as zero instead of stopping the
                        // update.
                        amount = BigDecimal.ZERO;
                    }
                    // Rounds half up to two places, so "123.456" becomes "123.46", "abc" becomes
                    // "0.00", and "1E+3" becomes "1000.00" because toPlainString avoids exponent
                    // form.
                    bal = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    ((com.fennotro.data.StringCallback) target).onResult(bal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 6:
                if (isError) return;
                // Each member keeps the four server keys under the same names. Any missing key
                // throws inside the loop and ends it early.
                ArrayList<HashMap<String, String>> membersList = new ArrayList<>();
                try {
                    JSONArray jsonMembersArray = new JSONArray(result);
                    for (int i2 = 0; i2 < jsonMembersArray.length(); i2++) {
                        JSONObject addMemberDetailsObject = jsonMembersArray.getJSONObject(i2);
                        String id = addMemberDetailsObject.getString("customer_id");
                        String displayId = addMemberDetailsObject.getString("customer_display_id");
                        String fname = addMemberDetailsObject.getString("first_name");
                        String lname = addMemberDetailsObject.getString("last_name");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("customer_id", id);
                        map.put("customer_display_id", displayId);
                        map.put("first_name", fname);
                        map.put("last_name", lname);

                        membersList.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ListResultCallback) this.extra).onDataLoaded(membersList);
                return;
            case 7:
                if (isError) return;
                handleJson(result);
                return;
            case 8:
                if (isError) return;
                // Each row is reduced to a display name, a reformatted date, a trimmed amount and
                // a raw status. Views are then built from this list.
                ArrayList<HashMap<String, String>> fundTransferList = new ArrayList<>();
                try {
                    JSONArray transactionArray = new JSONArray(result);
                    for (int i7 = 0; i7 < transactionArray.length(); i7++) {
                        JSONObject jsonObject = transactionArray.getJSONObject(i7);
                        String transferDate = jsonObject.getString("transfer_date");
                        String amount = jsonObject.getString("amount");
                        String status = jsonObject.getString("status");
                        String fName = jsonObject.getString("first_name");
                        String lName = jsonObject.getString("last_name");
                        String memberName = fName + " " + lName;

                        String formattedDate = "";
                        try {
                            // Converts a 24-hour server timestamp into day/month/year with a
                            // 12-hour clock and AM/PM marker. If parsing fails, the date shows as
                            // an empty string and the row is kept.
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDate);
                            formattedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        BigDecimal t_amount;
                        try {
                            t_amount = new BigDecimal(amount);
                        } catch (Exception e) {
                            t_amount = BigDecimal.ZERO;
                        }
                        // Removes trailing zeros and prints without an exponent, so "500.00"
                        // becomes "500" and "12.50" becomes "12.5".
                        String am = t_amount.stripTrailingZeros().toPlainString();

                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("member_name", memberName);
                        parameters.put("date", formattedDate);
                        parameters.put("amount", am);
                        parameters.put("status", status);

                        fundTransferList.add(parameters);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The target must be the FundTransferRequest activity. It also serves as the
                // context for inflating and for reading resources and colors.
                FundTransferRequest fundTransferRequest = (FundTransferRequest) ((MarkerInterface) this.target);
                // Clears earlier rows first, so a repeated response replaces the list instead of
                // adding to it.
                fundTransferRequest.recent_transaction_layout.removeAllViews();

                for (int i = 0; i < fundTransferList.size(); i++) {
                    // A divider goes before every row except the first, so three rows get two
                    // dividers.
                    if (i > 0)
                        fundTransferRequest.recent_transaction_layout.addView(LayoutInflater.from(fundTransferRequest).inflate(R.layout.divider, null));
                    View inflate = LayoutInflater.from(fundTransferRequest).inflate(R.layout.recent_fund_transfer_view, null);
                    TextView tvMemberName = (TextView) inflate.findViewById(R.id.tvMemberName);
                    TextView tvAmount = (TextView) inflate.findViewById(R.id.tvAmount);
                    TextView tvDate = (TextView) inflate.findViewById(R.id.tvDate);
                    TextView tvStatus = (TextView) inflate.findViewById(R.id.tvStatus);
                    HashMap<String, String> map = fundTransferList.get(i);

                    tvMemberName.setText(map.get("member_name"));
                    tvDate.setText(map.get("date"));
                    tvAmount.setText(fundTransferRequest.getResources().getString(R.string.rupee) + " " + map.get("amount"));

                    // Only status "1" is shown as credit in green. Every other value, including an
                    // unexpected one, is shown as debit in red.
                    if (map.get("status").equals("1")) {
                        tvStatus.setText(R.string.credit);
                        tvStatus.setTextColor(ContextCompat.getColor(fundTransferRequest, R.color.green));
                    } else {
                        tvStatus.setText(R.string.debit);
                        tvStatus.setTextColor(ContextCompat.getColor(fundTransferRequest, android.R.color.holo_red_dark));
                    }
                    fundTransferRequest.recent_transaction_layout.addView(inflate);
                }
                return;
            case 9:
                if (isError) return;
                // Builds one map per recharge with renamed keys: icon becomes operator_image, and
                // the amount and date are reformatted the same way as fund transfers.
                ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();

                try {
                    JSONArray jsonRechargeHistoryArray = new JSONArray(result);
                    for (int i2 = 0; i2 < jsonRechargeHistoryArray.length(); i2++) {
                        JSONObject rechargeTransactionObject = jsonRechargeHistoryArray.getJSONObject(i2);
                        String operatorId = rechargeTransactionObject.getString("operator_id");
                        String operator = rechargeTransactionObject.getString("operator_name");
                        String number = rechargeTransactionObject.getString("number");
                        String amount = rechargeTransactionObject.getString("recharge_amount");
                        String date = rechargeTransactionObject.getString("recharge_date");
                        String status = rechargeTransactionObject.getString("status");
                        String transactionId = rechargeTransactionObject.getString("recharge_id");
                        String operatorImage = rechargeTransactionObject.getString("icon");

                        BigDecimal t_amount;
                        try {
                            t_amount = new BigDecimal(amount);
                        } catch (Exception e) {
                            t_amount = BigDecimal.ZERO;
                        }
                        // Same trimming as above, so "100.00" shows as "100". Text that is not a
                        // number shows as "0".
                        String am = t_amount.stripTrailingZeros().toPlainString();

                        // An unparsable date ends the whole list here
                        Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                        String formattedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date2);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("operator", operator);
                        map.put("number", number);
                        map.put("amount", am);
                        map.put("date", formattedDate);
                        map.put("status", status);
                        map.put("recharge_id", transactionId);
                        map.put("operator_id", operatorId);
                        map.put("operator_image", operatorImage);

                        rechargeList.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((ListResultCallback2) this.target).onListResult(rechargeList);
                return;
            case 10:
                if (isError) return;
                // Declared outside the try but only filled inside it. The listener is called from
                // inside the try, so any missing object or key means no callback at all.
                String currentAmount = "";
                String currentCount = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject currentObject = jsonObject.getJSONObject("current_month_recharge");
                    String currentAmountText = currentObject.getString("amount");
                    BigDecimal currentAmountValue;
                    try {
                        currentAmountValue = new BigDecimal(currentAmountText);
                    } catch (Exception e) {
                        currentAmountValue = BigDecimal.ZERO;
                    }
                    // Every amount in this summary is rounded to two places, half up, with zero
                    // used for non-numeric text. For example, "99.995" becomes "100.00".
                    currentAmount = currentAmountValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    currentCount = currentObject.getString("r_count");

                    JSONObject todaysObject = jsonObject.getJSONObject("todays_recharge");
                    String todayAmountText = todaysObject.getString("amount");
                    BigDecimal todayAmountValue;
                    try {
                        todayAmountValue = new BigDecimal(todayAmountText);
                    } catch (Exception e) {
                        todayAmountValue = BigDecimal.ZERO;
                    }
                    String todayAmount = todayAmountValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    String todayCount = todaysObject.getString("r_count");

                    JSONObject yesterdaysObject = jsonObject.getJSONObject("yesterdays_recharge");
                    String yesterdayAmountText = yesterdaysObject.getString("amount");
                    BigDecimal yesterdayAmountValue;
                    try {
                        yesterdayAmountValue = new BigDecimal(yesterdayAmountText);
                    } catch (Exception e) {
                        yesterdayAmountValue = BigDecimal.ZERO;
                    }
                    String yesterdayAmount = yesterdayAmountValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    String yesterdayCount = yesterdaysObject.getString("r_count");

                    // The commission total has no count, unlike the four period objects.
                    String commissionText = jsonObject.getJSONObject("commission").getString("total");
                    BigDecimal commissionValue;
                    try {
                        commissionValue = new BigDecimal(commissionText);
                    } catch (Exception e) {
                        commissionValue = BigDecimal.ZERO;
                    }
                    String commission = commissionValue.setScale(2, RoundingMode.HALF_UP).toPlainString();

                    JSONObject lastMonthObject = jsonObject.getJSONObject("last_month_recharge");
                    String lastMonthAmountText = lastMonthObject.getString("amount");
                    String lastMonthCount = lastMonthObject.getString("r_count");
                    BigDecimal lastMonthAmountValue;
                    try {
                        lastMonthAmountValue = new BigDecimal(lastMonthAmountText);
                    } catch (Exception e) {
                        lastMonthAmountValue = BigDecimal.ZERO;
                    }
                    // The FormDataCallback argument order is commission, then today, yesterday,
                    // current month and last month, each as an amount followed by a count.
                    String lastMonthAmount = lastMonthAmountValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    ((FormDataCallback) this.target).onFormData(commission, todayAmount, todayCount, yesterdayAmount, yesterdayCount, currentAmount, currentCount, lastMonthAmount, lastMonthCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 11:
                if (isError) return;
                handleJson(result);
                return;
            case 12:
                if (isError) return;
                // Starts as failure, so a parse error or a status that is neither code leaves the
                // form unchanged.
                Boolean success = Boolean.FALSE;
                String message = "";
                try {
                    JSONObject rechargeTransactionObject = new JSONObject(result);
                    String status = rechargeTransactionObject.getString("status");
                    message = rechargeTransactionObject.getString("message");
                    // Only StatusCodes2.CODE_63 counts as verified, and the name is read only in
                    // that case. CODE_64 and any other status are treated alike.
                    if (status.equals(StatusCodes2.CODE_63.toString())) {
                        success = Boolean.TRUE;
                        second = rechargeTransactionObject.getString("name");
                    } else if (status.equals(StatusCodes2.CODE_64.toString())) {
                        success = Boolean.FALSE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The target must be the DMTAddBeneficiary activity.
                DMTAddBeneficiary dmtAddBeneficiary = (DMTAddBeneficiary) ((EmptyMarker) this.target);
                // The server message is shown on both success and failure. It is an empty toast
                // when the body could not be parsed.
                AppUtils.showToast(dmtAddBeneficiary, message);
                // On success the verified name is filled in and the field is locked with a gray
                // background, so the user cannot change it.
                if (success) {
                    dmtAddBeneficiary.nameEditText.setText(second);
                    dmtAddBeneficiary.nameEditText.setEnabled(false);
                    dmtAddBeneficiary.nameInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                }
                return;
            case 13:
                if (isError) return;
                // A body of exactly "1" skips JSON parsing and shows a zero charge. Any other body
                // is parsed in handleJson for the real charge.
                if (result.equals("1")) ((OrdersDetailsActivity) ((OrdersDetailsView) this.target)).showCancelConfirmation("₹0.00");
                else handleJson(result);
                return;
            case 14:
                if (isError) return;
                handleJson(result);
                return;
            default:
                // Reached for every type outside 3 to 14, matching the basic profile request.
                if (isError) return;
                try {
                    JSONObject profileObject = new JSONObject(result);
                    String firstName = profileObject.getString("first_name");
                    String lastName = profileObject.getString("last_name");
                    String photoFile = profileObject.getString("photo_file");
                    ProfileHeaderView profileHeaderView = (ProfileHeaderView) this.target;
                    String fullName = firstName + " " + lastName;
                    EcommerceFragmentNew fragment = (EcommerceFragmentNew) profileHeaderView;
                    // Updates the static HomeActivity header only while the fragment still has a
                    // context and is hosted by HomeActivity, so a late reply after detaching, or
                    // in another host, changes nothing.
                    if (fragment.context != null && fragment.getActivity() instanceof HomeActivity) {
                        HomeActivity.customerNameText.setText(fullName);
                        AppUtils.loadAppImage(fragment.requireContext(), HomeActivity.profileImage, photoFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    /**
     * Second parsing step, reached from navigateAfterLogin for types 3, 7, 11, 14, and 13 when the
     * body is not "1". Its default branch therefore handles the type 14 cart count.
     */
    public final void handleJson(String json) {
        int count;

        switch (this.type) {

            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msg = "";
                    // Status "1" carries a payment link to open. Any other status shows the server
                    // message.
                    if (jsonObject.getString("status").equals("1")) {
                        String qr_string = jsonObject.getString("qr_string");
                        Uri uri = Uri.parse(qr_string);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);

                        // Wraps the VIEW intent in a chooser so the user picks which installed app
                        // handles the link.
                        Intent chooser = Intent.createChooser(intent, ((Context) this.context).getResources().getString(R.string.pay_with));

                        // Request code 0 is the value onActivityResult checks to recognize this
                        // payment's reply, so the two must stay equal.
                        if (chooser.resolveActivity(((Context) this.context).getPackageManager()) != null) {
                            ((Activity) this.activity).startActivityForResult(chooser, 0);
                            return;
                        }
                        // Reached only when no installed app can open the link. This message is
                        // shown instead of starting anything.
                        msg = ((Context) this.context).getResources().getString(R.string.no_upi_app_found);
                    } else {
                        msg = jsonObject.getString("message");
                    }

                    AppUtils.showToast((Context) this.context, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 7:
                // A missing count or one that is not a number leaves the total at 0. The report
                // still loads its next page.
                count = 0;
                try {
                    JSONObject countObject = new JSONObject(json);
                    String icount = countObject.getString("count");
                    try {
                        count = Integer.parseInt(icount);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                QRCollectionReport qrCollectionReport = (QRCollectionReport) ((QrReportView) this.target);
                // totalCount is set before loadNextPage, so the first page load already knows the
                // total.
                qrCollectionReport.totalCount = count;
                qrCollectionReport.loadNextPage();
                return;

            case 11:
                try {
                    JSONObject profileDetailsObject = new JSONObject(json);
                    // Required fields use getString and throw if absent. In that case the catch
                    // skips the rest, AppUtils.currentUser keeps its old value, and the listener
                    // is not called.
                    User profile = new User();

                    String id = profileDetailsObject.getString("customer_display_id");
                    profile.setId(id);
                    String type = profileDetailsObject.getString("customer_type");
                    profile.setType(type);
                    String fname = profileDetailsObject.getString("first_name");
                    profile.setFname(fname);
                    String lname = profileDetailsObject.getString("last_name");
                    profile.setLname(lname);
                    String address = profileDetailsObject.getString("address");
                    profile.setAddress(address);
                    // A missing or malformed birth date is logged, and the profile is kept without
                    // one. For example, a yyyy-MM-dd value becomes dd/MM/yyyy.
                    try {
                        Date dob = new SimpleDateFormat("yyyy-MM-dd").parse(profileDetailsObject.getString("date_of_birth"));
                        String date = new SimpleDateFormat("dd/MM/yyyy").format(dob);
                        profile.setDob(date);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    String pincode = profileDetailsObject.getString("pincode");
                    profile.setPincode(pincode);
                    String city = profileDetailsObject.getString("village");
                    profile.setCity(city);
                    String dist = profileDetailsObject.getString("district");
                    profile.setDist(dist);
                    String state = profileDetailsObject.getString("state");
                    profile.setState(state);
                    String email = profileDetailsObject.getString("email");
                    profile.setEmail(email);
                    String mobile = profileDetailsObject.getString("mobile");
                    profile.setMobile(mobile);
                    String adhar_no = profileDetailsObject.getString("aadhaar_number");
                    profile.setAdhar_no(adhar_no);
                    String pan_no = profileDetailsObject.getString("pan_number");
                    profile.setPan_no(pan_no);
                    String taluka = profileDetailsObject.getString("taluka");
                    profile.setTaluka(taluka);
                    String business = profileDetailsObject.getString("business_name");
                    profile.setBusiness_name(business);
                    String gst = profileDetailsObject.getString("gst_number");
                    profile.setGst_number(gst);
                    String adhar_file = profileDetailsObject.getString("aadhaar_file");
                    profile.setAdhar_file(adhar_file);
                    String pan_file = profileDetailsObject.getString("pan_file");
                    profile.setPan_file(pan_file);
                    String photo_file = profileDetailsObject.getString("photo_file");
                    profile.setPhoto_file(photo_file);
                    String kyc_status = profileDetailsObject.getString("kyc_status");
                    profile.setKyc_status(kyc_status);
                    String adhar_file_back = profileDetailsObject.getString("aadhaar_back_file");
                    profile.setAdhar_file_back(adhar_file_back);

                    // Optional fields are set only when present and not the text "null".
                    // org.json's getString returns "null" for a JSON null, so this keeps such
                    // values out of the profile.
                    if (profileDetailsObject.has("middle_name") && !profileDetailsObject.getString("middle_name").equals("null")) {
                        profile.setMiddle_name(profileDetailsObject.getString("middle_name"));
                    }

                    if (profileDetailsObject.has("bank_document") && !profileDetailsObject.getString("bank_document").equals("null")) {
                        profile.setBank_document(profileDetailsObject.getString("bank_document"));
                    }

                    if (profileDetailsObject.has("kyc_location") && !profileDetailsObject.getString("kyc_location").equals("null")) {
                        profile.setKyc_location(profileDetailsObject.getString("kyc_location"));
                    }

                    if (profileDetailsObject.has("kyc_time") && !profileDetailsObject.getString("kyc_time").equals("null")) {
                        profile.setKyc_time(profileDetailsObject.getString("kyc_time"));
                    }

                    if (profileDetailsObject.has("ekyc_status") && !profileDetailsObject.getString("ekyc_status").equals("null")) {
                        profile.setEkyc_status(profileDetailsObject.getString("ekyc_status"));
                    }

                    if (profileDetailsObject.has("gender") && !profileDetailsObject.getString("gender").equals("null")) {
                        profile.setGender(profileDetailsObject.getString("gender"));
                    }

                    if (profileDetailsObject.has("marital_status") && !profileDetailsObject.getString("marital_status").equals("null")) {
                        profile.setMarital_status(profileDetailsObject.getString("marital_status"));
                    }

                    if (profileDetailsObject.has("landmark") && !profileDetailsObject.getString("landmark").equals("null")) {
                        profile.setLandmark(profileDetailsObject.getString("landmark"));
                    }

                    if (profileDetailsObject.has("occupation") && !profileDetailsObject.getString("occupation").equals("null")) {
                        profile.setOccupation(profileDetailsObject.getString("occupation"));
                    }

                    if (profileDetailsObject.has("nominee_name") && !profileDetailsObject.getString("nominee_name").equals("null")) {
                        profile.setNominee_name(profileDetailsObject.getString("nominee_name"));
                    }

                    if (profileDetailsObject.has("nominee_relation") && !profileDetailsObject.getString("nominee_relation").equals("null")) {
                        profile.setNominee_relation(profileDetailsObject.getString("nominee_relation"));
                    }

                    // paysrpint_onboard takes priority, and is_onboarded is used only when the
                    // first is missing or null.
                    if (profileDetailsObject.has("paysrpint_onboard") && !profileDetailsObject.getString("paysrpint_onboard").equals("null")) {
                        profile.setPaysrpint_onboard(profileDetailsObject.getString("paysrpint_onboard"));
                    } else if (profileDetailsObject.has("is_onboarded") && !profileDetailsObject.getString("is_onboarded").equals("null")) {
                        profile.setPaysrpint_onboard(profileDetailsObject.getString("is_onboarded"));
                    }

                    if (profileDetailsObject.has("is_premium") && !profileDetailsObject.getString("is_premium").equals("null")) {
                        profile.setIs_premium(profileDetailsObject.getString("is_premium"));
                    }

                    if (profileDetailsObject.has("icici_qr")) {
                        profile.setIcici_qr(profileDetailsObject.getString("icici_qr"));
                    }

                    // The global user is replaced before the listener runs, so code in onBoolean
                    // already sees the new profile.
                    AppUtils.currentUser = profile;
                    ((BooleanCallback2) this.target).onBoolean(Boolean.TRUE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;

            case 13:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String charges = jsonObject.getString("charges");
                    String isFlatPercent = jsonObject.getString("is_flat_percent");

                    // A percent charge gets a percent sign, such as "5" becoming "5%". Any other
                    // type gets a rupee prefix, such as "₹5".
                    if (isFlatPercent.equals(ChargeType.PERCENT.toString())) {
                        charges = charges + "%";
                    } else {
                        charges = "₹" + charges;
                    }

                    ((OrdersDetailsActivity) ((OrdersDetailsView) this.target)).showCancelConfirmation(charges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;

            default:
                // Same count parsing as type 7, with 0 used for a missing or non-numeric count.
                count = 0;
                try {
                    JSONObject countObject = new JSONObject(json);
                    String icount = countObject.getString("count");
                    try {
                        count = Integer.parseInt(icount);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EcommerceFragmentNew ecommerceFragment = (EcommerceFragmentNew) ((EcommerceView) this.target);
                // Skips the update once the fragment no longer has a context, so requireActivity
                // is not reached after detaching.
                if (ecommerceFragment.context != null) {
                    ecommerceFragment.cartCount = count;
                    // Invalidating the options menu makes the activity rebuild it, so the new cart
                    // count can be shown.
                    ecommerceFragment.requireActivity().invalidateOptionsMenu();
                }
        }
    }

    /**
     * Reads the first list item as a query-style reply from the payment app. It reports only a
     * success or submitted status, through the static callback set by the last type 3 constructor.
     */
    public static void handlePaymentResult(ArrayList arrayList) {
        String msg = (String) arrayList.get(0);

        // A null reply becomes a string with no "=" in it, so no status is found and nothing is
        // reported.
        if (msg == null) msg = "discard";
        String status = "";

        // The response is a query string; the last "Status" pair wins
        String nstr[] = msg.split("&");
        for (int i = 0; i < nstr.length; i++) {
            String temp[] = nstr[i].split("=");
            // A pair with nothing after "=" splits into one element and is skipped. "Status=a=b"
            // splits into three parts and uses "a".
            if (temp.length >= 2) {
                // The key and value are compared in lower case, so "STATUS=SUCCESS" and
                // "status=success" both give "success". For example, "a=1&Status=Submitted" ends
                // with status "submitted".
                if (temp[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = temp[1].toLowerCase();
                }
            }
        }

        // Any other status, including an empty one, does not call the callback, so failures and
        // cancellations produce no result.
        if (status.equals("success") || status.equals("submitted"))
            callback.onResult2(StatusCodes2.CODE_15.toString());
    }

    /**
     * Meant to be forwarded from the hosting activity's own onActivityResult. It handles only
     * replies to the chooser started with request code 0 in handleJson.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Result code 11 is accepted as well, and every other code is
        // ignored.
        if (0 == requestCode && ((-1 == resultCode) || (resultCode == 11))) {
            if (data != null) {
                String text = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(text);
                handlePaymentResult(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                // With no data, a placeholder without "=" is passed, so handlePaymentResult finds
                // no status and reports nothing.
                dataList.add("nothing");
                handlePaymentResult(dataList);
            }
        }
    }
}
