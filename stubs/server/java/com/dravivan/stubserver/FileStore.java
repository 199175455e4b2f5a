package com.dravivan.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stand-in for the server that can't be had: the files it holds, in a temp dir, and the file
 * port's transfer protocol (stubs/PROTOCOL.md, "File port"). Ids the server assigns are "f1",
 * "f2", ...; ids given by HTTP uploads or {@link #put(String, byte[])} are kept as given.
 */
public final class FileStore {
    private final Path dir;
    private long next = 1;

    FileStore() throws IOException {
        dir = Files.createTempDirectory("stubserver-files");
    }

    public synchronized String newId() {
        return "f" + next++;
    }

    /** Stores bytes under a fresh server id and returns it. */
    public String put(byte[] data) throws IOException {
        String id = newId();
        put(id, data);
        return id;
    }

    public void put(String id, byte[] data) throws IOException {
        try (InputStream in = new java.io.ByteArrayInputStream(data)) {
            store(id, in, data.length);
        }
    }

    /** The file's bytes, or null when there is none. */
    public byte[] get(String id) throws IOException {
        Path p = path(id);
        return p != null && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    /** Ids are single safe names; anything else has no file. */
    Path path(String id) {
        if (id == null || !id.matches("[A-Za-z0-9._-]+") || id.startsWith(".")) return null;
        return dir.resolve(id);
    }

    /** Copies exactly size bytes from in to the file id, replacing it only when complete. */
    void store(String id, InputStream in, long size) throws IOException {
        Path p = path(id);
        if (p == null) throw new IOException("bad file id " + id);
        Path tmp = Files.createTempFile(dir, ".up", null);
        try (OutputStream out = Files.newOutputStream(tmp)) {
            byte[] buf = new byte[65536];
            long left = size;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) throw new IOException("upload cut short");
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            Files.deleteIfExists(tmp);
            throw e;
        }
        Files.move(tmp, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Serves one transfer on a file-port connection, then closes it. */
    void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            int op = in.readUnsignedByte();
            String fileId = in.readUTF();
            in.readInt(); // file type: kept by the client, not needed here
            if (op == 1) {
                long size = in.readLong();
                String id = newId();
                out.writeUTF(id);
                out.flush();
                store(id, in, size);
                out.writeByte(0);
                out.flush();
            } else if (op == 2) {
                byte[] data = get(fileId);
                out.writeLong(data == null ? -1 : data.length);
                if (data != null) out.write(data);
                out.flush();
            }
        } catch (IOException ignored) {
            // the client sees the link drop and reports a failure
        }
    }

    void delete() {
        try (Stream<Path> all = Files.walk(dir)) {
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }
}
