/*
 * Builds the body of an eKYC profile submission from the EKYCProfile activity reached through
 * ekycContext.owner. getParams gathers the form's trimmed text, the app-wide tokens and the stored
 * login password into one JSON object. It sends that object only in encrypted form under "data",
 * with a SHA-256 hex of the plain JSON under "hash". getFileParams attaches the Aadhaar front and
 * back, PAN and photo images that are not yet verified, each compressed by the activity. Both
 * methods read the activity's views directly.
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

public final class EKYCMultipartRequest extends MultipartRequest {
    /**
     * Loading-dialog helper whose owner field is the EKYCProfile activity that both overrides read
     * from.
     */
    public final EKYCProfile.LoadingDialog ekycContext;

    public EKYCMultipartRequest(EKYCProfile.LoadingDialog ekycContext, String url, EKYCProfileResponseListener listener, EKYCProfileErrorListener errorListener) {
        super(url, listener, errorListener);
        this.ekycContext = ekycContext;
    }

    /**
     * Passing the request parameters as one encrypted JSON payload with its hash
     */
    @Override
    public final Map<String, String> getParams() {
        final EKYCProfile profileActivity = this.ekycContext.owner;

        Map<String, String> params = new HashMap<>();

        // Stays empty unless one of the two preference stores below holds a password.
        String password = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("first_name", profileActivity.firstNameField.getText().toString().trim());
            jsonObject.put("last_name", profileActivity.lastNameField.getText().toString().trim());

            String birthDate = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Converts the day/month/year text into year-month-day order, e.g. "05/03/1990"
                // becomes "1990-03-05"; the default lenient parser also turns "31/02/1990" into
                // "1990-03-03".
                Date date = sdf.parse(profileActivity.birthDateField.getText().toString().trim());
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                birthDate = sdf2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonObject.put("date_of_birth", birthDate);

            jsonObject.put("address", profileActivity.addressField.getText().toString().trim());
            jsonObject.put("village", profileActivity.cityField.getText().toString().trim());
            jsonObject.put("pincode", profileActivity.pincodeField.getText().toString().trim());
            jsonObject.put("taluka", profileActivity.talukaField.getText().toString().trim());
            jsonObject.put("district", profileActivity.districtField.getText().toString().trim());
            jsonObject.put("state", profileActivity.stateField.getText().toString().trim());
            jsonObject.put("aadhaar_number", profileActivity.aadhaarNumberField.getText().toString().trim());
            jsonObject.put("pan_number", profileActivity.panNumberField.getText().toString().trim());

            jsonObject.put("business_name", profileActivity.businessNameField.getText().toString().trim());
            jsonObject.put("gst_number", profileActivity.gstNumberField.getText().toString().trim());

            // These values come from static fields; org.json drops a key whose value is null
            // instead of storing it.
            jsonObject.put("securityToken", AppConfig.securityToken);
            jsonObject.put("comman_token", AppUtils.sessionKey);
            jsonObject.put("firebase_token", AppUtils.pendingTopic);
            jsonObject.put("customer_id", AppUtils.sessionToken);

            // The Google-login store is checked first; the plain login store is used only when it
            // has no "pass" entry, and with neither the password stays empty.
            SharedPreferences sharedPreferences = profileActivity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            if (sharedPreferences.contains("pass")) {
                password = sharedPreferences.getString("pass", "");
                password = AppUtils.decryptAes(password);
            } else {
                sharedPreferences = profileActivity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("password")) {
                    password = sharedPreferences.getString("password", "");
                    password = AppUtils.decryptAes(password);
                }
            }
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedString = AppUtils.encryptAes(jsonObject.toString());
        // The hash covers the plain JSON text rather than the encrypted string placed under
        // "data".
        String hashKey = kotlin.reflect.TextHelpers.sha256Hex(jsonObject.toString());

        params.put("data", encryptedString);
        params.put("hash", hashKey);

        return params;
    }

    /**
     * Adding document from image view
     */
    @Override
    public final Map<String, DocumentData> getFileParams() {
        final EKYCProfile profileActivity = this.ekycContext.owner;

        Map<String, DocumentData> fileList = new HashMap<>();
        // One timestamp suffixes every file name in this request, e.g. 123 gives "aadhar_123.jpg"
        // and "pan_123.jpg".
        long imageName = System.currentTimeMillis();
        String filketype = "image/jpeg";

        // Each image is attached only when its verified flag is false and its view shows a
        // drawable; otherwise that part is left out.
        if (!profileActivity.isAadhaarVerified) {
            if (profileActivity.aadhaarImage.getDrawable() != null) {
                // The cast throws ClassCastException if the view holds any drawable other than a
                // BitmapDrawable.
                Bitmap image = ((BitmapDrawable) profileActivity.aadhaarImage.getDrawable()).getBitmap();
                fileList.put("aadhar_file", new DocumentData("aadhar_" + imageName + ".jpg", filketype, profileActivity.compressBitmap("AADHAAR", image)));
            }
        }

        if (!profileActivity.isAadhaarBackVerified) {
            if (profileActivity.aadhaarBackImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.aadhaarBackImage.getDrawable()).getBitmap();
                // The back side is compressed with the same "AADHAAR" tag as the front, and its
                // name has no underscore, e.g. "aadhar_back123.jpg".
                fileList.put("aadhaar_back_file", new DocumentData("aadhar_back" + imageName + ".jpg", filketype, profileActivity.compressBitmap("AADHAAR", image)));
            }
        }

        if (!profileActivity.isPanVerified) {
            if (profileActivity.panImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.panImage.getDrawable()).getBitmap();
                fileList.put("pan_file", new DocumentData("pan_" + imageName + ".jpg", filketype, profileActivity.compressBitmap("PAN", image)));
            }
        }

        if (!profileActivity.isPhotoUploaded) {
            if (profileActivity.photoImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.photoImage.getDrawable()).getBitmap();
                fileList.put("photo_file", new DocumentData("photo_" + imageName + ".jpg", filketype, profileActivity.compressBitmap("PHOTO", image)));
            }
        }

        // Empty when every document is verified or no image was picked.
        return fileList;
    }
}
