/*
 * A plain holder filled one field at a time through setters. Of its five fields only versionName
 * has a getter, so callers can set the label, package name, version code and Intent but cannot
 * read them back from here.
 */
package com.hl.enity;

import android.content.Intent;

/**
 * What Util.getAppInfo reads of an installed package.
 */
public class AppInfo {
    private String appLabel;
    private String pkgName;
    private int versionCode;
    private String versionName;
    private Intent intent;

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
