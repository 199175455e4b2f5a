package com.dravivan.stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the account module (mid 16) and the login module
 * (mid 18) of stubs/PROTOCOL.md.
 */
public final class AuthModule implements Module {
    public static final int MID_ACCOUNT = 16, MID_LOGIN = 18;
    /** Code of a login below the lowest version let in: the client must upgrade. */
    public static final int E_UPGRADE = 261;

    /** The lowest client version let in ("main.sub.fix"), or null (the default): any. */
    private volatile String minVersion;
    private volatile String upgradeUrl = "", upgradeDesc = "";
    /** Each user's vendor push token, "VENDOR:token", as the client last reported it. */
    private final Map<Integer, String> pushTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /** The push token the user's device reported ("VENDOR:token"), or null. */
    public String pushTokenOf(int iid) {
        return pushTokens.get(iid);
    }

    /** Logins of a client below version are refused, told to upgrade from url; null turns it off. */
    public void setMinVersion(String version, String url, String desc) {
        upgradeUrl = url == null ? "" : url;
        upgradeDesc = desc == null ? "" : desc;
        minVersion = version;
    }

    /** Whether a client of this version must upgrade; compares "main.sub.fix" part by part. */
    private boolean tooOld(String version) {
        String min = minVersion;
        if (min == null) return false;
        String[] have = (version == null ? "" : version).split("\\."), need = min.split("\\.");
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length ? number(have[i]) : 0, n = number(need[i]);
            if (h != n) return h < n;
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {"upgrade","force","url","desc"}: the version on offer to a client that must upgrade. */
    private Map<String, Object> upgrade(boolean must) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("upgrade", must);
        m.put("force", must);
        m.put("url", must ? upgradeUrl : "");
        m.put("desc", must ? upgradeDesc : "");
        return m;
    }

    @Override
    public Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        Users users = server.users();
        String phone = Json.str(body, "phone");
        if (req.mid == MID_ACCOUNT) {
            switch (req.cid) {
                case 5: // check phone
                    return Reply.error(users.byPhone(phone) == null ? 0 : 4);
                case 4: // get code; type 1 is for a password reset
                    if ("1".equals(Json.str(body, "type")) && users.byPhone(phone) == null) {
                        return Reply.error(2);
                    }
                    return Reply.ok(Json.obj("code", users.newCode(phone)));
                case 7: { // reset password
                    if (users.byPhone(phone) == null) return Reply.error(2);
                    String code = Json.str(body, "code");
                    if (code == null || !code.equals(users.codeFor(phone))) return Reply.error(5);
                    users.setPassword(phone, Json.str(body, "pwd"));
                    users.dropCode(phone);
                    return Reply.ok(null);
                }
                case 8: { // change my password; the user's login tokens end
                    Users.User u = users.byIid(session.getUserIid());
                    if (u == null || u.tourist) return Reply.error(2);
                    if (!java.util.Objects.equals(u.password, Json.str(body, "oldPwd"))) return Reply.error(3);
                    users.setPassword(u.phone, Json.str(body, "pwd"));
                    users.dropTokens(u.iid);
                    return Reply.ok(null);
                }
                case 12: // feedback
                    server.feedback().add(Json.str(body, "content"));
                    return Reply.ok(null);
                case 6: { // register
                    if (users.byPhone(phone) != null) return Reply.error(4);
                    String code = Json.str(body, "code");
                    if (code == null || !code.equals(users.codeFor(phone))) return Reply.error(5);
                    Users.User u = users.add(phone, Json.str(body, "pwd"), Json.str(body, "name"));
                    if (u == null) return Reply.error(4);
                    users.dropCode(phone);
                    return Reply.ok(Json.obj("iid", u.iid));
                }
                default:
                    return null;
            }
        }
        if (req.mid == MID_LOGIN) {
            switch (req.cid) {
                case 1: { // log in; a client too old is told to upgrade (push cid 3, code 261) and refused
                    if (tooOld(Json.str(body, "version"))) {
                        Map<String, Object> notice = upgrade(true);
                        notice.put("code", E_UPGRADE);
                        server.push(Collections.singletonList(session), 0, MID_LOGIN, 3, Json.write(notice));
                        return Reply.error(E_UPGRADE);
                    }
                    Users.User u;
                    if (Boolean.TRUE.equals(body.get("tourist"))) {
                        u = users.addTourist();
                    } else if (body.containsKey("token")) {
                        u = users.byToken(Json.str(body, "token"));
                        if (u == null) return Reply.error(7);
                    } else {
                        u = users.byPhone(Json.str(body, "account"));
                        if (u == null) return Reply.error(2);
                        if (!java.util.Objects.equals(u.password, Json.str(body, "pwd"))) return Reply.error(3);
                    }
                    session.setUserIid(u.iid);
                    return Reply.ok(Json.obj("iid", u.iid, "account", u.phone, "name", u.name,
                            "tourist", u.tourist, "token", users.newToken(u)));
                }
                case 2: // log out
                    session.setUserIid(0);
                    return Reply.ok(null);
                case 8: // report my device's vendor push token
                    if (session.getUserIid() == 0) return Reply.error(2);
                    pushTokens.put(session.getUserIid(), Json.str(body, "vendor") + ":" + Json.str(body, "token"));
                    return Reply.ok(null);
                case 7: // check version: an upgrade when below the lowest version let in
                    return Reply.ok(Json.write(upgrade(tooOld(Json.str(body, "version")))));
                default:
                    return null;
            }
        }
        return null;
    }
}
