/*
 * Parcelable creator for SearchFilter: createFromParcel hands the parcel to SearchFilter's own
 * constructor, which must read the fields in the order they were written.
 */
package com.fennotro.reports;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennotro.ecommerce.data.SearchFilter;

/**
 * Rebuilds search suggestions from a parcel.
 */
public final class MemberFilterCreator implements Parcelable.Creator<SearchFilter> {

    @Override
    public SearchFilter createFromParcel(Parcel in) {
        return new SearchFilter(in);
    }

    @Override
    public SearchFilter[] newArray(int size) {
        return new SearchFilter[size];
    }
}
