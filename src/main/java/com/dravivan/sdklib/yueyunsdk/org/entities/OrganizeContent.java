package com.dravivan.sdklib.yueyunsdk.org.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of an org's content feed (an org document, notice or linked article list): who
 * published it where and when, its title and text, its attachments (the first a text body when
 * txtBodyId is set), its cover and template (theme), and for link items (style 2/3) the linked
 * articles.
 * <p>
 * style: 1 text with media, 2 link list, 3 single link. haveMore 1: the text continues in
 * addtion (or in the text body file).
 * <p>
 * It is also the org article it shows (its id, org, title as name, publisher, publish time as
 * timeStamp, link as linkUrl), so an article pushed to me reaches both the listeners that read
 * an {@link OrgArtical} and those that read a content item.
 */
public class OrganizeContent extends OrgArtical implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orgnizeName;
    private String logoId;
    private int orgType;
    private String content;
    private String fContent;
    private String addtion;
    private int haveMore;
    private String txtBodyId;
    private String coverId;
    private int theme;
    private int style;
    private int readCount;
    private int unReadCount;
    private int status;
    private boolean deleted;
    private int index;
    private List<FileParam> attachs = new ArrayList<>();
    private List<UrlEntry> urlList = new ArrayList<>();

    public String getOrgnizeId() {
        return getOrgId();
    }

    public void setOrgnizeId(String orgnizeId) {
        setOrgId(orgnizeId);
    }

    public String getOrgnizeName() {
        return orgnizeName;
    }

    public void setOrgnizeName(String orgnizeName) {
        this.orgnizeName = orgnizeName;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getOrgType() {
        return orgType;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    /** The title. */
    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The first part of the text, or a link URL for link items. */
    public String getfContent() {
        return fContent;
    }

    public void setfContent(String fContent) {
        this.fContent = fContent;
    }

    public String getAddtion() {
        return addtion;
    }

    public void setAddtion(String addtion) {
        this.addtion = addtion;
    }

    public int getHaveMore() {
        return haveMore;
    }

    public void setHaveMore(int haveMore) {
        this.haveMore = haveMore;
    }

    public int getPublishUserId() {
        return getPublisherId();
    }

    public void setPublishUserId(int publishUserId) {
        setPublisherId(publishUserId);
    }

    public long getTimeStamp() {
        return getPubTime();
    }

    public void setTimeStamp(long timeStamp) {
        setPubTime(timeStamp);
    }

    public String getTxtBodyId() {
        return txtBodyId;
    }

    public void setTxtBodyId(String txtBodyId) {
        this.txtBodyId = txtBodyId;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Removed by its publisher; lists keep it out of sight but still page past it. */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Place of the item in the list it was loaded for (see OrgService.loadContentUp and
     * loadPushContentList), from 1.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLinkUrl() {
        return getUrl();
    }

    public void setLinkUrl(String linkUrl) {
        setUrl(linkUrl);
    }

    /** Never null. */
    public List<FileParam> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs == null ? new ArrayList<FileParam>() : attachs;
    }

    /** Never null. */
    public List<UrlEntry> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<UrlEntry> urlList) {
        this.urlList = urlList == null ? new ArrayList<UrlEntry>() : urlList;
    }

    /** Equal when the content ids are (both non-null). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrganizeContent)) {
            return false;
        }
        OrganizeContent other = (OrganizeContent) o;
        return getContentId() != null && getContentId().equals(other.getContentId());
    }

    @Override
    public int hashCode() {
        return getContentId() == null ? 0 : getContentId().hashCode();
    }

    @Override
    public String toString() {
        return "OrganizeContent{" + getContentId() + ", " + getOrgId() + ", " + getTitle() + "}";
    }
}
