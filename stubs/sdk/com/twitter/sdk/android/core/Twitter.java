// Stand-in for the Twitter Kit SDK (com.twitter.sdk.android.core), which no registry here serves.
// The app only initialises it, so this keeps the configuration and does nothing else.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.logger != null) config.logger.d("Twitter", "initialized, debug=" + config.debug);
    }
}
