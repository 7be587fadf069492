/*
 * Fills a list row for each notification with its date, title, HTML-rendered body and optional
 * image. The image loads through Picasso on a task posted to the main thread. Each row is tinted
 * with one random opaque color shared by its border, background, icon and dividers.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;

import in.srplus.R;

import java.util.ArrayList;
import java.util.Random;

public final class NotificationAdapter extends ArrayAdapter<Notif> {
	public final Context context;
	public final int layoutRes;
	public final ArrayList<Notif> notifications;

	public NotificationAdapter(Context context, ArrayList<Notif> notifications) {
		super(context, R.layout.notification_view, notifications);
		this.context = context;
		this.layoutRes = R.layout.notification_view;
		this.notifications = notifications;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A new row is inflated on every call, and with a null parent the root layout params of
		// notification_view are not applied.
		View rowView = layoutInflater.inflate(layoutRes, null);

		RoundRectView notif_layout = rowView.findViewById(R.id.notif_layout);
		View background = rowView.findViewById(R.id.background);
		ImageView imageView = rowView.findViewById(R.id.imageView);
		View vertical_divider = rowView.findViewById(R.id.vertical_divider);
		TextView tvNotificationDate = rowView.findViewById(R.id.tvNotificationDate);
		TextView tvNotificationTitle = rowView.findViewById(R.id.tvNotificationTitle);
		TextView tvNotificationBody = rowView.findViewById(R.id.tvNotificationBody);
		LinearLayout image_layout = rowView.findViewById(R.id.image_layout);
		View horizontal_divider = rowView.findViewById(R.id.horizontal_divider);
		ImageView ivNotificationImage = rowView.findViewById(R.id.ivNotificationImage);

		Notif notif = notifications.get(position);
		tvNotificationDate.setText(notif.getNotif_date());
		tvNotificationTitle.setText(notif.getNotif_title());
		tvNotificationBody.setText(AppUtils.fromHtmlText(notif.getNotif_body()));

		String notif_image = notif.getNotif_image();
		// An empty image string hides the whole image area, and any other value is handed to
		// Picasso as the image location.
		if (!notif_image.equals("")) {
			BitmapImageTarget target = new BitmapImageTarget(ivNotificationImage);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new PicassoLoadTask(notif_image, target));
		} else {
			image_layout.setVisibility(View.GONE);
		}

		Random rnd = new Random();
		// nextInt(256) gives 0 to 255 for each channel, with alpha fixed at 255; for example 255,
		// 30, 144, 255 is a solid blue. The color is drawn afresh on every call, so a row changes
		// color each time it is rebuilt.
		int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		notif_layout.setBorderColor(color);
		background.setBackgroundColor(color);
		imageView.setColorFilter(color);
		vertical_divider.setBackgroundColor(color);
		horizontal_divider.setBackgroundColor(color);

		return rowView;
	}
}
