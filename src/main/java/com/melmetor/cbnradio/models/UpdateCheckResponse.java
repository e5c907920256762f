/*
 * Holds the reply that Gson parses from an update check. The fields are: the current app version,
 * a message, an update flag, and one store link for each platform plus a link text. It only holds
 * data.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

public class UpdateCheckResponse {

    @SerializedName("current_app_version")
    private String currentAppVersion;

    /**
     * The JSON key is spelled "mesage". The Java field can be renamed only if this annotation
     * value stays the same.
     */
    @SerializedName("mesage")
    private String mesage;

    /**
     * Parsed as a String, not a boolean. Callers must compare it as text, and it is null when the
     * key is missing.
     */
    @SerializedName("update_needed")
    private String updateNeeded;

    /**
     * There is one store link for each platform, and each is left null when the reply does not
     * include it.
     */
    @SerializedName("url_android")
    private String urlAndroid;

    @SerializedName("url_kindle")
    private String urlKindle;

    @SerializedName("url_ios")
    private String urlIos;

    @SerializedName("url_text")
    private String urlText;

    public String getUpdateNeeded() {
        return updateNeeded;
    }

    public void setUpdateNeeded(String updateNeeded) {
        this.updateNeeded = updateNeeded;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    public String getMesage() {
        return mesage;
    }

    public void setMesage(String mesage) {
        this.mesage = mesage;
    }

    public String getUrlIos() {
        return urlIos;
    }

    public void setUrlIos(String urlIos) {
        this.urlIos = urlIos;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }

    public void setUrlAndroid(String urlAndroid) {
        this.urlAndroid = urlAndroid;
    }

    public String getUrlKindle() {
        return urlKindle;
    }

    public void setUrlKindle(String urlKindle) {
        this.urlKindle = urlKindle;
    }

    public String getUrlText() {
        return urlText;
    }

    public void setUrlText(String urlText) {
        this.urlText = urlText;
    }

}
