// Stand-in for the Firebase Firestore SDK's FirebaseFirestoreException: the failure of a Firestore stand-in call, with its code.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED }

    private final Code code;

    FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() { return code; }
}
