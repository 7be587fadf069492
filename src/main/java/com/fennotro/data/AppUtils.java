/*
 * Static helpers shared across the app: AES encryption of stored login values, session reset and
 * logout, recharge and cashback dialogs, GSTIN, mobile and PAN checks, Glide image loading, URI
 * and MIME lookups for picked documents, and small UI utilities. Session state lives in public
 * static fields that callers read and write directly, and logout clears them along with several
 * preference files before restarting the app. encryptAes and decryptAes share one key from
 * AppConfig and one byte layout, so text stored by saveLoginCredentials can be read back with
 * decryptAes. The recharge popup picks a title from the response status, and that same title
 * string chooses the sound through getStatusRingtoneUri.
 */
package com.fennotro.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.google.android.gms.common.util.IOUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.AppConfig;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.razorpay.Checkout;

import in.srplus.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so the session fields below are shared by the
 * whole process.
 */
public class AppUtils {

    /**
     * Session fields are read and written directly by callers; logout puts each of the five back
     * to an empty value or a fresh object.
     */
    public static String sessionToken = "";
    public static String sessionKey = "";
    public static User currentUser = new User();
    public static ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    public static String pendingTopic = "";

    /**
     * Expects Base64 text whose decoded bytes are a 16-byte IV followed by AES-CBC ciphertext,
     * which is the layout encryptAes writes. Any failure, such as bad Base64, a wrong key or bad
     * padding, is caught, and the method returns the value of a CryptoHelper built from null.
     */
    public static String decryptAes(String str) {
        String key = AppConfig.aesSecretKey;
        CryptoHelper cryptoResult;

        try {
            // The AES key is the UTF-8 bytes of the configured string, so it must come to 16, 24
            // or 32 bytes; otherwise the exception below is thrown and handled by the catch.
            if (CryptoHelper.isValidKeyLength(key)) {
                String encryptedText = str;
                byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
                // The first 16 bytes, one AES block, are taken as the IV; input shorter than that
                // makes this constructor throw.
                IvParameterSpec iv = new IvParameterSpec(encrypted, 0, 16);
                byte[] keyBytes = key.getBytes("UTF-8");
                SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, skeySpec, iv);
                // Decrypts only the bytes after the IV prefix; for example, 48 decoded bytes give
                // an offset of 16 and a length of 32.
                byte[] decrypted = cipher.doFinal(encrypted, 16, encrypted.length - 16);
                // Decodes with the platform default charset, while encryptAes encodes the clear
                // text as UTF-8; on Android the default is UTF-8, so the two sides agree.
                String decryptedText = new String(decrypted);
                CryptoHelper.encodeBytes(iv.getIV());
                cryptoResult = new CryptoHelper(decryptedText);
            } else {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
        } catch(Throwable e) {
            e.printStackTrace();
            Object fallback = CryptoHelper.fallbackValue;
            e.getMessage();
            cryptoResult = new CryptoHelper(null);
        }

        return cryptoResult.value;
    }

    /**
     * Produces Base64 of the IV bytes followed by AES-CBC/PKCS5 ciphertext, the layout decryptAes
     * reads back. A fresh random IV is drawn on each call, so the same input encrypts to different
     * text each time. Failures return the value of a CryptoHelper built from null.
     */
    public static String encryptAes(String str) {
        String key = AppConfig.aesSecretKey;
        CryptoHelper cryptoResult;

        try {
            if (CryptoHelper.isValidKeyLength(key)) {
                String clearText = str;
                SecureRandom random = new SecureRandom();
                byte bytes[] = new byte[8];
                random.nextBytes(bytes);
                // Eight random bytes are passed through CryptoHelper.encodeBytes, and the UTF-8
                // bytes of that text become the IV. AES-CBC accepts only a 16-byte IV, so any
                // other length makes cipher.init throw and the catch runs.
                byte[] saltBytes = CryptoHelper.encodeBytes(bytes).getBytes("UTF-8");
                IvParameterSpec iv = new IvParameterSpec(saltBytes);
                byte[] keyBytes = key.getBytes("UTF-8");
                SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, skeySpec, iv);
                byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
                // The IV is placed before the ciphertext so decryptAes can take it from the first
                // 16 bytes; for example, a 5-byte input pads to one 16-byte block, giving 32 bytes
                // before Base64.
                ByteBuffer byteBuffer = ByteBuffer.allocate(saltBytes.length + encrypted.length);
                byteBuffer.put(saltBytes);
                byteBuffer.put(encrypted);
                cryptoResult = new CryptoHelper(Base64.encodeToString(byteBuffer.array(), Base64.DEFAULT));
            } else {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
        } catch(Throwable e) {
            e.printStackTrace();
            Object fallback = CryptoHelper.fallbackValue;
            e.getMessage();
            cryptoResult = new CryptoHelper(null);
        }

        return cryptoResult.value;
    }

