/*
 * Uploads a batch of files one at a time through the SDK's transfer manager and reports once per
 * batch. uploadAttachs builds a task id by joining the file ids, records each file and the batch
 * with its callback, then starts only the first upload. The shared observer's onSuccess gives the
 * local file a name based on the server-assigned id, marks the file done (17) and uploads the next
 * file not yet marked, or ends the batch with a true callback. onFailure ends the batch at once
 * with a false callback. All state lives in the singleton's three maps, which the observer and
 * uploadAttachs both update.
 */
package com.dravivan.org.mvp.newcontentpub;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublishFileUploaderTcp {
    private static final String TAG = PublishFileUploaderTcp.class.getSimpleName();

    /**
     * fileId is the file that ended the batch: on success the last file's id from before upload,
     * on failure the id of the file that failed.
     */
    public interface TaskCallback {
        public void callback(String fileId, boolean success);
    }

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private volatile static PublishFileUploaderTcp instance;
    /**
     * Keyed by each file's id from before upload; an entry is removed when that file's transfer
     * succeeds or fails.
     */
    private Map<String, FileParam> uploadMap = new HashMap<>();
    /**
     * Stores the caller's own list, and its FileParam objects are changed in place (path, id,
     * status), so the caller sees those changes.
     */
    private Map<String, List<FileParam>> taskMap = new HashMap<>();
    private Map<String, TaskCallback> callbacks = new HashMap<>();

    private PublishFileUploaderTcp() {

    }

    /**
     * Returns the first task id whose list holds a file with exactly this id, or null if none does.
     */
    private String getTaskId(String fileId) {
        Set<String> set = taskMap.keySet();
        for (String taskId : set) {
            for (FileParam p : taskMap.get(taskId)) {
                if (fileId.equals(p.getFileId())) {
                    return taskId;
                }
            }
        }
        return null;
    }

    /**
     * Walks the list in order and returns the first file whose status is not 17. Because files are
     * uploaded in list order, this is the next pending file.
     */
    private FileParam getNextTask(List<FileParam> task) {
        if (task == null || task.isEmpty()) {
            return null;
        }
        Iterator<FileParam> iterator = task.iterator();
        while (iterator.hasNext()) {
            FileParam next = iterator.next();
            // 17: 已上传
            if (next.getUpStatus() != 17) {
                return next;
            }
        }
        return null;
    }

    public static PublishFileUploaderTcp getInstance() {
        if (instance == null) {
            synchronized (PublishFileUploaderTcp.class) {
                if (instance == null) {
                    instance = new PublishFileUploaderTcp();
                }
            }
        }
        return instance;
    }

    public String uploadAttachs(List<FileParam> fileParams, TaskCallback callback) {
        // For files "a1" and "b2" the task id is "a1b2". A null or empty list returns "", starts
        // nothing and stores no callback.
        String taskId = "";
        if (fileParams != null && !fileParams.isEmpty()) {
            Iterator<FileParam> iterator = fileParams.iterator();
            while (iterator.hasNext()) {
                FileParam next = iterator.next();
                taskId += next.getFileId();
                String path = YFileHelper.getPathByName(next.getFileName());
                // The path is resolved from the file name once, here, and reused when the file's
                // turn comes in onSuccess.
                next.setPath(path);
                uploadMap.put(next.getFileId(), next);
            }
            taskMap.put(taskId, fileParams);
            callbacks.put(taskId, callback);
            // Only the first file starts here; each later file is started from onSuccess after the
            // previous one succeeds.
            FileParam task = fileParams.get(0);
            YueyunClient.getFTransManager().upload(task.getFileId(), "2", task.getFileType(), task.getPath(), uploadObserver);
        }
        return taskId;
    }

    private FTransObserver uploadObserver = new FTransObserver() {
        @Override
        public void onSuccess(FileTransferParam param, int i) {
            String fileId = param.getFileId();
            // Removing the entry means each file's success is handled once.
            FileParam fileParam = uploadMap.remove(fileId);
            String name = fileParam.getFileName();
            String realFileId = param.getRealUploadfileId();
            // The local copy is renamed from the original file name to one built from the server
            // id and file type.
            String newName = YFileHelper.makeFileName(realFileId, param.getFileType());
            YFileHelper.renameFileByName(name, newName);
            // The lookup must come before setFileId on the next line. getTaskId matches on the ids
            // currently held by the list's objects, and this same object is in that list.
            String taskId = getTaskId(fileId);
            fileParam.setFileId(realFileId);
            fileParam.setUpStatus(17);
            // If no batch is found, the empty list makes getNextTask return null, so the
            // batch-finished branch runs.
            List<FileParam> task = new ArrayList<>();
            if (!TextUtils.isEmpty(taskId)) {
                task = taskMap.get(taskId);
            }
            FileParam next = getNextTask(task);

            // Clears the manager's record of the finished transfer using the id it was started
            // with, not the server id.
            YueyunClient.getFTransManager().delelteOneSuccessTask(fileId);
            if (next == null) {
                taskMap.remove(taskId);
                TaskCallback taskCallback = callbacks.remove(taskId);
                if (taskCallback != null) {
                    taskCallback.callback(fileId, true);
                }
            } else {
                YueyunClient.getFTransManager().upload(next.getFileId(), "2", next.getFileType(), next.getPath(), uploadObserver);
            }
        }

        @Override
        public void onFailure(FileTransferParam param, int i) {
            String fileId = param.getFileId();
            FileParam fileParam = uploadMap.remove(fileId);
            // 18: 上传失败
            fileParam.setUpStatus(18);
            String taskId = getTaskId(fileId);
            taskMap.remove(taskId);
            TaskCallback taskCallback = callbacks.remove(taskId);
            if (taskCallback != null) {
                taskCallback.callback(fileId, false);
            }
        }

        // Progress, cancel and other events are ignored; only onSuccess and onFailure move a batch
        // forward or end it.
        @Override
        public void onProgress(FileTransferParam param, long current, long total) {

        }

        @Override
        public void onCancel(FileTransferParam param, int i) {

        }

        @Override
        public void onOtherEvent(FileTransferParam param, int i) {

        }
    };
}
