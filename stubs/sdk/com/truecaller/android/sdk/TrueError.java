// Stand-in for the Truecaller SDK's TrueError (see TruecallerSDK.java): why no profile was shared.
package com.truecaller.android.sdk;

public class TrueError {
    /** The user is not verified: here, the device has no line number to share. */
    static final int ERROR_TYPE_NOT_VERIFIED = 4;
    /** The Truecaller app could not be started: here, it is not installed. */
    static final int ERROR_TYPE_ACTIVITY_NOT_FOUND = 15;

    private final int errorType;

    TrueError(int errorType) { this.errorType = errorType; }

    public int getErrorType() { return errorType; }

    @Override
    public String toString() { return "TrueError{errorType=" + errorType + "}"; }
}
