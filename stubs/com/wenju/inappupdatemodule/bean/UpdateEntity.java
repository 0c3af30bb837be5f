// Stand-in for the in-app updater com.wenju.inappupdatemodule, which no registry serves: what to
// download.
package com.wenju.inappupdatemodule.bean;

public class UpdateEntity {

    private String appName;
    private String updateUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** The release notes; MainActivity shows them itself, so they are not kept. */
    public void setContent(String content) {
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