    /**
     * Ends the session completely: it clears Razorpay Checkout's stored user data, resets the
     * static session fields and empties eight preference files. It then restarts the launcher
     * activity in a new task and ends the process. language_pref is not among the cleared files,
     * so the chosen language survives logout.
     */
    public static void logout(Context context) {
        Checkout.clearUserData(context);

        sessionToken = "";
        sessionKey = "";
        currentUser = new User();
        newsPanels = new ArrayList<>();
        pendingTopic = "";

        // commit() writes synchronously, so each file is empty on disk before System.exit below
        // ends the process.
        SharedPreferences sharedpreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        sharedpreferences = context.getSharedPreferences("ift_pin_pref", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        // Restart the app
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // makeRestartActivityTask clears the existing task stack, so the app comes back at its
        // launch screen rather than on a screen that needs a login.
        Intent intent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
        context.startActivity(intent);
        // Ends the process so no static state or running component from the old session carries
        // over into the restarted app.
        System.exit(0);
    }

    /**
     * Lower-cases the language code before building the Locale. The configuration is updated
     * twice, once through setLocale and once through the older locale field. A null language
     * throws inside the try and is only logged, leaving the locale unchanged.
     */
    public static void setAppLocale(androidx.appcompat.app.AppCompatActivity activity, String language) {
        try {
            Resources resources = activity.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.setLocale(new Locale(language.toLowerCase()));
            resources.updateConfiguration(conf, dm);
            conf.locale = new Locale(language.toLowerCase());
            resources.updateConfiguration(conf, dm);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable result dialog for a recharge response of the form {"status",
     * "message"} and plays a matching sound. If parsing fails, status keeps "0" and message stays
     * empty; if only "message" is missing, the status read before it is kept. Only the OK button
     * closes the dialog, and it finishes the activity only for a success status.
     */
    public static void showRechargeStatusPopup(String jsonstr, Context context, Activity activity) {
        String status = "0";
        String message = "";

        try {
            JSONObject object = new JSONObject(jsonstr);
            status = object.getString("status");
            message = object.getString("message");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_view, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        Button btnOk = view.findViewById(R.id.btnOk);

        String title = "";
        // CODE_84 is shown as success and CODE_85 as failure; every other status, including the
        // default "0", falls through to pending.
        if(status.equals(StatusCodes.CODE_84.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.green));
            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
            title = "RECHARGE SUCCESS";
        } else if(status.equals(StatusCodes.CODE_85.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
            title = "RECHARGE FAILED";
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
            ivImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
            title = "RECHARGE PENDING";
        }

        tvTitle.setText(title);
        tvMessage.setText(message);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated popup layout draw its own shape
        // instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        // The title string doubles as the sound key, so these titles must stay spelled exactly
        // like the case labels in getStatusRingtoneUri, or the default success sound plays.
        Ringtone ringtone = RingtoneManager.getRingtone(context, getStatusRingtoneUri(context, title));
        ringtone.play();

        // Copied into a final local because the lambda below can only capture effectively final
        // variables, and status was reassigned above.
        String finalStatus = status;
        btnOk.setOnClickListener(view1 -> {
            alertDialog.dismiss();

            if(finalStatus.equals(StatusCodes.CODE_84.toString()))
                activity.finish();
        });
    }

    /**
     * Shows a scratch card dialog with the cashback title and an HTML message. It then marks the
     * notification with notifId as shown in the JSON array stored under "notif" in notif_pref. The
     * reveal listener callbacks do nothing, so scratching has no effect beyond the view itself.
     */
    public static void showCashbackDialog(Context context, Activity activity, String cashback_title, String cashback_message, int notifId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cashback_view, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ScratchView scratchView = view.findViewById(R.id.scratch_view);

        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
            }
        });

        tvTitle.setText(cashback_title);
        tvMessage.setText(fromHtmlText(cashback_message));

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        // If notif_pref has no "notif" key, nothing is recorded and the dialog is simply shown.
        SharedPreferences sharedPreferences = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if(sharedPreferences.contains("notif")) {
            String notif = sharedPreferences.getString("notif", "");

            try {
                JSONArray jarray = new JSONArray(notif);
                JSONArray newJArray = new JSONArray();
                // Each entry is copied into a new array, with is_cashback_shown set on those whose
                // "id" equals notifId, and the stored string is rewritten from that array. An
                // entry without an integer "id" throws JSONException, which is only logged.
                for(int index = 0; index < jarray.length(); index++) {
                    JSONObject object = jarray.getJSONObject(index);
                    if(object.getInt("id") == notifId)
                        object.put("is_cashback_shown", true);
                    newJArray.put(object);
                    notif = newJArray.toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("notif", notif);
                    editor.commit();
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Subscribes this device to a Firebase Cloud Messaging topic; the call returns at once and the
     * subscription finishes in the background.
     */
    public static void subscribeToTopic2(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()) {

                    }
                });
    }

    /**
     * matches() must cover the whole string. It needs a two-digit prefix from 01 to 37, a
     * PAN-shaped ten characters, an entity character from 1-9 or A-Z, a literal Z in either case
     * and one final digit or capital letter. For example, "27AAAAA0000A1Z5" passes, while
     * lower-case letters outside the Z position fail.
     */
    public static Boolean isValidGstin(String string) {
        Pattern pattern = Pattern.compile("([0][1-9]|[1-2][0-9]|[3][0-7])([A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[zZ]{1}[0-9A-Z]{1})");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * Accepts exactly ten digits starting with 6 to 9, so "9876543210" passes but "+919876543210"
     * or "5876543210" fail.
     */
    public static Boolean isValidMobile(String string) {
        Pattern pattern = Pattern.compile("[6-9][0-9]{9}");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * Five capitals, four digits and one capital, for example "ABCDE1234F"; a null input throws
     * NullPointerException from the matcher.
     */
    public static Boolean isValidPan(String string) {
        Pattern pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; a null bitmap gives null.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bytes = null;
        if(bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        return bytes;
    }

    /**
     * Returns null for null input, and also when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        if(bytes != null)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

    /**
     * Reads the whole content behind the URI into memory; any failure, such as a missing file or
     * denied permission, is logged and null is returned.
     */
    public static byte[] readUriBytes(TeldevikAEPSUploadDocuments activity, Uri uri) {
        byte[] bytes = null;
        try {
            InputStream iStream =   activity.getContentResolver().openInputStream(uri);
            bytes = IOUtils.toByteArray(iStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Falls back to "en" when no language has been saved.
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        String languageCode = "en";
        if(sp.contains("language_code"))
            languageCode = sp.getString("language_code", "en");
        return languageCode;
    }

    /**
     * Content URIs get their extension from the resolver's MIME type, for example "image/jpeg" to
     * "jpg". Other URIs take it from the file path. A URI with no scheme throws
     * NullPointerException on getScheme().equals, which is caught, so null is returned.
     */
    public static String getFileExtension(TeldevikAEPSUploadDocuments activity, Uri uri) {
        String extension = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            else
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }

    /**
     * FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the one-argument form.
     */
    public static Spanned fromHtmlText(String htmlString) {
        Spanned result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(htmlString);
        }

        return result;
    }

    /**
     * Calls equals on the constant, so a URI without a scheme goes to the extension branch instead
     * of throwing there. The extension is lower-cased before lookup, so "PDF" and "pdf" map alike.
     * Null is returned when the type is unknown or a lookup throws.
     */
    public static String getMimeType(TeldevikAEPSUploadDocuments activity, Uri uri) {
        String mimeType = null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = activity.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * Linear search returning the first operator whose operator_id equals the given id, or null
     * when none matches or the match has no image.
     */
    public static Bitmap getOperatorImage(String operator_id, ArrayList<Operator> mobileOperatorList) {
        Bitmap bitmap = null;
        for(int i = 0; i < mobileOperatorList.size(); i++) {
            Operator operator = mobileOperatorList.get(i);
            if(operator.operator_id.equals(operator_id)) {
                bitmap = operator.operator_image;
                break;
            }
        }
        return bitmap;
    }

    /**
     * Returns the list position of the first match, or -1 when none is found.
     */
    public static int indexOfOperator(String operator_id, ArrayList<Operator> mobileOperatorList) {
        int index = -1;
        for(int i = 0; i < mobileOperatorList.size(); i++) {
            Operator operator = mobileOperatorList.get(i);
            if(operator.getOperator_id().equals(operator_id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same first-match search as getOperatorImage, over electricity providers.
     */
    public static Bitmap getProviderImage(String operator_id, ArrayList<ElectricityProvider> electricityProviderList) {
        Bitmap bitmap = null;
        for(int i = 0; i < electricityProviderList.size(); i++) {
            ElectricityProvider electricityProvider = electricityProviderList.get(i);
            if(electricityProvider.operator_id.equals(operator_id)) {
                bitmap = electricityProvider.operator_image;
                break;
            }
        }
        return bitmap;
    }

    /**
     * Returns -1 when no provider has the id.
     */
    public static int indexOfProvider(String operator_id, ArrayList<ElectricityProvider> electricityProviderList) {
        int index = -1;
        for(int i = 0; i < electricityProviderList.size(); i++) {
            ElectricityProvider electricityProvider = electricityProviderList.get(i);
            if(electricityProvider.getOperator_id().equals(operator_id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static Uri getStatusRingtoneUri(Context context, String status) {
        Uri path;
        switch(status) {
            case "RECHARGE SUCCESS":
                path = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.success);
                break;
            case "RECHARGE PENDING":
                path = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.pending);
                break;
            case "RECHARGE FAILED":
                path = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.failed);
                break;
            default:
                path = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.success);
                break;
        }
        return path;
    }

    /**
     * Matches the id's two-letter prefix in the order shown, returning that prefix, or "all" when
     * none matches. A null id throws NullPointerException.
     */
    public static String getUserType(User currentUser) {
        String userType = "all";
        if(currentUser.getId().startsWith("MA"))
            userType = "MA";
        else if(currentUser.getId().startsWith("MD"))
            userType = "MD";
        else if(currentUser.getId().startsWith("DT"))
            userType = "DT";
        else if(currentUser.getId().startsWith("RT"))
            userType = "RT";
        else if(currentUser.getId().startsWith("CT"))
            userType = "CT";
        else if(currentUser.getId().startsWith("PT"))
            userType = "PT";
        else if(currentUser.getId().startsWith("WL"))
            userType = "WL";
        else if(currentUser.getId().startsWith("AU"))
            userType = "AU";
        return userType;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that is
     * logged and false is returned.
     */
    public static Boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the top activity of the most recent running task and compares its package with
     * "in.srplus". An empty task list or a missing service throws inside the try, so false is
     * returned.
     */
    public static boolean isAppInForeground(Context context) {
        Boolean isForegroundRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String details = componentInfo.getPackageName();
            isForegroundRunning = details.equals("in.srplus");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return isForegroundRunning;
    }

    /**
     * An empty path shows the placeholder directly; otherwise the path is joined to
     * AppConfig.imageBaseUrl. DiskCacheStrategy.ALL keeps both the downloaded and the resized
     * image on disk. A null path throws NullPointerException, which is caught, leaving the view
     * unchanged.
     */
    public static void loadAppImage(Context context, ImageView imageView, String path) {
        try {
            if(!path.equals("")) {
                path = AppConfig.imageBaseUrl + path;
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(context).load(path).placeholder(R.drawable.background_7).apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadAppImage, but the path is joined to ApiUrls.bannerBaseUrl.
     */
    public static void loadBannerImage(Context context, ImageView imageView, String path) {
        try {
            if(!path.equals("")) {
                path = ApiUrls.bannerBaseUrl + path;
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(context).load(path).placeholder(R.drawable.background_7).apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the path as given, with no base URL added, so callers pass a full URL or local URI; it
     * uses the gray placeholder.
     */
    public static void loadRawImage(Context context, ImageView imageView, String path) {
        try {
            if(!path.equals("")) {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(context).load(path).placeholder(R.drawable.gray_background).apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.gray_background);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadAppImage, but it uses ApiUrls.thumbnailBaseUrl and the image placeholder
     * drawable.
     */
    public static void loadThumbnailImage(Context context, ImageView imageView, String path) {
        try {
            if(!path.equals("")) {
                path = ApiUrls.thumbnailBaseUrl + path;
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(context).load(path).placeholder(R.drawable.ic_image_placeholder)
                        .apply(options).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_image_placeholder);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns given phrases of the TextView's current text into tappable, underlined links, each
     * running its own click listener. Only the first occurrence of each phrase is linked. A phrase
     * not found gives a start of -1, so setSpan throws and the whole call is logged and abandoned
     * before the text is replaced.
     */
    public static void setClickableLinks(TextView tvMessage, Pair<String, View.OnClickListener>... pairs) {
        try {
            SpannableString spannableString = new SpannableString(tvMessage.getText());
            class CustomClickableSpan extends ClickableSpan {
                final View.OnClickListener onClick;
                public CustomClickableSpan(View.OnClickListener onClick) {
                    this.onClick = onClick;
                }
                @Override
                public void onClick(@NonNull View widget) {
                    // Moves the selection to position 0 so the tapped span does not stay
                    // highlighted. The cast to Spannable holds because the text is set with
                    // BufferType.SPANNABLE below.
                    Selection.setSelection(((Spannable) ((TextView)widget).getText()), 0);
                    widget.invalidate();
                    onClick.onClick(widget);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the span in the theme's link color and underlined, whatever the
                    // TextView's own text color is.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            }
            for (Pair<String, View.OnClickListener> pair : pairs) {
                ClickableSpan span = new CustomClickableSpan(pair.second);
                int start = tvMessage.getText().toString().indexOf(pair.first);
                int end = start + pair.first.length();
                spannableString.setSpan(span, start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            MovementMethod movementMethod = new LinkMovementMethod();
            // Without a LinkMovementMethod the TextView does not route touches to ClickableSpans,
            // so the links would not respond.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a red asterisk to the trimmed label. The label is joined to the markup as it is, so
     * any HTML characters in it are parsed too.
     */
    public static void appendRequiredMark(TextView textView) {
        String label = textView.getText().toString().trim();
        String required = "<font color='#cc0000'>&#42;</font>";
        String text = label + required;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        else
            textView.setText(Html.fromHtml(text));
    }

    public static void openPlayStoreListing(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=in.srplus")));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the login-success toast, then stores the username and password encrypted with
     * encryptAes in login_pref. The flags mark the values as encrypted and the login as new.
     * logout clears this file.
     */
    public static void saveLoginCredentials(Context context, String username, String password) {

        showToast(context, context.getResources().getString(R.string.login_successful));

        SharedPreferences sharedpreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("username", encryptAes(username));
        editor.putString("password", encryptAes(password));
        editor.putBoolean("encrypted", true);
        editor.putBoolean("is_new", true);
        editor.commit();
    }

    /**
     * The null listener means OK only dismisses the dialog; showErrorDialog below builds the same
     * dialog.
     */
    public static void showSuccessAlert(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    public static void showErrorDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    // The signed-in user's details as JSON, kept for the session.
    public static String userData = "";

    /**
     * Gson builds the JSON from the User object's fields by reflection, not through its getters.
     */
    public static String serializeUser(User user) {
        return new com.google.gson.Gson().toJson(user);
    }

    /**
     * Only replaces the static userData string; nothing is parsed or checked.
     */
    public static void storeUserData(String data) {
        userData = data;
    }
}
