/*
 * Tracks TCP share-file transfers in progress and turns transfer callbacks into status changes
 * that are saved through the org service and pushed to registered listeners. startDownload and
 * startUpload put a ShareFile into a map before handing it to the transfer manager with one of two
 * observers. Downloads are keyed by real file id and uploads by init file id, and each observer
 * looks its file up with that same key. Success and failure remove the entry while progress keeps
 * it, so isUploading and isDownloading report true until one of those arrives. Every change ends
 * in notifyData, which delivers the file to the listeners on the main thread.
 */
package com.dravivan.org.mvp.filesharetcp;

import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransManager;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件上传下载的状态处理器
 */
public final class FileStatusControllerTcp {
    private static final String TAG = FileStatusControllerTcp.class.getSimpleName();

    /**
     * Created lazily by getInstance; the two maps and the listener list live as long as this
     * single instance.
     */
    private static FileStatusControllerTcp instance;

    /**
     * Files being downloaded, keyed by real file id; startDownload adds entries and download
     * success or failure removes them.
     */
    private Map<String, ShareFile> fileDownloadMap = new HashMap<>();
    /**
     * Files being uploaded, keyed by init file id, which is the id passed to upload; the real id
     * is set on the file later in onOtherEvent.
     */
    private Map<String, ShareFile> fileUploadMap = new HashMap<>();

    /**
     * Listeners that notifyData calls on the main thread; registNotify adds without checking, so a
     * listener registered twice is called twice.
     */
    private List<ShareFileTransNotify> notifies = new ArrayList<>();


    private FTransObserver downloadObserver = new FTransObserver() {

        @Override
        public void onSuccess(FileTransferParam params, int error) {
            // Removing rather than reading ends tracking, so isDownloading turns false; a null
            // result means the id was not started here and the event is ignored.
            ShareFile shareFile = fileDownloadMap.remove(params.getFileId());
            if (shareFile != null) {
                shareFile.setStatus(2);
                YueyunClient.getOrgService().updateStatusByRealId(params.getFileId(), 2);
                notifyData(shareFile);
            }
        }

        @Override
        public void onFailure(FileTransferParam params, int reason) {
            ShareFile shareFile = fileDownloadMap.remove(params.getFileId());
            if (shareFile != null) {
                shareFile.setStatus(3);
                YueyunClient.getOrgService().updateStatusByRealId(params.getFileId(), 3);
                notifyData(shareFile);
            }
        }

        // synchronized locks this observer object, so download progress calls run one at a time;
        // it is a different lock from the controller lock that notifyData takes.
        @Override
        public synchronized void onProgress(FileTransferParam params, long current,
                                            long total) {
            ShareFile shareFile = fileDownloadMap.get(params.getFileId());
            if (shareFile != null) {
                shareFile.setStatus(4);
                YueyunClient.getOrgService().updateStatusByRealId(params.getFileId(), 4);
                // Multiplying before dividing keeps precision: 512 of 2048 gives 51200 / 2048 =
                // 25, whereas 512 / 2048 * 100 is 0 in integer math.
                long pr = current * 100 / total;
                int int_pr = (int) pr;
                shareFile.setProgress(int_pr);
                notifyData(shareFile);
            }
        }

        @Override
        public void onCancel(FileTransferParam params, int reason) {
        }

        @Override
        public void onOtherEvent(FileTransferParam params, int reason) {

        }

    };


    private FTransObserver uploadObserver = new FTransObserver() {

        @Override
        public void onSuccess(FileTransferParam params, int error) {
            ShareFile shareFile = fileUploadMap.remove(params.getFileId());

            // Status 6 is written first, both locally and in the store by init id; status 2
            // follows once the server confirms the upload.
            shareFile.setStatus(6);
            notifyData(shareFile);
            YueyunClient.getOrgService().updateStatusByInitId(params.getFileId(), 6);

            YueyunClient.getOrgService().reqShareFileUploadSucc(shareFile, new UICallback<UIData>() {
                @Override
                public void callback(UIData uiData) {
                    // Only error code 0 moves the file to status 2; otherwise it stays at 6 and
                    // the store is not touched here.
                    if (uiData.getErrorCode() == 0) {
                        shareFile.setStatus(2);
                        notifyData(shareFile);
                    }
                }
            });
        }

        @Override
        public void onFailure(FileTransferParam params, int reason) {
            ShareFile shareFile = fileUploadMap.remove(params.getFileId());
            if (shareFile != null) {
                shareFile.setStatus(3);
                YueyunClient.getOrgService().updateStatusByInitId(params.getFileId(), 3);
                notifyData(shareFile);
            }
        }

        @Override
        public synchronized void onProgress(FileTransferParam params, long current,
                                            long total) {
            String fileId = params.getFileId();
            ShareFile shareFile = fileUploadMap.get(fileId);
            if (shareFile != null) {
                shareFile.setStatus(4);
                YueyunClient.getOrgService().updateStatusByInitId(fileId, 4);
                long pr = current * 100 / total;
                int int_pr = (int) pr;
                shareFile.setProgress(int_pr);
                notifyData(shareFile);
            }
        }

        @Override
        public void onCancel(FileTransferParam params, int reason) {

        }

        @Override
        public void onOtherEvent(FileTransferParam params, int reason) {
            // get, not remove: this event does not end the upload, so the entry stays for later
            // progress and success callbacks.
            ShareFile shareFile = fileUploadMap.get(params.getFileId());
            if(shareFile != null){
                if(reason == FTransManager.EVENT_REAL_FILE_ID){
                    shareFile.setRealFileId(params.getRealUploadfileId());
                    // A clone marked with status 7 is stored and sent to listeners while the
                    // tracked object keeps its current status; a null clone skips both steps.
                    ShareFile mirror = (ShareFile) shareFile.clone();
                    if(mirror != null){
                        mirror.setStatus(7);
                        YueyunClient.getOrgService().updateShareFileRealId(mirror);
                        notifyData(mirror);
                    }

                }
            }
        }
    };


