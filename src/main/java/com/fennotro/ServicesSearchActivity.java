/*
 * Shows a searchable grid of services taken from HomeActivity.serviceStatuses, minus a fixed set
 * of excluded names and any entry for which ServiceStatus.getServiceStatus returns false. onCreate
 * builds that list once into services. Every edit of the search box then calls filterServices,
 * which rebuilds the whole grid from scratch. Tapping a tile opens SelectState or
 * SelectOperatorNew1 and passes the tapped ServiceStatus as the "ServiceStatus" extra.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ServiceStatus;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;

import in.srplus.R;

import java.util.ArrayList;

public class ServicesSearchActivity extends AppCompatActivity {

    public ImageView backIcon;
    public EditText searchInput;
    public GridLayout servicesGrid;
    public ArrayList<ServiceStatus> services = new ArrayList<>();

    public static final int placeholderValue = 0;

    /**
     * Matches the query as a case-insensitive substring of the service name, and an empty query
     * keeps every service. For example, "rech" matches "Mobile Recharge" because both sides are
     * lowercased before contains. Any exception is printed, and the grid stays in whatever state
     * it had reached.
     */
    public void filterServices(String query) {
        try {
            ArrayList<ServiceStatus> filteredList = new ArrayList<>();

            if (query.length() > 0) {
                for (int i = 0; i < services.size(); i++) {
                    ServiceStatus category = services.get(i);
                    if (category.getService_name().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(category);
                    }
                }
            } else {
                filteredList.addAll(services);
            }

            // Clears the old tiles so each call shows only the current matches instead of adding
            // to them.
            servicesGrid.removeAllViews();
            for (final ServiceStatus service : filteredList) {
                // Inflated with no parent because the layout params are supplied later, at
                // addView.
                View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                ImageView imageView = view.findViewById(R.id.imageView);
                TextView textView = view.findViewById(R.id.textView);

                AppUtils.loadAppImage(this, imageView, ApiUrls.SERVICE_IMAGE_URL + service.getImage());
                textView.setText(service.getService_name());
                // The listener captures the final loop variable, so each tile opens the service it
                // displays.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // Service id 6 goes through state selection first
                        if (service.getService_id().equals(String.valueOf(6))) {
                            intent = new Intent(ServicesSearchActivity.this, SelectState.class);
                        } else {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew1.class);
                        }
                        intent.putExtra("ServiceStatus", service);
                        startActivity(intent);
                    }
                });
                ViewUtils.applyClickEffect(view);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Weight 1 with width 0 makes the tiles in a row share the column space equally,
                // with 5 px margins on each side.
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                params.leftMargin = 5;
                params.rightMargin = 5;
                params.width = 0;

                servicesGrid.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_search);

        backIcon = findViewById(R.id.ivBack);
        searchInput = findViewById(R.id.txtSearch);
        servicesGrid = findViewById(R.id.glServices);

        ViewUtils.applyClickEffect(backIcon);

        services = new ArrayList<>();
        // services is filled only here, so later searches filter the list as it stood when the
        // activity was created.
        for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
            // Names are compared exactly and case-sensitively, so "AePS" and "AEPS" are both
            // excluded but "aeps" would not be.
            if (!serviceStatus.getService_name().equals("DMT") && !serviceStatus.getService_name().equals("TELDEVIK_DMT")
                    && !serviceStatus.getService_name().equals("AePS") && !serviceStatus.getService_name().equals("TELDEVIK_AEPS")
                    && !serviceStatus.getService_name().equals("MATM") && !serviceStatus.getService_name().equals("Money Transfer")
                    && !serviceStatus.getService_name().equals("Money Transfer 2") && !serviceStatus.getService_name().equals("AEPS")
                    && !serviceStatus.getService_name().equals("Aeps 2") && !serviceStatus.getService_name().equals("Micro ATM")
                    && !serviceStatus.getService_name().equals("Aadhaar Pay") && !serviceStatus.getService_name().equals("Refer & Earn")
                    && ServiceStatus.getServiceStatus(serviceStatus.getService_name(), HomeActivity.serviceStatuses)) {
                services.add(serviceStatus);
            }
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Reads the field itself and trims it, so leading or trailing spaces never
                    // affect matching.
                    String query = searchInput.getText().toString().trim();
                    filterServices(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // An empty query shows every retained service before the user types.
        filterServices("");
    }
}
