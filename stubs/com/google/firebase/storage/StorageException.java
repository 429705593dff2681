// Stand-in for the Firebase Storage SDK's StorageException: the failure of a Storage stand-in call, with its error code.
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, Throwable cause) {
        super("Storage error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
