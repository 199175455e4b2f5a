package com.dravivan.sdklib.impl.org.parser;

import com.dravivan.sdklib.impl.classes.ClassJson;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

/**
 * The org lists that the class module's replies carry (recommended orgs, cid 0x34 of mid 33):
 * {"list":[org, ...]} with OrgEntity's field names as keys. The org module's own replies are read
 * by com.dravivan.sdklib.yueyunsdk.org.
 */
public final class OrgResponseParser {
    private OrgResponseParser() {
    }

    public static List<OrgEntity> parseOrgList(String json) {
        return ClassJson.list(json, "list", OrgEntity.class);
    }
}
