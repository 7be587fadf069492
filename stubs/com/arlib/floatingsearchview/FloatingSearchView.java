/*
 * Stand-in for floatingsearchview (com.github.arimorty), whose only build is for the old support
 * library and does not run beside AndroidX: a search field with a home button, a progress spinner
 * and a list of suggestions under it.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class FloatingSearchView extends FrameLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnMenuItemClickListener {
        default void onActionMenuItemSelected(MenuItem item) {
        }
    }

    private final EditText queryInput;
    private final ProgressBar progress;
    private final ListView suggestionsList;
    private final List<SearchSuggestion> suggestions = new ArrayList<>();
    private String oldQuery = "";
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnHomeActionClickListener homeActionListener;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        ImageButton home = new ImageButton(context);
        home.setImageResource(android.R.drawable.ic_menu_revert);
        home.setOnClickListener(v -> {
            if (homeActionListener != null) {
                homeActionListener.onHomeClicked();
            }
        });
        queryInput = new EditText(context);
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        bar.addView(home);
        bar.addView(queryInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(progress);
        suggestionsList = new ListView(context);
        column.addView(bar);
        column.addView(suggestionsList);
        addView(column);

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryChangeListener != null && !newQuery.equals(oldQuery)) {
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        queryInput.setOnEditorActionListener((v, actionId, event) -> {
            if (searchListener != null) {
                searchListener.onSearchAction(getQuery());
            }
            return true;
        });
        suggestionsList.setOnItemClickListener((parent, view, position, id) -> {
            if (searchListener != null) {
                searchListener.onSuggestionClicked(suggestions.get(position));
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionListener = listener;
    }

    /**
     * Ignores the listener and shows no action menu, so it is never called here; the library's
     * view calls it when one of its menu items is tapped.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    }

    public String getQuery() {
        return queryInput.getText().toString();
    }

    public void setSearchText(CharSequence text) {
        queryInput.setText(text);
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void swapSuggestions(List<? extends SearchSuggestion> newSuggestions) {
        suggestions.clear();
        suggestions.addAll(newSuggestions);
        List<String> bodies = new ArrayList<>();
        for (SearchSuggestion suggestion : suggestions) {
            bodies.add(suggestion.getBody());
        }
        suggestionsList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, bodies));
        suggestionsList.setVisibility(suggestions.isEmpty() ? GONE : VISIBLE);
    }

    public void clearSuggestions() {
        swapSuggestions(new ArrayList<>());
    }

    public void clearSearchFocus() {
        queryInput.clearFocus();
        suggestionsList.setVisibility(GONE);
    }
}
