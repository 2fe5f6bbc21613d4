// Stand-in for the Truecaller SDK's ITrueCallback (see TruecallerSDK.java), with the no-arg
// onVerificationRequired the app implements.
package com.truecaller.android.sdk;

public interface ITrueCallback {
    void onSuccessProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);

    void onVerificationRequired();
}
