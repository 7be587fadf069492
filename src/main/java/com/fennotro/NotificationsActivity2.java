/*
 * Shows saved notifications in two swipeable tabs, informational and promotional, with a TabLayout
 * and ViewPager kept in step by listeners on each side. Each time the pager asks for a page, the
 * adapter reads the JSON array stored under "notif" in the "notif_pref" preferences, builds Notif
 * objects newest first with reformatted dates, and sorts them into the two lists by type. It then
 * writes the array back with every entry marked read. The list for the page's position goes to a
 * new NotificationsFragment through its argument bundle.
 */
package com.fennotro;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.Notif;
import com.fennotro.data.FlagConstants;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity2 extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override

    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications2);

        getSupportActionBar().setTitle(R.string.notifications);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.informational));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.promotional));

        final NotificationsPagerAdapter notificationsPagerAdapter = new NotificationsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(notificationsPagerAdapter);

        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager
        // when a tab is tapped, so the two stay in step either way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public final boolean onSupportNavigateUp() {

        // Back handling closes the screen before the superclass result is returned.
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    public final class NotificationsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The number of pages, taken from the tab count; two tabs are added in onCreate.
         */
        public final int count;

        public NotificationsPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public final int getCount() {
            return count;
        }

        @Override
        public final Fragment getItem(int position) {

            // Both lists are rebuilt on every getItem call, but only the one matching the position
            // is passed on.
            ArrayList<Notif> informationalNotifList = new ArrayList<>();
            ArrayList<Notif> promotionalNotifList = new ArrayList<>();

            SharedPreferences notifSharedPreferences = getSharedPreferences("notif_pref", MODE_PRIVATE);
            if(notifSharedPreferences.contains("notif")) {
                String notif_data = notifSharedPreferences.getString("notif", "");

                try {
                    JSONArray jsonArray = new JSONArray(notif_data);
                    // The walk runs backwards so the last stored entry is listed first; for an
                    // array of 3 the order is indices 2, 1, 0.
                    for (int i = jsonArray.length()-1; i >= 0; i--) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String notifyType = jsonObject.getString("notif_type");
                        String title = jsonObject.getString("notif_title");
                        String body = jsonObject.getString("notif_body");
                        String date = jsonObject.getString("notif_date");
                        // The value is dropped, but getBoolean throws JSONException if the key is
                        // absent or not boolean, which ends parsing and skips the write-back
                        // below.
                        jsonObject.getBoolean("is_read");
                        String image_url = jsonObject.getString("image_url");
                        jsonObject.getBoolean("is_cashback_shown");

                        // Stays empty if the stored date does not parse, and the notification is
                        // still shown with an empty date.
                        String strDate = "";
                        try {
                            // Input is day/month/year with a 12-hour clock, seconds and an am/pm
                            // marker; output keeps day, abbreviated month name, year, hours,
                            // minutes and the marker.
                            Date d = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").parse(date);
                            strDate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Notif notification = new Notif(strDate, title, body, image_url, notifyType);

                        // Any type other than the promotional constant, including unknown ones, is
                        // treated as informational.
                        if (notifyType.equals(FlagConstants.PROMOTIONAL.toString())) {
                            promotionalNotifList.add(notification);
                        } else {
                            informationalNotifList.add(notification);
                        }

                    }

                    // Every entry is marked read in its stored order, not only those shown on this
                    // page, and this runs again for each page built.
                    JSONArray todoItemsArray = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject notifData = jsonArray.getJSONObject(i);
                        notifData.put("is_read", true);
                        todoItemsArray.put(notifData);
                    }

                    String notifyDataString = todoItemsArray.toString();
                    SharedPreferences.Editor notifEditor;
                    notifEditor = notifSharedPreferences.edit();
                    notifEditor.putString("notif", notifyDataString);
                    // commit writes synchronously, so the read flags are stored before the
                    // fragment is returned.
                    notifEditor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Fragment fragment = new NotificationsFragment();
            Bundle bundle = new Bundle();
            // Position 0 gets the informational list and any other position the promotional list.
            bundle.putSerializable("notifList", position == 0 ? informationalNotifList : promotionalNotifList);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

}
