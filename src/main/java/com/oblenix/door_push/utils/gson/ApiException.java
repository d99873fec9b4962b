/*
 * IOException that carries a caller-supplied numeric code and message, read back through code()
 * and message().
 */
package com.oblenix.door_push.utils.gson;

import java.io.IOException;

public class ApiException extends IOException {

    private final String message;
    private final int code;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

}
