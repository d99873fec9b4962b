/*
 * Keeps the LoginApi given to its constructor in a private field and offers no methods.
 */
package com.hl.http.api;

public class LoginApiService {

    private LoginApi api;

    public LoginApiService(LoginApi api) {
        this.api = api;
    }
}
