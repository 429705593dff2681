// Stand-in for the Firebase Auth SDK's AuthResult: what a sign-in gives, the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
