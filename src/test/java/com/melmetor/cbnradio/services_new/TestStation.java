package com.melmetor.cbnradio.services_new;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A station's stream server that the test drives, for what the stand-in's streams never do: go
 * down (503, or a dropped connection) and come back, or announce an ad break. It sends the
 * stand-in's MP3 audio with ICY titles (icy-metaint 8192), at 64 kbps after a 4 s burst.
 */
public final class TestStation implements Closeable {

    /**
     * Metadata follows every 8192 audio bytes. 64 kbps is 8000 bytes a second.
     */
    private static final int METAINT = 8192;
    private static final int BYTES_PER_SECOND = 64000 / 8;
    /**
     * Fetched once and shared by every instance: 4 × 8000 = 32000 bytes, looped. The first
     * instance needs the network.
     */
    private static byte[] audio;

    private final ServerSocket server;
    /**
     * Copy-on-write lets goDown remove entries while iterating, and lets the accept thread add
     * sockets concurrently.
     */
    private final List<Socket> listeners = new CopyOnWriteArrayList<>();
    /** The StreamTitle now sent; null while the server is down. */
    public volatile String title;

    public TestStation(String title) throws IOException {
        if (audio == null) {
            try (InputStream in = new URL("https://streams.broadcaster.example/contemporary.mp3").openStream()) {
                audio = in.readNBytes(4 * BYTES_PER_SECOND);
            }
        }
        this.title = title;
        // Port 0 picks a free port. Only loopback connections are accepted.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The accept loop ends when close() makes accept throw.
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    listeners.add(socket);
                    daemon(() -> serve(socket));
                }
            } catch (IOException e) {
                // closed
            }
        });
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/stream.mp3";
    }

    /** Drops every listener's connection at once (a reset, not an end of stream) and refuses new ones. */
    public void goDown() throws IOException {
        title = null;
        for (Socket socket : listeners) {
            listeners.remove(socket);
            if (!socket.isClosed()) {
                // A zero linger makes close() send a reset instead of an orderly end, so the
                // client sees a dropped connection.
                socket.setSoLinger(true, 0);
                socket.close();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The server is closed first, so no new listener can be added after goDown has emptied the
        // list.
        server.close();
        goDown();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // The whole request head is read before anything is written back.
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                // the request head is not looked at
            }
            OutputStream out = s.getOutputStream();
            if (title == null) {
                out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // This is HTTP/1.0 without a Content-Length, so the body runs until the connection
            // closes.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint: " + METAINT + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            long start = System.currentTimeMillis();
            long sent = 0;
            int at = 0;
            String lastSent = null;
            while (true) {
                // The audio wraps at its end. With 32000 bytes, the fourth block writes 7424 bytes
                // from 24576, then 768 bytes from 0.
                for (int n = 0; n < METAINT; ) {
                    int k = Math.min(METAINT - n, audio.length - at);
                    out.write(audio, at, k);
                    at = (at + k) % audio.length;
                    n += k;
                }
                sent += METAINT;
                String now = title;
                // A title is sent only when it changes; otherwise only a zero length byte is sent.
                byte[] meta = now == null || now.equals(lastSent) ? new byte[0]
                        : ("StreamTitle='" + now + "';").getBytes(StandardCharsets.UTF_8);
                lastSent = now;
                // The length byte counts 16-byte blocks, and the text is padded with zeros. A
                // 20-byte title gives 2 blocks, or 32 bytes.
                int blocks = (meta.length + 15) / 16;
                out.write(blocks);
                out.write(Arrays.copyOf(meta, blocks * 16));
                out.flush();
                // This paces to real time after a 4 s lead, counting audio bytes only. After 40
                // blocks (327680 bytes, 40960 ms) with 30000 ms elapsed, it sleeps 40960 − 30000 −
                // 4000 = 6960 ms.
                long ahead = sent * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start) - 4000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away, or the station went down
        }
    }

    private static void daemon(Runnable r) {
        // Daemon threads keep lingering connections from holding the JVM open.
        Thread t = new Thread(r, "test-station");
        t.setDaemon(true);
        t.start();
    }
}
