/*
 * Builds clickable notification rows, each showing the date, the title and either the image
 * thumbnail or the HTML body, never both. A tap opens NotificationDetailsActivity with that
 * notification. Thumbnails load through Picasso on a task posted to the main thread.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.NotificationDetailsActivity;

import in.srplus.R;

import java.util.ArrayList;

public final class NotificationClickAdapter extends ArrayAdapter<Notif> {
	public final Context context;
	public final int layoutRes;
	public final ArrayList<Notif> notifications;

	public NotificationClickAdapter(Context context, ArrayList<Notif> notifications) {
		super(context, R.layout.notification_view_1, notifications);
		this.context = context;
		this.layoutRes = R.layout.notification_view_1;
		this.notifications = notifications;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		View rowView = layoutInflater.inflate(layoutRes, null);

		TextView tvNotificationDate = rowView.findViewById(R.id.tvNotificationDate);
		TextView tvNotificationTitle = rowView.findViewById(R.id.tvNotificationTitle);
		TextView tvNotificationBody = rowView.findViewById(R.id.tvNotificationBody);
		ImageView ivNotificationImage = rowView.findViewById(R.id.ivNotificationImage);

		// Declared final so the click listener below can capture it.
		final Notif notif = notifications.get(position);
		tvNotificationDate.setText(notif.getNotif_date());
		tvNotificationTitle.setText(notif.getNotif_title());
		tvNotificationBody.setText(AppUtils.fromHtmlText(notif.getNotif_body()));

		String notif_image = notif.getNotif_image();
		// With an image, the thumbnail replaces the body text; without one, the body shows and the
		// image view is hidden. Both branches set both views.
		if (!notif_image.equals("")) {
			ivNotificationImage.setVisibility(View.VISIBLE);
			tvNotificationBody.setVisibility(View.GONE);

			ThumbnailTarget target = new ThumbnailTarget(ivNotificationImage);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new ThumbnailLoadTask(notif_image, target));
		} else {
			ivNotificationImage.setVisibility(View.GONE);
			tvNotificationBody.setVisibility(View.VISIBLE);
		}

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent i = new Intent(context, NotificationDetailsActivity.class);
				// Sent under the key "Notification"; putExtra accepts it only because Notif is
				// Serializable or Parcelable, so a receiver reads it back under that key.
				i.putExtra("Notification", notif);
				context.startActivity(i);
			}
		});

		return rowView;
	}
}
