package com.dravivan.im.chat.common;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Messages that replies answer, by id, read from the store once (the newest 200 kept).
 */
public final class BeRepliedMessageCache {
    private static final int MAX = 200;
    private static final BeRepliedMessageCache instance = new BeRepliedMessageCache();

    private final Map<String, ImMessage> cache = new LinkedHashMap<String, ImMessage>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ImMessage> eldest) {
            return size() > MAX;
        }
    };

    private BeRepliedMessageCache() {
    }

    public static BeRepliedMessageCache getInstance() {
        return instance;
    }

    /** The message of this id, or null when it is not stored. */
    public synchronized ImMessage getBeRepliedMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        ImMessage m = cache.get(msgId);
        if (m == null) {
            m = YueyunClient.getImService().queryMessage(msgId);
            if (m != null) {
                cache.put(msgId, m);
            }
        }
        return m;
    }

    public synchronized void clear() {
        cache.clear();
    }
}
