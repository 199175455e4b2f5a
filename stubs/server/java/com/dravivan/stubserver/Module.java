package com.dravivan.stubserver;

import java.util.Map;

/**
 * Stand-in for the server that can't be had: one module of the message port, registered with
 * {@link StubServer#register(int, Module)} under each mid it answers.
 */
public interface Module {
    /**
     * Answers one request. body is the request's JSON object (empty when there was none or it
     * did not parse). Return null for an unknown cid; the server then answers errno 404.
     */
    Reply handle(StubServer server, Session session, Frame request, Map<String, Object> body);

    /** A response: errno and the JSON data, or null for none. */
    final class Reply {
        public final int errno;
        public final String json;

        public Reply(int errno, String json) {
            this.errno = errno;
            this.json = json;
        }

        public static Reply ok(String json) {
            return new Reply(0, json);
        }

        public static Reply error(int errno) {
            return new Reply(errno, null);
        }
    }
}
