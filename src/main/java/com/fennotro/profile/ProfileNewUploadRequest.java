/*
 * Builds the multipart body for a profile update from the owner screen reached through
 * profileHolder. getFileParams attaches each document image that is not locked and has a drawable,
 * compressed by the owner's compressBitmap. getParams collects the text fields, a reformatted
 * birth date, session values, the customer id and the stored password. Keys and values written
 * directly here go through AppUtils.encryptAes, while the chained ViewUtils calls hand each
 * field's key on to the next call.
 */
package com.fennotro.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DocumentData;
import com.fennotro.data.MultipartRequest;

import forms.FormUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Multipart request that uploads the profile fields and the unlocked document images. */
public final class ProfileNewUploadRequest extends MultipartRequest {

    /**
     * Gives access to the owner activity; its views, lock flags and compressBitmap supply every
     * field and file.
     */
    public final ProfileNew.ProgressDialogHolder profileHolder;

    public ProfileNewUploadRequest(ProfileNew.ProgressDialogHolder profileHolder, String urlString, ProfileNewResponseListener mListener, ProfileNewErrorListener errorListener) {
        super(urlString, mListener, errorListener);
        this.profileHolder = profileHolder;
    }

    @Override
    public final Map<String, DocumentData> getFileParams() {
        Map<String, DocumentData> params = new HashMap<>();
        // One timestamp names all files in this request, so images sent together share the same
        // numeric part.
        long imageName = System.currentTimeMillis();

        ProfileNew.ProgressDialogHolder h = profileHolder;
        // A locked image or an empty view is left out; if all four are skipped, the returned map
        // is empty.
        if (!h.owner.aadhaarFrontLocked && h.owner.aadhaarImage.getDrawable() != null) {
            // The cast assumes the view holds a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            Bitmap bmp = ((BitmapDrawable) h.owner.aadhaarImage.getDrawable()).getBitmap();
            params.put("aadhar_file", new DocumentData(FormUtils.concat("aadhar_", imageName, ".jpg"), "image/jpeg", h.owner.compressBitmap("AADHAAR", bmp)));
        }

        if (!h.owner.aadhaarBackLocked && h.owner.aadhaarBackImage.getDrawable() != null) {
            Bitmap bmp = ((BitmapDrawable) h.owner.aadhaarBackImage.getDrawable()).getBitmap();
            // Both Aadhaar sides use the same AADHAAR compression mode.
            params.put("aadhaar_back_file", new DocumentData(FormUtils.concat("aadhar_back", imageName, ".jpg"), "image/jpeg", h.owner.compressBitmap("AADHAAR", bmp)));
        }

        if (!h.owner.panLocked && h.owner.panImage.getDrawable() != null) {
            Bitmap bmp = ((BitmapDrawable) h.owner.panImage.getDrawable()).getBitmap();
            params.put("pan_file", new DocumentData(FormUtils.concat("pan_", imageName, ".jpg"), "image/jpeg", h.owner.compressBitmap("PAN", bmp)));
        }

        if (!h.owner.photoLocked && h.owner.photoImage.getDrawable() != null) {
            Bitmap bmp = ((BitmapDrawable) h.owner.photoImage.getDrawable()).getBitmap();
            params.put("photo_file", new DocumentData(FormUtils.concat("photo_", imageName, ".jpg"), "image/jpeg", h.owner.compressBitmap("PHOTO", bmp)));
        }
        return params;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        String firebaseToken;
        // Each helper call stores a field under the given key and returns the encrypted next key.
        String lastNameKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.firstName, params, AppUtils.encryptAes("first_name"), "last_name");
        // lastNameKey is the encrypted last_name key returned by the first call, so the first and
        // last name calls must stay in this order.
        FormUtils.putText(profileHolder.owner.lastName, params, lastNameKey);

        String dateOfBirth = "";
        try {
            // Text not in dd/MM/yyyy fails to parse and leaves dateOfBirth empty, and that empty
            // value is still encrypted and sent. Parsing is lenient: 05/03/1990 becomes
            // 1990-03-05, and 31/02/1990 rolls over to 1990-03-03.
            DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date = inputFormat.parse(profileHolder.owner.birthDate.getText().toString().trim());

            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateOfBirth = outputFormat.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        params.put(AppUtils.encryptAes("date_of_birth"), AppUtils.encryptAes(dateOfBirth));

        // Each view's text goes under the key returned by the call before it. So city is stored
        // under village, pinCode under pincode and taluka under taluka, up to gstNumber under
        // gst_number. Moving or removing one call shifts every key after it.
        String villageKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.address, params, AppUtils.encryptAes("address"), "village");
        String pincodeKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.city, params, villageKey, "pincode");
        String talukaKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.pinCode, params, pincodeKey, "taluka");
        String districtKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.taluka, params, talukaKey, "district");
        String stateKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.district, params, districtKey, "state");
        String aadhaarNumberKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.state, params, stateKey, "aadhaar_number");
        String panNumberKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.aadharNumber, params, aadhaarNumberKey, "pan_number");
        String businessNameKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.panNumber, params, panNumberKey, "business_name");
        String gstNumberKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.businessName, params, businessNameKey, "gst_number");
        String securityTokenKey = ViewUtils.putTrimmedTextAndGetValue(profileHolder.owner.gstNumber, params, gstNumberKey, "securityToken");

        // The last chained call yields the securityToken key, which carries the configured
        // AppConfig token rather than a view value.
        params.put(securityTokenKey, AppUtils.encryptAes(AppConfig.SECURITY_TOKEN));
        // sessionKey is sent as comman_token, pendingTopic as firebase_token and sessionToken as
        // customer_id.
        params.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionKey));

        firebaseToken = AppUtils.pendingTopic;

        params.put(AppUtils.encryptAes("firebase_token"), AppUtils.encryptAes(firebaseToken));
        params.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionToken));

        String Password = "";
        // The Google-login store wins when both stores hold a password. Each stored value is
        // decrypted here and encrypted again for the request.
        if (profileHolder.owner.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).contains("pass")) {
            Password = profileHolder.owner.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).getString("pass", "");
            Password = AppUtils.decryptAes(Password);
        } else if (profileHolder.owner.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password")) {
            Password = profileHolder.owner.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("password", "");
            Password = AppUtils.decryptAes(Password);
        }

        // With no stored password, an empty string is encrypted and sent.
        params.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(Password));

        return params;
    }
}
