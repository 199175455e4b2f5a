package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/**
 * A manager's authentication for changing an enterprise's departments and employees: the
 * manager's account and the MD5 (lower-case hex) of the password. A success gives a key that is
 * good for 25 minutes (EntService keeps it in the preferences the screens read).
 */
public class EnterpriseAuthEntity implements Serializable {
    private String enterpriseId;
    private String userName;
    private String password;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
