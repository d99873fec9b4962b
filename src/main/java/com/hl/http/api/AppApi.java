/*
 * Empty interface that declares no endpoints or members.
 */
package com.hl.http.api;

public interface AppApi {
}
