/*
 * Grid adapter that pairs a title list with a drawable resource list by position. The title list
 * sets the item count, getItem returns the title and the position serves as the id.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import in.srplus.R;

import java.util.ArrayList;

public final class GridImageAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<String> titles;
    public final ArrayList<Integer> images;

    public GridImageAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> images) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every position and convertView is ignored. images must hold
        // at least as many entries as titles, or this throws at the first position past its end.
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);
        CardView cardView = view.findViewById(R.id.cardView);

        imageView.setImageResource(images.get(position));
        textView.setText(titles.get(position));

        return view;
    }
}
