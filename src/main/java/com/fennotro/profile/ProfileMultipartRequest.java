/*
 * Builds the form and file parts of a profile update from the Profile activity reached through
 * profileContext. getParams passes every parameter name and every value through
 * AppUtils.encryptAes separately, so the map holds encrypted keys mapped to encrypted values. Text
 * fields are added through a ViewUtils chain in which the key returned by one step is consumed by
 * the next. The birth date and the session tokens are inserted directly. getFileParams attaches
 * the four document images whose locked flag is false.
 */
package com.fennotro.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DocumentData;
import com.fennotro.data.MultipartRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ProfileMultipartRequest extends MultipartRequest {
    /**
     * Progress-dialog helper; getProfile() supplies the activity whose views and preferences are
     * read.
     */
    public final Profile.ProgressDialogHelper profileContext;

    public ProfileMultipartRequest(Profile.ProgressDialogHelper profileContext, String url, ProfileUpdateResponseListener listener, ProfileUpdateErrorListener errorListener) {
        super(url, listener, errorListener);
        this.profileContext = profileContext;
    }

    /**
     * Passing the request parameters, with keys and values encrypted
     */
    @Override
    public final Map<String, String> getParams() {
        final Profile profileActivity = this.profileContext.getProfile();

        HashMap<String, String> params = new HashMap<>();

        // Each call stores the field under the given key and returns the encrypted next key
        String firstNameKey = AppUtils.encryptAes("first_name");
        // Each view is stored under the key produced one step earlier, so adding or reordering a
        // field means changing the next name passed: firstName goes under "first_name" and
        // lastName under "last_name".
        String lastNameKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.firstName, params, firstNameKey, "last_name");
        // The last-name call ends this chain; the next key is built fresh as addressKey.
        ViewUtils.putTrimmedTextEntry(profileActivity.lastName, params, lastNameKey);
        String birthDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // "05/03/1990" is sent as "1990-03-05"; on a parse failure the encrypted empty string
            // is sent instead.
            Date date = sdf.parse(profileActivity.birthDate.getText().toString().trim());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            birthDate = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        params.put(AppUtils.encryptAes("date_of_birth"), AppUtils.encryptAes(birthDate));
        String addressKey = AppUtils.encryptAes("address");
        String villageKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.address, params, addressKey, "village");
        // The city view is stored under "village", because villageKey was returned by the address
        // step.
        String pincodeKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.city, params, villageKey, "pincode");
        String talukaKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.pincode, params, pincodeKey, "taluka");
        String districtKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.taluka, params, talukaKey, "district");
        String stateKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.district, params, districtKey, "state");
        String aadhaarNumberKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.state, params, stateKey, "aadhaar_number");
        // aadharNumber lands under "aadhaar_number" and panNumber under "pan_number"; in every
        // step the view belongs to the key passed in, not to the name it returns.
        String panNumberKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.aadharNumber, params, aadhaarNumberKey, "pan_number");

        String businessNameKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.panNumber, params, panNumberKey, "business_name");
        String gstNumberKey = ViewUtils.putTrimmedTextAndGetValue(profileActivity.businessName, params, businessNameKey, "gst_number");

        // The gstNumber step returns the encrypted "securityToken" name, which is used directly as
        // the key for the encrypted security token.
        params.put(ViewUtils.putTrimmedTextAndGetValue(profileActivity.gstNumber, params, gstNumberKey, "securityToken"), AppUtils.encryptAes(AppConfig.securityToken));
        // The remaining tokens are static values, each encrypted on its own.
        params.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionKey));
        params.put(AppUtils.encryptAes("firebase_token"), AppUtils.encryptAes(AppUtils.pendingTopic));
        params.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionToken));

        String password = "";
        // The Google-login store is checked first and the plain login store only when "pass" is
        // absent; the decrypted value is encrypted again for sending and is empty when neither
        // store has one.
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
        params.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(password));

        return params;
    }

    /**
     * Adding document from image view
     */
    @Override
    public final Map<String, DocumentData> getFileParams() {
        final Profile profileActivity = this.profileContext.getProfile();

        Map<String, DocumentData> fileList = new HashMap<>();
        // A single timestamp names every image in the request, e.g. 123 gives "photo_123.jpg" and
        // "aadhar_back123.jpg".
        long imageName = System.currentTimeMillis();
        String filketype = "image/jpeg";

        // An image is attached only if its locked flag is false and its view has a drawable; the
        // cast below throws for any drawable that is not a BitmapDrawable.
        if (!profileActivity.aadhaarLocked) {
            if (profileActivity.aadhaarImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.aadhaarImage.getDrawable()).getBitmap();
                fileList.put("aadhar_file", new DocumentData("aadhar_" + imageName + ".jpg", filketype, profileActivity.compressImage("AADHAAR", image)));
            }
        }

        if (!profileActivity.aadhaarBackLocked) {
            if (profileActivity.aadhaarBackImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.aadhaarBackImage.getDrawable()).getBitmap();
                // The back side shares the "AADHAAR" compression tag with the front.
                fileList.put("aadhaar_back_file", new DocumentData("aadhar_back" + imageName + ".jpg", filketype, profileActivity.compressImage("AADHAAR", image)));
            }
        }

        if (!profileActivity.panLocked) {
            if (profileActivity.panImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.panImage.getDrawable()).getBitmap();
                fileList.put("pan_file", new DocumentData("pan_" + imageName + ".jpg", filketype, profileActivity.compressImage("PAN", image)));
            }
        }

        if (!profileActivity.photoLocked) {
            if (profileActivity.photoImage.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileActivity.photoImage.getDrawable()).getBitmap();
                fileList.put("photo_file", new DocumentData("photo_" + imageName + ".jpg", filketype, profileActivity.compressImage("PHOTO", image)));
            }
        }

        // Empty when all four documents are locked or none was chosen.
        return fileList;
    }
}
