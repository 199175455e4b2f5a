package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * An article draft kept on this device: its id (-1 before it is stored), title, cover path, the
 * template (theme), when it was saved (ms), a status, and the items as a JSON array text
 * (file_id, file_name, item_desc, media_duration, file_type, and v_file_* / title_detail).
 */
public class DraftEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int draftId = -1;
    private String title;
    private String coverPath;
    private int theme;
    private long date;
    private int status;
    private String jsonContent;

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public DraftEntity copy() {
        DraftEntity d = new DraftEntity();
        d.draftId = draftId;
        d.title = title;
        d.coverPath = coverPath;
        d.theme = theme;
        d.date = date;
        d.status = status;
        d.jsonContent = jsonContent;
        return d;
    }
}
