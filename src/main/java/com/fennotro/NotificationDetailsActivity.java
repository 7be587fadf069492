/*
 * Shows one notification passed as a serialized Notification extra: its date, title, HTML body and
 * optional image. The image is loaded by Picasso through ImageLoadTask, posted to the main thread,
 * and ImageLoadCallback writes the bitmap into imageView.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.AppUtils;
import com.fennotro.data.Notif;

import in.srplus.R;

public class NotificationDetailsActivity extends AppCompatActivity {

    public TextView titleView;
    public TextView bodyView;
    public TextView dateView;
    public ImageView imageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleView = findViewById(R.id.tvNotificationTitle);
        imageView = findViewById(R.id.ivNotificationImage);
        bodyView = findViewById(R.id.tvNotificationBody);
        dateView = findViewById(R.id.tvNotificationDate);

        Intent intent = getIntent();
        // Without the extra, the views keep their layout defaults.
        if (intent.hasExtra("Notification")) {
            Notif notif = (Notif) intent.getSerializableExtra("Notification");
            dateView.setText(notif.getNotif_date());
            titleView.setText(notif.getNotif_title());
            bodyView.setText(AppUtils.fromHtmlText(notif.getNotif_body()));

            String image_url = notif.getNotif_image();
            // An empty URL hides the image view. A non-empty one shows the view before loading, so
            // the bitmap has room when it arrives.
            if (!image_url.equals("")) {
                imageView.setVisibility(View.VISIBLE);

                ImageLoadCallback callback = new ImageLoadCallback(NotificationDetailsActivity.this);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The post runs the task on a later main-loop turn, after onCreate returns.
                mainHandler.post(new ImageLoadTask(image_url, callback));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
