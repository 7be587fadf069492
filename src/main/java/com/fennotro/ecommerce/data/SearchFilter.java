/*
 * Carries one suggestion through the floating search view: the view shows getBody, and the caller
 * reads getId and getType to learn what was picked. The Parcel constructor reads back the strings
 * writeToParcel wrote by position, so both must keep the id, name, type order. The CREATOR that
 * rebuilds instances comes from MemberFilterCreator.
 */
package com.fennotro.ecommerce.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fennotro.reports.MemberFilterCreator;

/**
 * A search suggestion for the shop: a category, sub-category, brand or product, by id and name.
 * The type is a ProductType value as text.
 */
public class SearchFilter implements SearchSuggestion {
    private final String id, name, type;

    public SearchFilter(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public SearchFilter(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getBody() {
        // The name is the text the suggestion list shows for this entry.
        return name;
    }

    public static final Parcelable.Creator<SearchFilter> CREATOR = new MemberFilterCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }
}
