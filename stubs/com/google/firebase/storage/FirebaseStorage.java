/*
 * Stand-in for Firebase Cloud Storage's FirebaseStorage (not used here): one storage with no
 * files; getReference() gives its root.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static FirebaseStorage instance;

    public static FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
