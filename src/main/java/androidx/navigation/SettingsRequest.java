/*
 * Sends one of five backend requests, chosen by the type code, and turns the JSON reply into calls
 * on the screen or listener it was built with. w() picks the endpoint and starts an ApiRequestTask
 * with empty parameters, passing this object as the result callback. The task later hands the
 * reply text to navigateAfterLogin. The same type code then selects how that reply is parsed, so
 * w() and the reply handler must agree on every code. Failures end quietly: an error flag returns
 * at once, and any parse or cast failure is only printed.
 */
package androidx.navigation;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LabelledOption;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.SettingsCallback;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiaryItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's own request (left by the obfuscated build in this package as i_2) whose type chooses
 * the endpoint and the reply handling:
 * 9 service activation flags -> FlagsCallback.onFlags(dmt, aeps, matm) (the 4th argument is the
 * progress flag);
 * 10 the refer-and-earn agreement is recorded (the bare status reply needs nothing more);
 * 11 the circles -> CircleCallback.onCirclesLoaded;
 * 12 the money-transfer bank list into DMTAddBeneficiary's bank picker;
 * 13 the app settings -> SettingsCallback.onSettingsChanged (eight flags, "1" is on).
 */
public final class SettingsRequest implements LoginResultCallback {
    public final Context context;
    /**
     * Request kind, 9 to 13. Any other value makes w() send nothing and makes the reply handler do
     * nothing.
     */
    public final int type;
    /**
     * Host screen handed to the task. For type 9 it also receives the flags, so it must implement
     * FlagsCallback.
     */
    public final Activity activity;
    /**
     * Its meaning depends on the type: for 9 it is the Boolean passed to the task, for 11 a
     * CircleCallback, for 12 the DMTAddBeneficiary screen and for 13 a SettingsCallback. For type
     * 9 a non-Boolean makes the cast in w() throw, and w() does not catch it.
     */
    public final Object listener;

    public SettingsRequest(Context context, int type, Activity activity, Object listener) {
        this.context = context;
        this.type = type;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Only type 9 takes the task's last Boolean from listener. The others fix it: TRUE for 10 and
     * 12, FALSE for 11 and 13.
     */
    public final void w() {
        switch (type) {
            case 9:
                new ApiRequestTask(context, activity, ApiUrls.SERVICE_ACTIVATION_STATUS, new HashMap<>(), this, (Boolean) listener).sendRequest();
                break;
            case 10:
                new ApiRequestTask(context, activity, ApiUrls.REFER_AND_EARN_AGREE, new HashMap<>(), this, Boolean.TRUE).sendRequest();
                break;
            case 11:
                new ApiRequestTask(context, activity, ApiUrls.CIRCLE_LIST, new HashMap<>(), this, Boolean.FALSE).sendRequest();
                break;
            case 12:
                new ApiRequestTask(context, activity, ApiUrls.DMT_BANK_LIST, new HashMap<>(), this, Boolean.TRUE).sendRequest();
                break;
            case 13:
                new ApiRequestTask(context, activity, ApiUrls.APP_SETTINGS, new HashMap<>(), this, Boolean.FALSE).sendRequest();
                break;
        }
    }

    /**
     * Called by the task with the raw reply. Type 10 has no case here, so once the error check
     * passes its reply is dropped.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            switch (type) {
                case 9: {
                    // The reply is one object. Each service counts as on only when its value reads
                    // exactly "1". A missing dmt, aeps or matm key throws, and then onFlags is
                    // never called.
                    JSONObject flags = new JSONObject(response);
                    ((FlagsCallback) activity).onFlags(flags.getString("dmt").equals("1"),
                            flags.getString("aeps").equals("1"), flags.getString("matm").equals("1"));
                    break;
                }
                case 11: {
                    // The reply is a bare array of objects with circle_id and circle_name. Order
                    // is kept, and an empty array still calls the listener, with an empty list.
                    ArrayList<Circle> circles = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject circle = array.getJSONObject(i);
                        circles.add(new Circle(circle.getString("circle_id"), circle.getString("circle_name")));
                    }
                    ((CircleCallback) listener).onCirclesLoaded(circles);
                    break;
                }
                case 12: {
                    // Each bank: id, name, IFSC, whether the account can be verified ("1") and
                    // whether the IFSC must be typed ("1").
                    ArrayList<LabelledOption> banks = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject bank = array.getJSONObject(i);
                        banks.add(new LabelledOption(bank.getString("bank_id"), bank.getString("bank_name"),
                                bank.getString("ifsc"), bank.getString("is_verification_available"), bank.getString("is_ifsc_required")));
                    }
                    // The screen's bankList field and the picker's adapter are given the same list
                    // object, so both hold the same banks in the same order.
                    DMTAddBeneficiary beneficiary = (DMTAddBeneficiary) listener;
                    beneficiary.bankList = banks;
                    // ArrayAdapter shows each option through its toString().
                    beneficiary.bankAutoComplete.setAdapter(new ArrayAdapter<>(beneficiary, android.R.layout.simple_list_item_1, banks));
                    beneficiary.bankAutoComplete.setOnItemClickListener(new DMTAddBeneficiaryItemClickListener(beneficiary));
                    break;
                }
                case 13: {
                    // The argument order is fixed: live status, live update, demo status, demo
                    // update, recharge and bill, transaction mode toggle, SMS data default, second
                    // header. A missing key throws before the listener is reached.
                    JSONObject settings = new JSONObject(response);
                    ((SettingsCallback) listener).onSettingsChanged(settings.getString("android_live_status").equals("1"),
                            settings.getString("android_live_app_update").equals("1"), settings.getString("android_demo_status").equals("1"),
                            settings.getString("android_demo_app_update").equals("1"), settings.getString("show_recharge_and_bill").equals("1"),
                            settings.getString("toggle_transaction_mode_button").equals("1"), settings.getString("sms_data_by_default").equals("1"),
                            settings.getString("second_header_show").equals("1"));
                    break;
                }
            }
        } catch (Exception e) {
            // Any JSON or cast failure is only printed, so the listener is simply not called.
            e.printStackTrace();
        }
    }
}
