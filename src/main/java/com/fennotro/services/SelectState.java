/*
 * Lets the user pick a state, then opens the operator screen filtered to that state. onCreate
 * reads ServiceStatus and changeOperator and always requests the state list, and the reply reaches
 * navigateAfterLogin, which builds states and shows them. The search box filters states by name.
 * Tapping a state opens SelectOperatorNew1 with isStateView true; in change-operator mode it is
 * opened for result with code 8888, and onActivityResult passes the chosen operator on to this
 * screen's own caller and finishes.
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
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StateItem;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectState extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    public ArrayList<StateItem> states = new ArrayList<>();
    /**
     * Stays null unless the intent carries ServiceStatus, and is passed on unchanged to
     * SelectOperatorNew1.
     */
    public ServiceStatus serviceStatus = null;
    /**
     * Read only when ServiceStatus is also present; it decides whether a tap waits for a result.
     */
    public Boolean changeOperator = false;

    /**
     * Request code 8888 matches the one used in StateListAdapter. Only a RESULT_OK with data is
     * forwarded, so a cancelled pick leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");
                    // Service1 is never started here; only OperatorID and OperatorName are copied
                    // into the result for this screen's caller.
                    Intent intent = new Intent(SelectState.this, Service1.class);
                    intent.putExtra("OperatorID", operatorID);
                    intent.putExtra("OperatorName", operatorName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    public final void showStates(ArrayList<StateItem> states) {
        StateListAdapter stateAdapter = new StateListAdapter(this, states);
        listView.setAdapter(stateAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_state);
        getSupportActionBar().setTitle(R.string.select_state);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvState);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", false);
            }
        }

        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        // The request has no parameters and is sent on every onCreate, whatever extras were
        // passed.
        HashMap<String, String> hashMap = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(SelectState.this, SelectState.this, ApiUrls.GET_STATES, hashMap, SelectState.this, true);
        task.sendRequest();

        /* Search State */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Case-insensitive substring match over the full list, so "ka" matches
                // "Karnataka"; an empty query restores all states.
                if (query.length() > 0) {
                    ArrayList<StateItem> searchResult = new ArrayList<>();
                    for (int i = 0; i < states.size(); i++) {
                        StateItem box = states.get(i);
                        if (box.name.toLowerCase().contains(query.toLowerCase())) {
                            searchResult.add(box);
                        }
                    }
                    showStates(searchResult);
                } else {
                    showStates(states);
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
     * Reply to the GET_STATES request; on error nothing changes.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Replaced before parsing, so entries read before a bad element are still shown,
            // because showStates runs after the catch.
            states = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    StateItem state = new StateItem(id, name);
                    states.add(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showStates(states);
        }
    }

    public final class StateListAdapter extends ArrayAdapter<StateItem> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<StateItem> items;

        public StateListAdapter(Context context, ArrayList<StateItem> items) {
            super(context, R.layout.state_view, items);
            this.context = context;
            this.layoutId = R.layout.state_view;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and ignores convertView.
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("ViewHolder") View view = inflater.inflate(layoutId, null);
            TextView tvState = view.findViewById(R.id.tvCircle);
            RelativeLayout background_layout = view.findViewById(R.id.background_layout);

            StateItem item = items.get(position);
            tvState.setText(item.name);

            view.setOnClickListener(v -> {
                // Each tap sets StateID, isStateView=true and changeOperator, so when
                // SelectOperatorNew1 takes its ServiceStatus branch it reads both flags and sends
                // state_id.
                Intent intent = new Intent(context, SelectOperatorNew1.class);
                intent.putExtra("ServiceStatus", serviceStatus);
                intent.putExtra("StateID", item.id);
                intent.putExtra("isStateView", true);
                intent.putExtra("changeOperator", changeOperator);
                // Only change-operator mode waits for a result; the operator picked there returns
                // through onActivityResult with code 8888.
                if (changeOperator) {
                    startActivityForResult(intent, 8888);
                } else {
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
