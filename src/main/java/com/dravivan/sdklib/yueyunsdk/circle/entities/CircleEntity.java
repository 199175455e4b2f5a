package com.dravivan.sdklib.yueyunsdk.circle.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post of the circle (a "share"): who posted it and when, its text, its files or the link it
 * forwards, and its comment and praise counts as the user logged in sees them.
 * <p>
 * The text is split: {@link #getCircleTitle()} holds its first {@link #TITLE_LENGTH} characters;
 * when there is more, {@link #isHasContent()} is set and the rest ({@link #getDetailContent()})
 * is fetched on demand. A post just written on this device carries a temporary id (circleId and
 * tmpCircleId equal) until the server's copy, with its real id and the same tmpCircleId,
 * replaces it. Two entities are equal when their circle ids are.
 */
public class CircleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Characters of the text kept in the title; the rest is the detail content. */
    public static final int TITLE_LENGTH = 40;

    /** type: one picture. */
    public static final int TYPE_IMAGE = 1;
    /** type: an audio clip (the first file). */
    public static final int TYPE_AUDIO = 2;
    /** type: a video (the first file). */
    public static final int TYPE_VIDEO = 3;
    /** type: a forwarded link (linkUrl, picLogo, contentTitle, contentId). */
    public static final int TYPE_URL = 4;
    /** type: text only. */
    public static final int TYPE_WORD = 5;
    /** type: two or more pictures. */
    public static final int TYPE_MULTI_IMAGE = 6;

    private String circleId;
    private String tmpCircleId;
    private int pubUserId;
    private long pubTime;
    private int type = TYPE_WORD;
    private String circleTitle;
    private boolean hasContent;
    private String detailContent;
    private String fileContentId;
    private List<FileParam> attaths = new ArrayList<>();
    private String linkUrl;
    private String picLogo;
    private String contentId;
    private String contentTitle;
    private int commentCount;
    private int pariseCount;
    private boolean parisedByMe;

    /** The type a post of these files has (no link): by its first file, pictures counted. */
    public static int typeOf(List<FileParam> files) {
        if (files == null || files.isEmpty() || files.get(0) == null) {
            return TYPE_WORD;
        }
        int first = files.get(0).getFileType();
        if (first == 2) {
            return TYPE_AUDIO;
        }
        if (first == 3) {
            return TYPE_VIDEO;
        }
        if (first == 1) {
            int pictures = 0;
            for (FileParam f : files) {
                if (f != null && f.getFileType() == 1) {
                    pictures++;
                }
            }
            return pictures > 1 ? TYPE_MULTI_IMAGE : TYPE_IMAGE;
        }
        return TYPE_WORD;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getTmpCircleId() {
        return tmpCircleId;
    }

    public void setTmpCircleId(String tmpCircleId) {
        this.tmpCircleId = tmpCircleId;
    }

    /** Whether this is still the local copy of a post being sent (its id is the temporary one). */
    public boolean isSending() {
        return tmpCircleId != null && tmpCircleId.equals(circleId);
    }

    public int getPubUserId() {
        return pubUserId;
    }

    public void setPubUserId(int pubUserId) {
        this.pubUserId = pubUserId;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCircleTitle() {
        return circleTitle;
    }

    public void setCircleTitle(String circleTitle) {
        this.circleTitle = circleTitle;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getFileContentId() {
        return fileContentId;
    }

    public void setFileContentId(String fileContentId) {
        this.fileContentId = fileContentId;
    }

    public List<FileParam> getAttaths() {
        return attaths;
    }

    public void setAttaths(List<FileParam> attaths) {
        this.attaths = attaths == null ? new ArrayList<FileParam>() : attaths;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getPicLogo() {
        return picLogo;
    }

    public void setPicLogo(String picLogo) {
        this.picLogo = picLogo;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPariseCount() {
        return pariseCount;
    }

    public void setPariseCount(int pariseCount) {
        this.pariseCount = pariseCount;
    }

    public boolean isParisedByMe() {
        return parisedByMe;
    }

    public void setParisedByMe(boolean parisedByMe) {
        this.parisedByMe = parisedByMe;
    }

    /** A copy that shares nothing changeable with this one (files copied one by one). */
    public CircleEntity copy() {
        CircleEntity c = new CircleEntity();
        c.circleId = circleId;
        c.tmpCircleId = tmpCircleId;
        c.pubUserId = pubUserId;
        c.pubTime = pubTime;
        c.type = type;
        c.circleTitle = circleTitle;
        c.hasContent = hasContent;
        c.detailContent = detailContent;
        c.fileContentId = fileContentId;
        c.attaths = new ArrayList<>();
        for (FileParam f : attaths) {
            if (f == null) {
                continue;
            }
            FileParam g = new FileParam(f.getFileId(), f.getFileName(), f.getFileType());
            g.setPath(f.getPath());
            g.setUpStatus(f.getUpStatus());
            g.setFileSize(f.getFileSize());
            g.setDuration(f.getDuration());
            g.setPicW(f.getPicW());
            g.setPicH(f.getPicH());
            g.setVideoThumbFileParam(f.getVideoThumbFileParam());
            c.attaths.add(g);
        }
        c.linkUrl = linkUrl;
        c.picLogo = picLogo;
        c.contentId = contentId;
        c.contentTitle = contentTitle;
        c.commentCount = commentCount;
        c.pariseCount = pariseCount;
        c.parisedByMe = parisedByMe;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CircleEntity)) {
            return false;
        }
        String other = ((CircleEntity) o).circleId;
        return circleId != null ? circleId.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return circleId != null ? circleId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CircleEntity{" + circleId + ", user " + pubUserId + ", type " + type + ", " + circleTitle + "}";
    }
}
