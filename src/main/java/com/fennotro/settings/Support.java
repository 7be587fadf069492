/*
 * Shows support contact details fetched from the server and turns them into actions: phone calls,
 * a chat link, a map search and social links. onCreate sends one request through ApiRequestTask
 * with this activity as its LoginResultCallback, and navigateAfterLogin parses the JSON reply into
 * the text views and link fields. Phone taps go through callWithPermission, which either dials at
 * once or asks for CALL_PHONE with a request code tied to that number. onRequestPermissionsResult
 * maps the code back to the same view and dials. requestType records which kind of request a reply
 * belongs to.
 */
package com.fennotro.settings;

import forms.FormUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Support extends AppCompatActivity implements LoginResultCallback {

    /**
     * The phone views double as data: their trimmed text is read back and dialled, with callNumber
     * adding the "+91" prefix, so the views hold the number without it.
     */
    public TextView customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, supportEmail, salesEmail, address;
    public LinearLayout supportLayout1, supportLayout2;

    /**
     * Each link stays empty until a server reply sets it, and the matching click handler ignores
     * taps while it is still empty.
     */
    public String youtube_link = "", facebook_link = "", telegram_link = "", instagram_link = "", twitter_link = "";

    /**
     * Set before a request is sent so navigateAfterLogin knows how to parse the reply. Value 1
     * selects the contact-details format and 2 the links format, which uses "insta_link" where the
     * first uses "instagram_link".
     */
    public Integer requestType = 0;
    public final Integer customerSupportRequest = 1, linksRequest = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerSupport1 = findViewById(R.id.tvCustomerSupport1);
        customerSupport2 = findViewById(R.id.tvCustomerSupport2);
        salesSupport1 = findViewById(R.id.tvSalesSupport1);
        salesSupport2 = findViewById(R.id.tvSalesSupport2);
        whatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
        supportEmail = findViewById(R.id.tvSupportEmail);
        salesEmail = findViewById(R.id.tvSalesEmail);
        address = findViewById(R.id.tvAddress);
        supportLayout1 = findViewById(R.id.linear1);
        supportLayout2 = findViewById(R.id.linear2);

        // Any "email" extra hides both support layouts, whatever its value, since only its
        // presence is checked.
        if (getIntent().hasExtra("email")) {
            supportLayout1.setVisibility(View.GONE);
            supportLayout2.setVisibility(View.GONE);
        }

        // Underlines the five views that respond to taps as call or chat actions.
        customerSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        customerSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        whatsAppSupport.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        customerSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing while the text is still empty, for example before the server
                // reply has filled it. Code 6479 ties this view to its branch in both
                // callWithPermission and onRequestPermissionsResult.
                if (!FormUtils.textEquals(customerSupport1, "")) {
                    callWithPermission(Support.this, 6479);
                }
            }
        });

        customerSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FormUtils.textEquals(customerSupport2, "")) {
                    // Every phone view has its own request code (6578, 3678, 3154 for the other
                    // three), so a permission result dials the number that was actually tapped.
                    callWithPermission(Support.this, 6578);
                }
            }
        });

        salesSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FormUtils.textEquals(salesSupport1, "")) {
                    callWithPermission(Support.this, 3678);
                }
            }
        });

        salesSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FormUtils.textEquals(salesSupport2, "")) {
                    callWithPermission(Support.this, 3154);
                }
            }
        });

        whatsAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FormUtils.textEquals(whatsAppSupport, "")) {
                    // The trimmed text is appended straight after a fixed "91" in the chat link,
                    // and the chooser is given an empty title.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + whatsAppSupport.getText().toString().trim()));
                    startActivity(Intent.createChooser(intent, ""));
                }
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FormUtils.textEquals(address, "")) {
                    // "geo:0,0?q=" asks the map app to search for the address text instead of
                    // showing a fixed point. setPackage limits the intent to the Google Maps
                    // package.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address.getText().toString().trim());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(Intent.createChooser(mapIntent, ""));
                }
            }
        });

        // requestType must be set before sending, because the reply is routed by it in
        // navigateAfterLogin. The request body is an empty map.
        requestType = customerSupportRequest;
        HashMap<String, String> postData = new HashMap<String, String>();
        new ApiRequestTask(this, this, ApiUrls.supportDetailsUrl, postData, Support.this, Boolean.TRUE).sendRequest();

        ViewUtils.applyClickEffect(customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, address);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // On error nothing changes, so the views keep their empty text and their taps stay inert.
        if (!isError) {
            if (requestType.compareTo(customerSupportRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Prefixing with "" forces a String. getString throws JSONException for a
                    // missing key, and since all fields share one try, every later field is
                    // skipped.
                    String jsonCustomerSupport = "" + jsonObject.getString("customer_support");
                    String jsonSalesSupport = "" + jsonObject.getString("sales_support");
                    String jsonWhatsAppSupport = jsonObject.getString("whatsapp_support");
                    String jsonSupportEmail = jsonObject.getString("support_email");
                    String jsonSalesEmail = jsonObject.getString("sales_email");
                    String jsonAddress = jsonObject.getString("address");

                    // Two numbers may come as one comma separated value
                    if (jsonCustomerSupport.contains(",")) {
                        // For "12345, 67890", split gives "12345" and " 67890", and trim removes
                        // the space. Only the first two parts are used, and without a comma the
                        // second view keeps its previous text.
                        String[] numbers = jsonCustomerSupport.split(",");
                        customerSupport1.setText(numbers[0].trim());
                        customerSupport2.setText(numbers[1].trim());
                    } else {
                        customerSupport1.setText(jsonCustomerSupport);
                    }

                    if (jsonSalesSupport.contains(",")) {
                        String[] numbers = jsonSalesSupport.split(",");
                        salesSupport1.setText(numbers[0].trim());
                        salesSupport2.setText(numbers[1].trim());
                    } else {
                        salesSupport1.setText(jsonSalesSupport);
                    }

                    whatsAppSupport.setText(jsonWhatsAppSupport);
                    supportEmail.setText(jsonSupportEmail);
                    salesEmail.setText(jsonSalesEmail);
                    address.setText(jsonAddress);

                    // These links are optional here and are read only when present, so a missing
                    // key leaves the earlier value. The Twitter link is not read in this branch.
                    if (jsonObject.has("youtube_link")) {
                        youtube_link = jsonObject.getString("youtube_link");
                    }

                    if (jsonObject.has("instagram_link")) {
                        instagram_link = jsonObject.getString("instagram_link");
                    }

                    if (jsonObject.has("telegram_link")) {
                        telegram_link = jsonObject.getString("telegram_link");
                    }

                    if (jsonObject.has("facebook_link")) {
                        facebook_link = jsonObject.getString("facebook_link");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(linksRequest) == 0) {
                // In the links reply all five keys are required. A missing one stops at that key,
                // leaving the fields before it updated and those after it unchanged.
                try {
                    JSONObject object = new JSONObject(response);
                    youtube_link = object.getString("youtube_link");
                    facebook_link = object.getString("facebook_link");
                    telegram_link = object.getString("telegram_link");
                    instagram_link = object.getString("insta_link");
                    twitter_link = object.getString("twitter_link");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ACTION_CALL dials without further confirmation and needs CALL_PHONE. It is reached only
     * after callWithPermission has seen the permission granted, or from a granted result.
     */
    public final void callNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:+91" + number));
        startActivity(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted, and that case is handled like a
        // denial by showing the toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code dials the same view that callWithPermission pairs it with, and any other code
        // is ignored.
        switch (requestCode) {
            case 6479: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber(customerSupport1.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            }
            case 6578: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber(customerSupport2.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            }
            case 3154: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber(salesSupport2.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            }
            case 3678: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber(salesSupport1.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    // Calls the number for the given request code, asking for the call permission first if needed
    public static void callWithPermission(Support support, int PermissionCode) {
        // When the permission is missing the call is deferred: requestPermissions returns at once,
        // and the number is dialled later in onRequestPermissionsResult under the same code.
        if (ContextCompat.checkSelfPermission(support, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            support.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(support, new String[]{Manifest.permission.CALL_PHONE}, PermissionCode);
        } else {
            // These codes must match the cases in onRequestPermissionsResult and the listeners in
            // onCreate. Any other code does nothing.
            switch (PermissionCode) {
                case 6479:
                    support.callNumber(support.customerSupport1.getText().toString().trim());
                    break;
                case 6578:
                    support.callNumber(support.customerSupport2.getText().toString().trim());
                    break;
                case 3678:
                    support.callNumber(support.salesSupport1.getText().toString().trim());
                    break;
                case 3154:
                    support.callNumber(support.salesSupport2.getText().toString().trim());
                    break;
            }
        }
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute requires. An
     * empty link is ignored, and a failure to start an activity, such as no app handling the URI,
     * is caught and logged.
     */
    public void onYoutubeChannelClick(View v) {
        if (!youtube_link.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the Facebook link, which either reply can fill.
     */
    public void onFacebookClick(View v) {
        if (!facebook_link.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Telegram link handler, which acts only after a reply has stored a non-empty URI.
     */
    public void onTelegramClick(View v) {
        if (!telegram_link.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegram_link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Instagram link comes from "instagram_link" in the details reply or "insta_link" in the
     * links reply.
     */
    public void onInstagramClick(View v) {
        if (!instagram_link.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * twitter_link is filled only by the links reply, so after the details reply alone this tap
     * does nothing.
     */
    public void onTwitterClick(View v) {
        if (!twitter_link.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitter_link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
