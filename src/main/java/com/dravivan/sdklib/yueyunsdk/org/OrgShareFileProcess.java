/*
 * Handles the org module's shared-folder and shared-file replies. handle picks a handler by cid,
 * and each handler builds ShareFileDir or ShareFile objects from the reply JSON. The file list
 * merges each file with the transfer state kept in OrgShareFileStore and with whether the file
 * exists on disk. Folder creation, permission updates and deletion are announced to listeners
 * through NOTIFY_FOLDER_CHANGE. Upload-done and file-id replies update the ShareFile object the
 * request stored, so the same object carries the new state back to its caller.
 */
package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFileCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderChangeNotify;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.org.OrgDefine.MID_ORG;

/**
 * The org module's replies about shared folders and their files (stubs/PROTOCOL.md "Org shared
 * files"): cids 100-107 of mid 22, routed here by {@link OrgProcess}. It shares
 * {@link OrgService}'s callbacks and listeners.
 */
public class OrgShareFileProcess extends BaseServiceProcess {
    private static final OrgShareFileProcess instance = new OrgShareFileProcess();

    public static final int CID_CREATE_DIR = 100;       // reply 369098852
    public static final int CID_UPDATE_DIR_RIGHT = 101; // reply 369098853
    public static final int CID_LIST_DIR = 102;         // reply 369098854
    public static final int CID_UPLOAD_DONE = 103;      // reply 369098855
    public static final int CID_LIST_FILE = 104;        // reply 369098856
    public static final int CID_DEL_DIR = 105;          // reply 369098857
    public static final int CID_DOWN_ID = 106;
    public static final int CID_UP_ID = 107;
    /** Files per page of CID_LIST_FILE. */
    public static final int FILE_PAGE_SIZE = 20;
    /** Notice: a ShareFolderChangeNotify (369124352 = 0x16006400). */
    public static final int NOTIFY_FOLDER_CHANGE = OrgDefine.notice(CID_CREATE_DIR);

    private OrgShareFileProcess() {
    }

    public static OrgShareFileProcess getInstance() {
        return instance;
    }

    /**
     * Lets the router send every cid from CID_CREATE_DIR through CID_UP_ID here.
     */
    static boolean handles(int cid) {
        return cid >= CID_CREATE_DIR && cid <= CID_UP_ID;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
    }

    @Override
    public int getServiceId() {
        return MID_ORG;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return OrgService.getInstance().getServiceShare();
    }

    private static OrgShareFileStore store() {
        // check is called with the signed-in user's id on every access, before the store is used.
        OrgShareFileStore s = OrgService.getInstance().shareFiles;
        s.check(YueyunClient.getSelfId());
        return s;
    }

    // ------------------------------------------------------------------ JSON

    static ShareFileDir dir(JSONObject o) {
        // A null entry (a non-object array element) yields null, and callers skip it; missing ids
        // stay null and a missing name becomes "".
        if (o == null) return null;
        ShareFileDir d = new ShareFileDir();
        d.setId(o.optString("dirId", null));
        d.setOrgId(o.optString("orgId", null));
        d.setName(o.optString("name", ""));
        d.setPermissionMem(o.optInt("mem"));
        d.setPermissionVip(o.optInt("vip"));
        d.setPermissionSub(o.optInt("sub"));
        d.setRight(o.optInt("right"));
        d.setCreator(o.optInt("creator"));
        d.setCreateTime(o.optLong("createTime"));
        d.setFileCount(o.optInt("count"));
        return d;
    }

