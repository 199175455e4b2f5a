/*
 * Keeps an in-memory transfer status and progress per shared organisation file, and starts HTTP
 * downloads and uploads of those files. startDownload and startUpload drop the stored record, ask
 * the org service for a transfer id, then store the file again and pass the transfer to the file
 * HTTP manager. Each transfer gets an HttpProgressor and an HttpDownloadCallback bound to that
 * file. These write progress and status back into the two maps keyed by file id and pass events on
 * to listeners added through the register methods. initStatus lines the maps up with a directory's
 * stored records, and views read them through getStatus and getProgress.
 */
package com.dravivan.org.mvp.fileshare;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpProgressor;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpRspCallback;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 文件状态控制器
 */

public final class FileStatusController {
    private static final String TAG = FileStatusController.class.getSimpleName();

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still create a single
     * instance.
     */
    private static FileStatusController ins;

    /**
     * Status per real file id. This class writes 5 when a transfer is handed off, 4 on each
     * progress report, 2 on success, 3 on failure and 1 on cancel or reset; getStatus reads an
     * absent id as 1.
     */
    private Map<String, Integer> fileDownStatus = new HashMap<>();

    /**
     * Latest percent per file id, written only by HttpProgressor; getProgress reads an absent id
     * as 0.
     */
    private Map<String, Integer> fileProgress = new HashMap<>();

    /**
     * Stays null until the first registerCallback, so every loop over it checks for null first.
     */
    private List<FHttpCallback> callBacks;

    /**
     * Stays null until the first registerProgressor, and is read with the same null check.
     */
    private List<FHttpProgressor> progressors;

    private FileStatusController() {

    }

    public static synchronized FileStatusController getInstance() {
        if (ins == null) {
            ins = new FileStatusController();
        }
        return ins;
    }

    /**
     * The stored record is deleted before the id request. It is inserted again only when the
     * request succeeds and the name passes isPlainFileName; otherwise it stays deleted and only
     * the in-memory status becomes 3.
     */
    public void startDownload(final ShareFile file) {
        YueyunClient.getOrgService().deleteShareFile(file.getRealFileId());
        YueyunClient.getOrgService().reqGetShareFileDownId(file, new INotifyCallBack() {
            @Override
            public void notifyCallBack(Object param) {
                UIData uiData = (UIData) param;
                if (uiData.getErrorCode() == 0) {
                    // The name becomes the last path segment under base/orgId/dirId, so it is
                    // checked before any path is built from it.
                    if (!isPlainFileName(file.getName())) {
                        YLog.d(TAG, "startDownload invalid file name");
                        setStatus(file.getRealFileId(), 3);
                        return;
                    }
                    File f = YFileUtils.getFileByRoute(
                            YFileHelper.appendBase(
                                    file.getOrgId() + "/" + file.getDirId() + "/"
                                            + file.getName()));
                    String url = HttpFileUrlHelper.getOrgShareFileDownloadUrl(
                            file.getRealFileId(),
                            file.getFileType(),
                            YueyunClient.getAuthService().getSelfId(),
                            file.getKey(),
                            5,
                            file.getOrgId());
                    YLog.d(TAG, "startDownload url->" + url);
                    String path = f.getAbsolutePath();
                    file.setLocalPath(path);
                    YLog.d(TAG, "startDownload path->" + path);
                    // Status 5 and the wait callback come before the record is stored and the
                    // download starts, so listeners see the waiting state first.
                    setStatus(file.getRealFileId(), 5);
                    if (waitCallback != null) {
                        waitCallback.onProgressWaiting(file.getRealFileId());
                    }
                    // The stored status is 1 while the map holds 5; the two differ until
                    // HttpDownloadCallback writes 2 or 3 to both.
                    file.setStatus(1);
                    YueyunClient.getOrgService().insertShareFile(file);
                    // The progressor and the callback both hold this same ShareFile, so their
                    // updates land on this object.
                    YueyunClient.getFileHttpManager().download(file.getRealFileId(), path, url,
                            new HttpProgressor(file), new HttpDownloadCallback(file), true);
                } else {
                    setStatus(file.getRealFileId(), 3);
                }
            }
        });
    }

