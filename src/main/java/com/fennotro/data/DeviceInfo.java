/*
 * Builds and sends one of two server requests through ApiRequestTask, then parses the JSON reply
 * for the request kind chosen at construction, acting as that task's callback. The mode field
 * fixes the kind. Mode 0 generates a QR string for an amount and reports it to a QrResultCallback.
 * Mode 2 posts a caller-supplied map to a caller-supplied URL and reports gateway flags to a
 * PaymentSettingsListener, and mode 1 holds nothing. The untyped fields are reused across modes
 * and cast according to mode; call execute after construction, and navigateAfterLogin handles the
 * result string and error flag.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import app.payment.PaymentSettingsListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo implements LoginResultCallback {
    /**
     * Selects the branch taken in execute, toString and navigateAfterLogin; it is set once by
     * whichever constructor is used.
     */
    public final int mode;
    public Object rdsVer;
    public Object dc;
    public Object mi;
    public Object pidDataType;
    public Object mc;
    public String dpId;
    public String rdsId;

    public DeviceInfo() {
        this.mode = 1;
    }

    /**
     * Mode 0 with an explicit fund-request switch: the type is fixed to "1", and paramBoolean2
     * must be non-null because execute unboxes it.
     */
    public DeviceInfo(Context paramActivity, Activity paramApiCom, String paramString1, QrResultCallback paramQrResultCallback, Boolean paramBoolean1, Boolean paramBoolean2){
        this.mode = 0;
        this.pidDataType = Boolean.FALSE;
        this.rdsVer = paramActivity;
        this.dc = paramApiCom;
        this.dpId = paramString1;
        this.mi = paramQrResultCallback;
        this.mc = paramBoolean1;
        this.rdsId = "1";
        this.pidDataType = paramBoolean2;
    }

    /**
     * Mode 0 with a caller-chosen type in paramString2; pidDataType stays FALSE, so no
     * fund_request_type is sent.
     */
    public DeviceInfo(Context paramActivity, Activity paramApiCom, String paramString1, String paramString2, QrResultCallback paramQrResultCallback, Boolean paramBoolean){
        this.mode = 0;
        this.pidDataType = Boolean.FALSE;
        this.rdsVer = paramActivity;
        this.dc = paramApiCom;
        this.dpId = paramString1;
        this.mi = paramQrResultCallback;
        this.mc = paramBoolean;
        this.rdsId = paramString2;
    }

    /**
     * Mode 2: dpId holds the URL, mi the request map and pidDataType the listener, while rdsId is
     * passed back unchanged to onPaymentSettings.
     */
    public DeviceInfo(Context paramActivity, Activity paramApiCom, String paramString1, HashMap paramHashMap, PaymentSettingsListener paramPaymentSettingsListener, Boolean paramBoolean, String paramString2) {
        this.mode = 2;
        this.rdsVer = paramActivity;
        this.dc = paramApiCom;
        this.dpId = paramString1;
        this.mi = paramHashMap;
        this.pidDataType = paramPaymentSettingsListener;
        this.mc = paramBoolean;
        this.rdsId = paramString2;
    }

    public final void execute() {
        switch (this.mode) {
            case 0:
                HashMap<String, String> params = new HashMap<>();
                // Amount and type are each encrypted before sending; fund_request_type "2" is
                // added only when the fund-request switch is TRUE.
                params.put("amount", AppUtils.encryptAes(this.dpId));
                params.put("type", AppUtils.encryptAes(this.rdsId));
                if ((Boolean) this.pidDataType) {
                    params.put("fund_request_type", AppUtils.encryptAes("2"));
                }

                ApiRequestTask task = new ApiRequestTask((Context) this.rdsVer, (Activity) this.dc, ApiUrls.GENERATE_QR_URL, params, this, (Boolean) this.mc);
                task.sendRequest();
                return;
            default:
                // Every mode other than 0 lands here; for mode 2 dpId is the URL and mi is sent as
                // built by the caller.
                new ApiRequestTask((Context) this.rdsVer, (Activity) this.dc, dpId, (HashMap) this.mi, this, (Boolean) mc).sendRequest();
                return;
        }
    }

    @Override
    public final String toString() {
        // Only mode 1, built by the no-argument constructor with every field null, prints the
        // fields; other modes use the inherited form.
        switch (this.mode) {
            case 1:
                return "DeviceInfo{" +
                        "dpId='" + dpId + '\'' +
                        ", rdsId='" + rdsId + '\'' +
                        ", rdsVer='" + (String) rdsVer + '\'' +
                        ", dc='" + (String) dc + '\'' +
                        ", mi='" + (String) mi + '\'' +
                        ", mc='" + (String) mc + '\'' +
                        ", pidDataType='" + (String) pidDataType + '\'' +
                        '}';
            default:
                return super.toString();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        switch (this.mode) {
            case 0:
                // Nothing is reported when isError is true, when the reply is not valid JSON or
                // when a key is missing, so the QrResultCallback may never be called.
                if (!isError) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // A status of "1" delivers qr_string with TRUE; any other status delivers
                        // an empty string with FALSE.
                        if (jsonObject.getString("status").equals("1")) {
                            String message = jsonObject.getString("message");
                            String qrString = jsonObject.getString("qr_string");
                            ((QrResultCallback) mi).onResult(qrString, Boolean.TRUE);
                        } else {
                            ((QrResultCallback) mi).onResult("", Boolean.FALSE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                if (!isError) { //No Error Found
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Each gateway flag is true only for the exact string "1", so pgw_card "0"
                        // or "true" gives false. A missing required key throws JSONException and
                        // the listener is not called.
                        Boolean pgw_netbanking = jsonObject.getString("pgw_netbanking").equals("1");
                        Boolean pgw_card = jsonObject.getString("pgw_card").equals("1");
                        Boolean pgw_upi = jsonObject.getString("pgw_upi").equals("1");
                        Boolean pgw_wallet = jsonObject.getString("pgw_wallet").equals("1");
                        // pgw_credit_card is optional and stays FALSE when the reply lacks it.
                        Boolean pgw_credit_card = Boolean.FALSE;
                        if (jsonObject.has("pgw_credit_card")) {
                            pgw_credit_card = jsonObject.getString("pgw_credit_card").equals("1");
                        }
                        ((PaymentSettingsListener) pidDataType).onPaymentSettings(pgw_netbanking, pgw_card, pgw_upi, pgw_wallet, rdsId, pgw_credit_card);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }
}
