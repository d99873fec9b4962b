/*
 * Empty interface that declares no methods.
 */
package com.hl.http.entity;

public interface Entity {
}
