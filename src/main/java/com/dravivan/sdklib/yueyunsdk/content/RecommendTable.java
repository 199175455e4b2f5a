package com.dravivan.sdklib.yueyunsdk.content;

import com.dravivan.sdklib.impl.classes.db.JsonTable;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;

/**
 * The recommended articles kept in the user's database, ordered by publish time.
 */
class RecommendTable extends JsonTable<ContentArtical> {
    RecommendTable() {
        super("recommend_article", ContentArtical.class);
    }

    @Override
    protected String keyOf(ContentArtical o) {
        return o.getContentId();
    }

    @Override
    protected long timeOf(ContentArtical o) {
        return o.getPubTime();
    }
}