    /**
     * Accepts one non-empty path segment only. For example "a.txt" passes, while "", ".", "..",
     * "x/y", a name containing the platform separator, or a name containing a NUL character fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Uses the local path already set on the file. Unlike startDownload, a failed id request also
     * stores the record with status 3.
     */
    public void startUpload(final ShareFile file) {
        YueyunClient.getOrgService().deleteShareFile(file.getRealFileId());
        YueyunClient.getOrgService().reqGetShareFileUpId(file, new INotifyCallBack() {
            @Override
            public void notifyCallBack(Object param) {
                UIData uiData = (UIData) param;
                if (uiData.getErrorCode() == 0) {
                    String path = file.getLocalPath();
                    YLog.d(TAG, "startUpload path->" + path);
                    int myId = YueyunClient.getAuthService().getSelfId();
                    String url = HttpFileUrlHelper.getOrgShareFileUploadUrl(
                            file.getRealFileId(),
                            file.getFileType(),
                            myId,
                            file.getKey(),
                            5,
                            file.getOrgId());
                    YLog.d(TAG, "startUpload url->" + url);
                    setStatus(file.getRealFileId(), 5);
                    if (waitCallback != null) {
                        waitCallback.onProgressWaiting(file.getRealFileId());
                    }
                    file.setStatus(1);
                    YueyunClient.getOrgService().insertShareFile(file);
                    // Uploads reuse HttpDownloadCallback, so their completion and cancel go
                    // through the same status updates as downloads.
                    YueyunClient.getFileHttpManager().upload(file.getRealFileId(), path, url,
                            new HttpProgressor(file), new HttpDownloadCallback(file));
                } else {
                    setStatus(file.getRealFileId(), 3);
                    file.setStatus(3);
                    YueyunClient.getOrgService().insertShareFile(file);
                }

            }
        });

    }

