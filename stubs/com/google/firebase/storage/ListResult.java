/*
 * Stand-in for Firebase Cloud Storage's ListResult: the files (items) and folders (prefixes) of a
 * listing.
 */
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    public final List<StorageReference> items;
    public final List<StorageReference> prefixes;

    public ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = items;
        this.prefixes = prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
