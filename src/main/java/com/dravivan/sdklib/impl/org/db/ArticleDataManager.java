/*
 * Holds three static JsonTable instances: recommended orgs and two kinds of article, each reached
 * through a getter. The subclasses tell JsonTable which key identifies an entity and, for
 * articles, which time belongs to it.
 */
package com.dravivan.sdklib.impl.org.db;

import com.dravivan.sdklib.impl.classes.db.JsonTable;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

/**
 * What the class module keeps of org-side content (in the user database next to the class
 * data): recommended orgs, school notices and school (alumni) articles.
 */
public final class ArticleDataManager {
    private static final OrgTable ORG = new OrgTable();
    /**
     * Notices and articles share one ArticleTable class and differ only in the kind name passed to
     * JsonTable.
     */
    private static final ArticleTable SCHOOL_NOTICE = new ArticleTable("school_notice");
    private static final ArticleTable SCHOOL_ARTICLE = new ArticleTable("school_article");

    private ArticleDataManager() {
    }

    public static OrgTable getOrgTable() {
        return ORG;
    }

    public static ArticleTable getSchoolNoticeTable() {
        return SCHOOL_NOTICE;
    }

    public static ArticleTable getSchoolArticleTable() {
        return SCHOOL_ARTICLE;
    }

    public static class OrgTable extends JsonTable<OrgEntity> {
        OrgTable() {
            super("recommend_org", OrgEntity.class);
        }

        @Override
        protected String keyOf(OrgEntity o) {
            // The org id is the key, so two entities with the same org id share one key.
            return o.getOrgId();
        }
    }

    public static class ArticleTable extends JsonTable<ContentArtical> {
        ArticleTable(String kind) {
            super(kind, ContentArtical.class);
        }

        @Override
        protected String keyOf(ContentArtical o) {
            return o.getContentId();
        }

        @Override
        protected long timeOf(ContentArtical o) {
            // The content publish time wins unless it is 0. For example, contentPubTime 0 and
            // pubTime 1700 give 1700.
            return o.getContentPubTime() != 0 ? o.getContentPubTime() : o.getPubTime();
        }
    }
}
