/*
 * Carries one change to a shared folder: the kind of change and the folder it concerns, both fixed
 * at construction.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;

/** A shared folder was added, deleted or had its permissions changed (notice 369124352). */
public class ShareFolderChangeNotify {
    public enum Type {
        ADD, DELETE, UPDATE
    }

    private final Type type;
    private final ShareFileDir shareFileDir;

    /**
     * Neither argument is checked for null; listeners get exactly what was passed in.
     */
    public ShareFolderChangeNotify(Type type, ShareFileDir shareFileDir) {
        this.type = type;
        this.shareFileDir = shareFileDir;
    }

    public Type getType() {
        return type;
    }

    public ShareFileDir getShareFileDir() {
        return shareFileDir;
    }
}
