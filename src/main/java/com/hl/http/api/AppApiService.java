/*
 * Keeps the AppApi given to its constructor in a private field and offers no methods.
 */
package com.hl.http.api;

public class AppApiService {

    private AppApi api;

    public AppApiService(AppApi api) {
        this.api = api;
    }
}
