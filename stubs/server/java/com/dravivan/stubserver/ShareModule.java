package com.dravivan.stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dravivan.stubserver.OrgModule.E_ALREADY;
import static com.dravivan.stubserver.OrgModule.E_BAD;
import static com.dravivan.stubserver.OrgModule.E_DENIED;
import static com.dravivan.stubserver.OrgModule.E_NONE;

/**
 * Stand-in for the server that can't be had: the shared folders of orgs and the files in them
 * (mid 22, cids 100-107; PROTOCOL.md "Org shared files"). {@link OrgModule} hands these cids here
 * (under its lock), since one mid has one module. The owner of folders is an org, or an enterprise
 * of the module registered under {@link EntModule#MID} (the workbench's shared files): its
 * managers have every right and its employees the members' mask. A folder has three 3-bit masks (4 download,
 * 2 upload, 1 operation) for members, VIP and subscribers; the org's creator has every right, and
 * this server knows no VIPs. A file's bytes live in the server's {@link FileStore}: sent over the
 * file port (then cid 103 puts the file into its folder) or by HTTP POST under the id cid 107 gave
 * (listed once the bytes are there).
 */
final class ShareModule {
    static final int CID_CREATE_DIR = 100, CID_UPDATE_DIR_RIGHT = 101, CID_LIST_DIR = 102, CID_UPLOAD_DONE = 103,
            CID_LIST_FILE = 104, CID_DEL_DIR = 105, CID_DOWN_ID = 106, CID_UP_ID = 107;
    static final int FILE_PAGE = 20;
    static final int RIGHT_DOWNLOAD = 4, RIGHT_UPLOAD = 2;

    private static final class Dir {
        String id, orgId, name;
        int mem, vip, sub, creator;
        long createTime;
        final List<File> files = new ArrayList<>(); // oldest first
    }

    private static final class File {
        String id, name, uploaderName;
        int fileType, uploader;
        long size, time;
    }

    private final OrgModule org;
    private final Map<String, Dir> dirs = new LinkedHashMap<>();
    private int nextDir = 1;

    ShareModule(OrgModule org) {
        this.org = org;
    }

    static boolean handles(int cid) {
        return cid >= CID_CREATE_DIR && cid <= CID_UP_ID;
    }

    private static EntModule ent(StubServer server) {
        Module m = server.module(EntModule.MID);
        return m instanceof EntModule ? (EntModule) m : null;
    }

    /** An org, or else an enterprise. */
    private boolean ownerExists(StubServer server, String id) {
        if (org.exists(id)) return true;
        EntModule e = ent(server);
        return e != null && e.enterpriseIds().contains(id);
    }

    /** The org's creator, or a manager of the enterprise. */
    private boolean isOwner(StubServer server, String id, int me) {
        if (org.exists(id)) return org.creatorOf(id) == me;
        EntModule e = ent(server);
        return e != null && e.isManager(id, me);
    }

    private int rightOf(StubServer server, Dir d, int me) {
        if (isOwner(server, d.orgId, me)) return 7;
        if (org.exists(d.orgId)) {
            if (org.isMember(d.orgId, me)) return d.mem;
            if (org.isSubscriber(d.orgId, me)) return d.sub;
            return 0;
        }
        EntModule e = ent(server);
        return e != null && e.isMember(d.orgId, me) ? d.mem : 0;
    }

