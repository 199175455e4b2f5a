package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the IM module (mid 21) of stubs/PROTOCOL.md. It keeps
 * every message sent (in memory) and relays each to the other user of a single chat, or to the
 * other members of a group ({@link GroupModule}), as a push (cid 1) to their sessions. A message a
 * user has not acked yet (offline, or the push got lost) stays waiting for that user until the
 * user asks for it (cid 2), as the client does after each login.
 */
public final class ImModule implements Module {
    public static final int MID = 21;
    /** Requests: send a message; fetch the messages waiting for me. */
    public static final int CID_SEND = 0, CID_OFFLINE = 2;
    /** Push: a message for me. */
    public static final int PUSH_MSG = 1;
    /** errno: not logged in, no such user or group, not a member of the group, bad request. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_DENIED = 12, E_BAD = 13;

    /** A message kept for one receiver: the push's sequence number (-1 when not pushed). */
    private static final class Waiting {
        final long seq;
        final Map<String, Object> msg;

        Waiting(long seq, Map<String, Object> msg) {
            this.seq = seq;
            this.msg = msg;
        }
    }

    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
    private final Map<Integer, List<Waiting>> waiting = new LinkedHashMap<>();
    private int nextMessage = 1;

    /** The messages sent into a chat (chatType 1 a user, 2 a group), oldest first (tests). */
    public synchronized List<Map<String, Object>> messagesOf(String chatId, int chatType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (chatId.equals(m.get("chatId")) && ((Number) m.get("chatType")).intValue() == chatType) out.add(m);
        }
        return out;
    }

    /** How many messages wait for the user (not acked, not fetched) (tests). */
    public synchronized int waitingFor(int iid, StubServer server) {
        int n = 0;
        List<Waiting> list = waiting.get(iid);
        if (list != null) for (Waiting w : list) if (w.seq < 0 || !server.isAcked(w.seq)) n++;
        return n;
    }

    @Override
    public Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        switch (req.cid) {
            case CID_SEND:
                return send(server, me, body);
            case CID_OFFLINE:
                return offline(server, me);
            default:
                return null;
        }
    }

    private Reply send(StubServer server, int me, Map<String, Object> body) {
        String chatId = Json.str(body, "chatId");
        int chatType = (int) num(body, "chatType");
        if (chatId == null || chatId.isEmpty() || (chatType != 1 && chatType != 2)) return Reply.error(E_BAD);
        int to;
        try {
            to = Integer.parseInt(chatId.trim());
        } catch (NumberFormatException e) {
            return Reply.error(E_BAD);
        }
        List<Integer> receivers = new ArrayList<>();
        if (chatType == 1) {
            if (to == me) return Reply.error(E_BAD);
            if (server.users().byIid(to) == null) return Reply.error(E_NONE);
            receivers.add(to);
        } else {
            Module gm = server.module(GroupModule.MID);
            if (!(gm instanceof GroupModule) || !((GroupModule) gm).exists(to)) return Reply.error(E_NONE);
            List<Integer> members = ((GroupModule) gm).membersOf(to);
            if (!members.contains(me)) return Reply.error(E_DENIED);
            for (int iid : members) if (iid != me) receivers.add(iid);
        }
        Map<String, Object> m;
        synchronized (this) {
            String clientId = Json.str(body, "messageId");
            // the same message sent again (a resend after a lost reply) is answered, not relayed twice
            if (clientId != null && !clientId.isEmpty()) {
                Map<String, Object> old = byId.get(me + "/" + clientId);
                if (old != null) return Reply.ok(Json.obj("msg", old));
            }
            Users.User u = server.users().byIid(me);
            m = new LinkedHashMap<>();
            m.put("messageId", clientId == null || clientId.isEmpty() ? "im" + nextMessage++ : clientId);
            m.put("chatId", String.valueOf(to));
            m.put("chatType", chatType);
            m.put("senderId", me);
            m.put("senderName", u == null ? String.valueOf(me) : u.name);
            m.put("msgType", (int) num(body, "msgType"));
            String content = Json.str(body, "content");
            m.put("content", content == null ? "" : content);
            m.put("time", System.currentTimeMillis());
            for (String k : new String[]{"fileId", "fileName", "replyId"}) {
                String v = Json.str(body, k);
                m.put(k, v == null ? "" : v);
            }
            m.put("fileSize", num(body, "fileSize"));
            m.put("duration", num(body, "duration"));
            m.put("replyIid", num(body, "replyIid"));
            m.put("replyTime", num(body, "replyTime"));
            messages.add(m);
            byId.put(me + "/" + m.get("messageId"), m);
        }
        String push = Json.obj("msg", m);
        for (int iid : receivers) {
            long seq = server.push(iid, MID, PUSH_MSG, push);
            synchronized (this) {
                List<Waiting> list = waiting.get(iid);
                if (list == null) waiting.put(iid, list = new ArrayList<>());
                list.add(new Waiting(seq, m));
            }
        }
        return Reply.ok(Json.obj("msg", m));
    }

    /** The messages waiting for me, oldest first; they are mine from now on and wait no more. */
    private synchronized Reply offline(StubServer server, int me) {
        List<Object> out = new ArrayList<>();
        List<Waiting> list = waiting.remove(me);
        if (list != null) {
            for (Waiting w : list) if (w.seq < 0 || !server.isAcked(w.seq)) out.add(w.msg);
        }
        return Reply.ok(Json.obj("msgs", out));
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }
}
