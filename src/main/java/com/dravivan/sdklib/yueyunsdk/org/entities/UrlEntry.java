/*
 * Plain holder for a shared link with its title, logo id, content id, file id, read count and
 * praise count. All fields except contentId have package access, so classes in this package can
 * read or set them without the accessors.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

public class UrlEntry {

    String url; // 链接

    String title; // 文章标题

    String logo; // logo id

    private String contentId; //文章 Id

    /**
     * An int file id, while logo holds its id as a String.
     */
    int fid; // 文件id;

    /**
     * Both counts start at 0 and the class places no bound on them.
     */
    int readCount; // 阅读数

    int pariseCount; // 点赞数量

    public String getContentId() {
        return contentId;
    }

    public int getFid() {
        return fid;
    }

    public String getLogo() {
        return logo;
    }

    public int getPariseCount() {
        return pariseCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPariseCount(int pariseCount) {
        this.pariseCount = pariseCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UrlEntry{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", contentId='" + contentId + '\'' +
                '}';
    }
}
