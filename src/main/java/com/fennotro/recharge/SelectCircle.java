/*
 * onCreate picks the mode: in circle mode the list comes from the intent, and in state mode it
 * starts empty until navigateAfterLogin replaces it with the fetched states. circles always holds
 * the full list; the search listener builds filtered copies from it and hands each to showCircles,
 * which swaps in a fresh CircleAdapter. Rows call onCircleSelected, which either returns the pick
 * to the caller or opens the operator screen and stays open.
 */
package com.fennotro.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Circle;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.services.SelectOperatorNew;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Circle picker. The circles come in the "CircleList" extra and a pick is returned as CircleID and
 * CircleName. With "isStateView" (the home screen's state-wise service "6") the states are fetched
 * instead, and a pick opens that service's operators for the state.
 */
public class SelectCircle extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * The full, unfiltered list; searches read it, and it is replaced by the intent's list or by
     * the fetched states.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    public Boolean isStateView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvCircle);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        isStateView = intent.getBooleanExtra("isStateView", false);
        if (isStateView) {
            getSupportActionBar().setTitle(R.string.select_state);
            // Showing the empty list first brings up emptyView until the states arrive.
            showCircles(circles);
            new ApiRequestTask(this, this, ApiUrls.GET_STATES, new HashMap<>(), this, true).sendRequest();
        } else {
            getSupportActionBar().setTitle(R.string.select_circle);
            if (intent.hasExtra("CircleList")) {
                // Without the extra the empty list stays, so only emptyView is shown.
                circles = (ArrayList<Circle>) intent.getSerializableExtra("CircleList");
            }
            showCircles(circles);
        }

        // A tap anywhere on the collapsed view expands it, not just a tap on its icon.
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Case-insensitive substring match: typing "kar" keeps "Karnataka", and clearing
                // the text restores the full list.
                if (query.length() > 0) {
                    ArrayList<Circle> searchResult = new ArrayList<>();
                    for (int i = 0; i < circles.size(); i++) {
                        Circle circle = circles.get(i);
                        if (circle.getCircle_name().toLowerCase().contains(query.toLowerCase())) {
                            searchResult.add(circle);
                        }
                    }
                    showCircles(searchResult);
                } else {
                    showCircles(circles);
                }
                // Returning false leaves the SearchView's own handling in place.
                return false;
            }
        });
    }

    public final void showCircles(ArrayList<Circle> list) {
        listView.setAdapter(new CircleAdapter(this, list));
        // The empty view is set again after each new adapter, so a search with no match shows it.
        listView.setEmptyView(emptyView);
    }

    /**
     * The states answer: a JSON array of {"id", "name"}, as SelectState reads it.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // On error the list already shown stays; a bad entry stops parsing but keeps the states
        // read before it.
        if (!isError) {
            circles = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    circles.add(new Circle(jsonObject.getString("id"), jsonObject.getString("name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showCircles(circles);
        }
    }

    public final void onCircleSelected(Circle item) {
        if (isStateView) {
            Intent intent = new Intent(this, SelectOperatorNew.class);
            // ServiceID goes as the string "6" and ServiceName as the int -1, so the reader must
            // use the matching getters.
            intent.putExtra("ServiceID", String.valueOf(6));
            intent.putExtra("ServiceName", -1);
            intent.putExtra("isStateView", true);
            intent.putExtra("StateID", item.getCircle_id());
            // The picker is not finished, so Back returns to the state list.
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("CircleID", item.getCircle_id());
            intent.putExtra("CircleName", item.getCircle_name());
            // Only circle mode returns a result, and finishing here ends the picker.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class CircleAdapter extends ArrayAdapter<Circle> {

        public final Context context;
        public final ArrayList<Circle> items;

        public CircleAdapter(Context context, ArrayList<Circle> items) {
            super(context, R.layout.circle_view, items);
            this.context = context;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new row; the click listener is on
            // the whole row and bound to this position's circle.
            View view = LayoutInflater.from(context).inflate(R.layout.circle_view, null);
            TextView tvCircle = view.findViewById(R.id.tvCircle);
            Circle item = items.get(position);
            tvCircle.setText(item.getCircle_name());
            view.setOnClickListener(v -> onCircleSelected(item));
            return view;
        }
    }
}
