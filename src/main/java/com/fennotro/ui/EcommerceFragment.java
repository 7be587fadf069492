/*
 * Shows the static fragment_ecommerce layout without loading any data, and locks the host's
 * navigation drawer once the activity exists.
 */
package com.fennotro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;

import in.srplus.R;

public class EcommerceFragment extends Fragment {

    public EcommerceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast assumes a HomeActivity host; any other activity makes this throw
        // ClassCastException before lockDrawer runs.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ecommerce, container, false);
    }
}
