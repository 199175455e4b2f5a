package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the IM module (mid 21) of stubs/PROTOCOL.md, as far
 * as the client uses it so far: sending a message (a shared article) into a chat, which is kept
 * (in memory) and answered with the stored message. Nothing is delivered to the chat's members.
 */
public final class ImModule implements Module {
    public static final int MID = 21;
    public static final int CID_SEND = 0;
    /** errno: not logged in, bad request. */
    public static final int E_LOGIN = 1, E_BAD = 4;

    private final List<Map<String, Object>> messages = new ArrayList<>();
    private int nextMessage = 1;

    /** The messages sent into a chat (chatType 1 a user, 2 a group), oldest first (tests). */
    public synchronized List<Map<String, Object>> messagesOf(String chatId, int chatType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (chatId.equals(m.get("chatId")) && ((Number) m.get("chatType")).intValue() == chatType) out.add(m);
        }
        return out;
    }

    @Override
    public synchronized Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        if (req.cid != CID_SEND) return null;
        String chatId = Json.str(body, "chatId");
        int chatType = body.get("chatType") instanceof Number ? ((Number) body.get("chatType")).intValue() : 0;
        if (chatId == null || chatId.isEmpty() || (chatType != 1 && chatType != 2)) return Reply.error(E_BAD);
        Users.User u = server.users().byIid(me);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", "im" + nextMessage++);
        m.put("chatId", chatId);
        m.put("chatType", chatType);
        m.put("senderId", me);
        m.put("senderName", u == null ? String.valueOf(me) : u.name);
        m.put("msgType", body.get("msgType") instanceof Number ? ((Number) body.get("msgType")).intValue() : 0);
        String content = Json.str(body, "content");
        m.put("content", content == null ? "" : content);
        m.put("time", System.currentTimeMillis());
        messages.add(m);
        return Reply.ok(Json.obj("msg", m));
    }
}
