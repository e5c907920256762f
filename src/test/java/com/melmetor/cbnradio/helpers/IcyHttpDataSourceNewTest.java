/*
 * Serves a hand-built ICY response from a one-connection socket server on a background thread and
 * reads it through an IcyHttpDataSourceNew made by the factory's Builder. The test keeps what read
 * returns, the request header lines the server saw, and what the metadata and header listeners
 * received. The main looper is idled before the checks so that any callbacks posted to it have
 * run.
 */
package com.melmetor.cbnradio.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * A plain HTTP server on 127.0.0.1 sends an ICY stream (icy-metaint 16) whose audio bytes are
 * split by a StreamTitle block and an empty block; the data source must give back the audio
 * unchanged and report the title and the icy-* headers.
 */
@RunWith(RobolectricTestRunner.class)
public class IcyHttpDataSourceNewTest {

    @Test
    public void stripsMetadataAndReportsTitleAndHeaders() throws Exception {
        // Each byte is i * 7 + 1 (1, 8, 15, ...), so a dropped, repeated or misplaced byte changes
        // the result; the 40 bytes are split 16 + 16 + 8 around the metadata.
        byte[] audio = new byte[40];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7 + 1);
        }
        byte[] title = "StreamTitle='Artist - Song';".getBytes(StandardCharsets.UTF_8);
        // An ICY length byte counts 16-byte units, so length 2 below means this 32-byte block: the
        // 28-byte title followed by zero padding.
        byte[] block = new byte[32];
        System.arraycopy(title, 0, block, 0, title.length);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(audio, 0, 16);
        // Body layout: 16 audio bytes, length 2 and the 32-byte block, 16 audio bytes, length 0
        // for an empty block, then the last 8; 74 bytes in all, 40 of them audio.
        body.write(2);
        body.write(block);
        body.write(audio, 16, 16);
        body.write(0);
        body.write(audio, 32, 8);

        // Port 0 lets the system pick a free port; backlog 1 is enough, since only one connection
        // is accepted.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        List<String> requestLines = new ArrayList<>();
        Thread serverThread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                // Header lines end at the blank line; reading stops there so the server does not
                // wait for a request body.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    requestLines.add(line);
                }
                OutputStream out = socket.getOutputStream();
                // HTTP/1.0 with no Content-Length, so the body ends when try-with-resources closes
                // the socket after the flush, and that is how read reaches end of input.
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                        + "icy-name: Test Radio\r\nicy-metaint: 16\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body.toByteArray());
                out.flush();
            } catch (Exception e) {
                // An exception here stays on the server thread and shows up only as missing data
                // in the checks below.
                throw new RuntimeException(e);
            }
        });
        serverThread.start();

        List<IcyHttpDataSourceNew.IcyMetadata> titles = new ArrayList<>();
        List<IcyHttpDataSourceNew.IcyHeaders> headers = new ArrayList<>();
        IcyHttpDataSourceNew dataSource = (IcyHttpDataSourceNew) new IcyHttpDataSourceFactoryNew.Builder(new OkHttpClient())
                .setUserAgent("test")
                .setIcyMetadataChangeListener(titles::add)
                .setIcyHeadersListener(headers::add)
                .build()
                .createDataSource();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        dataSource.open(new DataSpec(Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/stream")));
        // read may return fewer bytes than asked, so each piece is appended until
        // RESULT_END_OF_INPUT.
        byte[] buffer = new byte[64];
        for (int read = dataSource.read(buffer, 0, buffer.length); read != C.RESULT_END_OF_INPUT;
             read = dataSource.read(buffer, 0, buffer.length)) {
            received.write(buffer, 0, read);
        }
        dataSource.close();
        // join makes requestLines, filled on the server thread, visible here before it is checked;
        // the 5-second bound keeps a stuck thread from hanging the test.
        serverThread.join(5000);
        server.close();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(audio, received.toByteArray());
        // The data source asked the server for metadata in its request.
        assertTrue(requestLines.contains("Icy-MetaData: 1"));
        assertEquals("Artist - Song", titles.get(0).getMetadata().get("StreamTitle"));
        // Headers are reported exactly once for the single open.
        assertEquals(1, headers.size());
        assertEquals("Test Radio", headers.get(0).getHeaders().get("icy-name"));
        assertEquals("16", headers.get(0).getHeaders().get("icy-metaint"));
    }
}
