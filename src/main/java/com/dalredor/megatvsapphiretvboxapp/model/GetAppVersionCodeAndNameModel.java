/*
 * A mutable bean reached only through its getters and setters; a fresh instance reports version
 * code 0 and an empty version name.
 */
package com.dalredor.megatvsapphiretvboxapp.model;

/**
 * The installed app's version code and name.
 */
public class GetAppVersionCodeAndNameModel {
    private int versionCode = 0;
    private String versionName = "";

    public int getVersionCode() {
        return versionCode;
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
}
