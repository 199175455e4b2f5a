/*
 * Carries the six string fields of a share to a chat and lets Android pass it between components
 * as a Parcelable. writeToParcel writes the fields and the Parcel constructor reads them back in
 * the same order, so the two must change together: adding a field to one without the other shifts
 * every later value. CREATOR is the hook Android uses to rebuild instances, and the public no-arg
 * constructor plus setters serve code that builds one by hand.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享到聊天
 */
public class ShareToChatEntity implements Parcelable {

    private String title; //标题
    private String logoId; //logo fid 文件ID
    private String linkUrl; //详情url
    private String articleId; // 文章id
    private String orgID; //组织ID
    private String orgName; //组织名称

    /**
     * Must be a public static field named CREATOR for Android to find it when unparcelling;
     * newArray only allocates, and filling each slot is the caller's job.
     */
    public static final Creator<ShareToChatEntity> CREATOR = new Creator<ShareToChatEntity>() {
        @Override
        public ShareToChatEntity createFromParcel(Parcel source) {
            return new ShareToChatEntity(source);
        }

        @Override
        public ShareToChatEntity[] newArray(int size) {
            return new ShareToChatEntity[size];
        }
    };


    /**
     * Reads strings by position in write order; the field names play no part in the parcel.
     */
    protected ShareToChatEntity(Parcel in) {
        title = in.readString();
        logoId = in.readString();
        linkUrl = in.readString();
        articleId = in.readString();
        orgID = in.readString();
        orgName = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, logoId, linkUrl, articleId, orgID and orgName, in that order. describeContents returns 0
     * because no file descriptors are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(logoId);
        dest.writeString(linkUrl);
        dest.writeString(articleId);
        dest.writeString(orgID);
        dest.writeString(orgName);
    }


    public String getArticleId() {
        return articleId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLogoId() {
        return logoId;
    }

    public String getOrgID() {
        return orgID;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getTitle() {
        return title;
    }


    /**
     * Leaves all six fields null until the setters run.
     */
    public ShareToChatEntity(){

    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ShareToChatEntity{" +
                "title='" + title + '\'' +
                ", logoId='" + logoId + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", articleId='" + articleId + '\'' +
                '}';
    }
}
