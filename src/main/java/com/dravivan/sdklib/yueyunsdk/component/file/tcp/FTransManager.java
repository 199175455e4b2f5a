/*
 * Runs each upload or download as a Task. start puts the task in the shared list and queues run,
 * which connects, does the upload or download exchange and then calls exactly one of onCancel,
 * onSuccess or onFailure. Failed tasks are removed in run. Cancelled ones were already removed by
 * delelteTasksByFileCategory, which flags them and closes their socket to break a blocked read or
 * write. The list is guarded by this object's lock. A task's flags and socket are volatile, so the
 * cancelling thread and the worker see each other's writes.
 */
package com.dravivan.sdklib.yueyunsdk.component.file.tcp;

import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads and downloads files over TCP to YueyunConfigs.FILE_SERVER_IP:FILE_TCP_UP_DOWN_PORT
 * (framing in stubs/PROTOCOL.md, "File port"), one connection per transfer, each on its own
 * background thread. Observers are called on that thread. Finished uploads and downloads stay in
 * the task list until {@link #delelteOneSuccessTask} removes them; failed ones leave at once.
 */
public class FTransManager {
    /** onOtherEvent: the server assigned an upload's id. */
    public static final int EVENT_REAL_FILE_ID = 10006;
    /** onFailure: the link failed or the server broke off. */
    public static final int ERR_NETWORK = 1;
    /** onFailure: the server has no file with this id. */
    public static final int ERR_NOT_FOUND = 2;
    /** onFailure: the local file can't be read or written. */
    public static final int ERR_LOCAL_FILE = 3;

    private static final int CONNECT_TIMEOUT_MS = 10000, READ_TIMEOUT_MS = 30000;

    /**
     * Guarded by this: the synchronized methods and the synchronized blocks in start, run and
     * delelteTasksByFileCategory are the only code that touches it.
     */
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ftrans");
        t.setDaemon(true);
        return t;
    });

    private static final class Task {
        final FileTransferParam param;
        final FTransObserver observer;
        /**
         * Cleared by run once the transfer ends and before any observer call, which is what
         * isDownloading and delelteOneSuccessTask test.
         */
        volatile boolean running = true;
        volatile boolean cancelled;
        /**
         * Set by the worker so that a cancel from another thread can close it.
         */
        volatile Socket socket;

        Task(FileTransferParam param, FTransObserver observer) {
            this.param = param;
            this.observer = observer;
        }
    }

    public FTransManager() {
    }

    /** Sends the local file at path; the server's id comes with event 10006, then onSuccess. */
    public void upload(String fileId, String category, int fileType, String path, FTransObserver observer) {
        start(new Task(new FileTransferParam(true, fileId, category, fileType, path), observer));
    }

    /** Fetches the server's file fileId into path (parent dirs are made). */
    public void download(String fileId, String category, int fileType, String path, FTransObserver observer) {
        start(new Task(new FileTransferParam(false, fileId, category, fileType, path), observer));
    }

    /** Whether a download of this file id and file type is under way. */
    public synchronized boolean isDownloading(String fileId, int fileType) {
        for (Task t : tasks) {
            if (t.running && !t.param.isUpload() && t.param.getFileType() == fileType
                    && t.param.getFileId().equals(fileId)) {
                return true;
            }
        }
        return false;
    }

    /** Forgets finished tasks whose file id or local path is key. */
    public synchronized void delelteOneSuccessTask(String key) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task t = it.next();
            if (!t.running && (key.equals(t.param.getFileId()) || key.equals(t.param.getFilePath()))) {
                it.remove();
            }
        }
    }

    /** Drops every task of the category; running ones stop and report onCancel. */
    public void delelteTasksByFileCategory(String category) {
        List<Task> dropped = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task t = it.next();
                if (category.equals(t.param.getCategory())) {
                    it.remove();
                    dropped.add(t);
                }
            }
        }
        // Flags are set and sockets closed outside the lock, so a slow close doesn't hold up other
        // callers. Closing makes the worker's blocked read or write throw.
        for (Task t : dropped) {
            t.cancelled = true;
            closeQuietly(t.socket);
        }
    }

    private void start(final Task task) {
        synchronized (this) {
            tasks.add(task);
        }
        pool.execute(() -> run(task));
    }

    private void run(Task task) {
        FileTransferParam p = task.param;
        int error;
        try (Socket s = new Socket()) {
            // The socket is published before the cancelled check. A cancel that came earlier is
            // caught by the check, and one that comes later finds the socket to close.
            task.socket = s;
            if (task.cancelled) throw new IOException("cancelled");
            s.connect(new InetSocketAddress(YueyunConfigs.FILE_SERVER_IP,
                    Integer.parseInt(YueyunConfigs.FILE_TCP_UP_DOWN_PORT)), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(READ_TIMEOUT_MS);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            // Local-file problems and the server's answers come back as codes; link errors throw
            // and become ERR_NETWORK.
            error = p.isUpload() ? upload(task, in, out) : download(task, in, out);
        } catch (IOException | RuntimeException e) {
            YLog.d("FTransManager", (p.isUpload() ? "upload " : "download ") + p.getFileId() + " failed: " + e);
            error = ERR_NETWORK;
        }
        task.running = false;
        // A cancel wins over any result. A cancelled transfer usually fails with an IOException,
        // yet it reports onCancel, not onFailure.
        if (task.cancelled) {
            call(() -> task.observer.onCancel(p, 0));
        } else if (error == 0) {
            call(() -> task.observer.onSuccess(p, 0));
        } else {
            // Failed tasks leave the list at once, so only finished ones wait for
            // delelteOneSuccessTask.
            synchronized (this) {
                tasks.remove(task);
            }
            final int code = error;
            call(() -> task.observer.onFailure(p, code));
        }
    }

    private int upload(Task task, DataInputStream in, DataOutputStream out) throws IOException {
        FileTransferParam p = task.param;
        File file = p.getFilePath() == null ? null : new File(p.getFilePath());
        // Checked before anything is written, so the server gets no request for a missing or
        // unreadable file.
        if (file == null || !file.isFile() || !file.canRead()) return ERR_LOCAL_FILE;
        long size = file.length();
        // The request is byte 1, then the UTF file id (empty when null), the int file type and the
        // long size.
        out.writeByte(1);
        out.writeUTF(p.getFileId() == null ? "" : p.getFileId());
        out.writeInt(p.getFileType());
        out.writeLong(size);
        out.flush();
        // The server's id for the upload is stored on the param before event 10006, so the
        // observer can read it there.
        p.setRealUploadfileId(in.readUTF());
        call(() -> task.observer.onOtherEvent(p, EVENT_REAL_FILE_ID));
        try (InputStream src = new FileInputStream(file)) {
            copy(task, src, out, size);
        }
        out.flush();
        // After the bytes, the server sends one status byte: 0 is success, and anything else is
        // reported as ERR_NETWORK.
        return in.readUnsignedByte() == 0 ? 0 : ERR_NETWORK;
    }

    private int download(Task task, DataInputStream in, DataOutputStream out) throws IOException {
        FileTransferParam p = task.param;
        // The request is byte 2, then the UTF file id (empty when null) and the int file type; the
        // answer starts with a long size.
        out.writeByte(2);
        out.writeUTF(p.getFileId() == null ? "" : p.getFileId());
        out.writeInt(p.getFileType());
        out.flush();
        long size = in.readLong();
        // A negative size is the not-found answer, and nothing is created locally.
        if (size < 0) return ERR_NOT_FOUND;
        File target = new File(p.getFilePath());
        File part = new File(p.getFilePath() + ".part");
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        // local[0] tells where an IOException came from: true while the file is opened, written or
        // closed, false while the socket is read. A full disk fails inside write with the flag
        // true and gives ERR_LOCAL_FILE. A dropped link fails in read with it false and is
        // rethrown.
        final boolean[] local = {true};
        try (OutputStream dst = new FileOutputStream(part)) {
            local[0] = false;
            copy(task, in, new FilterOutputStream(dst) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    local[0] = true;
                    dst.write(b, off, len);
                    local[0] = false;
                }
            }, size);
            local[0] = true;
        } catch (IOException e) {
            part.delete();
            if (local[0]) return ERR_LOCAL_FILE;
            throw e;
        }
        try {
            // Moved into place only when every byte arrived, replacing any older file at the path.
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            part.delete();
            return ERR_LOCAL_FILE;
        }
        return 0;
    }

    /** Copies exactly size bytes, reporting progress after each chunk. */
    private void copy(Task task, InputStream from, OutputStream to, long size) throws IOException {
        byte[] buf = new byte[65536];
        long done = 0;
        while (done < size) {
            // Checked once per chunk, so a cancel is noticed at the next chunk even before the
            // closed socket fails a call.
            if (task.cancelled) throw new IOException("cancelled");
            // Never asks for more than the size named in the exchange. For example, size 100000
            // reads up to 65536 bytes, then up to 34464.
            int n = from.read(buf, 0, (int) Math.min(buf.length, size - done));
            // Running short, from a closed link or a file that shrank after its length was read,
            // throws, and run turns that into ERR_NETWORK.
            if (n < 0) throw new IOException("link closed after " + done + " of " + size);
            to.write(buf, 0, n);
            done += n;
            final long current = done;
            // Progress is reported after every chunk with the bytes done and the total; a
            // zero-size file gets no progress call.
            call(() -> task.observer.onProgress(task.param, current, size));
        }
    }

    /** Observer code runs here; its exceptions are logged and don't touch the transfer. */
    private static void call(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
