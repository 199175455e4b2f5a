package com.dravivan.sdklib.yueyunsdk.common.entities.sharefile;

import java.io.Serializable;

/**
 * One shared folder of an org. Each audience (members, VIP, subscribers) has a 3-bit mask: 4
 * download, 2 upload, 1 operation. {@code right} is the asking user's own mask as the server
 * worked it out (7 for the org's creator). Two folders are equal when they have the same id.
 */
public class ShareFileDir implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int RIGHT_DOWNLOAD = 4;
    public static final int RIGHT_UPLOAD = 2;
    public static final int RIGHT_OPERATION = 1;

    private String id;
    private String orgId;
    private String name;
    private int permissionMem;
    private int permissionVip;
    private int permissionSub;
    private int right;
    private int creator;
    private long createTime;
    private int fileCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermissionMem() {
        return permissionMem;
    }

    public void setPermissionMem(int permissionMem) {
        this.permissionMem = permissionMem;
    }

    public int getPermissionVip() {
        return permissionVip;
    }

    public void setPermissionVip(int permissionVip) {
        this.permissionVip = permissionVip;
    }

    public int getPermissionSub() {
        return permissionSub;
    }

    public void setPermissionSub(int permissionSub) {
        this.permissionSub = permissionSub;
    }

    /** My own mask on this folder. */
    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    /** True when I may open the folder at all (any right). */
    public boolean hasPermission() {
        return right != 0;
    }

    public boolean canDownload() {
        return (right & RIGHT_DOWNLOAD) != 0;
    }

    public boolean canUpload() {
        return (right & RIGHT_UPLOAD) != 0;
    }

    public boolean canOperate() {
        return (right & RIGHT_OPERATION) != 0;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShareFileDir)) return false;
        ShareFileDir d = (ShareFileDir) o;
        return id != null && id.equals(d.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
