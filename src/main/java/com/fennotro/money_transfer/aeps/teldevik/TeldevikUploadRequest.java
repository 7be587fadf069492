/*
 * The form part is a JSON object holding the beneficiary id, session values from AppConfig and
 * AppUtils, and a stored password. It is sent as an AES-encrypted string under "data", with the
 * SHA-256 hex of the same plaintext under "hash". The file part holds either the PAN image or the
 * two Aadhaar images, plus the passbook. Each file is read from the content URI stored in the
 * activity's URI text views.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fennotro.AppConfig;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DocumentData;
import com.fennotro.data.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipart upload. getParams() supplies the encrypted form fields and getFileParams() the chosen images.
 * Both read the activity's current state through the holder when the request is built for sending.
 */
public final class TeldevikUploadRequest extends MultipartRequest {

    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder;

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> map;
        TeldevikAEPSUploadDocuments documents = this.holder.activity;
        map = new HashMap<>();
        JSONObject jsonBody = new JSONObject();
        try {
            if (documents.panRadio.isChecked()) {
                jsonBody.put("bene_id", documents.beneId);
            } else {
                jsonBody.put("bene_id", documents.beneId);
            }
            jsonBody.put("securityToken", AppConfig.securityToken);
            jsonBody.put("comman_token", AppUtils.sessionKey);
            jsonBody.put("firebase_token", AppUtils.pendingTopic);
            jsonBody.put("customer_id", AppUtils.sessionToken);
            // The password is looked up first under "pass" in google_login_pref, then under
            // "password" in login_pref. If neither key exists, an empty string is sent.
            SharedPreferences sp = documents.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String password = "";
            if (sp.contains("pass")) {
                password = AppUtils.decryptAes(sp.getString("pass", ""));
            } else {
                SharedPreferences sp2 = documents.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sp2.contains("password")) {
                    password = AppUtils.decryptAes(sp2.getString("password", ""));
                }
            }
            jsonBody.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encryptedData = AppUtils.encryptAes(jsonBody.toString());
        // The hash is taken over the plaintext JSON, the same string that was just encrypted, not
        // over the encrypted result.
        String hash = kotlin.reflect.TextHelpers.sha256Hex(jsonBody.toString());
        map.put("data", encryptedData);
        map.put("hash", hash);

        return map;
    }

    @Override
    public final Map<String, DocumentData> getFileParams() {
        TeldevikAEPSUploadDocuments activity = this.holder.activity;
        Map<String, DocumentData> map = new HashMap<>();
        // The radio state picks the same documents that onUploadClick validated: the PAN image, or
        // both Aadhaar sides.
        if (activity.panRadio.isChecked()) {
            Uri panFileUri = Uri.parse(activity.panUriFileName.getText().toString().trim());
            if (panFileUri != null) {
                byte[] panBytes = AppUtils.readUriBytes(activity, panFileUri);
                String panMimeType = AppUtils.getMimeType(activity, panFileUri);
                String panExt = AppUtils.getFileExtension(activity, panFileUri);
                // A part is left out without any error when its bytes, MIME type or extension come
                // back null, so the request can go out without it.
                if (panBytes != null && panMimeType != null && panExt != null) {
                    // The name is the prefix, the current milliseconds and the extension. For
                    // example, a time of 1234 with extension "png" gives "panimage_1234.png".
                    String panFileName = "panimage_" + System.currentTimeMillis() + "." + panExt;
                    DocumentData panDocData = new DocumentData(panFileName, panMimeType, panBytes);
                    map.put("pan_file", panDocData);
                }
            }
        } else {
            Uri front_Uri = Uri.parse(activity.aadhaarFrontUriFileName.getText().toString().trim());
            if (front_Uri != null) {
                byte[] frontBytes = AppUtils.readUriBytes(activity, front_Uri);
                String frontMimeType = AppUtils.getMimeType(activity, front_Uri);
                String frontExt = AppUtils.getFileExtension(activity, front_Uri);
                if (frontBytes != null && frontMimeType != null && frontExt != null) {
                    String frontFileName = "front_image_" + System.currentTimeMillis() + "." + frontExt;
                    DocumentData frontDocData = new DocumentData(frontFileName, frontMimeType, frontBytes);
                    map.put("front_image", frontDocData);
                }
            }
            Uri back_Uri = Uri.parse(activity.aadhaarBackUriFileName.getText().toString().trim());
            if (back_Uri != null) {
                byte[] backBytes = AppUtils.readUriBytes(activity, back_Uri);
                String backMimeType = AppUtils.getMimeType(activity, back_Uri);
                String backExt = AppUtils.getFileExtension(activity, back_Uri);
                if (backBytes != null && backMimeType != null && backExt != null) {
                    String backFileName = "back_image_" + System.currentTimeMillis() + "." + backExt;
                    DocumentData backDocData = new DocumentData(backFileName, backMimeType, backBytes);
                    map.put("back_image", backDocData);
                }
            }
        }
        // The passbook part is attempted whichever radio is checked.
        Uri passbook_Uri = Uri.parse(activity.passbookUriFileName.getText().toString().trim());
        if (passbook_Uri != null) {
            byte[] passbookBytes = AppUtils.readUriBytes(activity, passbook_Uri);
            String passbookMimeType = AppUtils.getMimeType(activity, passbook_Uri);
            String passbookExt = AppUtils.getFileExtension(activity, passbook_Uri);
            if (passbookBytes != null && passbookMimeType != null && passbookExt != null) {
                String passbookFileName = "passbook_" + System.currentTimeMillis() + "." + passbookExt;
                DocumentData passbookDocData = new DocumentData(passbookFileName, passbookMimeType, passbookBytes);
                map.put("passbook_file", passbookDocData);
            }
        }
        return map;
    }

    /**
     * Stores the holder so that getParams and getFileParams can read the activity's state when the
     * request is sent, not when it is built.
     */
    public TeldevikUploadRequest(TeldevikAEPSUploadDocuments.ProgressDialogHolder holder, String url, TeldevikUploadResponseListener listener, TeldevikUploadErrorListener errorListener) {
        super(url, listener, errorListener);
        this.holder = holder;
    }
}
