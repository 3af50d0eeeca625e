/*
 * Builds the update offer from one JSON object when it is constructed and then only hands the
 * fields out through getters, so a parsed offer never changes afterwards.
 */
package com.dalranix.core.dto;

import org.json.JSONObject;

/**
 * The latest version the remote service offers: its code, HTML release notes, download URLs and
 * whether the update is required.
 */
public class VersionUpdate {
    private final int versionCode;
    private final String versionInfo;
    private final String downloadUrl;
    private final String downloadUrlBak;
    private final boolean requiredUpdate;

    /**
     * The opt getters give 0, "" and false for keys the JSON lacks, so a reply with no versionCode
     * yields 0 and with no requiredUpdate counts as optional, without throwing.
     */
    public VersionUpdate(JSONObject json) {
        versionCode = json.optInt("versionCode");
        versionInfo = json.optString("versionInfo");
        downloadUrl = json.optString("downloadUrl");
        downloadUrlBak = json.optString("downloadUrlBak");
        requiredUpdate = json.optBoolean("requiredUpdate");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadUrlBak() {
        return downloadUrlBak;
    }

    public boolean isRequiredUpdate() {
        return requiredUpdate;
    }
}
