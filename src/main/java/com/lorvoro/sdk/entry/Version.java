/*
 * Serializable pair of an integer version code and a version name, both fixed at construction and
 * read only through getters. LorvoroSDK.writeObject and readObject store and load it as a file.
 */
package com.lorvoro.sdk.entry;

import java.io.Serializable;

/**
 * Version of an SDK package, stored as ver.cfg beside its sdk.apk.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private int versionCode;
    private String versionName;

    public Version(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
