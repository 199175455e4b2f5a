/*
 * Lists one shared folder's files page by page and drives their transfers. onCreate reads the
 * folder from the intent and builds the presenter, which must be set through setPresenter before
 * reqPage(1) uses it. It then registers with FileStatusControllerTcp. handleFileList merges each
 * page with pending uploads, stored failed uploads and live downloads, and onDataChange applies
 * transfer updates to the shown rows. The files list is shared by the adapter, the merge and the
 * transfer callbacks, with rows matched by identity or sameFile. onDestroy unregisters and
 * recycles the presenter, and late callbacks check for that.
 */
package com.dravivan.org.mvp.filesharetcp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.fileshare.ShareFileInputActivity;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFileCallback;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The files of one shared folder (opened from ShareFileFolderActivity). Files move over the file
 * port through {@link FileStatusControllerTcp}: a tap downloads a file into ORG/DIR/NAME of the
 * user's folder (or opens it once there); the title action uploads a typed text note
 * ({@link ShareFileInputActivity}) or a chosen file. The creator has every right, others the
 * folder's rights for them (download 4, upload 2).
 */
public class ShareFileListActivityTcp extends BaseActivity
        implements View.OnClickListener, ShareFileListContractTcp.View, ShareFileTransNotify {

    /**
     * Request codes that let onActivityResult tell the typed-note result from the chosen-file
     * result.
     */
    private static final int REQ_INPUT_TEXT = 1;
    private static final int REQ_CHOOSE_FILE = 2;

    /** File types of the file port (as YFileHelper.makeFileName reads them). */
    private static final int TYPE_OTHER = 0, TYPE_PICTURE = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3, TYPE_TXT = 7;

    /**
     * Set through setPresenter and cleared in onDestroy; a null value means the screen is already
     * torn down.
     */
    private ShareFileListContractTcp.Presenter presenter;
    private PullToRefreshListView pullListView;
    private FileAdapter adapter;
    /**
     * Rows in display order. After a page-1 refresh, pending uploads come first, then stored
     * failed uploads, then server pages in the order they arrive.
     */
    private final List<ShareFile> files = new ArrayList<>();
    /** Uploads started here and not finished yet, kept across refreshes (by initial id). */
    private final Map<String, ShareFile> uploads = new LinkedHashMap<>();

    private ShareFileDir dir;
    private int actor;
    private boolean isCreator;
    /**
     * The last page the server returned; together with hasMore it is set in handleFileList, and a
     * pull-up asks for page + 1 only when hasMore is true.
     */
    private int page = 1;
    private boolean hasMore;

    /**
     * Passes the folder, actor and creator flag as extras under the same keys onCreate reads back.
     */
    public static void actionlunch(Context context, ShareFileDir dir, int actor, boolean isCreator) {
        context.startActivity(new Intent(context, ShareFileListActivityTcp.class)
                .putExtra("ORG_SHARE_FILE_DIR", dir)
                .putExtra("ACTOR", actor)
                .putExtra("IS_CREATOR", isCreator));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dir = (ShareFileDir) getIntent().getSerializableExtra("ORG_SHARE_FILE_DIR");
        actor = getIntent().getIntExtra("ACTOR", 0);
        isCreator = getIntent().getBooleanExtra("IS_CREATOR", false);
        // Without a folder the screen ends before any view or presenter exists, because almost
        // every method reads dir; onDestroy then finds presenter null and skips recycle.
        if (dir == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_sharefilelist_layout);
        new ShareFileListPresenterTcp(this);
        initTitle();
        initViews();
        // Registers before the first request so that transfer updates arriving while page 1 loads
        // are heard; onDestroy unregisters.
        FileStatusControllerTcp.getInstance().registNotify(this);
        reqPage(1);
    }

    private void initTitle() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(dir.getName());
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        // The upload action appears only for the creator or when the folder grants upload; onClick
        // checks the same rule again.
        if (canUpload()) {
            titleModule.setActionRightText(getString(R.string.sharefile_upload));
        } else {
            titleModule.showActionRightText(false);
        }
        titleModule.setEvent(this);
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.file_list);
        // BOTH: pulling down reloads page 1, pulling up asks for the next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setShowIndicator(false);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                reqPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                if (hasMore) {
                    reqPage(page + 1);
                } else {
                    // With no further page, the pull-up indicator is still stopped so it does not
                    // keep spinning.
                    completeRefresh();
                }
            }
        });
        ListView listView = pullListView.getRefreshableView();
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the parent's adapter rather than files.get(position),
                // because header rows in the pull list shift positions; the instanceof check skips
                // any row that is not a file.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ShareFile) {
                    onFileClick((ShareFile) item);
                }
            }
        });
    }

    /**
     * The creator may always upload or download; anyone else only as the folder's rights allow.
     */
    private boolean canUpload() {
        return isCreator || dir.canUpload();
    }

    private boolean canDownload() {
        return isCreator || dir.canDownload();
    }

    private void reqPage(int p) {
        presenter.reqListFile(dir.getOrgId(), dir.getId(), p);
    }

    /**
     * An upload by this user that has no confirmed server id yet. The initial id must be set and
     * differ from the real id. For user 5, an init id "up5_1000" with a null real id counts, but
     * an init id equal to the real id does not.
     */
    private boolean isMyUpload(ShareFile f) {
        return f.getUploader() == presenter.getSelfId() && f.getInitFileId() != null
                && !f.getInitFileId().equals(f.getRealFileId());
    }

    /**
     * The checks run in a fixed order. A running transfer ignores the tap, a finished file still
     * on disk opens, and an unfinished upload of mine is resent. Only after that does the download
     * right apply, so an uploader can retry without download rights.
     */
    private void onFileClick(ShareFile f) {
        FileStatusControllerTcp controller = FileStatusControllerTcp.getInstance();
        if (controller.isUploading(f) || controller.isDownloading(f)) {
            return;
        }
        int status = f.getStatus();
        // A file marked done whose local copy has been deleted falls through and is downloaded
        // again.
        if (status == ShareFile.STATUS_DONE && f.getLocalPath() != null && new File(f.getLocalPath()).isFile()) {
            openFile(new File(f.getLocalPath()));
            return;
        }
        if (isMyUpload(f) && status != ShareFile.STATUS_DONE) {
            // an upload of mine that failed or was never confirmed: send it again
            if (f.getLocalPath() != null && new File(f.getLocalPath()).isFile()) {
                startUpload(f);
            } else {
                showTip(getString(R.string.sharefile_copy_failed));
            }
            return;
        }
        if (!canDownload()) {
            showTip(getString(R.string.sharefile_no_download_right));
            return;
        }
        // A download needs both the local target path and the server's file id.
        if (f.getLocalPath() == null || f.getRealFileId() == null) {
            showTip(getString(R.string.sharefile_bad_name));
            return;
        }
        // Progress is reset so the row does not show a percentage from an earlier attempt.
        f.setProgress(0);
        controller.startDownload(f);
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The file is handed out as a content URI through the app's FileProvider authority,
            // with read permission granted to the viewer. A file outside the provider's paths
            // throws IllegalArgumentException, which is handled like a missing viewer.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".photo.fileprovider", file);
            intent.setDataAndType(uri, FileUtils.getMIMEType(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            showTip(getString(R.string.sharefile_cannot_open));
        }
    }

    @Override
    public void onClick(View v) {
        // In the title bar, the left layout closes the screen and the right one opens a two-item
        // menu: write a note or choose a file.
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        } else if (v.getId() == R.id.right_txt_event_layout) {
            if (!canUpload()) {
                showTip(getString(R.string.sharefile_no_upload_right));
                return;
            }
            DialogUtil.showMenuDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    if (item.getId() == R.id.item1) {
                        ShareFileInputActivity.actionLunch(ShareFileListActivityTcp.this, REQ_INPUT_TEXT,
                                dir.getOrgId(), dir.getId());
                    } else if (item.getId() == R.id.item2) {
                        // Any MIME type is accepted, but CATEGORY_OPENABLE limits the choice to
                        // documents that can be opened as a stream, which copyIntoFolder reads.
                        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                                .addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(pick, REQ_CHOOSE_FILE);
                        } catch (ActivityNotFoundException e) {
                            showTip(getString(R.string.sharefile_cannot_open));
                        }
                    }
                }
            }, true, getString(R.string.sharefile_write_text), getString(R.string.sharefile_choose_file));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_INPUT_TEXT) {
            // The input screen returns only a file name; uploadLocal rebuilds its ORG/DIR path and
            // checks that the file exists.
            String name = data.getStringExtra("ORG_SHARE_FILE_FILE_NAME");
            if (name != null) {
                uploadLocal(name);
            }
        } else if (requestCode == REQ_CHOOSE_FILE && data.getData() != null) {
            final Uri uri = data.getData();
            // A large document takes long to copy, so the copy runs off the main thread; a screen
            // destroyed by then (presenter gone) starts no upload.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String name = copyIntoFolder(uri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter == null) {
                                return;
                            }
                            if (name == null) {
                                showTip(getString(R.string.sharefile_copy_failed));
                            } else {
                                uploadLocal(name);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** Copies the chosen document to ORG/DIR/NAME; returns NAME, or null when it failed. */
    private String copyIntoFolder(Uri uri) {
        // The display name comes from the content provider; a query error or an empty cursor
        // leaves it null.
        String name = null;
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (RuntimeException e) {
            name = null;
        }
        // An empty name, a name with a path separator, or "." or ".." is replaced by "file_" plus
        // the current milliseconds, so the copy stays inside ORG/DIR; "../a.txt" becomes a file_
        // name. A name matching an existing file overwrites it, since FileOutputStream truncates.
        if (name == null || name.isEmpty() || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
                || ".".equals(name) || "..".equals(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        File target = new File(YFileHelper.appendBase(dir.getOrgId() + File.separator + dir.getId() + File.separator + name));
        File parent = target.getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked; a folder that cannot be made shows up as a
            // FileOutputStream exception, which returns null.
            parent.mkdirs();
        }
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // openInputStream may give null; that returns null, as any exception does.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // read gives -1 at the end of the stream; the > 0 test stops there, and also on a
            // zero-byte read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return name;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chosen by extension, without regard to case (Locale.ROOT keeps lower-casing independent of
     * the device language), with .txt checked first. "Photo.JPG" gives TYPE_PICTURE and
     * "notes.pdf" gives TYPE_OTHER.
     */
    private static int typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".txt")) return TYPE_TXT;
        if (n.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$")) return TYPE_PICTURE;
        if (n.matches(".*\\.(mp3|amr|aac|m4a|wav)$")) return TYPE_AUDIO;
        if (n.matches(".*\\.(mp4|3gp|mkv|avi)$")) return TYPE_VIDEO;
        return TYPE_OTHER;
    }

    /** Uploads ORG/DIR/name of the user's folder into this folder. */
    private void uploadLocal(String name) {
        // Uses the same ORG/DIR/name path that copyIntoFolder writes to.
        String path = YFileHelper.appendBase(dir.getOrgId() + File.separator + dir.getId() + File.separator + name);
        File f = new File(path);
        if (!f.isFile()) {
            showTip(getString(R.string.sharefile_copy_failed));
            return;
        }
        ShareFile file = new ShareFile();
        // The initial id is "up" + own user id + "_" + current milliseconds, e.g. "up5_1000" for
        // user 5. It keys this upload in uploads until the upload finishes or fails, and
        // isMyUpload relies on it.
        file.setInitFileId("up" + presenter.getSelfId() + "_" + System.currentTimeMillis());
        file.setOrgId(dir.getOrgId());
        file.setDirId(dir.getId());
        file.setName(name);
        file.setFileType(typeOf(name));
        file.setSize(f.length());
        file.setUploader(presenter.getSelfId());
        file.setTime(System.currentTimeMillis());
        file.setLocalPath(path);
        startUpload(file);
    }

    /**
     * Used for new uploads and retries alike. The file is keyed into uploads and put at the top
     * unless already shown (a retry keeps its row). The list is redrawn before the controller
     * starts sending.
     */
    private void startUpload(ShareFile file) {
        file.setProgress(0);
        uploads.put(file.getInitFileId(), file);
        if (indexOf(file) < 0) {
            files.add(0, file);
        }
        adapter.notifyDataSetChanged();
        FileStatusControllerTcp.getInstance().startUpload(file);
    }

    private int indexOf(ShareFile f) {
        for (int i = 0; i < files.size(); i++) {
            // Matches by identity first, then by sameFile, so a server copy and a local object of
            // the same file share one row.
            if (files.get(i) == f || files.get(i).sameFile(f)) return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ view

    @Override
    public void setPresenter(ShareFileListContractTcp.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        // Guards calls that arrive before initViews has set up the list.
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    @Override
    public void handleFileList(ShareFileCallback callback) {
        // Pages for another folder are dropped, matched by folder id.
        if (!dir.getId().equals(callback.getDirId())) {
            return;
        }
        page = callback.getPage();
        hasMore = callback.hasMore();
        // Page 1 rebuilds the list: pending uploads first, in the order they began (LinkedHashMap
        // keeps insertion order), then stored failed uploads not already shown. Later pages only
        // add to it.
        if (page == 1) {
            files.clear();
            for (ShareFile up : uploads.values()) {
                files.add(up);
            }
            List<ShareFile> failed = new ArrayList<>();
            presenter.queryUpFailureFileListByDir(dir.getId(), failed);
            for (ShareFile f : failed) {
                if (indexOf(f) < 0) files.add(f);
            }
        }
        // A file being downloaded right now replaces its server copy, so its row keeps showing
        // live progress across a refresh; if several live files match, the last one wins.
        List<ShareFile> live = FileStatusControllerTcp.getInstance().getDownloadingFiles(dir);
        if (callback.getData() != null) {
            for (ShareFile f : callback.getData()) {
                ShareFile shown = f;
                for (ShareFile l : live) {
                    if (l.sameFile(f)) shown = l;
                }
                // A server file matching a row already shown, such as a confirmed upload of mine,
                // replaces that row in place instead of adding a duplicate.
                int at = indexOf(shown);
                if (at >= 0) {
                    files.set(at, shown);
                } else {
                    files.add(shown);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChange(ShareFile shareFile) {
        // Updates for other folders, or any that arrive before the list exists, are ignored.
        if (adapter == null || !dir.getId().equals(shareFile.getDirId())) {
            return;
        }
        int status = shareFile.getStatus();
        // A finished or failed transfer leaves uploads, so the next page-1 rebuild no longer puts
        // it first. A failed one then shows only if queryUpFailureFileListByDir returns it.
        if (status == ShareFile.STATUS_DONE || status == ShareFile.STATUS_FAILED) {
            uploads.remove(shareFile.getInitFileId());
        }
        int at = indexOf(shareFile);
        if (at >= 0) {
            ShareFile shown = files.get(at);
            if (shown != shareFile) {
                // a mirror (status 7) or another copy: take over its state
                shown.setStatus(shareFile.getStatus());
                shown.setProgress(shareFile.getProgress());
                // The real id is copied only when it is known, so a row never loses an id it
                // already has.
                if (shareFile.getRealFileId() != null) shown.setRealFileId(shareFile.getRealFileId());
            }
        } else if (dir.getOrgId().equals(shareFile.getOrgId())) {
            files.add(0, shareFile);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no transfer update reaches a screen being torn down. The null
        // presenter also tells the copy thread's UI callback to start no upload.
        FileStatusControllerTcp.getInstance().unRegistNotify(this);
        if (presenter != null) {
            presenter.recycle();
            presenter = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ rows

    private String statusText(ShareFile f) {
        // Sent and got-id share one label; any other status, including none yet, falls to the
        // default text.
        switch (f.getStatus()) {
            case ShareFile.STATUS_DONE:
                return getString(R.string.sharefile_status_done);
            case ShareFile.STATUS_FAILED:
                return getString(R.string.sharefile_status_failed);
            case ShareFile.STATUS_PROGRESS:
                return getString(R.string.sharefile_status_progress, f.getProgress());
            case ShareFile.STATUS_WAITING:
                return getString(R.string.sharefile_status_waiting);
            case ShareFile.STATUS_SENT:
            case ShareFile.STATUS_GOT_ID:
                return getString(R.string.sharefile_status_sent);
            default:
                return getString(R.string.sharefile_status_none);
        }
    }

    /**
     * Reads files directly, so every change to files must be followed by notifyDataSetChanged, as
     * each caller here does.
     */
    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public ShareFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ShareFileListActivityTcp.this)
                        .inflate(R.layout.item_share_file, parent, false);
            }
            ShareFile f = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(f.getName());
            // The size comes first, then the uploader's name and the time, each only when known (a
            // time of 0 is left out), joined by two spaces.
            String info = Formatter.formatShortFileSize(ShareFileListActivityTcp.this, f.getSize());
            if (f.getUploaderName() != null && !f.getUploaderName().isEmpty()) {
                info += "  " + f.getUploaderName();
            }
            if (f.getTime() > 0) {
                info += "  " + DateFormat.format("yyyy-MM-dd HH:mm", f.getTime());
            }
            ((TextView) convertView.findViewById(R.id.tv_info)).setText(info);
            ((TextView) convertView.findViewById(R.id.tv_status)).setText(statusText(f));
            ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            // The bar shows only while in progress, but its value is set every time so a reused
            // row never carries another file's progress.
            bar.setVisibility(f.getStatus() == ShareFile.STATUS_PROGRESS ? View.VISIBLE : View.GONE);
            bar.setProgress(f.getProgress());
            return convertView;
        }
    }
}
