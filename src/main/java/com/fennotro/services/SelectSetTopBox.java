/*
 * Lets the user pick a set-top box for an operator and hands the choice back to the screen that
 * opened it. onCreate sends the encrypted operator id when an OperatorID extra is present, and the
 * reply reaches navigateAfterLogin, which parses it into boxes and calls showBoxes. The search box
 * filters boxes by name without replacing it. Tapping a row returns the box name and id as
 * RESULT_OK and finishes.
 */
package com.fennotro.services;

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
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSetTopBox extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Starts empty, so a search typed before the server reply simply finds nothing.
     */
    public ArrayList<SetTopBoxItem> boxes = new ArrayList<>();

    /**
     * Builds a new adapter on every call; the empty view appears when the list is empty.
     */
    public final void showBoxes(ArrayList<SetTopBoxItem> boxes) {
        SetTopBoxAdapter setTopBoxAdapter = new SetTopBoxAdapter(this, boxes);
        listView.setAdapter(setTopBoxAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_set_top_box);
        getSupportActionBar().setTitle(R.string.select_settop_box);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvSetTopBox);
        emptyView = findViewById(R.id.empty_view);
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        // Without an OperatorID extra no request is sent and the list stays empty.
        if (intent.hasExtra("OperatorID")) {
            String operator_id = intent.getStringExtra("OperatorID");
            HashMap<String, String> hashMap = new HashMap<>();
            // The operator id is sent after AES encryption through AppUtils.encryptAes.
            hashMap.put("operator_id", AppUtils.encryptAes(operator_id));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GET_SET_TOP_BOXES, hashMap, this, true);
            task.sendRequest();
        }

        /* Search Set Top Box */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Case-insensitive substring match over the full list, so "hd" matches a box named
                // "Set Top Box HD"; an empty query shows all boxes again.
                if (query.length() > 0) {
                    ArrayList<SetTopBoxItem> searchResult = new ArrayList<>();
                    for (int i = 0; i < boxes.size(); i++) {
                        SetTopBoxItem box = boxes.get(i);
                        if (box.name.toLowerCase().contains(query.toLowerCase())) {
                            searchResult.add(box);
                        }
                    }
                    showBoxes(searchResult);
                } else {
                    showBoxes(boxes);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Reply to the GET_SET_TOP_BOXES request; on error the list is left unchanged.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // The old list is replaced before parsing, so if the third element lacks
            // "description", the first two are still shown because showBoxes runs after the catch.
            boxes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String BoxId = jsonObject.getString("id");
                    String Name = jsonObject.getString("name");
                    String Description = jsonObject.getString("description");
                    SetTopBoxItem box = new SetTopBoxItem(BoxId, Name, Description);
                    boxes.add(box);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showBoxes(boxes);
        }
    }

    public final class SetTopBoxAdapter extends ArrayAdapter<SetTopBoxItem> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<SetTopBoxItem> items;

        public SetTopBoxAdapter(Context context, ArrayList<SetTopBoxItem> items) {
            super(context, R.layout.set_top_box_view, items);
            this.context = context;
            this.layoutId = R.layout.set_top_box_view;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("ViewHolder") View view = inflater.inflate(layoutId, null);

            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvDescription = view.findViewById(R.id.tvDescription);

            SetTopBoxItem item = items.get(position);
            tvName.setText(item.name);
            tvDescription.setText(item.description);

            view.setOnClickListener(v -> {
                // The intent names Service but is never started; it only carries "Name" and
                // "BoxID" back as the result.
                Intent intent = new Intent(context, Service.class);
                intent.putExtra("Name", item.name);
                intent.putExtra("BoxID", item.boxId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    /**
     * Fixed data for one box; as a non-static inner class, each instance also holds a reference to
     * the activity.
     */
    public final class SetTopBoxItem {
        public final String boxId, name, description;

        public SetTopBoxItem(String BoxId, String Name, String Description) {
            this.boxId = BoxId;
            this.name = Name;
            this.description = Description;
        }
    }
}
