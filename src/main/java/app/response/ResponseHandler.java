package app.response;

import app.home.actions.EcommerceBestSellersClickListener;
import app.home.actions.EcommerceFeaturedProductsClickListener;
import app.home.actions.FeaturedProductsGridLayoutListener;
import app.home.actions.TopProductsGridLayoutListener;
import app.home.actions.EcommerceProductsClickListener;
import app.home.actions.PopupMenuOpenClickListener;
import app.home.actions.PopupMenuPriceListener;
import app.home.actions.ProductDetailsClickListener;
import app.home.actions.CountdownFinishListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.qr.ResultCallback;
import app.qr.TokenCallback;
import app.qr.VpaCallback;

import com.fennotro.DismissDialogClickListener;
import com.fennotro.HomeActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BankItem;
import com.fennotro.data.CollectionListener;
import com.fennotro.data.DetailsCallback;
import com.fennotro.data.ListCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.QRCollection;
import com.fennotro.data.RecordCallback;
import com.fennotro.data.RegistrationView;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.Tagged;
import com.fennotro.ecommerce.BillingInformation;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.AddressSelectionListener;
import com.fennotro.ecommerce.data.CategoriesListener;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.IdListener;
import com.fennotro.ecommerce.data.MyReviewListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.ProductsListener;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.ecommerce.data.SubCategoriesListener;
import com.fennotro.ecommerce.data.ReviewsListener;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.other_services.MemberRegistration;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object carries one server request and its response handling, and mode chooses the branch.
 * The same six fields hold different things depending on the constructor. The HashMap constructor
 * puts the Context in data, the Activity in target and the parameters in extra. The String
 * constructor puts the Context in target, the Activity in extra and the single parameter in data.
 * The barcode constructor holds scan results. Each branch casts the fields for one of these
 * layouts, so every mode must be built with the constructor whose layout it expects.
 */
public final class ResponseHandler implements LoginResultCallback {
    public final String url;
    public final Object listener;
    public final Object data;
    public final Object target;
    public final Object option;
    /**
     * Not final. The same value selects the request in execute and the parser in
     * navigateAfterLogin, so it has to be set before execute and left unchanged until the reply
     * arrives.
     */
    public int mode;

    public final Object extra;

