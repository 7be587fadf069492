/*
 * Shows the user's packages fetched from the server, with a shimmer placeholder until the reply
 * arrives. onCreate reads two permission flags from the launching intent, hides the list and calls
 * loadPackages. The reply comes back through navigateAfterLogin, which reads the limit block and
 * the package array, may hide the add button, and binds a PackageAdapter. The add button and each
 * row's edit and rename buttons open other screens for a result, and an OK return on any of their
 * three request codes reloads the list. The inner adapter reads the outer isEditPackage flag every
 * time it builds a row.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Packages extends AppCompatActivity implements LoginResultCallback {

    public ListView packageList;
    public FloatingActionButton addPackageButton;
    /**
     * Both flags stay false unless the launching intent carries both extras. isCreatePackage
     * decides whether the add button is shown, and isEditPackage decides whether each row shows
     * its edit and rename buttons.
     */
    public Boolean isCreatePackage = false, isEditPackage = false;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Sends an empty parameter map to the packages endpoint and passes this activity as the
     * callback, so the reply arrives in navigateAfterLogin. The first load from onCreate passes
     * false, and reloads after a returned screen pass true.
     */
    public final void loadPackages(Boolean isLoad){
        new ApiRequestTask(this, this, ApiUrls.PACKAGES, new HashMap<>(), this, isLoad).sendRequest();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111, 2222 and 3333 are the codes used by the edit, rename and add launches in this
        // class. A canceled return keeps the current list.
        if ((requestCode == 1111 && resultCode == RESULT_OK) || (requestCode == 2222 && resultCode == RESULT_OK) || (requestCode == 3333 && resultCode == RESULT_OK)){
            loadPackages(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addPackageButton = findViewById(R.id.fabAddPackage);
        packageList = findViewById(R.id.lvPackages);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // If only one of the two extras is sent, neither is read and both flags keep their false
        // defaults.
        if (intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            isCreatePackage = intent.getBooleanExtra("is_create_package", false);
            isEditPackage = intent.getBooleanExtra("is_edit_package", false);
        }

        addPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Packages.this, CreatePackage.class), 3333);
            }
        });

        // The list stays hidden behind the shimmer until a successful reply in navigateAfterLogin
        // swaps them.
        packageList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadPackages(false);

        // navigateAfterLogin can also hide the button but never shows it, so once hidden here it
        // stays hidden.
        if (!isCreatePackage){
            addPackageButton.setVisibility(View.GONE);
        }
        ViewUtils.applyClickEffect(addPackageButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // On an error reply nothing changes: the shimmer keeps running and the list stays hidden.
        if (!isError){
            packageList.setVisibility(View.VISIBLE);
            ArrayList<com.fennotro.data.Package> packages = new ArrayList<>();

            shimmerLayout.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(result);

                JSONObject jsonObject = object.getJSONObject("limit");
                String packageLimit = jsonObject.getString("package_limit");
                String packageCount = jsonObject.getString("package_count");

                // A limit or count that does not parse as an integer falls back to 0. For example,
                // limit "abc" and count "0" give 0 >= 0, so the add button is hidden.
                Integer packageLimitValue;
                try {
                    packageLimitValue = Integer.parseInt(packageLimit);
                }catch (Exception e){
                    packageLimitValue = 0;
                }

                Integer packageCountValue;
                try {
                    packageCountValue = Integer.parseInt(packageCount);
                }catch (Exception e){
                    packageCountValue = 0;
                }

                // For example, limit 5 and count 5 hide the button, while count 4 leaves whatever
                // visibility onCreate set.
                if (packageCountValue >= packageLimitValue){
                    addPackageButton.setVisibility(View.GONE);
                }

                JSONArray jsonArray = object.getJSONArray("packages");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String packageId = obj.getString("package_id");
                    String packageName = obj.getString("package_name");
                    String customerType = obj.getString("customer_type");

                    packages.add(new com.fennotro.data.Package(packageId, packageName, customerType));
                }
            }catch (Exception e){
                // A malformed reply stops parsing at the failing step. Packages already added stay
                // in the list, and a failure in the limit block means the array is never read.
                e.printStackTrace();
            }

            // The adapter is bound even when parsing failed, so an empty list falls through to the
            // empty view set just below.
            PackageAdapter adapter = new PackageAdapter(Packages.this, packages);
            packageList.setAdapter(adapter);
            packageList.setEmptyView(emptyView);
        }
    }

    /**
     * Builds one row per Package with its name and edit and rename buttons. Each button starts a
     * screen for a result that the outer onActivityResult handles.
     */
    public final class PackageAdapter extends ArrayAdapter<com.fennotro.data.Package> {

        public final Context context;
        public final int layoutResID;
        public final ArrayList<com.fennotro.data.Package> packages;

        public PackageAdapter(Context context, ArrayList<com.fennotro.data.Package> packages) {
            super(context, R.layout.package_view, packages);
            this.context = context;
            layoutResID = R.layout.package_view;
            this.packages = packages;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call with no parent, and convertView is never reused.
            View view = layoutInflater.inflate(layoutResID, null);

            TextView packageName = view.findViewById(R.id.tvPackageName);
            Button editButton = view.findViewById(R.id.btnEdit), renameButton = view.findViewById(R.id.btnRename);

            if (!isEditPackage){
                editButton.setVisibility(View.GONE);
                renameButton.setVisibility(View.GONE);
            }

            com.fennotro.data.Package currentPackage = packages.get(position);
            packageName.setText(currentPackage.getPackage_name());

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    intent.putExtra("Package", currentPackage);
                    startActivityForResult(intent, 1111);
                }
            });

            renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    // Rename opens the same CreatePackage screen as the add button, but with the
                    // package attached and "isEdit" set to true.
                    intent.putExtra("Package", currentPackage);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ViewUtils.applyClickEffect(editButton, renameButton);

            return view;
        }
    }
}
