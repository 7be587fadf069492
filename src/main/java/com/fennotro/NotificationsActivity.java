/*
 * Lists saved notifications from the notif_pref JSON array, last array entry first, then marks
 * every stored entry as read. Each entry's date is reformatted for display, and a parse failure
 * gives an empty date. The list and the read flags are updated only if the whole array parses.
 */
package com.fennotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Notif;
import com.fennotro.data.NotificationAdapter;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    public ListView notificationsList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        notificationsList = findViewById(R.id.lvNotifications);

        RelativeLayout empty_view = findViewById(R.id.empty_view);
        notificationsList.setEmptyView(empty_view);

        ArrayList<Notif> data = new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (pref.contains("notif")) {
            String notifs = pref.getString("notif", "");

            try {
                JSONArray notifArray = new JSONArray(notifs);
                // Walking from the end puts the last array entry at the top of the list.
                for (int i = notifArray.length() - 1; i >= 0; i--) {
                    JSONObject notifObject = notifArray.getJSONObject(i);

                    String notif_title = notifObject.getString("notif_title");
                    String notif_body = notifObject.getString("notif_body");
                    String notif_date = notifObject.getString("notif_date");
                    // getBoolean and getString throw JSONException on a missing key. One
                    // incomplete entry therefore skips the adapter and the read-marking below for
                    // all entries.
                    Boolean is_read = notifObject.getBoolean("is_read");
                    String image_url = notifObject.getString("image_url");
                    Boolean IsCashbackShown = notifObject.getBoolean("is_cashback_shown");

                    String date;
                    try {
                        // Input is day/month/year with 12-hour time, seconds and an AM/PM marker.
                        // The output drops the seconds and spells the month as a short name.
                        Date oneWayTripDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").parse(notif_date);
                        date = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(oneWayTripDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = "";
                    }

                    Notif notif = new Notif(date, notif_title, notif_body, image_url, "");
                    data.add(notif);

                }

                NotificationAdapter adapter = new NotificationAdapter(NotificationsActivity.this, data);
                notificationsList.setAdapter(adapter);

                // The second pass keeps the array's original order and every other field, setting
                // only is_read to true. commit writes it before onCreate returns.
                JSONArray outJsonArray = new JSONArray();
                for (int i = 0; i < notifArray.length(); i++) {
                    JSONObject notifObject = notifArray.getJSONObject(i);
                    notifObject.put("is_read", true);
                    outJsonArray.put(notifObject);
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("notif", outJsonArray.toString());
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
