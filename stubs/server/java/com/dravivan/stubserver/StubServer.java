package com.dravivan.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Stand-in for the server that can't be had: the app's message server (frames of
 * stubs/PROTOCOL.md on the message port), its HTTP port and its file port, all on 127.0.0.1.
 * Modules answer requests by mid ({@link #register}); {@link AuthModule} answers mid 16 and 18.
 *
 * <pre>
 *   StubServer s = StubServer.start(0, 0, 0);   // 0 picks a free port
 *   int port = s.getMsgPort();                  // also getHttpPort(), getFilePort()
 *   ...
 *   s.stop();
 * </pre>
 */
public final class StubServer {
    public static final int MSG_PORT = 28010, HTTP_PORT = 8112, FILE_PORT = 28110;

    private final Users users = new Users();
    private final FileStore files;
    private final Map<Integer, Module> modules = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Set<Long> acked = new HashSet<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final AtomicLong pushSeq = new AtomicLong();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final ServerSocket msgSocket, fileSocket;
    private final HttpServer http;
    private volatile boolean stopped;
    private volatile String adImageId = "", adUrl = "";
    private volatile String supportPhone = "400-800-1234";

    private StubServer(int msgPort, int httpPort, int filePort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        files = new FileStore();
        msgSocket = new ServerSocket(msgPort, 50, lo);
        fileSocket = new ServerSocket(filePort, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", new HttpApi(this));
        http.setExecutor(pool);
        AuthModule auth = new AuthModule();
        register(AuthModule.MID_ACCOUNT, auth);
        register(AuthModule.MID_LOGIN, auth);
        register(OrgModule.MID_ORG, new OrgModule());
        register(ClassModule.MID, new ClassModule());
        register(FriendModule.MID_FRIEND, new FriendModule());
        register(GroupModule.MID, new GroupModule());
        register(ArticleModule.MID, new ArticleModule());
        register(CircleModule.MID, new CircleModule());
        register(ImModule.MID, new ImModule());
        register(EntModule.MID, new EntModule());
        register(PropertyModule.MID, new PropertyModule());
        ContentModule content = new ContentModule();
        content.attach(this);
        register(ContentModule.MID, content);
    }

    /** Starts a running server; a port of 0 picks a free one (read it back with the getters). */
    public static StubServer start(int msgPort, int httpPort, int filePort) throws IOException {
        StubServer s = new StubServer(msgPort, httpPort, filePort);
        s.http.start();
        s.pool.execute(() -> s.accept(s.msgSocket, s::serveMessages));
        s.pool.execute(() -> s.accept(s.fileSocket, s.files::serve));
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(MSG_PORT, HTTP_PORT, FILE_PORT);
        System.out.println("stub server: msg " + s.getMsgPort() + ", http " + s.getHttpPort()
                + ", file " + s.getFilePort() + " on 127.0.0.1");
        new CountDownLatch(1).await();
    }

    public int getMsgPort() {
        return msgSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The address of a page of this server's HTTP port (path with its query), as clients reach it. */
    public String pageUrl(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getHttpPort() + path;
    }

    public int getFilePort() {
        return fileSocket.getLocalPort();
    }

    /** Closes every port and link and deletes the stored files. */
    public void stop() {
        stopped = true;
        try {
            msgSocket.close();
            fileSocket.close();
        } catch (IOException ignored) {
        }
        dropConnections();
        http.stop(0);
        pool.shutdownNow();
        files.delete();
    }

    /** Closes every client link but keeps running and keeps its state (clients reconnect). */
    public void dropConnections() {
        for (Session s : sessions) s.close();
    }

    public Users users() {
        return users;
    }

    /** The users' feedback texts, oldest first. */
    public List<String> feedback() {
        return feedback;
    }

    public FileStore files() {
        return files;
    }

    /** The module answering requests of mid, or null (the IM module relays to a group's members). */
    public Module module(int mid) {
        return modules.get(mid);
    }

    /** Lets module answer requests of mid (replacing an earlier one). */
    public void register(int mid, Module module) {
        modules.put(mid, module);
    }

    /** The users with a logged-in session. */
    public Set<Integer> onlineUsers() {
        Set<Integer> out = new HashSet<>();
        for (Session s : sessions) if (s.getUserIid() != 0) out.add(s.getUserIid());
        return out;
    }

    /** The logged-in sessions of a user. */
    public List<Session> sessionsOf(int iid) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions) if (iid != 0 && s.getUserIid() == iid) out.add(s);
        return out;
    }

    /**
     * Pushes one message (kind 4, srcId 0) to every session of the user. Returns the msgId's
     * sequence number, to be checked with {@link #isAcked}, or -1 when the user has no session.
     */
    public long push(int iid, int mid, int cid, String json) {
        return push(sessionsOf(iid), iid, mid, cid, json);
    }

    /** As push(iid, ...), to the given sessions: one not logged in yet is told with iid 0. */
    long push(List<Session> to, int iid, int mid, int cid, String json) {
        if (to.isEmpty()) return -1;
        long seq = pushSeq.incrementAndGet();
        Frame f = new Frame();
        f.kind = Frame.PUSH;
        f.mid = mid;
        f.cid = cid;
        f.errno = -1;
        f.dstId = iid;
        f.timestamp = System.currentTimeMillis();
        f.msgId = Frame.makeMsgId("SVMSGID:", seq);
        f.data = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        for (Session s : to) s.send(f);
        return seq;
    }

    /** Whether a client acked the push with this sequence number. */
    public boolean isAcked(long seq) {
        synchronized (acked) {
            return acked.contains(seq);
        }
    }

    /** The ad the HTTP port answers; empty strings (the default) mean no ad. */
    public void setAdvertising(String imageId, String url) {
        adImageId = imageId == null ? "" : imageId;
        adUrl = url == null ? "" : url;
    }

    String[] getAdvertising() {
        return new String[]{adImageId, adUrl};
    }

    public void setSupportPhone(String phone) {
        supportPhone = phone;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    private void accept(ServerSocket server, Consumer<Socket> handler) {
        while (!stopped) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                pool.execute(() -> handler.accept(s));
            } catch (IOException e) {
                if (stopped || server.isClosed()) return;
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serveMessages(Socket socket) {
        Session session;
        try {
            session = new Session(socket);
        } catch (IOException e) {
            return;
        }
        sessions.add(session);
        if (stopped) session.close();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                Frame f = Frame.read(in);
                if (f.kind == Frame.REQUEST) {
                    session.send(answer(session, f));
                } else if (f.kind == Frame.ACK) {
                    synchronized (acked) {
                        acked.add(f.seq());
                    }
                }
            }
        } catch (IOException e) {
            // link closed
        } finally {
            sessions.remove(session);
            session.close();
        }
    }

    private Frame answer(Session session, Frame req) {
        Module.Reply reply;
        Module module = modules.get(req.mid);
        try {
            reply = module == null ? null
                    : module.handle(this, session, req, Json.parseObject(req.text()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Module.Reply.error(500);
        }
        if (reply == null) reply = Module.Reply.error(404);
        Frame f = new Frame();
        f.kind = Frame.RESPONSE;
        f.mid = req.mid;
        f.cid = req.cid;
        f.errno = reply.errno;
        f.dstId = session.getUserIid();
        if (req.mid == ClassModule.MID) f.srcId = req.dstId; // a class reply comes from the class asked about
        f.timestamp = System.currentTimeMillis();
        f.msgId = req.msgId;
        f.data = reply.json == null ? new byte[0] : reply.json.getBytes(StandardCharsets.UTF_8);
        return f;
    }
}
