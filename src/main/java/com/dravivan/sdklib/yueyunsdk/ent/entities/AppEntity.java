package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the home page's app pager: each an org shown as an icon (logo file id), a name and,
 * for a web app, a URL.
 */
public class AppEntity implements Serializable {
    private final List<AppDetail> appDetails = new ArrayList<>();

    /** The apps, in order; the list itself (never null), to be filled in place. */
    public List<AppDetail> getAppDetails() {
        return appDetails;
    }

    public static class AppDetail implements Serializable {
        private String orgId;
        private String appName;
        private String appLogo;
        private String appUrl;
        private int orgType;

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppLogo() {
            return appLogo;
        }

        public void setAppLogo(String appLogo) {
            this.appLogo = appLogo;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public int getOrgType() {
            return orgType;
        }

        public void setOrgType(int orgType) {
            this.orgType = orgType;
        }
    }
}
