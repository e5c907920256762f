/*
 * open() sends one OkHttp request carrying the DataSpec headers, the ICY header, the user agent
 * and a Range when needed. It then reads icy-metaint and reports the icy-* headers. read() passes
 * audio bytes up while counting down to each metadata block, which readMetadata() consumes and
 * parses. The counters set in open() are shared by read() and readMetadata(), so open() must
 * precede read(). Listener calls are posted to the main looper, away from the reading thread.
 */
package com.melmetor.cbnradio.helpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An ExoPlayer DataSource over okhttp3 for SHOUTcast/Icecast streams. It asks the server for ICY
 * metadata ("Icy-MetaData: 1"), removes the metadata blocks that the server puts every
 * icy-metaint bytes, and hands only the audio bytes to ExoPlayer. Each block's key='value'; pairs
 * (StreamTitle) go to the IcyMetadataListener and the icy-* response headers to the
 * IcyHeadersListener, both on the main thread.
 */
public class IcyHttpDataSourceNew extends BaseDataSource {

    /**
     * Matches key='value'; pairs non-greedily: "StreamTitle='A - B';StreamUrl='';" maps
     * StreamTitle to "A - B" and StreamUrl to an empty string. DOTALL lets a value span line
     * breaks.
     */
    private static final Pattern METADATA_PATTERN = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    private final Call.Factory callFactory;
    private final String userAgent;
    private final IcyMetadataListener icyMetadataListener;
    private final IcyHeadersListener icyHeadersListener;
    /**
     * Created for the main looper, so listener calls run there whichever thread reads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DataSpec dataSpec;
    private Response response;
    private InputStream inputStream;
    /**
     * Bytes between metadata blocks, taken from the icy-metaint header; 0 means the stream has no
     * blocks and read() passes everything through.
     */
    private int metadataInterval;
    /**
     * Audio bytes left before the next block. read() never returns more than this, so a block
     * always starts at a read boundary.
     */
    private int bytesUntilMetadata;
    /**
     * Requested bytes still to deliver, or C.LENGTH_UNSET for an open-ended stream, in which case
     * it is neither checked nor decremented.
     */
    private long bytesRemaining;

