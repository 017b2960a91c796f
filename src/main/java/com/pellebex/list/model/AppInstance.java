package com.pellebex.list.model;

/**
 * One installation of the app that uses a list id.
 */
public class AppInstance {

    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
