/*
 * Shows DTH box packages that the caller passed in, lets the user filter them by name, and returns
 * the chosen package's details. No network call is made: the list arrives in the "PackageList"
 * extra and is kept in packages. Each search change rebinds the list with a filtered copy or the
 * full list. Tapping a row finishes with RESULT_OK and the package's name, amount, key and
 * description as extras.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;

public class SelectDTHBoxPackage extends AppCompatActivity {

    public SearchView searchView;
    public ListView packageList;
    public RelativeLayout emptyView;

    /**
     * Starts empty so the search filter still has a list to scan when no "PackageList" extra was
     * given.
     */
    public ArrayList<DTHBoxPackage> packages = new ArrayList<>();

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds a new adapter each call; the empty view is attached here, so it only takes effect
     * once this has run.
     */
    public final void populateList(ArrayList<DTHBoxPackage> packages) {
        PackageAdapter packageAdapter = new PackageAdapter(this, packages);
        packageList.setAdapter(packageAdapter);
        packageList.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthbox_package);

        getSupportActionBar().setTitle(R.string.select_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        packageList = (ListView) findViewById(R.id.lvPackage);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without the extra the list gets no adapter until the first search text change calls
        // populateList.
        if(intent.hasExtra("PackageList")) {
            // The caller must have stored an ArrayList of DTHBoxPackage under this key; the cast
            // is unchecked.
            packages = (ArrayList<DTHBoxPackage>) intent.getSerializableExtra("PackageList");
            populateList(packages);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                // Unlike the billing-unit screen, only the name is matched, ignoring case;
                // description and amount are not searched.
                if (query.length() > 0) {
                    ArrayList<DTHBoxPackage> newPackageList = new ArrayList<>();
                    for (int i = 0; i < packages.size(); i++) {
                        DTHBoxPackage p = packages.get(i);
                        if (p.getName().toLowerCase().contains(query.toLowerCase())) {
                            newPackageList.add(p);
                        }
                    }
                    populateList(newPackageList);
                } else {
                    populateList(packages);
                }
                return false;
            }
        });
    }

    public final class PackageAdapter extends ArrayAdapter<DTHBoxPackage> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<DTHBoxPackage> items;

        public PackageAdapter(Context context, ArrayList<DTHBoxPackage> objects) {
            super(context, R.layout.dth_box_package_view, objects);
            this.context = context;
            this.layoutId = R.layout.dth_box_package_view;
            this.items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);

            final DTHBoxPackage item = items.get(position);

            tvName.setText(item.getName());
            tvDescription.setText(item.getDescription());
            tvAmount.setText(item.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Four separate extras are returned instead of the package object, so the
                    // receiver reads them by these key names.
                    Intent intent = new Intent(context, Service.class);

                    intent.putExtra("Name", item.getName());
                    intent.putExtra("Amount", item.getAmount());
                    intent.putExtra("Key", item.getKey());
                    intent.putExtra("Description", item.getDescription());

                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
