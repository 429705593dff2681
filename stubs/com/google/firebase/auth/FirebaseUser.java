// Stand-in for the Firebase Auth SDK's FirebaseUser: the signed-in user and its id.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) { this.uid = uid; }

    public String getUid() { return uid; }
}
