/*
 * Stand-in for floatingsearchview (com.github.arimorty), whose only build is for the old support
 * library and does not run beside AndroidX: a suggestion the search view lists.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {

    /** The text the suggestion list shows. */
    String getBody();
}
