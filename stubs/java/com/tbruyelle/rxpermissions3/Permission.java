/*
 * Stand-in of com.tbruyelle.rxpermissions3 (RxPermissions 3), which no registry here serves:
 * written from the app's calls only.
 */
package com.tbruyelle.rxpermissions3;

/**
 * The answer for one or more permissions taken together.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
