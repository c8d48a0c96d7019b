// Stand-in for Batch's configuration: holds the API key, which is never sent anywhere.
package com.batch.android;

public class Config {
    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
