package com.dravivan.sdklib.yueyunsdk.common.entities;

/**
 * One item of an article being written: a FileParam (picture 1, audio 2, video 3, text 7,
 * question/title 9) with the item's text (word), its place in the article (index), the chosen
 * question for type 9 (titleDetail, titleId), whether it is the cover, and whether its "+" menu is
 * open in the editor.
 */
public class OrgPublishFileParam extends FileParam {
    private static final long serialVersionUID = 1L;

    private String word;
    private int index;
    private TitleDetailBean titleDetail;
    private String titleId;
    private boolean cover;
    private transient boolean fabOpened;

    public OrgPublishFileParam() {
    }

    public OrgPublishFileParam(String fileId, String fileName, int fileType) {
        super(fileId, fileName, fileType);
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TitleDetailBean getTitleDetail() {
        return titleDetail;
    }

    public void setTitleDetail(TitleDetailBean titleDetail) {
        this.titleDetail = titleDetail;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public boolean isFabOpened() {
        return fabOpened;
    }

    public void setFabOpened(boolean fabOpened) {
        this.fabOpened = fabOpened;
    }
}
