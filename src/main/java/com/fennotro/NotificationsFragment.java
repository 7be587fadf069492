/*
 * Shows the notification list passed in the fragment arguments in a ListView through
 * NotificationClickAdapter.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fennotro.data.NotificationClickAdapter;

import in.srplus.R;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a serializable "notifList"; without an arguments bundle
        // getArguments returns null and this line throws.
        ArrayList notifList = (ArrayList) getArguments().getSerializable("notifList");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notif, container, false);
        ListView lvNotifications = view.findViewById(R.id.lvNotifications);
        NotificationClickAdapter adapter = new NotificationClickAdapter(requireContext(), notifList);
        lvNotifications.setAdapter(adapter);

        return view;
    }
}
