// Stand-in for the Truecaller SDK (com.truecaller.android.sdk), which no registry here serves. A sign-in
// service, so a plain stand-in: it is usable only when the Truecaller app (package com.truecaller) is
// installed, and getUserProfile shares the device's own line number (TelephonyManager.getLine1Number, which
// needs READ_PHONE_STATE) with empty names, or fails when there is none. It shows no consent screen and starts
// no activity: the answer goes straight to the scope's callback, posted on the main thread, so no result ever
// comes back through onActivityResultObtained.
package com.truecaller.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

public class TruecallerSDK {
    private static final String TRUECALLER_PACKAGE = "com.truecaller";

    private static TruecallerSDK instance;

    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) { this.scope = scope; }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) throw new IllegalStateException("TruecallerSDK.init() has not been called");
        return instance;
    }

    public boolean isUsable() {
        try {
            scope.context.getPackageManager().getPackageInfo(TRUECALLER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getUserProfile(FragmentActivity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isUsable()) {
                scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_ACTIVITY_NOT_FOUND));
                return;
            }
            String number = null;
            try {
                TelephonyManager telephony = (TelephonyManager) scope.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) number = telephony.getLine1Number();
            } catch (SecurityException e) {
                // READ_PHONE_STATE not granted: no number to share
            }
            if (TextUtils.isEmpty(number)) {
                scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_NOT_VERIFIED));
            } else {
                scope.callback.onSuccessProfileShared(new TrueProfile(number));
            }
        });
    }

    /** Nothing is ever pending here (see the top of this file), so this handles nothing. */
    public boolean onActivityResultObtained(FragmentActivity activity, int resultCode, Intent data) {
        return false;
    }
}
