/*
 * Builds the multipart body for the edit-member upload from the fields of the edit-member screen,
 * reached through the shared holder. getFileParams adds up to four JPEG parts. Each part is one
 * document image that is not locked and has a drawable, compressed by the screen's compressBitmap.
 * getParams sends the form fields, session values and the stored password, with every key and
 * value encrypted by AppUtils.encryptAes. The response and error listeners passed to the
 * constructor are handed to MultipartRequest.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.SharedPreferences;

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

public final class EditMemberUploadRequest extends MultipartRequest {
    public final EditMember.EditMemberHolder holder;

    public EditMemberUploadRequest(final EditMember.EditMemberHolder holder, final String url, final EditMemberResponseListener listener, final EditMemberErrorListener errorListener) {
        super(url, listener, errorListener);
        this.holder = holder;
    }

    @Override
    public final Map<String, DocumentData> getFileParams() {
        HashMap<String, DocumentData> params = new HashMap<>();
        byte[] reduced_bitmap;
        // A single timestamp is read once and shared by all file names built in this call, so the
        // parts of one upload carry the same suffix.
        long timestamp = System.currentTimeMillis();

        // only images that are not locked and have been set are uploaded
        if (!this.holder.editMember.aadharLocked && this.holder.editMember.aadharImage.getDrawable() != null) {
            // The cast requires the ImageView to hold a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) this.holder.editMember.aadharImage.getDrawable()).getBitmap();
            // The front and back Aadhaar images are both compressed with the AADHAAR mode.
            reduced_bitmap = this.holder.editMember.compressBitmap("AADHAAR", bitmap);
            params.put("aadhar_file", new DocumentData("aadhar_" + timestamp + ".jpg", "image/jpeg", reduced_bitmap));
        }
        if (!this.holder.editMember.aadhaarBackLocked && this.holder.editMember.aadharBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.holder.editMember.aadharBackImage.getDrawable()).getBitmap();
            reduced_bitmap = this.holder.editMember.compressBitmap("AADHAAR", bitmap);
            params.put("aadhaar_back_file", new DocumentData("aadhar_back" + timestamp + ".jpg", "image/jpeg", reduced_bitmap));
        }
        if (!this.holder.editMember.panLocked && this.holder.editMember.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.holder.editMember.panImage.getDrawable()).getBitmap();
            reduced_bitmap = this.holder.editMember.compressBitmap("PAN", bitmap);
            params.put("pan_file", new DocumentData("pan_" + timestamp + ".jpg", "image/jpeg", reduced_bitmap));
        }
        if (!this.holder.editMember.photoLocked && this.holder.editMember.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.holder.editMember.photoImage.getDrawable()).getBitmap();
            reduced_bitmap = this.holder.editMember.compressBitmap("PHOTO", bitmap);
            params.put("photo_file", new DocumentData("photo_" + timestamp + ".jpg", "image/jpeg", reduced_bitmap));
        }
        return params;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // The member being edited is identified by memberId under the downline_customer key.
        params.put(AppUtils.encryptAes("downline_customer"), AppUtils.encryptAes(holder.editMember.memberId));

        // each call stores the field under the given key and returns the encrypted next key
        String parameterName = AppUtils.encryptAes("business_name");
        // Each chain starts from an already encrypted key. The key returned by one call becomes
        // the key for the next call, so reordering these lines would attach values to the wrong
        // keys.
        String parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.businessName, params, parameterName, "gst_number");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.gstNumber, params, parameterValue, "first_name");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.firstName, params, parameterValue, "last_name");
        // The last name ends this chain; putTrimmedTextEntry stores it without producing another
        // key.
        ViewUtils.putTrimmedTextEntry(holder.editMember.lastName, params, parameterValue);

        // The screen shows dd/MM/yyyy but the server receives yyyy-MM-dd, so 05/03/1990 becomes
        // 1990-03-05. Empty or unparseable text sends an empty date instead of stopping the
        // request.
        String date_of_birth = holder.editMember.birthDate.getText().toString().trim();
        Date date;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(date_of_birth);
            date_of_birth = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date_of_birth = "";
        }
        params.put(AppUtils.encryptAes("date_of_birth"), AppUtils.encryptAes(date_of_birth));
        // A second chain starts at address and ends with the state call, which returns the
        // encrypted package_id key.
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.address, params, AppUtils.encryptAes("address"), "village");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.village, params, parameterValue, "pincode");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.pincode, params, parameterValue, "taluka");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.taluka, params, parameterValue, "district");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.district, params, parameterValue, "state");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.state, params, parameterValue, "package_id");
        // The package id value is read from packageIdText and stored under the key returned by the
        // state call.
        params.put(parameterValue, AppUtils.encryptAes(holder.editMember.packageIdText.getText().toString().trim()));

        parameterName = AppUtils.encryptAes("aadhaar_number");
        parameterValue = ViewUtils.putTrimmedTextAndGetValue(holder.editMember.aadharNumber, params, parameterName, "pan_number");
        // The PAN call returns the encrypted securityToken key, and that key is used at once to
        // store AppConfig.securityToken.
        params.put(ViewUtils.putTrimmedTextAndGetValue(holder.editMember.panNumber, params, parameterValue, "securityToken"), AppUtils.encryptAes(AppConfig.securityToken));
        // The session key, pending topic and session token from AppUtils are each sent under their
        // own encrypted key.
        params.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionKey));
        params.put(AppUtils.encryptAes("firebase_token"), AppUtils.encryptAes(AppUtils.pendingTopic));
        params.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionToken));

        // The password is looked up first in google_login_pref and then in login_pref. It is
        // stored encrypted, decrypted here, and encrypted again for sending. If neither store has
        // it, an empty password is sent.
        String password = "";
        SharedPreferences preferences2 = holder.editMember.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (preferences2.contains("pass")) {
            password = preferences2.getString("pass", "");
            password = AppUtils.decryptAes(password);
        } else {
            SharedPreferences login_pref;
            login_pref = holder.editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (login_pref.contains("password")) {
                password = login_pref.getString("password", "");
                password = AppUtils.decryptAes(password);
            }
        }
        params.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(password));
        return params;
    }
}
