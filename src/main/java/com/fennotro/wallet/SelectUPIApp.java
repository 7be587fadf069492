/*
 * Lists the UPI apps returned by the server and decides what happens when one is tapped: return it
 * to the caller, continue to AddMoney, or open its Play Store page. onCreate sends the list
 * request and reads the isDMT or isOptionsView flag from the launching intent. navigateAfterLogin
 * parses the JSON array into UPIApp objects and binds them through UPIAppAdapter, whose row click
 * listener chooses where to go.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.UPIApp;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUPIApp extends AppCompatActivity implements LoginResultCallback {

    public ListView upiAppList;
    /**
     * These are boxed Booleans that are only read when a row is tapped, so reading them after the
     * request starts does not affect parsing.
     */
    public Boolean isDMT = false, isOptionsView = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_u_p_i_app);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        upiAppList = findViewById(R.id.lvUPIApps);

        new ApiRequestTask(this, SelectUPIApp.this, ApiUrls.UPI_APP_LIST,  new HashMap<String, String>(), this, true).sendRequest();

        Intent intent = getIntent();
        // The two extras are exclusive: if both are present, only isDMT is read and isOptionsView
        // stays false.
        if(intent.hasExtra("isDMT"))
            isDMT = intent.getBooleanExtra("isDMT", false);
        else if(intent.hasExtra("isOptionsView"))
            isOptionsView = intent.getBooleanExtra("isOptionsView", false);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String jsonResponse, boolean isError) {
        // On error no adapter is set, so the list stays blank.
        if(!isError) {
            ArrayList<UPIApp> upiApps = new ArrayList<>();

            try {
                // Every field is read with getString, so an entry missing any key throws. The
                // catch then ends the loop, and only the entries parsed before it are shown.
                JSONArray jsonArray = new JSONArray(jsonResponse);
                for(int i = 0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String app_name =  jsonObject.getString("app_name");
                    String app_logo = jsonObject.getString("app_logo");
                    String app_package_name = jsonObject.getString("app_package_name");
                    String upi_id = jsonObject.getString("upi_id");
                    String customer_bank_id = jsonObject.getString("customer_bank_id");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String name = jsonObject.getString("name");

                    // Note the argument order, where name comes before ac_holder_name, unlike the
                    // read order above.
                    UPIApp upiApp = new UPIApp(id, app_name, app_logo, app_package_name, upi_id, customer_bank_id, name, ac_holder_name);
                    upiApps.add(upiApp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is set even when parsing stopped early or the array was empty.
            UPIAppAdapter upiAppAdapter = new UPIAppAdapter(SelectUPIApp.this, upiApps);
            upiAppList.setAdapter(upiAppAdapter);

        }
    }

    /**
     * Inflates a new upi_app_view row for each position, fills in the app name and logo, and
     * attaches the click routing for that app.
     */
    public final class UPIAppAdapter extends ArrayAdapter<UPIApp> {

        public final Context FCTX;
        public final ArrayList<UPIApp> items;
        public final int resId;

        public UPIAppAdapter(Context context, ArrayList<UPIApp> items) {
            super(context, R.layout.upi_app_view, items);
            this.FCTX = context;
            this.resId = R.layout.upi_app_view;
            this.items=items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(FCTX);
            // convertView is ignored, so every call inflates a new row. The null parent also drops
            // the row root's layout parameters.
            View view = inflater.inflate(resId, null);

            final ImageView icon = view.findViewById(R.id.ivAppLogo);
            TextView name = view.findViewById(R.id.tvAppName);

            final UPIApp upiApp = items.get(position);

            name.setText(upiApp.getAppName());
            AppUtils.loadAppImage(FCTX, icon, upiApp.getAppLogo());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if(AppUtils.isPackageInstalled(FCTX, upiApp.getAppPackageName())) {
                        // In options mode the chosen app goes back to the caller as a RESULT_OK
                        // result and this screen finishes. The AddMoneyNew component only carries
                        // the extra.
                        if(isOptionsView) {
                            intent = new Intent(FCTX, AddMoneyNew.class);
                            intent.putExtra("UPIApp", upiApp);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else {
                            // Otherwise AddMoney is started with the app, and isDMT is passed on
                            // unchanged.
                            intent = new Intent(FCTX, AddMoney.class);
                            intent.putExtra("UPIApp", upiApp);
                            intent.putExtra("isDMT", isDMT);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // For an app that is not installed, its Play Store page is opened using
                        // the package name.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + upiApp.getAppPackageName()));
                    }
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }

}
