/*
 * Stand-in for Firebase Cloud Storage's StorageReference: a path in a storage that holds no files,
 * so every listing is empty and no download URL is found.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class StorageReference {
    public final String path;

    public StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<ListResult> listAll() {
        return Tasks.forResult(new ListResult(new ArrayList<>(), new ArrayList<>()));
    }

    public Task<Uri> getDownloadUrl() {
        // Fails with FileNotFoundException here; Firebase fails with a StorageException (object
        // not found).
        return Tasks.forException(new FileNotFoundException(path));
    }
}
