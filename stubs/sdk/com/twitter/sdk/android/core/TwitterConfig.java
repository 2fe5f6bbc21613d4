// Stand-in for the Twitter Kit SDK's TwitterConfig (see Twitter.java): holds what the app sets.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;
    final DefaultLogger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Builder b) {
        context = b.context; logger = b.logger; authConfig = b.authConfig; debug = b.debug;
    }

    public static class Builder {
        private final Context context;
        private DefaultLogger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) { this.context = context.getApplicationContext(); }
        /**
         * Unlike the Twitter Kit builder, which throws IllegalArgumentException for a null logger,
         * this stub accepts null.
         */
        public Builder logger(DefaultLogger logger) { this.logger = logger; return this; }
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) { this.authConfig = authConfig; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }
        public TwitterConfig build() { return new TwitterConfig(this); }
    }
}