    private FileStatusControllerTcp() {
    }

    /**
     * Locking on the class ensures concurrent first calls create one instance.
     */
    public synchronized static FileStatusControllerTcp getInstance() {
        if (instance == null) {
            instance = new FileStatusControllerTcp();
        }

        return instance;
    }


    public void registNotify(ShareFileTransNotify notify) {
        notifies.add(notify);
    }

    public void unRegistNotify(ShareFileTransNotify notify) {
        notifies.remove(notify);
    }

    /**
     * 判断是否在上传中
     *
     * @param shareFile
     * @return
     */
    public boolean isUploading(ShareFile shareFile) {
        ShareFile existItems = fileUploadMap.get(shareFile.getInitFileId());

        if (existItems != null) {
            // 已经在上传中
            return true;
        }

        return false;
    }

    /**
     * 判断是否在下载中
     *
     * @param shareFile
     * @return
     */
    public boolean isDownloading(ShareFile shareFile) {
        ShareFile existItems = fileDownloadMap.get(shareFile.getRealFileId());

        if (existItems != null) {
            return true;
        }

        return false;
    }

    public void startDownload(ShareFile shareFile) {
        // The entry goes in before the transfer starts, so early callbacks find it; the observer
        // drops events for ids that are not in the map.
        fileDownloadMap.put(shareFile.getRealFileId(), shareFile);
        String path = shareFile.getLocalPath();
        // The missing parent directories of the target path are created so the download can write
        // there.
        File parent = new File(path).getParentFile();
        parent.mkdirs();

        YueyunClient.getFTransManager()
                .download(shareFile.getRealFileId(), "2", shareFile.getFileType(),
                        shareFile.getLocalPath(), downloadObserver);
        // Status 5 is set after the download request is issued and is saved by real id.
        shareFile.setStatus(5);

        YueyunClient.getOrgService().updateStatusByRealId(shareFile.getRealFileId(), 5);
        notifyData(shareFile);
    }

    /**
     * The record is inserted first, so the status writes by init id that follow, here and in
     * uploadObserver, refer to a stored file.
     */
    public void startUpload(ShareFile shareFile) {
        //在这里同时插入数据
        YueyunClient.getOrgService().insertShareFile(shareFile);
        String fileId = shareFile.getInitFileId();
        fileUploadMap.put(fileId, shareFile);


        YueyunClient.getFTransManager()
                .upload(fileId, "2", shareFile.getFileType(),
                        shareFile.getLocalPath(), uploadObserver);

        shareFile.setStatus(5);
        YueyunClient.getOrgService().updateStatusByInitId(shareFile.getInitFileId(), 5);

        notifyData(shareFile);
    }




    private synchronized void notifyData(final ShareFile shareFile) {
        // Posting runs the listeners on the main thread after this call returns; the loop reads
        // notifies when it runs, so a listener removed before then is not called.
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for(ShareFileTransNotify notify :notifies){
                    notify.onDataChange(shareFile);
                }
            }
        });
    }





    /**
     * 根据所在的目录来查找
     *
     * @param dir
     * @return
     */
    public List<ShareFile> getDownloadingFiles(ShareFileDir dir) {
        // Scans every tracked download and keeps those whose org id and dir id equal the
        // directory's org id and id; the result is a new list, empty when none match.
        Collection<ShareFile> downloadingFiles = fileDownloadMap.values();
        List<ShareFile> files = new ArrayList<>();
        for (ShareFile value : downloadingFiles) {
            if (value.getOrgId().equals(dir.getOrgId())
                    && value.getDirId().equals(dir.getId())
                    ) {
                files.add(value);
            }
        }

        return files;
    }
}
