/*
 * Shows a list of news items received as a serialized NewsList extra. Each row renders its HTML
 * text, with ProductImageGetter supplying inline images, beside a strip coloured at random. An
 * empty layout is added over the list and shown while there is no adapter or no items.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.NewsPanel;
import com.fennotro.ecommerce.data.ProductImageGetter;

import in.srplus.R;

import java.util.ArrayList;
import java.util.Random;

public class NewsList extends AppCompatActivity {

    public ListView newsListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        newsListView = findViewById(R.id.lvNews);

        Intent intent = getIntent();
        if(intent.hasExtra("NewsList")){
            // Without this extra no adapter is set, so the empty view below is what the user sees.
            ArrayList<NewsPanel> newsItems = (ArrayList<NewsPanel>) intent.getSerializableExtra("NewsList");
            NewsAdapter adapter = new NewsAdapter(NewsList.this, newsItems);
            newsListView.setAdapter(adapter);
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        View empty = layoutInflater.inflate(R.layout.empty_layout, null);
        // Added with the list's own layout params so it takes the list's place; ListView switches
        // between the two as the adapter's contents change.
        this.addContentView(empty, newsListView.getLayoutParams());
        newsListView.setEmptyView(empty);

    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class NewsAdapter extends ArrayAdapter<NewsPanel> {

        public final int layout;
        public final Context context;
        public final ArrayList<NewsPanel> newsItems;

        public NewsAdapter(Context context, ArrayList<NewsPanel> items) {
            super(context, R.layout.news_view, items);

            this.context = context;
            this.layout = R.layout.news_view;
            this.newsItems = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, so the HTML and the colour are built anew each
            // time a row is shown.
            convertView = LayoutInflater.from(context).inflate(layout, null);

            TextView tvNews = convertView.findViewById(R.id.tvNews);
            View view = convertView.findViewById(R.id.view);

            // Any exception while parsing leaves tvNews with the layout's text but keeps the row.
            try {
                Html.ImageGetter imageGetter = new ProductImageGetter(context, tvNews);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(newsItems.get(position).getNews(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
                } else {
                    tvNews.setText(Html.fromHtml(newsItems.get(position).getNews(), imageGetter, null));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Alpha fixed at 255 keeps the strip opaque, and each channel is drawn from 0 to 255.
            // A row may therefore get a different colour every time it is rebound while scrolling.
            Random random = new Random();

            int alpha = 255;
            int r = random.nextInt(256);
            int g = random.nextInt(256);
            int b = random.nextInt(256);
            int color = Color.argb(alpha, r, g, b);
            view.setBackgroundColor(color);

            return  convertView;
        }
    }

}