    private Map<String, Object> dirMap(Dir d, int me, StubServer server) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dirId", d.id);
        m.put("orgId", d.orgId);
        m.put("name", d.name);
        m.put("mem", d.mem);
        m.put("vip", d.vip);
        m.put("sub", d.sub);
        m.put("right", rightOf(server, d, me));
        m.put("creator", d.creator);
        m.put("createTime", d.createTime);
        int n = 0;
        for (File f : d.files) if (stored(server, f.id)) n++;
        m.put("count", n);
        return m;
    }

    private static Map<String, Object> fileMap(Dir d, File f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fileId", f.id);
        m.put("orgId", d.orgId);
        m.put("dirId", d.id);
        m.put("name", f.name);
        m.put("fileType", f.fileType);
        m.put("size", f.size);
        m.put("uploader", f.uploader);
        m.put("uploaderName", f.uploaderName);
        m.put("time", f.time);
        m.put("key", "k" + f.id);
        return m;
    }

    private static boolean stored(StubServer server, String id) {
        Path p = server.files().path(id);
        return p != null && Files.isRegularFile(p);
    }

    private static long sizeOf(StubServer server, String id) {
        try {
            return Files.size(server.files().path(id));
        } catch (Exception e) {
            return 0;
        }
    }

    /** A file name must be one path segment: it becomes ORG/DIR/NAME on the devices. */
    private static boolean plainName(String n) {
        return n != null && !n.trim().isEmpty() && !".".equals(n) && !"..".equals(n)
                && n.indexOf('/') < 0 && n.indexOf('\\') < 0 && n.indexOf('\0') < 0;
    }

    private static int num(Map<String, Object> body, String key) {
        Object v = body.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? 0 : Integer.parseInt(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int mask(Map<String, Object> body, String key) {
        return num(body, key) & 7;
    }

    private String userName(StubServer server, int iid) {
        Users.User u = server.users().byIid(iid);
        return u == null ? "" : u.name;
    }

    private File findFile(Dir d, String id) {
        if (id == null) return null;
        for (File f : d.files) if (id.equals(f.id)) return f;
        return null;
    }

    /** Called by OrgModule with its lock held; me is a logged-in user. */
    Module.Reply answer(StubServer server, int me, int cid, Map<String, Object> body) {
        String orgId = Json.str(body, "orgId");
        if (orgId == null) return Module.Reply.error(E_BAD);
        if (!ownerExists(server, orgId)) return Module.Reply.error(E_NONE);
        boolean creator = isOwner(server, orgId, me);
        if (cid == CID_LIST_DIR) {
            List<Object> out = new ArrayList<>();
            for (Dir d : dirs.values()) if (d.orgId.equals(orgId)) out.add(dirMap(d, me, server));
            return Module.Reply.ok(Json.obj("dirs", out));
        }
        if (cid == CID_CREATE_DIR) {
            if (!creator) return Module.Reply.error(E_DENIED);
            String name = Json.str(body, "name");
            if (name == null || name.trim().isEmpty()) return Module.Reply.error(E_BAD);
            for (Dir d : dirs.values()) {
                if (d.orgId.equals(orgId) && d.name.equals(name)) return Module.Reply.error(E_ALREADY);
            }
            Dir d = new Dir();
            d.id = "d" + nextDir++;
            d.orgId = orgId;
            d.name = name;
            d.mem = mask(body, "mem");
            d.vip = mask(body, "vip");
            d.sub = mask(body, "sub");
            d.creator = me;
            d.createTime = System.currentTimeMillis();
            dirs.put(d.id, d);
            return Module.Reply.ok(Json.obj("dir", dirMap(d, me, server)));
        }
        Dir d = dirs.get(Json.str(body, "dirId"));
        if (d == null || !d.orgId.equals(orgId)) return Module.Reply.error(E_NONE);
        int right = rightOf(server, d, me);
        switch (cid) {
            case CID_UPDATE_DIR_RIGHT:
                if (!creator) return Module.Reply.error(E_DENIED);
                d.mem = mask(body, "mem");
                d.vip = mask(body, "vip");
                d.sub = mask(body, "sub");
                return Module.Reply.ok(Json.obj("dir", dirMap(d, me, server)));
            case CID_DEL_DIR:
                if (!creator) return Module.Reply.error(E_DENIED);
                dirs.remove(d.id);
                return Module.Reply.ok(null);
            case CID_LIST_FILE: {
                if (right == 0) return Module.Reply.error(E_DENIED);
                int page = Math.max(1, num(body, "page"));
                List<File> shown = new ArrayList<>();
                for (int i = d.files.size() - 1; i >= 0; i--) {
                    if (stored(server, d.files.get(i).id)) shown.add(d.files.get(i));
                }
                List<Object> out = new ArrayList<>();
                int from = (page - 1) * FILE_PAGE;
                for (int i = from; i < shown.size() && i < from + FILE_PAGE; i++) out.add(fileMap(d, shown.get(i)));
                return Module.Reply.ok(Json.obj("files", out, "more", shown.size() > from + FILE_PAGE));
            }
            case CID_UPLOAD_DONE: {
                if ((right & RIGHT_UPLOAD) == 0) return Module.Reply.error(E_DENIED);
                String id = Json.str(body, "fileId");
                String name = Json.str(body, "name");
                if (!plainName(name)) return Module.Reply.error(E_BAD);
                if (id == null || !stored(server, id)) return Module.Reply.error(E_NONE);
                for (Dir x : dirs.values()) if (findFile(x, id) != null) return Module.Reply.error(E_ALREADY);
                File f = new File();
                f.id = id;
                f.name = name;
                f.fileType = num(body, "fileType");
                f.size = sizeOf(server, id);
                f.uploader = me;
                f.uploaderName = userName(server, me);
                f.time = System.currentTimeMillis();
                d.files.add(f);
                return Module.Reply.ok(Json.obj("file", fileMap(d, f)));
            }
            case CID_DOWN_ID: {
                if ((right & RIGHT_DOWNLOAD) == 0) return Module.Reply.error(E_DENIED);
                File f = findFile(d, Json.str(body, "fileId"));
                if (f == null || !stored(server, f.id)) return Module.Reply.error(E_NONE);
                return Module.Reply.ok(Json.obj("fileId", f.id, "key", "k" + f.id));
            }
            case CID_UP_ID: {
                if ((right & RIGHT_UPLOAD) == 0) return Module.Reply.error(E_DENIED);
                String name = Json.str(body, "name");
                if (!plainName(name)) return Module.Reply.error(E_BAD);
                File f = new File();
                f.id = server.files().newId();
                f.name = name;
                f.fileType = num(body, "fileType");
                f.size = num(body, "size");
                f.uploader = me;
                f.uploaderName = userName(server, me);
                f.time = System.currentTimeMillis();
                d.files.add(f);
                return Module.Reply.ok(Json.obj("fileId", f.id, "key", "k" + f.id));
            }
            default:
                return null;
        }
    }
}
