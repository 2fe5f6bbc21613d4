// Stand-in for the Truecaller SDK's TruecallerSdkScope (see TruecallerSDK.java): the context and callback, and
// the consent-screen options the app sets (kept; the stand-in shows no consent screen).
package com.truecaller.android.sdk;

import android.content.Context;

public class TruecallerSdkScope {
    final Context context;
    final ITrueCallback callback;
    final int consentMode;
    final int consentTitleOption;
    final int footerType;
    final int sdkOptions;

    private TruecallerSdkScope(Builder b) {
        context = b.context; callback = b.callback;
        consentMode = b.consentMode; consentTitleOption = b.consentTitleOption;
        footerType = b.footerType; sdkOptions = b.sdkOptions;
    }

    /**
     * The SDK's builder also sets button colours, login text prefixes and policy links; this stub
     * has only these four options.
     */
    public static class Builder {
        private final Context context;
        private final ITrueCallback callback;
        private int consentMode;
        private int consentTitleOption;
        private int footerType;
        private int sdkOptions;

        public Builder(Context context, ITrueCallback callback) {
            this.context = context.getApplicationContext();
            this.callback = callback;
        }

        public Builder consentMode(int consentMode) { this.consentMode = consentMode; return this; }
        public Builder consentTitleOption(int consentTitleOption) { this.consentTitleOption = consentTitleOption; return this; }
        public Builder footerType(int footerType) { this.footerType = footerType; return this; }
        public Builder sdkOptions(int sdkOptions) { this.sdkOptions = sdkOptions; return this; }
        public TruecallerSdkScope build() { return new TruecallerSdkScope(this); }
    }
}
