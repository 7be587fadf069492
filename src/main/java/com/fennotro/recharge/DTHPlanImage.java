/*
 * Shows a zoomable DTH plan image. The image path is either fetched by operator id through
 * ApiRequestTask or read from a PlanImage extra, and both paths prefix it with
 * AppConfig.BASE_IMAGE_URL before Picasso loads it.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.squareup.picasso.Picasso;

import in.srplus.R;

import java.util.HashMap;

public class DTHPlanImage extends AppCompatActivity implements LoginResultCallback {

    public PhotoView planImage;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        planImage = findViewById(R.id.imageView);
        emptyView = findViewById(R.id.emptyView);

        Intent intent = getIntent();
        // OperatorID wins when both extras are present; with neither, nothing loads and the empty
        // view keeps its layout state.
        if (intent.hasExtra("OperatorID")) {
            String operatorId = intent.getStringExtra("OperatorID");
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppUtils.encryptAes(operatorId));
            // The activity is passed as its own LoginResultCallback, and navigateAfterLogin below
            // handles the returned path.
            new ApiRequestTask(DTHPlanImage.this, DTHPlanImage.this, ApiUrls.DTH_PLAN_IMAGE, params, DTHPlanImage.this, true).sendRequest();
        } else if (intent.hasExtra("PlanImage")) {
            String plan_image = intent.getStringExtra("PlanImage");
            String planImageUrl = new StringBuilder().append(AppConfig.BASE_IMAGE_URL).append(plan_image).toString();
            Picasso.get().load(planImageUrl).into(planImage);
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // An error result changes nothing on screen.
        if (!isError) {
            // An empty path shows the empty view instead of loading an image.
            if (!result.equals("")) {
                String image = new StringBuilder().append(AppConfig.BASE_IMAGE_URL).append(result).toString();
                Picasso.get().load(image).into(planImage);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
