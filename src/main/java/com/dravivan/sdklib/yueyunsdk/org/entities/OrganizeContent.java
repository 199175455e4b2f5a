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
 */
public class OrganizeContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contentId;
    private String orgnizeId;
    private String orgnizeName;
    private String logoId;
    private int orgType;
    private String name;
    private String content;
    private String fContent;
    private String addtion;
    private int haveMore;
    private int publishUserId;
    private long timeStamp;
    private String txtBodyId;
    private String coverId;
    private int theme;
    private int style;
    private int readCount;
    private int unReadCount;
    private int status;
    private boolean deleted;
    private int index;
    private String linkUrl;
    private List<FileParam> attachs = new ArrayList<>();
    private List<UrlEntry> urlList = new ArrayList<>();

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getOrgnizeId() {
        return orgnizeId;
    }

    public void setOrgnizeId(String orgnizeId) {
        this.orgnizeId = orgnizeId;
    }

    /** Same as getOrgnizeId. */
    public String getOrgId() {
        return orgnizeId;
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
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        return publishUserId;
    }

    public void setPublishUserId(int publishUserId) {
        this.publishUserId = publishUserId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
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
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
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
        return contentId != null && contentId.equals(other.contentId);
    }

    @Override
    public int hashCode() {
        return contentId == null ? 0 : contentId.hashCode();
    }

    @Override
    public String toString() {
        return "OrganizeContent{" + contentId + ", " + orgnizeId + ", " + name + "}";
    }
}
