/*
 * Holds one collected item as a mutable bean filled through setters. Equality and hashing read
 * only collectId, so lists and hash sets find, replace or remove an entry by that id alone,
 * whatever its other fields hold.
 */
package com.dravivan.sdklib.yueyunsdk.circle.entities;

import java.io.Serializable;

/**
 * One article (or link) the user collected: the collection's id, the link and how it is shown.
 * Two entities are equal when their collection ids are.
 */
public class CollectionEntity implements Serializable {
    /**
     * A fixed version number for Java serialization; changing it makes copies serialized with the
     * old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String collectId;
    private String url;
    private String title;
    private String logo;
    private String orgId;
    private String articleId;
    private long collectTime;

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollectionEntity)) {
            return false;
        }
        String other = ((CollectionEntity) o).collectId;
        // Two entities with null ids count as equal, and a null id never equals a set one; url,
        // title and the other fields play no part.
        return collectId != null ? collectId.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same collectId gives the same hash, and null gives 0.
        // Changing collectId while the entity is in a HashSet or is a HashMap key loses it there.
        return collectId != null ? collectId.hashCode() : 0;
    }
}
