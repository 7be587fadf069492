/*
 * Builds the multipart profile update request for the Profile1 screen and reads all its values
 * from the screen in the shared progress holder. getFileParams attaches each document image whose
 * lock flag is off and whose view holds a drawable, compressed by the screen. getParams gathers
 * the form fields, session values and stored password into one JSON object. It sends that object
 * as an encrypted data field plus a SHA-256 hex hash of the same plain JSON. Replies go to the
 * ProfileUpdateListener and errors to the ProfileErrorListener passed at construction.
 */
package com.fennotro.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.AppConfig;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DocumentData;
import com.fennotro.data.MultipartRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import forms.FormUtils;

public final class ProfileUpdateRequest extends MultipartRequest {
    public final Profile1.ProgressHolder profileCallback;

    /**
     * The holder must point to a Profile1 whose views are set, because both parameter methods read
     * its fields with no null checks.
     */
    public ProfileUpdateRequest(Profile1.ProgressHolder callback, String url,
                                ProfileUpdateListener listener, ProfileErrorListener errorListener) {
        super(url, listener, errorListener);
        this.profileCallback = callback;
    }

    @Override
    public final Map<String, DocumentData> getFileParams() {
        Map<String, DocumentData> multiPartParams = new HashMap<>();
        // One timestamp is shared by all files, so every name in a single upload carries the same
        // value.
        long imgName = System.currentTimeMillis();

        // A locked document or an empty image view is skipped, which leaves its key out of the
        // map. The drawable is cast to BitmapDrawable, so any other drawable type throws
        // ClassCastException.
        if (!profileCallback.profile.aadhaarLocked && profileCallback.profile.aadhaarImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileCallback.profile.aadhaarImage.getDrawable()).getBitmap();
            multiPartParams.put("aadhar_file", new DocumentData(FormUtils.generateFileName("aadhar_", imgName, ".jpg"), "image/jpeg", profileCallback.profile.compressImage("AADHAAR", bitmap)));
        }
        if (!profileCallback.profile.aadhaarBackLocked && profileCallback.profile.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap1 = ((BitmapDrawable) profileCallback.profile.aadhaarBackImage.getDrawable()).getBitmap();
            // Both Aadhaar sides pass the same AADHAAR label to compressImage but use different
            // keys and file-name prefixes.
            multiPartParams.put("aadhaar_back_file", new DocumentData(FormUtils.generateFileName("aadhar_back", imgName, ".jpg"), "image/jpeg", profileCallback.profile.compressImage("AADHAAR", bitmap1)));
        }
        if (!profileCallback.profile.panLocked && profileCallback.profile.panImage.getDrawable() != null) {
            Bitmap bitmap2 = ((BitmapDrawable) profileCallback.profile.panImage.getDrawable()).getBitmap();
            multiPartParams.put("pan_file", new DocumentData(FormUtils.generateFileName("pan_", imgName, ".jpg"), "image/jpeg", profileCallback.profile.compressImage("PAN", bitmap2)));
        }
        if (!profileCallback.profile.photoLocked && profileCallback.profile.photoImage.getDrawable() != null) {
            Bitmap bitmap3 = ((BitmapDrawable) profileCallback.profile.photoImage.getDrawable()).getBitmap();
            multiPartParams.put("photo_file", new DocumentData(FormUtils.generateFileName("photo_", imgName, ".jpg"), "image/jpeg", profileCallback.profile.compressImage("PHOTO", bitmap3)));
        }
        if (!profileCallback.profile.bankDocumentLocked && profileCallback.profile.bankDocumentImage.getDrawable() != null) {
            Bitmap bitmap4 = ((BitmapDrawable) profileCallback.profile.bankDocumentImage.getDrawable()).getBitmap();
            multiPartParams.put("bank_document", new DocumentData(FormUtils.generateFileName("bank_", imgName, ".jpg"), "image/jpeg", profileCallback.profile.compressImage("BANK DOCUMENT", bitmap4)));
        }

        return multiPartParams;
    }

    @Override
    public final Map<String, String> getParams() {
        Profile1 activity = profileCallback.profile;
        Map<String, String> params = new HashMap<>();
        JSONObject jsonParams = new JSONObject();
        try {
            // Text fields are trimmed, and an empty field is still sent as an empty string.
            jsonParams.put("first_name", activity.firstNameField.getText().toString().trim());
            jsonParams.put("last_name", activity.lastNameField.getText().toString().trim());
            String date_of_birth = "";
            try {
                // The birth date is rewritten from dd/MM/yyyy to yyyy-MM-dd, so 05/03/1990 becomes
                // 1990-03-05, and text that cannot be parsed gives an empty string. The parser is
                // lenient by default, so 31/02/1990 rolls over to 1990-03-03.
                Date birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(activity.birthDateField.getText().toString().trim());
                date_of_birth = new SimpleDateFormat("yyyy-MM-dd").format(birthDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date_of_birth = "";
            }
            jsonParams.put("date_of_birth", date_of_birth);
            jsonParams.put("address", activity.addressField.getText().toString().trim());
            jsonParams.put("village", activity.cityField.getText().toString().trim());
            jsonParams.put("pincode", activity.pinCodeField.getText().toString().trim());
            jsonParams.put("taluka", activity.talukaField.getText().toString().trim());
            jsonParams.put("district", activity.districtField.getText().toString().trim());
            jsonParams.put("state", activity.stateField.getText().toString().trim());
            jsonParams.put("aadhaar_number", activity.aadhaarNumberField.getText().toString().trim());
            jsonParams.put("pan_number", activity.panNumberField.getText().toString().trim());
            jsonParams.put("business_name", activity.businessNameField.getText().toString().trim());
            jsonParams.put("gst_number", activity.gstNumberField.getText().toString().trim());
            // KYC location and time are added only under the same condition that attaches
            // photo_file, and only when their text is not blank.
            if (!activity.photoLocked && activity.photoImage.getDrawable() != null) {
                if (!activity.locationText.getText().toString().trim().equals("")) {
                    jsonParams.put("kyc_location", activity.locationText.getText().toString().trim());
                }
                if (!activity.timeText.getText().toString().trim().equals("")) {
                    jsonParams.put("kyc_time", activity.timeText.getText().toString().trim());
                }
            }
            jsonParams.put("securityToken", AppConfig.SECURITY_TOKEN);
            jsonParams.put("comman_token", AppUtils.sessionKey);
            jsonParams.put("firebase_token", AppUtils.pendingTopic);
            jsonParams.put("customer_id", AppUtils.sessionToken);
            String password = "";
            // The password comes from the social-login preferences when a pass entry exists, and
            // otherwise from the normal login preferences. It stays empty when neither has one,
            // and a null decryption result drops the password key from the JSON.
            SharedPreferences socialLogin = activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            if (socialLogin.contains("pass")) {
                String pass = socialLogin.getString("pass", "");
                password = AppUtils.decryptAes(pass);
            } else {
                SharedPreferences normalLogin = activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (normalLogin.contains("password")) {
                    String pass = normalLogin.getString("password", "");
                    password = AppUtils.decryptAes(pass);
                }
            }
            jsonParams.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The hash covers the plain JSON text, not the encrypted string, and both are built from
        // the same toString output.
        String data = AppUtils.encryptAes(jsonParams.toString());
        String hash = kotlin.reflect.TextHelpers.sha256Hex(jsonParams.toString());
        params.put("data", data);
        params.put("hash", hash);
        return params;
    }
}
