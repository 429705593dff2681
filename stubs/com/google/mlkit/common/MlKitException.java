// Stand-in for ML Kit's MlKitException: a detection error with its code.
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public MlKitException(String message, int code) {
        super(message + " (code " + code + ")");
    }
}