    /**
     * Delegates to the barcode constructor, so the result is mode 0 with every field null.
     * toString then reports 0 raw bytes and the text null for each other part.
     */
    public ResponseHandler() {
        this(null, null, null, null, null, null);
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        switch (mode) {
            case 1:
                if (!isError) {
                    try {
                        // A bare "1" reply means the merchant is not active. Anything else must be
                        // a JSON object with merchant and config, or nothing is launched.
                        if (response.equals("1")) {
                            AppUtils.showToast((Context) data, ((Context) data).getResources().getString(R.string.merchant_is_not_active));
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject merchant = jsonObject.getJSONObject("merchant");
                            String merchantMobileNo = merchant.getString("mobile");
                            String customerID = merchant.getString("customer_display_id");
                            JSONObject config = jsonObject.getJSONObject("config");
                            String authCode = config.getString("Authcode");
                            String mAuthKey = config.getString("Mpin");
                            ((MoneyTransferAEPS) (Tagged) listener).launchNewAeps(merchantMobileNo, customerID, authCode, mAuthKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (!isError) {
                    // The list is delivered even after a parse failure, holding the banks read
                    // before it. An unparseable reply gives an empty list.
                    ArrayList<BankItem> items = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("name");
                            BankItem item = new BankItem(id, name);
                            items.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                   ((ListCallback) listener).onListLoaded(items);
                }
                break;
            case 3:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // All seven values are required. One missing key skips onDetailsLoaded
                        // entirely.
                        JSONObject merchant = jsonObject.getJSONObject("merchant");
                        String mobile = merchant.getString("usercode");

                        JSONObject secretKeys = jsonObject.getJSONObject("secret_keys");
                        String secretKey = secretKeys.getString("secret_key");
                        String timestamp = secretKeys.getString("timestamp");

                        JSONObject config = jsonObject.getJSONObject("config");
                        String developerKey = config.getString("developer_key");
                        String initiatorID = config.getString("initiator_id");
                        String callback = config.getString("callback");
                        String logo = config.getString("Logo");

                        ((DetailsCallback) listener).onDetailsLoaded(secretKey, timestamp, developerKey, initiatorID, callback, mobile, logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String commissionType = jsonObject.getString("commission_type");
                        String commission = jsonObject.getString("commission");
                        String isPercent = jsonObject.getString("is_percent");
                        ((MemberRegistration) (RegistrationView) listener).updateCommission(commissionType, commission, isPercent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                // Load all QR Collections
                if (!isError) {
                    // A bare "1" is the no-data reply. The report then gets an empty list without
                    // a parse attempt.
                    if (response.equals("1")) {
                        // The listener must be both a CollectionListener and a QRCollectionReport
                        // for these casts.
                        CollectionListener collectionListener = (CollectionListener) listener;
                        ArrayList<QRCollection> qrCollections = new ArrayList<>();
                        ((QRCollectionReport) collectionListener).showCollections(qrCollections);
                    } else {
                        dispatchResponse(response);
                    }
                }
                break;
            case 6:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equals("1")) {
                            // This local shadows the data field only inside the if block. The else
                            // branch's (Context) data still reads the Context field.
                            JSONObject data = jsonObject.getJSONObject("data");
                            String userID = data.getString("customer_id");
                            // First and last name are joined with one space, e.g. "A" and "B" give
                            // "A B".
                            String customerName = data.getString("first_name") + " " + data.getString("last_name");
                            String customerID = data.getString("customer_display_id");
                            String businessName = data.getString("business_name");
                            String customerPhoto = data.getString("photo_file");

                            ((RecordCallback) listener).onRecord(userID, customerName, customerID, businessName, customerPhoto);
                        } else {
                            AppUtils.showToast((Context) data, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                if (!isError) {
                    try {
                        boolean isActive;
                        // Only an exact "1" counts as active. Any other reply shows the
                        // deactivated-wallet dialog.
                        if (response.equals("1")) {
                            isActive = true;
                        } else {
                            isActive = false;
                        }

                        // The listener must be the HomeActivity. It is also the Context used to
                        // inflate and build the dialog.
                        HomeActivity homeActivity = (HomeActivity) listener;
                        if (!isActive) {
                            View dialogLayout = LayoutInflater.from(homeActivity).inflate(R.layout.wallet_deactive_dialog, null);
                            TextView tvWelcomeString = dialogLayout.findViewById(R.id.tvWelcomeString);
                            Button btnOK = dialogLayout.findViewById(R.id.btnOK);

                            tvWelcomeString.setText(homeActivity.getResources().getString(R.string.welcome_to, homeActivity.getResources().getString(R.string.app_name)));

                            AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
                            // Not cancelable, so the dialog closes only through btnOK.
                            builder.setCancelable(false);
                            builder.setView(dialogLayout);

                            AlertDialog dialog = builder.create();
                            // A failure to show is printed, and the OK listener is still attached
                            // afterwards.
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnOK.setOnClickListener(new DismissDialogClickListener(dialog));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 8:
                if (!isError) {
                    boolean cancelled;
                    // Only three replies are recognised. Any other reply leaves the switch through
                    // the inner break with no toast and no result.
                    if (response.equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.showToast((Context) data, ((Context) data).getResources().getString(R.string.order_cancelled_successfully));
                        cancelled = true;
                    } else if (response.equals(StatusCodes2.CODE_35.toString())) {
                        AppUtils.showToast((Context) data, ((Context) data).getResources().getString(R.string.failed_to_cancel_order));
                        cancelled = false;
                    } else if (response.equals("3")) {
                        AppUtils.showToast((Context) data, ((Context) data).getResources().getString(R.string.your_wallet_balance_is_low));
                        cancelled = false;
                    } else {
                        break;
                    }

                    OrdersDetailsActivity activity = (OrdersDetailsActivity) listener;
                    if (cancelled) {
                        // Only a confirmed cancellation returns RESULT_OK and closes the details
                        // screen. A low balance ("3") or a failure keeps it open.
                        activity.setResult(Activity.RESULT_OK, new Intent(activity, OrdersActivity.class));
                        activity.finish();
                    }
                }
                break;
            case 9:
                if (!isError) {
                    boolean removed;
                    // Unrecognised replies break out silently. Only a confirmed removal reloads
                    // the cart.
                    if (response.equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.showToast((Context) data, ((Context) data).getResources().getString(R.string.removed_from_cart_successfully));
                        removed = true;
                    } else if (response.equals(StatusCodes2.CODE_35.toString())) {
                        AppUtils.showToast((Context) data, ((Context) data).getResources().getString(R.string.failed_to_remove_from_cart));
                        removed = false;
                    } else {
                        break;
                    }

                    CartActivity activity = (CartActivity) listener;
                    if (removed) {
                        activity.fetchCart();
                    }
                }
                break;
            case 10:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 11:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 12:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 13:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 14:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 15:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 16:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 17:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 18:
                if (!isError) {
                    // "1" means there are no reviews. The listener gets an empty list without a
                    // parse attempt.
                    if (response.equals("1")) {
                        ((ReviewsListener) listener).onReviewsLoaded(new ArrayList<>());
                    } else {
                        dispatchResponse(response);
                    }
                }
                break;
            case 19:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 20:
                if (!isError) {
                    dispatchResponse(response);
                }
                break;
            case 21:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Only "1" enables this flag.
                        Boolean dmtUpi = jsonObject.getString("dmt_upi").equals("1");
                        String limit = jsonObject.getString("aeps_beneficiary_limit");
                        // A non-numeric limit leaves 0 without failing the branch. The settlement
                        // limit falls back to 0.0 the same way.
                        int benLimit = 0;
                        try {
                            benLimit = Integer.parseInt(limit);
                        } catch (Exception e) {}

                        String settlementLimit = jsonObject.getString("aeps_settlement_limit");
                        double limit1 = 0.0;
                        try {
                            limit1 = Double.parseDouble(settlementLimit);
                        } catch (Exception e) {}

                        ((limits.AepsLimitView) listener).onResultUpdate(benLimit, dmtUpi, limit1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 22:
                {
                    ArrayList<banks.Bank> bankArrayList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every key read here is required. The first entry missing one ends
                            // the loop, keeping the banks already added.
                            String BankID = jsonObject.getString("BankID");
                            String BANK_NAME = jsonObject.getString("BANK_NAME");
                            String ShortCode = jsonObject.getString("ShortCode");
                            String IMPS_Status = jsonObject.getString("IMPS_Status");
                            String NEFT_Status = jsonObject.getString("NEFT_Status");
                            String IsVerficationAvailable = jsonObject.getString("IsVerficationAvailable");

                            banks.Bank bank = new banks.Bank(BankID, BANK_NAME, ShortCode);
                            bankArrayList.add(bank);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((banks.BankListListener) listener).onBankListLoaded(bankArrayList);
                }
                break;
            case 23:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // The server message is toasted for every status, before branching.
                        AppUtils.showToast((Context)data, message);

                        // These defaults are passed whenever the status carries no remitter
                        // details. The beneficiary list is always empty from this branch.
                        String remitterID = "";
                        String remitterName = "";
                        String mobile = "";
                        String total = "";
                        String consumed = "";
                        String remaining = "";
                        ArrayList<INSTPayBeneficiary> benfList = new ArrayList<>();
                        String isVerify = "";
                        String imps = "";
                        String neft = "";

                        // CODE_86 carries full remitter details. Only the first remitter_limit
                        // entry is read.
                        if (status.equals(StatusCodes2.CODE_86.toString())) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject remitter = dataObj.getJSONObject("remitter");
                            remitterID = remitter.getString("id");
                            isVerify = remitter.getString("is_verified");
                            remitterName = remitter.getString("name");
                            mobile = remitter.getString("mobile");

                            JSONArray remitterLimitArr = dataObj.getJSONArray("remitter_limit");
                            JSONObject remitterLimit = remitterLimitArr.getJSONObject(0);
                            JSONObject mode = remitterLimit.getJSONObject("mode");
                            imps = mode.getString("imps");
                            neft = mode.getString("neft");

                            JSONObject limit = remitterLimit.getJSONObject("limit");
                            total = limit.getString("total");
                            consumed = limit.getString("consumed");
                            remaining = limit.getString("remaining");

                            ((apicallbacks.ApiResultListener) listener).onApiResponse(status, remitterID, isVerify, remitterName, mobile, total, consumed,
                                    remaining, benfList, imps, neft);
                        } else if (status.equals(StatusCodes2.CODE_89.toString())) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject remitter = dataObj.getJSONObject("remitter");
                            remitterID = remitter.getString("id");

                            ((apicallbacks.ApiResultListener) listener).onApiResponse(status, remitterID, isVerify, remitterName, mobile, total, consumed,
                                    remaining, benfList, imps, neft);
                        }else{
                            ((apicallbacks.ApiResultListener)listener).onApiResponse(status, remitterID, isVerify, remitterName, mobile, total, consumed,
                                    remaining, benfList, imps, neft);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 24:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String partnerID = jsonObject.getString("partnerId");
                        String jwtToken = jsonObject.getString("jwt");
                        String customerMobileNo = jsonObject.getString("customer_display_id");
                        ((onboarding.PartnerView) listener).startTeldevikOnboarding(partnerID, jwtToken, customerMobileNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 25:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only "1" selects this QR type.
                        boolean isCashfreeQr = jsonObject.getString("cashfree_qr").equals("1");
                        String savedVpa = "";
                        // vpa is optional. An absent key leaves an empty string.
                        if (jsonObject.has("vpa")) {
                            savedVpa = jsonObject.getString("vpa");
                        }

                        ((ResultCallback) listener).onResult(savedVpa, isCashfreeQr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 26:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if (status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");

                            String appID = data.getString("app_id");
                            String orderID = data.getString("orderId");
                            String callback = data.getString("callback");
                            callback = "https://" + ((Context) this.data).getResources().getString(R.string.website_url) + "/" + callback;
                            String token = data.getString("token");
                            // env is passed upper-cased, e.g. "test" becomes "TEST".
                            String environment = data.getString("env");
                            ((app.qr.DetailsCallback) listener).onDetailsEntered(appID, orderID, callback, token, environment.toUpperCase());
                        }else{
                            String message = jsonObject.getString("message");
                            // The local data is out of scope in this else block, so this reads the
                            // Context field.
                            AppUtils.showToast((Context) data, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 27:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Only "1" yields a token. Otherwise the server message is toasted.
                        if(status.equals("1")){
                            String token = jsonObject.getString("token");
                            ((TokenCallback) listener).onTokenReceived(token);
                        }else{
                            String message = jsonObject.getString("message");
                            AppUtils.showToast((Context) data, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
               break;
            default:
                // Handles any mode without its own branch. The reply must carry status, and vpa
                // when the status is "1".
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String vpa = jsonObject.getString("vpa");
                            ((VpaCallback) listener).onVpaReceived(vpa);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast((Context) data, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Sends the request for the current mode and passes this object as the callback, so the reply
     * returns to navigateAfterLogin on the same instance. Most modes send url with the HashMap
     * from extra unchanged.
     */
    public void execute() {
        switch (mode) {
            case 1:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 2:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 3:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 4:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 5:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 6:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 7:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 8:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 9:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 10:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 11:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 12:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 13:
                // Mode 13 builds its own parameters. The product id held in data is sent through
                // AppUtils.encryptAes under product_id, and the Context and Activity come from
                // target and extra as in the String layout.
                HashMap<String, String> productID = new HashMap<>();
                productID.put("product_id", AppUtils.encryptAes((String)data));
                new ApiRequestTask((Context) target, (Activity) extra, url, productID, this, (Boolean)option).sendRequest();
                break;
            case 14:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 15:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 16:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 17:
                // Mode 17 posts to ApiUrls.DETAILS_URL. url carries the type value and data the
                // id, both passed through AppUtils.encryptAes.
                HashMap<String, String> params = new HashMap<>();
                params.put("type", AppUtils.encryptAes(url));
                params.put("id", AppUtils.encryptAes((String)data));
                new ApiRequestTask((Context) target, (Activity) extra, ApiUrls.DETAILS_URL, params, this, (Boolean)option).sendRequest();
                break;
            case 18:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 19:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 20:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 21:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 22:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 23:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 24:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 25:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 26:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            case 27:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
            // Reached by any mode outside 1 to 27, including mode 0, whose fields do not hold a
            // Context.
            default:
                new ApiRequestTask((Context) data, (Activity) target, url, (HashMap<String, String>) extra, this, (Boolean)option).sendRequest();
                break;
        }
    }

    // Mode 0 holds a scanned barcode result instead of a request
    @Override
    public final String toString() {
        switch (mode) {
            case 0:
                {
                    byte[] rawBytes = (byte[]) listener;
                    // rawBytes may be null and is then reported as 0 bytes. The casts match the
                    // barcode constructor, and other modes fall back to Object's toString.
                    int length = rawBytes == null ? 0 : rawBytes.length;
                    return "Format: " + (String) data + "\nContents: " + url + "\nRaw bytes: (" + length
                            + " bytes)\nOrientation: " + (Integer) option + "\nEC level: " + (String) target + "\nBarcode image: "
                            + (String) extra + "\n";
                }
            default:
                return super.toString();
        }
    }

    /**
     * Second parsing stage, reached only from navigateAfterLogin after an error-free reply that
     * passed that branch's checks. Any mode not listed here, including 20, is parsed as a product
     * object by parseProducts.
     */
    public void dispatchResponse(String response) {
        switch (mode) {
            case 5:
                // Load all QR Collections
                ArrayList<QRCollection> qrCollections = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String customerName = object.getString("customerName");
                        String date = object.getString("created_at");
                        String operatorID = object.getString("upi_txn_id");
                        String referenceNo = object.getString("utr_number");
                        String businessName = object.getString("business_name");
                        String customerID = object.getString("customer_display_id");
                        String finalPrice = object.getString("amount");

                        // Shortens the customer name: the first word is kept and later words are
                        // cut to their first letter, e.g. "Alpha Beta Gamma" gives "Alpha B G".
                        String[] customerNameArr = customerName.split(" ");
                        String finalCustomerName = "";
                        for (int j = 0; j < customerNameArr.length; j++) {
                            if (j == 0) {
                                finalCustomerName += customerNameArr[0];
                            } else if (!customerNameArr[j].isEmpty()) {
                                finalCustomerName += " " + customerNameArr[j].substring(0, 1);
                            }
                        }

                        String refundStatus = null;
                        // status is optional. refundStatus stays null when it is absent.
                        if (object.has("status")) {
                            refundStatus = object.getString("status");
                        }

                        QRCollection qrCollection = new QRCollection(finalCustomerName, date, operatorID, referenceNo, businessName, customerID,
                                finalPrice, refundStatus);
                        qrCollections.add(qrCollection);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((QRCollectionReport) (CollectionListener) listener).showCollections(qrCollections);
                break;
            case 10:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject defaultAddr = jsonObject.getJSONObject("default_address");
                    String first_name = defaultAddr.getString("first_name");
                    String last_name = defaultAddr.getString("last_name");
                    String address = defaultAddr.getString("address");
                    String village = defaultAddr.getString("village");
                    String taluka = defaultAddr.getString("taluka");
                    String district = defaultAddr.getString("district");
                    String state = defaultAddr.getString("state");
                    String pincode = defaultAddr.getString("pincode");
                    String mobile = defaultAddr.getString("mobile");

                    // The address id is left empty, and address and village are joined with ", ",
                    // e.g. "A" and "B" give "A, B".
                    Address selectedAddress = new Address("", first_name + " " + last_name, mobile, address + ", " + village, taluka, district,
                            state, pincode);
                    ((BillingInformation) (AddressSelectionListener) listener).setSelectedAddress(selectedAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
               break;
            case 11:
                ArrayList<Product> productArrayList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);

                    JSONArray products = object.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject jsonObject = products.getJSONObject(i);
                        String productID = jsonObject.getString("product_id");
                        String productName = jsonObject.getString("product_name");
                        String description = jsonObject.getString("description");
                        String brandID = jsonObject.getString("brand_id");
                        String brandName = jsonObject.getString("brand_name");
                        String productImage = jsonObject.getString("image");
                        // Any value other than "0" marks the product as wishlisted.
                        Boolean isWishList = !jsonObject.getString("in_wishlist").equals("0");

                        String rating = jsonObject.getString("rating");
                        BigDecimal finalRating;
                        try {
                            finalRating = new BigDecimal(rating);
                        } catch (Exception e) {
                            finalRating = BigDecimal.ZERO;
                        }

                        // Rounded to one decimal, then trailing zeros are dropped: "4.25" gives
                        // "4.3", "4.0" gives "4", and a non-numeric rating gives "0".
                        finalRating = finalRating.setScale(1, RoundingMode.HALF_UP);
                        rating = finalRating.stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();

                        JSONArray varients = jsonObject.getJSONArray("varients");
                        for (int j = 0; j < varients.length(); j++) {
                            JSONObject variant = varients.getJSONObject(j);
                            String productDetailsID = variant.getString("product_details_id");
                            String productUnit = variant.getString("size");
                            BigDecimal finalSize;
                            try {
                                finalSize = new BigDecimal(productUnit);
                            } catch (Exception e) {
                                finalSize = BigDecimal.ZERO;
                            }
                            // toPlainString keeps whole numbers readable after stripping. "500.00"
                            // strips to 5E+2 and prints as "500". A non-numeric size prints "0".
                            productUnit = finalSize.stripTrailingZeros().toPlainString();
                            String measurementUnit = variant.getString("measurement_unit");
                            String unitValue = variant.getString("unit_name");
                            String price = variant.getString("unit_price");
                            String discount = variant.getString("discount");

                            String cartQuantity = variant.getString("cart_quantity");
                            BigDecimal finalCartQuantity;
                            try {
                                finalCartQuantity = new BigDecimal(cartQuantity);
                            } catch (Exception e) {
                                finalCartQuantity = BigDecimal.ZERO;
                            }
                            // Cart quantity is normalised the same way: "2.000" gives "2", and
                            // non-numeric text gives "0".
                            cartQuantity = finalCartQuantity.stripTrailingZeros().toPlainString();

                            ProductDetails details = new ProductDetails(productDetailsID, productUnit, measurementUnit, unitValue, price,
                                    discount, cartQuantity);
                            detailsArrayList.add(details);
                        }

                        Product product = new Product(productID, productName, description, brandID, brandName, productImage, rating,
                                isWishList, detailsArrayList);
                        productArrayList.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener must be an EcommerceFragmentNew. This cast sits outside the try, so
                // a wrong type throws.
                EcommerceFragmentNew ecommerceFragment = (EcommerceFragmentNew) listener;
                // A null rootView means the fragment's view is gone. The parsed products are then
                // dropped without touching any view.
                if(ecommerceFragment.context != null) {
                    if (productArrayList.size() > 0) {
                        // Column count is the product count capped at 4. For example, 3 products
                        // give 3 columns and 7 give 4. No padding is added here.
                        int cols = productArrayList.size();
                        if (cols < 4) {
                            cols = productArrayList.size();
                        } else {
                            cols = 4;
                        }

                        ProductAdapter productAdapter_featuredProducts = new ProductAdapter(ecommerceFragment.requireContext(),
                                ecommerceFragment.requireActivity(), ecommerceFragment.llBestSellers, R.layout.product_view_3, cols, productArrayList);
                        productAdapter_featuredProducts.renderProducts();

                        ecommerceFragment.bestSellersViewAll.setOnClickListener(new EcommerceBestSellersClickListener(ecommerceFragment, productArrayList));
                    } else {
                        ecommerceFragment.bestSellersLayout.setVisibility(View.GONE);
                    }
                    // The progress indicator is hidden and the grid shown in both outcomes. An
                    // empty result hides the whole section instead.
                    ecommerceFragment.shimmerBestSellersView.setVisibility(View.GONE);
                    ecommerceFragment.llBestSellers.setVisibility(View.VISIBLE);
                }
                break;
            case 12:
                ArrayList<Category> categoryArrayList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String categoryID = jsonObject.getString("category_id");
                        String categoryName = jsonObject.getString("category_name");
                        String categoryImage = jsonObject.getString("category_img");

                        Category category = new Category(categoryID, categoryName, categoryImage);
                        categoryArrayList.add(category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CategoriesListener) listener).onCategoriesLoaded(categoryArrayList);
                break;
            case 13:
                // "1" means there is no existing review. The listener gets an empty id, rating "0"
                // and an empty review, plus the product id held in data under the String layout.
                if (response.equals("1")) {
                    ((MyReviewListener) listener).onMyReviewLoaded("", "0", "", (String) data);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String rating = jsonObject.getString("rating");
                        String review = jsonObject.getString("review");
                        String reviewID = jsonObject.getString("rating_id");

                        ((MyReviewListener) listener).onMyReviewLoaded(reviewID, rating, review, (String) data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
               break;
            case 14:
                ArrayList<Product> featuredProductArrayList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);

                    JSONArray products = object.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject jsonObject = products.getJSONObject(i);
                        String productID = jsonObject.getString("product_id");
                        String productName = jsonObject.getString("product_name");
                        String description = jsonObject.getString("description");
                        String brandID = jsonObject.getString("brand_id");
                        String brandName = jsonObject.getString("brand_name");
                        String productImage = jsonObject.getString("image");
                        Boolean isWishList = !jsonObject.getString("in_wishlist").equals("0");

                        String rating = jsonObject.getString("rating");
                        BigDecimal finalRating;
                        try {
                            finalRating = new BigDecimal(rating);
                        } catch (Exception e) {
                            finalRating = BigDecimal.ZERO;
                        }

                        finalRating = finalRating.setScale(1, RoundingMode.HALF_UP);
                        rating = finalRating.stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();

                        JSONArray varients = jsonObject.getJSONArray("varients");
                        for (int j = 0; j < varients.length(); j++) {
                            JSONObject variant = varients.getJSONObject(j);
                            String productDetailsID = variant.getString("product_details_id");
                            String productUnit = variant.getString("size");
                            BigDecimal finalSize;
                            try {
                                finalSize = new BigDecimal(productUnit);
                            } catch (Exception e) {
                                finalSize = BigDecimal.ZERO;
                            }
                            productUnit = finalSize.stripTrailingZeros().toPlainString();
                            String measurementUnit = variant.getString("measurement_unit");
                            String unitValue = variant.getString("unit_name");
                            String price = variant.getString("unit_price");
                            String discount = variant.getString("discount");

                            String cartQuantity = variant.getString("cart_quantity");
                            BigDecimal finalCartQuantity;
                            try {
                                finalCartQuantity = new BigDecimal(cartQuantity);
                            } catch (Exception e) {
                                finalCartQuantity = BigDecimal.ZERO;
                            }
                            cartQuantity = finalCartQuantity.stripTrailingZeros().toPlainString();

                            ProductDetails details = new ProductDetails(productDetailsID, productUnit, measurementUnit, unitValue, price,
                                    discount, cartQuantity);
                            detailsArrayList.add(details);
                        }

                        Product product = new Product(productID, productName, description, brandID, brandName, productImage, rating,
                                isWishList, detailsArrayList);
                        featuredProductArrayList.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EcommerceFragmentNew ecommerceFragment2 = (EcommerceFragmentNew) listener;
                if(ecommerceFragment2.context != null) {
                    if (featuredProductArrayList.size() > 0) {
                        // Below 4 items, an odd count is padded with one null to make it even, and
                        // the column count becomes the padded size: 1 gives 2, 3 gives 4. The
                        // nulls stay in the list handed to the adapter and to the view-all
                        // listener, so both receive null entries.
                        int cols = featuredProductArrayList.size();
                        if (cols < 4) {
                            cols = featuredProductArrayList.size();
                            if (cols % 2 != 0) {
                                int rem = 2 - (cols % 2);
                                for (int i = 0; i < rem; i++) {
                                    featuredProductArrayList.add(null);
                                }
                            }
                            cols = featuredProductArrayList.size();
                        } else {
                            cols = 4;
                        }

                        ProductAdapter productAdapter_featuredProducts = new ProductAdapter(ecommerceFragment2.requireContext(), ecommerceFragment2.requireActivity(),
                                ecommerceFragment2.glFeaturedProducts, R.layout.product_view_2, cols, featuredProductArrayList);
                        productAdapter_featuredProducts.renderProducts();

                        ecommerceFragment2.glFeaturedProducts.getViewTreeObserver().addOnGlobalLayoutListener(new FeaturedProductsGridLayoutListener(ecommerceFragment2));

                        ecommerceFragment2.featuredProductsViewAll.setOnClickListener(new EcommerceFeaturedProductsClickListener(ecommerceFragment2, featuredProductArrayList));
                    } else {
                        ecommerceFragment2.featuredProductsLayout.setVisibility(View.GONE);
                    }
                    ecommerceFragment2.shimmerFeaturedProductsView.setVisibility(View.GONE);
                    ecommerceFragment2.glFeaturedProducts.setVisibility(View.VISIBLE);
                }
                break;
            case 15:
                ArrayList<Product> reservedProductArrayList = new ArrayList<>();
                // Start and end default to the current time, taken before the check below. The
                // later "now" is then not before e, so a missing or unparseable flash block hides
                // the section.
                Date s = new Date();
                Date e = new Date();
                Boolean status = false;

                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray products = object.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject jsonObject = products.getJSONObject(i);
                        String productID = jsonObject.getString("product_id");
                        String productName = jsonObject.getString("product_name");
                        String description = jsonObject.getString("description");
                        String brandID = jsonObject.getString("brand_id");
                        String brandName = jsonObject.getString("brand_name");
                        String productImage = jsonObject.getString("image");
                        Boolean isWishList = !jsonObject.getString("in_wishlist").equals("0");

                        String rating = jsonObject.getString("rating");
                        BigDecimal finalRating;
                        try {
                            finalRating = new BigDecimal(rating);
                        } catch (Exception e1) {
                            finalRating = BigDecimal.ZERO;
                        }

                        finalRating = finalRating.setScale(1, RoundingMode.HALF_UP);
                        rating = finalRating.stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();

                        JSONArray varients = jsonObject.getJSONArray("varients");
                        for (int j = 0; j < varients.length(); j++) {
                            JSONObject variant = varients.getJSONObject(j);
                            String productDetailsID = variant.getString("product_details_id");
                            String productUnit = variant.getString("size");
                            BigDecimal finalSize;
                            try {
                                finalSize = new BigDecimal(productUnit);
                            } catch (Exception e1) {
                                finalSize = BigDecimal.ZERO;
                            }
                            productUnit = finalSize.stripTrailingZeros().toPlainString();

                            String measurementUnit = variant.getString("measurement_unit");
                            String unitValue = variant.getString("unit_name");
                            String price = variant.getString("unit_price");
                            String discount = variant.getString("discount");

                            String cartQuantity = variant.getString("cart_quantity");
                            BigDecimal finalCartQuantity;
                            try {
                                finalCartQuantity = new BigDecimal(cartQuantity);
                            } catch (Exception e1) {
                                finalCartQuantity = BigDecimal.ZERO;
                            }
                            cartQuantity = finalCartQuantity.stripTrailingZeros().toPlainString();

                            ProductDetails details = new ProductDetails(productDetailsID, productUnit, measurementUnit, unitValue, price,
                                    discount, cartQuantity);
                            detailsArrayList.add(details);
                        }

                        Product product = new Product(productID, productName, description, brandID, brandName, productImage, rating,
                                isWishList, detailsArrayList);
                        reservedProductArrayList.add(product);
                    }

                    // The flash block is read only after the product loop. A failure in any
                    // product skips it, leaving start and end at their defaults, so the section
                    // hides.
                    JSONObject flashObj = object.getJSONObject("flash");
                    String time = flashObj.getString("time");
                    String endTime = flashObj.getString("end_time");

                    status = flashObj.getString("status").equals("1");

                    try {
                        // Parsed in the device's default time zone. Text that does not match the
                        // pattern falls back to the current time.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        s = format.parse(time);
                    } catch (Exception ex) {
                        s = new Date();
                    }

                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        e = format.parse(endTime);
                    } catch (Exception ex) {
                        e = new Date();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                EcommerceFragmentNew ecommerceFragment3 = (EcommerceFragmentNew) listener;
                if(ecommerceFragment3.context != null) {
                    Date now = new Date();
                    // Shown only when the sale flag is "1", at least one product parsed, and now
                    // lies strictly between start and end.
                    if (status && reservedProductArrayList.size() > 0 && now.after(s) && now.before(e)) {
                        // Remaining milliseconds until the end. For example, end 10:30:00 and now
                        // 10:00:00 give 1,800,000.
                        long TOTAL = e.getTime() - now.getTime();
                        ecommerceFragment3.countdownView.setVisibility(View.VISIBLE);
                        ecommerceFragment3.countdownView.start(TOTAL);
                        // Cleared first so that a repeated load does not stack duplicate product
                        // views.
                        ecommerceFragment3.llFlashSale.removeAllViews();
                        for (int i = 0; i < reservedProductArrayList.size(); i++) {
                            View productView = LayoutInflater.from(ecommerceFragment3.requireContext()).inflate(R.layout.product_view_1, null);
                            ImageView ivProductImage = productView.findViewById(R.id.ivProductImage);
                            TextView tvProductName = productView.findViewById(R.id.tvProductName);
                            TextView tvAmount = productView.findViewById(R.id.tvAmount);
                            LinearLayout llPreviousAmount = productView.findViewById(R.id.llPreviousAmount);
                            TextView tvPreviousRupee = productView.findViewById(R.id.tvPreviousRupee);
                            TextView tvPreviousAmount = productView.findViewById(R.id.tvPreviousAmount);
                            TextView tvProductVariant = productView.findViewById(R.id.tvProductVariant);
                            TextView tvProductID = productView.findViewById(R.id.tvProductID);

                            // Both the currency sign and the old amount are struck through.
                            tvPreviousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tvPreviousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                            Product product = reservedProductArrayList.get(i);
                            tvProductID.setText(product.getProduct_id());
                            tvProductName.setText(product.getProduct_name());
                            AppUtils.loadThumbnailImage(ecommerceFragment3.requireContext(), ivProductImage, product.getImage());

                            ArrayList<ProductDetails> detailsList = product.getDetails_list();
                            PopupMenu popupMenu_variant = new PopupMenu(ecommerceFragment3.requireContext(), tvProductVariant);
                            for (int j = 0; j < detailsList.size(); j++) {
                                ProductDetails details = detailsList.get(j);
                                String variant = details.getSize() + " " + kotlin.reflect.TextHelpers.unitName(details.getUnit_name());
                                // Each menu item uses the variant's product_details_id as its id
                                // and its index as its order. A non-numeric id falls back to 0.
                                Integer ID = 0;
                                try {
                                    ID = Integer.parseInt(details.getProduct_details_id());
                                } catch (Exception e3) {
                                }

                                popupMenu_variant.getMenu().add(0, ID, j, variant);
                            }
                            popupMenu_variant.setOnMenuItemClickListener(new PopupMenuPriceListener(detailsList, tvProductVariant,
                                    llPreviousAmount, tvPreviousAmount, tvAmount));

                            // Preselects the first variant so its price shows before any tap. With
                            // no variants, get(0) throws inside this try and ID stays 0.
                            Integer ID = 0;
                            try {
                                ID = Integer.parseInt(detailsList.get(0).getProduct_details_id());
                            } catch (Exception ex) {
                            }
                            popupMenu_variant.getMenu().performIdentifierAction(ID, 0);
                            tvProductVariant.setOnClickListener(new PopupMenuOpenClickListener(popupMenu_variant));

                            productView.setOnClickListener(new ProductDetailsClickListener(ecommerceFragment3, tvProductID));

                            ecommerceFragment3.llFlashSale.addView(productView);

                        }
                        ecommerceFragment3.countdownView.setOnCountdownEndListener(new CountdownFinishListener(ecommerceFragment3));
                    } else {
                        ecommerceFragment3.flashSaleLayout.setVisibility(View.GONE);
                    }
                    // The progress indicator is hidden and the container shown in both outcomes.
                    ecommerceFragment3.shimmerFlashView.setVisibility(View.GONE);
                    ecommerceFragment3.llFlashSale.setVisibility(View.VISIBLE);
                }
                break;
            case 16:
                // The mode 16 reply is a bare JSON array of products, not an object with a
                // products key.
                parseProductList(response);
               break;
            case 17:
                // "1" signals an invalid type. The Context is read from target under the String
                // layout, and onIdSelected is not called.
                if (response.equals("1")) {
                    AppUtils.showToast((Context) target, ((Context) target).getResources().getString(R.string.invalid_type));
                } else {
                    // count stays 0 when the reply is not JSON or count is not an integer.
                    // onIdSelected is called in either case.
                    int count = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String stringCount = jsonObject.getString("count");
                        try {
                            count = Integer.parseInt(stringCount);
                        } catch (Exception ex) {
                            count = 0;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    ((IdListener) listener).onIdSelected(count);
                }
               break;
            case 18:
                parseReviews(response);
               break;
            case 19:
                parseSubCategories(response);
               break;
            default:
                parseProducts(response);
               break;
        }
    }

    /**
     * Default product parser. The reply is an object with a products array, and the result fills
     * the main products grid of the fragment held in listener.
     */
    private void parseProducts(String response) {
        ArrayList<Product> productArrayList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray products = object.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject jsonObject = products.getJSONObject(i);
                String productID = jsonObject.getString("product_id");
                String productName = jsonObject.getString("product_name");
                String description = jsonObject.getString("description");
                String brandID = jsonObject.getString("brand_id");
                String brandName = jsonObject.getString("brand_name");
                String productImage = jsonObject.getString("image");
                Boolean isWishList = !jsonObject.getString("in_wishlist").equals("0");

                String rating = jsonObject.getString("rating");
                BigDecimal finalRating;
                try {
                    finalRating = new BigDecimal(rating);
                } catch (Exception e) {
                    finalRating = BigDecimal.ZERO;
                }

                finalRating = finalRating.setScale(1, RoundingMode.HALF_UP);
                rating = finalRating.stripTrailingZeros().toPlainString();

                ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();

                JSONArray varients = jsonObject.getJSONArray("varients");
                for (int j = 0; j < varients.length(); j++) {
                    JSONObject variant = varients.getJSONObject(j);
                    String productDetailsID = variant.getString("product_details_id");
                    String productUnit = variant.getString("size");
                    BigDecimal finalSize;
                    try {
                        finalSize = new BigDecimal(productUnit);
                    } catch (Exception ex) {
                        finalSize = BigDecimal.ZERO;
                    }
                    productUnit = finalSize.stripTrailingZeros().toPlainString();

                    String measurementUnit = variant.getString("measurement_unit");
                    String unitValue = variant.getString("unit_name");
                    String price = variant.getString("unit_price");
                    String discount = variant.getString("discount");

                    String cartQuantity = variant.getString("cart_quantity");
                    BigDecimal finalCartQuantity;
                    try {
                        finalCartQuantity = new BigDecimal(cartQuantity);
                    } catch (Exception e) {
                        finalCartQuantity = BigDecimal.ZERO;
                    }
                    cartQuantity = finalCartQuantity.stripTrailingZeros().toPlainString();

                    ProductDetails details = new ProductDetails(productDetailsID, productUnit, measurementUnit, unitValue, price,
                            discount, cartQuantity);
                    detailsArrayList.add(details);
                }

                Product product = new Product(productID, productName, description, brandID, brandName, productImage, rating, isWishList,
                        detailsArrayList);
                productArrayList.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EcommerceFragmentNew ecommerceFragment4 = (EcommerceFragmentNew) listener;
        if(ecommerceFragment4.context != null) {
            if (productArrayList.size() > 0) {
                // Columns are capped at 6. Below that, an odd count gets one null pad: 1 gives 2,
                // 5 gives 6, and 8 or more gives 6.
                int cols = productArrayList.size();
                if (cols < 6) {
                    cols = productArrayList.size();
                    if (cols % 2 != 0) {
                        int rem = 2 - (cols % 2);
                        for (int i = 0; i < rem; i++) {
                            productArrayList.add(null);
                        }
                    }
                    cols = productArrayList.size();
                } else {
                    cols = 6;
                }

                ProductAdapter productAdapter = new ProductAdapter(ecommerceFragment4.requireContext(), ecommerceFragment4.requireActivity(),
                        ecommerceFragment4.glTopProducts, R.layout.product_view_2, cols, productArrayList);
                productAdapter.renderProducts();

                ecommerceFragment4.glTopProducts.getViewTreeObserver().addOnGlobalLayoutListener(new TopProductsGridLayoutListener(ecommerceFragment4));

                ecommerceFragment4.topProductsViewAll.setOnClickListener(new EcommerceProductsClickListener(ecommerceFragment4, productArrayList));
            } else {
                ecommerceFragment4.topProductsLayout.setVisibility(View.GONE);
            }
            ecommerceFragment4.shimmerTopProductsView.setVisibility(View.GONE);
            ecommerceFragment4.glTopProducts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same product fields as parseProducts, but read from a top-level array and delivered to a
     * ProductsListener. The list holds the products parsed before any failure.
     */
    private void parseProductList(String response) {
        ArrayList<Product> productArrayList = new ArrayList<>();
        try {
            JSONArray products = new JSONArray(response);
            for (int i = 0; i < products.length(); i++) {
                JSONObject jsonObject = products.getJSONObject(i);
                String productID = jsonObject.getString("product_id");
                String productName = jsonObject.getString("product_name");
                String description = jsonObject.getString("description");
                String brandID = jsonObject.getString("brand_id");
                String brandName = jsonObject.getString("brand_name");
                String productImage = jsonObject.getString("image");
                Boolean isWishList = !jsonObject.getString("in_wishlist").equals("0");

                String rating = jsonObject.getString("rating");
                BigDecimal finalRating;
                try {
                    finalRating = new BigDecimal(rating);
                } catch (Exception e) {
                    finalRating = BigDecimal.ZERO;
                }

                finalRating = finalRating.setScale(1, RoundingMode.HALF_UP);
                rating = finalRating.stripTrailingZeros().toPlainString();

                ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();

                JSONArray varients = jsonObject.getJSONArray("varients");
                for (int j = 0; j < varients.length(); j++) {
                    JSONObject variant = varients.getJSONObject(j);
                    String productDetailsID = variant.getString("product_details_id");
                    String productUnit = variant.getString("size");
                    BigDecimal finalSize;
                    try {
                        finalSize = new BigDecimal(productUnit);
                    } catch (Exception ex) {
                        finalSize = BigDecimal.ZERO;
                    }
                    productUnit = finalSize.stripTrailingZeros().toPlainString();

                    String measurementUnit = variant.getString("measurement_unit");
                    String unitValue = variant.getString("unit_name");
                    String price = variant.getString("unit_price");
                    String discount = variant.getString("discount");

                    String cartQuantity = variant.getString("cart_quantity");
                    BigDecimal finalCartQuantity;
                    try {
                        finalCartQuantity = new BigDecimal(cartQuantity);
                    } catch (Exception e) {
                        finalCartQuantity = BigDecimal.ZERO;
                    }
                    cartQuantity = finalCartQuantity.stripTrailingZeros().toPlainString();

                    ProductDetails details = new ProductDetails(productDetailsID, productUnit, measurementUnit, unitValue, price,
                            discount, cartQuantity);
                    detailsArrayList.add(details);
                }

                Product product = new Product(productID, productName, description, brandID, brandName, productImage, rating, isWishList,
                        detailsArrayList);
                productArrayList.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ProductsListener) listener).onProductsLoaded(productArrayList);
    }

    /**
     * The reviewer name joins first and last name with one space. The listener always receives the
     * list, which is empty if the reply is not an array.
     */
    private void parseReviews(String response) {
        ArrayList<Review> reviewArrayList = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(response);
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String customerName = item.getString("first_name") + " " + item.getString("last_name");
                String date = item.getString("updated_at");
                String rating = item.getString("rating");
                String review = item.getString("review");

                Review reviewObj = new Review(customerName, date, rating, review);
                reviewArrayList.add(reviewObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ReviewsListener) listener).onReviewsLoaded(reviewArrayList);
    }

    /**
     * Here the parameter named data is the raw reply and response is the parsed array. Each
     * subcategory carries its parent category id and name.
     */
    private void parseSubCategories(String data) {
        ArrayList<SubCategory> subCategoryArrayList = new ArrayList<>();
        try {
            JSONArray response = new JSONArray(data);
            for (int i = 0; i < response.length(); i++) {
                JSONObject object = response.getJSONObject(i);

                String subCategoryID = object.getString("sub_category_id");
                String subCategoryName = object.getString("sub_category_name");
                String subCategoryImage = object.getString("sub_category_img");

                String categoryID = object.getString("category_id");
                String categoryName = object.getString("category_name");
                SubCategory subCategory = new SubCategory(subCategoryID, subCategoryName, subCategoryImage, categoryID, categoryName);
                subCategoryArrayList.add(subCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((SubCategoriesListener) listener).onSubCategoriesLoaded(subCategoryArrayList);
    }

    /**
     * String layout, used by modes 13 and 17. The Context goes to target, the Activity to extra
     * and params to data, the reverse of the HashMap constructor. For mode 17 the url argument is
     * sent as the type parameter and is not used as an endpoint.
     */
    public ResponseHandler(Context context, Activity activity, String url, String params, Object obj, Boolean isDialog,
                           int mode) {
        this.mode = mode;
        this.target = context;
        this.extra = activity;
        this.url = url;
        this.data = params;
        this.listener = obj;
        this.option = isDialog;
    }

    /**
     * HashMap layout, used by every request mode except 13 and 17: Context in data, Activity in
     * target, parameters in extra. Response branches that toast through (Context) data depend on
     * this placement.
     */
    public ResponseHandler(Context context, Activity activity, String url, HashMap<String, String> params, Object obj, Boolean isDialog,
                           int mode) {
        this.mode = mode;
        this.data = context;
        this.url = url;
        this.extra = params;
        this.listener = obj;
        this.option = isDialog;
        this.target = activity;
    }

    /**
     * Barcode layout. It fixes mode at 0 so toString prints the scan. data holds the format String
     * here, so the (Context) cast in execute's default branch would fail on this layout.
     */
    public ResponseHandler(String contents, String format, byte[] rawBytes, Integer orientation, String errorCorrectionLevel,
                           String barcodeImagePath) {
        this.mode = 0;
        this.url = contents;
        this.data = format;
        this.listener = rawBytes;
        this.option = orientation;
        this.target = errorCorrectionLevel;
        this.extra = barcodeImagePath;
    }

    /**
     * For mode 17 this holds the type value, and for mode 0 the scanned contents, not an endpoint.
     */
    public String getUrl() {
        return url;
    }
}