    /** True when name can be the last path segment of a local file. */
    static boolean plainName(String name) {
        // Rejects empty names, "." and "..", and any name holding '/', the platform separator or a
        // NUL; so "a.txt" passes while "../a.txt" and "x/y" do not.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    /** Where a shared file lives on this device: ORG/DIR/NAME in the user's folder, or null. */
    public static String localPathOf(String orgId, String dirId, String name) {
        // Every segment must pass plainName, so a server-sent name such as ".." gives a null path
        // instead of one outside the user's folder.
        if (!plainName(name) || !plainName(orgId) || !plainName(dirId)) return null;
        return YFileHelper.appendBase(orgId + File.separator + dirId + File.separator + name);
    }

    static ShareFile file(JSONObject o) {
        ShareFile f = new ShareFile();
        f.setRealFileId(o.optString("fileId", null));
        // The initial id is frozen here, while handleFileId may later replace the real id;
        // updateStatusByInitId relies on this unchanged value.
        f.setInitFileId(f.getRealFileId());
        f.setOrgId(o.optString("orgId", null));
        f.setDirId(o.optString("dirId", null));
        f.setName(o.optString("name", ""));
        f.setFileType(o.optInt("fileType"));
        f.setSize(o.optLong("size"));
        f.setUploader(o.optInt("uploader"));
        f.setUploaderName(o.optString("uploaderName", ""));
        f.setTime(o.optLong("time"));
        f.setKey(o.optString("key", ""));
        f.setLocalPath(localPathOf(f.getOrgId(), f.getDirId(), f.getName()));
        return f;
    }

    // ------------------------------------------------------------------ replies

    public void handle(RspParam rspParam) {
        switch (rspParam.getCid()) {
            case CID_LIST_DIR:
                handleListDir(rspParam);
                break;
            case CID_CREATE_DIR:
            case CID_UPDATE_DIR_RIGHT:
                handleDirChanged(rspParam);
                break;
            case CID_DEL_DIR:
                handleDelDir(rspParam);
                break;
            case CID_LIST_FILE:
                handleListFile(rspParam);
                break;
            case CID_UPLOAD_DONE:
                handleUploadDone(rspParam);
                break;
            case CID_DOWN_ID:
            case CID_UP_ID:
                handleFileId(rspParam);
                break;
            default:
                // Any other cid gets generic handling: its stored param is taken and the reply
                // code goes to the callback.
                getParam(rspParam.getMsgId());
                commonHandle(rspParam);
        }
    }

    private void handleListDir(final RspParam rspParam) {
        final String orgId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<ShareFileDir> dirs = new ArrayList<>();
                JSONArray a = OrgJson.parse(rspParam.getParam()).optJSONArray("dirs");
                for (int i = 0; a != null && i < a.length(); i++) {
                    ShareFileDir d = dir(a.optJSONObject(i));
                    if (d != null) dirs.add(d);
                }
                // The request's org id is echoed, so the caller knows which org the folders belong
                // to.
                return new ShareFolderCallback(orgId, dirs);
            }
        });
    }

    private void handleDirChanged(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        // The cid picks ADD for a new folder or UPDATE for a permission change.
        final boolean created = rspParam.getCid() == CID_CREATE_DIR;
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                ShareFileDir d = dir(OrgJson.parse(rspParam.getParam()).optJSONObject("dir"));
                // Listeners hear only when the reply carries a "dir" object, and that parsed
                // folder is also returned.
                if (d != null) {
                    notifyUI(NOTIFY_FOLDER_CHANGE, new ShareFolderChangeNotify(
                            created ? ShareFolderChangeNotify.Type.ADD : ShareFolderChangeNotify.Type.UPDATE, d));
                }
                return d;
            }
        });
    }

    private void handleDelDir(final RspParam rspParam) {
        // The folder sent with the request is what listeners receive; the reply body is not read.
        final ShareFileDir d = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (d != null) {
                    notifyUI(NOTIFY_FOLDER_CHANGE, new ShareFolderChangeNotify(ShareFolderChangeNotify.Type.DELETE, d));
                }
                return d;
            }
        });
    }

    /**
     * Each listed file gets its local path and this device's status: the stored one while a
     * transfer is on or after it failed, else 2 when the file is on disk, 1 otherwise.
     */
    private void handleListFile(final RspParam rspParam) {
        final Object[] p = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = OrgJson.parse(rspParam.getParam());
                JSONArray a = j.optJSONArray("files");
                List<ShareFile> files = new ArrayList<>();
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (o == null) continue;
                    ShareFile f = file(o);
                    ShareFile kept = store().byRealId(f.getRealFileId());
                    boolean onDisk = f.getLocalPath() != null && new File(f.getLocalPath()).isFile();
                    // A file the store doesn't know counts as STATUS_NONE, so only its presence on
                    // disk decides.
                    int st = kept == null ? ShareFile.STATUS_NONE : kept.getStatus();
                    // A stored transfer that is neither NONE nor DONE (running or failed) wins,
                    // and its progress and local path carry over; otherwise a file already on disk
                    // shows as DONE even if no transfer is stored.
                    if (st != ShareFile.STATUS_NONE && st != ShareFile.STATUS_DONE) {
                        f.setStatus(kept.getStatus());
                        f.setProgress(kept.getProgress());
                        if (kept.getLocalPath() != null) f.setLocalPath(kept.getLocalPath());
                    } else {
                        f.setStatus(onDisk ? ShareFile.STATUS_DONE : ShareFile.STATUS_NONE);
                    }
                    files.add(f);
                }
                // The request param is {orgId, dirId, page}; without it, the ids are null and the
                // page is 1.
                String orgId = p == null ? null : (String) p[0];
                String dirId = p == null ? null : (String) p[1];
                int page = p == null ? 1 : (Integer) p[2];
                // The reply's "more" flag, false when absent, tells the caller whether another
                // page exists.
                return new ShareFileCallback(orgId, dirId, page, j.optBoolean("more"), files);
            }
        });
    }

    private void handleUploadDone(final RspParam rspParam) {
        final ShareFile f = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (f != null) {
                    JSONObject o = OrgJson.parse(rspParam.getParam()).optJSONObject("file");
                    if (o != null) {
                        // The server's "time" replaces the upload time when present, else the
                        // existing time stays.
                        f.setTime(o.optLong("time", f.getTime()));
                    }
                    f.setStatus(ShareFile.STATUS_DONE);
                    // The stored entry is found by the initial id, which stays fixed even after
                    // handleFileId has set a new real id.
                    store().updateStatusByInitId(f.getInitFileId(), ShareFile.STATUS_DONE);
                }
                return f;
            }
        });
    }

    /** {"fileId","key"}: the ids the HTTP transfers use (FileStatusController). */
    private void handleFileId(final RspParam rspParam) {
        final ShareFile f = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = OrgJson.parse(rspParam.getParam());
                if (f != null) {
                    String id = j.optString("fileId", null);
                    // A missing or empty "fileId" keeps the current real id, and a missing "key"
                    // keeps the current key.
                    if (id != null && id.length() > 0) f.setRealFileId(id);
                    f.setKey(j.optString("key", f.getKey()));
                }
                return f;
            }
        });
    }
}
