/*
 * Fragment that lists mobile plans grouped under headings and returns the chosen plan to its host
 * activity as a result. It reads a plan list and a dynamic-service flag from its arguments, builds
 * one heading block per MobilePlanHeading with one row per MobilePlanDetails, and a tap on a row
 * sets RESULT_OK with the amount and finishes the host.
 */
package app.recharge.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.data.ViewUtils;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;

import in.srplus.R;

import java.util.ArrayList;

public class MobilePlansFragment2 extends Fragment {

    /**
     * Heading groups, read from the plansList argument each time the view is created.
     */
    public ArrayList<MobilePlanHeading> plans;

    public LinearLayout layout;
    /**
     * Read from IsDynamicService. Bundle.getBoolean gives false when the key is absent, so the
     * MobileActivity result is the default.
     */
    public Boolean dynamicService;

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        plans = (ArrayList<MobilePlanHeading>) getArguments().getSerializable("plansList");
        dynamicService = getArguments().getBoolean("IsDynamicService");
        View view = inflater.inflate(R.layout.fragment_mobile_plans1, container, false);

        layout = view.findViewById(R.id.plansLayout);
        // Clears any children the layout file places in the container before the plan blocks are
        // added.
        layout.removeAllViews();

        for (int i=0; i<plans.size(); i++) {
            MobilePlanHeading obj = plans.get(i);

            View view1 = getLayoutInflater().inflate(R.layout.plan_heading_view, null);

            TextView tvHeading = view1.findViewById(R.id.tvHeading);
            LinearLayout planView = view1.findViewById(R.id.planView);

            tvHeading.setText(obj.getHeading());
            planView.removeAllViews();

            // Rows go into this heading's planView, and the heading block joins the outer layout
            // only after all its rows.
            for (int j=0; j<obj.getDetailsList().size(); j++) {
                MobilePlanDetails details = obj.getDetailsList().get(j);

                View view2 = getLayoutInflater().inflate(R.layout.plan_view_1, null);

                TextView tvAmount = view2.findViewById(R.id.tvPlanAmount);
                TextView tvDescription = view2.findViewById(R.id.tvDescription);
                TextView tvValidity = view2.findViewById(R.id.tvValidity);

                tvDescription.setText(details.getDescription());
                tvAmount.setText(details.getRechargeAmount());
                // The displayed validity carries a "Validity: " prefix, which also ends up in the
                // Description extra below.
                tvValidity.setText("Validity: "+ details.getValidity());

                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent;
                        if(dynamicService) {
                            intent = new Intent(requireContext(), Service.class);
                            // Description joins the description and validity texts with a newline,
                            // so it includes that prefix.
                            intent.putExtra("Description", tvDescription.getText().toString().trim() + "\n" + tvValidity.getText().toString().trim());
                        } else {
                            intent = new Intent(requireContext(), MobileActivity.class);
                        }

                        // Both branches set Amount from the row's displayed amount text, trimmed.
                        intent.putExtra("Amount", tvAmount.getText().toString().trim());
                        // The intent is only handed back as a result and not started here, so its
                        // target class matters only if the caller reads it.
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });

                ViewUtils.applyClickEffect(view2);

                planView.addView(view2);
            }
            layout.addView(view1);
        }

        return view;
    }
}
