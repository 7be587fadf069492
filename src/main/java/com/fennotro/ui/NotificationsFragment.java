/*
 * Shows saved notifications and then marks them all as read. onCreateView reads a JSON array from
 * the notif_pref preferences and builds Notif items in reverse stored order, with reformatted
 * dates. It hands these to NotificationAdapter, then rewrites the stored array with is_read set to
 * true on every entry. Finally it asks HomeActivity to refresh its notification count.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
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

public class NotificationsFragment extends Fragment {

    public ListView notificationsList;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast assumes a HomeActivity host; any other activity makes it throw
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        notificationsList = view.findViewById(R.id.lvNotifications);
        RelativeLayout emptyView = view.findViewById(R.id.empty_view);
        // The empty view shows when nothing is saved, when the array is empty, or when a JSON
        // failure stops the adapter from being set.
        notificationsList.setEmptyView(emptyView);

        ArrayList<Notif> notifList = new ArrayList<>();
        SharedPreferences sp_notif = requireContext().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sp_notif.contains("notif")) {
            String notifSaved = sp_notif.getString("notif", "");
            try {
                JSONArray jArr = new JSONArray(notifSaved);
                // Walks from the last stored entry to the first, so the entry stored last is
                // listed at the top.
                for (int i = jArr.length() - 1; i >= 0; i--) {
                    JSONObject jObject = jArr.getJSONObject(i);

                    String notifTitle = jObject.getString("notif_title");
                    String notifContent = jObject.getString("notif_body");
                    String notifTime = jObject.getString("notif_date");

                    Date notifDateTime = null;
                    // Dates are parsed as day/month/year with 12-hour time, seconds and an AM/PM
                    // marker. They are rewritten as day, abbreviated month name, year and
                    // hours:minutes, both formats using the default locale. An unparseable date
                    // gives an empty date string instead of dropping the entry.
                    SimpleDateFormat sourceSdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    try {
                        notifDateTime = sourceSdf.parse(notifTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat destSdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                    String notifDate = "";
                    if (notifDateTime != null) {
                        notifDate = destSdf.format(notifDateTime);
                    }

                    // getBoolean throws JSONException when is_read or is_cashback_shown is
                    // missing. That aborts the loop before the adapter is set and before anything
                    // is marked read; neither value is passed to Notif.
                    boolean isRead = jObject.getBoolean("is_read");

                    String imageUrl = jObject.getString("image_url");

                    boolean isCashbackShown = jObject.getBoolean("is_cashback_shown");

                    String additionalData = "";
                    notifList.add(new Notif(notifDate, notifTitle, notifContent, imageUrl, additionalData));
                }
                NotificationAdapter adapter = new NotificationAdapter(requireContext(), notifList);
                notificationsList.setAdapter(adapter);

                // Every stored entry, in its original order, gets is_read true and is saved with
                // commit, which writes synchronously. updateNotificationCount then runs even when
                // nothing was saved or parsing failed.
                JSONArray newJArray = new JSONArray();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObject = jArr.getJSONObject(i);
                    jObject.put("is_read", true);
                    newJArray.put(jObject);
                }
                String jsonString = newJArray.toString();
                SharedPreferences.Editor editor = sp_notif.edit();
                editor.putString("notif", jsonString);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((HomeActivity) requireActivity()).updateNotificationCount();

        return view;
    }
}