    public IcyHttpDataSourceNew(Call.Factory callFactory, String userAgent,
                                IcyMetadataListener icyMetadataListener,
                                IcyHeadersListener icyHeadersListener) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.icyMetadataListener = icyMetadataListener;
        this.icyHeadersListener = icyHeadersListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);

        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Without this header a server sends neither metadata blocks nor icy-metaint, and the
        // stream is read as plain audio.
        builder.header("Icy-MetaData", "1");
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // Example: position 100 with length 50 gives "bytes=100-149", and position 100 with no
        // length gives "bytes=100-". Position 0 with no length sends no Range.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            builder.header("Range", range);
        }

        // Blocking call, so open() waits on the caller's thread until the headers arrive. A
        // non-2xx code closes the response before throwing.
        response = callFactory.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            closeResponse();
            throw new IOException("Unexpected response code " + code + " for " + dataSpec.uri);
        }
        inputStream = response.body().byteStream();

        String metaInt = response.header("icy-metaint");
        // Counting starts at the first body byte, so the first block follows exactly
        // metadataInterval audio bytes.
        metadataInterval = metaInt != null ? Integer.parseInt(metaInt.trim()) : 0;
        bytesUntilMetadata = metadataInterval;

        HashMap<String, String> icyHeaders = new HashMap<>();
        for (String name : response.headers().names()) {
            if (name.toLowerCase().startsWith("icy-")) {
                icyHeaders.put(name.toLowerCase(), response.header(name));
            }
        }
        if (!icyHeaders.isEmpty() && icyHeadersListener != null) {
            final IcyHeaders headers = new IcyHeaders(icyHeaders);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    icyHeadersListener.onIcyHeaders(headers);
                }
            });
        }

        transferStarted(dataSpec);
        // The body length counts the metadata blocks too, so only a requested length is known.
        bytesRemaining = dataSpec.length;
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length read answers 0 before any state changes. Once the requested length is
        // delivered, the input ends without touching the stream.
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        // Example: with icy-metaint 16000 and reads of 32768, the first read returns at most 16000
        // bytes. The next read finds 0 left, consumes the block and resets the count to 16000.
        if (metadataInterval > 0 && bytesUntilMetadata == 0) {
            if (!readMetadata()) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesUntilMetadata = metadataInterval;
        }
        // The read is capped both at the bytes before the next block and at the requested bytes
        // left, so metadata never reaches the buffer.
        int toRead = readLength;
        if (metadataInterval > 0) {
            toRead = Math.min(toRead, bytesUntilMetadata);
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            toRead = (int) Math.min(toRead, bytesRemaining);
        }
        int read = inputStream.read(buffer, offset, toRead);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (metadataInterval > 0) {
            bytesUntilMetadata -= read;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    /**
     * Reads one metadata block: a length byte (times 16) and that many bytes of text. Returns
     * false at the end of the stream.
     */
    private boolean readMetadata() throws IOException {
        int lengthByte = inputStream.read();
        if (lengthByte == -1) {
            return false;
        }
        // Example: a length byte of 2 means a 32-byte block follows. A length byte of 0 means no
        // metadata this time, and the interval still restarts.
        int length = lengthByte * 16;
        if (length == 0) {
            return true;
        }
        byte[] block = new byte[length];
        int done = 0;
        // The loop keeps reading because one read may return fewer bytes than asked. A stream end
        // mid-block ends the input.
        while (done < length) {
            int read = inputStream.read(block, done, length - done);
            if (read == -1) {
                return false;
            }
            done += read;
        }
        // The block is padded with zero bytes up to a multiple of 16.
        int end = length;
        while (end > 0 && block[end - 1] == 0) {
            end--;
        }
        String text = new String(block, 0, end, StandardCharsets.UTF_8);
        HashMap<String, String> metadata = new HashMap<>();
        Matcher matcher = METADATA_PATTERN.matcher(text);
        while (matcher.find()) {
            // Keys are trimmed and values kept as sent; a repeated key keeps its last value.
            metadata.put(matcher.group(1).trim(), matcher.group(2));
        }
        if (icyMetadataListener != null) {
            final IcyMetadata icyMetadata = new IcyMetadata(metadata);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    icyMetadataListener.onIcyMetaData(icyMetadata);
                }
            });
        }
        return true;
    }

    @Override
    public Uri getUri() {
        // After open() this is the URL of the request that produced the response, which differs
        // from the DataSpec URI when OkHttp followed a redirect.
        if (response != null) {
            return Uri.parse(response.request().url().toString());
        }
        return dataSpec != null ? dataSpec.uri : null;
    }

    @Override
    public void close() throws IOException {
        // transferEnded() is reported only while a response is open. Closing after a failed open,
        // or closing twice, reports no second end.
        if (response != null) {
            closeResponse();
            transferEnded();
        }
        dataSpec = null;
    }

    private void closeResponse() {
        response.close();
        response = null;
        inputStream = null;
    }

    /**
     * The key='value' pairs of one metadata block, e.g. "StreamTitle".
     */
    public static class IcyMetadata {
        private final HashMap<String, String> metadata;

        public IcyMetadata(HashMap<String, String> metadata) {
            this.metadata = metadata;
        }

        public HashMap<String, String> getMetadata() {
            return metadata;
        }

        @Override
        public String toString() {
            return "IcyMetadata{" + metadata + "}";
        }
    }

    /**
     * The icy-* response headers, keyed by lower-case name (icy-name, icy-genre, icy-br, ...).
     */
    public static class IcyHeaders {
        private final HashMap<String, String> headers;

        public IcyHeaders(HashMap<String, String> headers) {
            this.headers = headers;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String toString() {
            return "IcyHeaders{" + headers + "}";
        }
    }
}
