/*
 * HTTP status codes; CaughtExceptionHandler compares against UNAUTHORIZED to skip the toast for
 * 401 replies.
 */
package com.hl.http.entity;

public interface ResponseCode {

    int OK = 200;
    int UNAUTHORIZED = 401;
}