    /**
     * The service fills the given list with the directory's stored files. Ids whose stored status
     * is 2 are collected first.
     */
    public void initStatus(String dirId) {
        List<ShareFile> files = new ArrayList<>();
        YueyunClient.getOrgService().queryLocalFilesByDir(dirId, files);

        List<String> fileIds = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getStatus() == 2) {
                    fileIds.add(files.get(i).getRealFileId());
                }
            }
        }

        // Any id held as 2 in memory but not stored as 2 in this directory drops back to 1, ids
        // from other directories included. For example, memory {a:2, b:2} with only a stored as 2
        // turns b into 1.
        for (String fileId : fileDownStatus.keySet()) {
            if (fileDownStatus.get(fileId) == 2) {
                if (!fileIds.contains(fileId)) {
                    setStatus(fileId, 1);
                }
            }
        }

        // Only ids not yet tracked copy a stored status of 2 or 3. Tracked ids keep their
        // in-memory value, so a running transfer's 4 or 5 is not replaced.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                ShareFile file = files.get(i);
                if (!fileDownStatus.containsKey(file.getRealFileId())) {
                    if (file.getStatus() == 3
                            || file.getStatus() == 2) {
                        setStatus(file.getRealFileId(), file.getStatus());
                    }
                }
            }
        }

    }

    public int getStatus(String fileId) {
        int status = 1;
        if (fileId != null && fileDownStatus.containsKey(fileId)) {
            status = fileDownStatus.get(fileId);
        }
        return status;
    }

    /**
     * Only statuses are cleared; getStatus then returns 1 for every id, while fileProgress keeps
     * its values.
     */
    public void release() {
        fileDownStatus.clear();
    }

    public int getProgress(String fileId) {
        int progress = 0;
        if (fileId != null && fileProgress.containsKey(fileId)) {
            progress = fileProgress.get(fileId);
        }
        return progress;
    }

    private void setStatus(String fileId, int status) {
        fileDownStatus.put(fileId, status);
    }

    private void setProgress(String fileId, int progress) {
        fileProgress.put(fileId, progress);
    }

    /**
     * Duplicates are found with contains, that is by equals, so registering the same listener
     * twice adds it once. Listeners are notified in registration order.
     */
    public void registerCallback(FHttpCallback callBack) {
        if (callBacks == null) {
            callBacks = new ArrayList<>();
        }
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }

    }

    public void registerProgressor(FHttpProgressor progressor) {
        if (progressors == null) {
            progressors = new ArrayList<>();
        }
        if (!progressors.contains(progressor)) {
            progressors.add(progressor);
        }

    }

    /**
     * Removal is by equals; an unknown listener, or a list never created, leaves nothing changed.
     */
    public void removeCallback(FHttpCallback callBack) {
        if (callBacks != null && callBacks.contains(callBack)) {
            callBacks.remove(callBack);
        }
    }

    public void removeProgressor(FHttpProgressor progressor) {
        if (progressors != null && progressors.contains(progressor)) {
            progressors.remove(progressor);
        }

    }


    /**
     * A single slot: registerWaitingCallback replaces any earlier callback, and
     * removeWaitingCallback clears whichever one is set.
     */
    private HttpWaitCallback waitCallback;

    interface HttpWaitCallback {
        void onProgressWaiting(String fileId);
    }

    public void registerWaitingCallback(HttpWaitCallback callback) {
        waitCallback = callback;
    }

    public void removeWaitingCallback() {
        waitCallback = null;
    }


    /**
     * Completion handler for one transfer, used for both downloads and uploads; it updates the
     * ShareFile it was built with.
     */
    class HttpDownloadCallback extends FHttpRspCallback {

        ShareFile file;

        public HttpDownloadCallback(ShareFile file) {
            this.file = file;
        }

        @Override
        public void callback(boolean upload, String field, int errorDesc) {
            // An errorDesc of 0 gives 2, and any other value gives 3. The file object, the map
            // entry under field and the stored record are all updated before listeners are called,
            // so a listener that calls getStatus sees the final value.
            int status = 3;
            if (errorDesc == 0) {
                status = 2;
            }
            file.setStatus(status);
            setStatus(field, status);
            YueyunClient.getOrgService().insertShareFile(file);
            if (callBacks != null) {
                for (int i = 0; i < callBacks.size(); i++) {
                    FHttpCallback callback = callBacks.get(i);
                    callback.callback(upload, field, errorDesc);
                }
            }

        }

        @Override
        public void onCancel(String field) {
            // Nothing is stored here; the record was inserted with status 1 when the transfer
            // began. Only listeners that are FHttpRspCallback instances get onCancel.
            setStatus(field, 1);
            file.setStatus(1);
            if (callBacks != null) {
                for (int i = 0; i < callBacks.size(); i++) {
                    FHttpCallback callback = callBacks.get(i);
                    if (callback instanceof FHttpRspCallback) {
                        FHttpRspCallback rspCallback = (FHttpRspCallback) callback;
                        rspCallback.onCancel(field);
                    }
                }
            }
        }
    }


    class HttpProgressor implements FHttpProgressor {

        /**
         * Starts at 0 for each new progressor, and one progressor is created per transfer.
         */
        int lastProgress;
        ShareFile file;

        public HttpProgressor(ShareFile file) {
            this.file = file;
        }

        @Override
        public void publicProgress(String token, int percent) {
            // The map and status 4 are updated on every report; only listener calls are thinned
            // out.
            setProgress(token, percent);
            setStatus(token, 4);

            // only notify listeners once the progress has advanced by at least 2
            if (percent - lastProgress >= 2) {
                // Example: reports 1, 2, 3, 5 reach listeners only as 2 and 5 (2−0=2, then 3−2=1
                // is skipped, then 5−2=3).
                lastProgress = percent;
                if (progressors != null) {
                    for (int i = 0; i < progressors.size(); i++) {
                        FHttpProgressor progressor = progressors.get(i);
                        progressor.publicProgress(token, percent);
                    }
                }
            }
        }
    }
}
