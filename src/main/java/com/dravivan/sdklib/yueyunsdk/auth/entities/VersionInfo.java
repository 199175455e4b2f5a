/*
 * Immutable result of a version check or a 261 login notice, built by AuthServiceProcess from the
 * reply's upgrade, force, url and desc keys; AuthService keeps the latest one and hands it out
 * only while isUpgrade is true.
 */
package com.dravivan.sdklib.yueyunsdk.auth.entities;

/**
 * The newest version the server offers.
 */
public class VersionInfo {
    private final boolean upgrade;
    private final boolean force;
    private final String upgradeUrl;
    private final String upgradeDesc;

    public VersionInfo(boolean upgrade, boolean force, String upgradeUrl, String upgradeDesc) {
        this.upgrade = upgrade;
        this.force = force;
        this.upgradeUrl = upgradeUrl;
        this.upgradeDesc = upgradeDesc;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public boolean forceUpdate() {
        return force;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public String getUpgradeDesc() {
        return upgradeDesc;
    }
}
