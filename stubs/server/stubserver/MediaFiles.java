/*
 * Part of the stub server (see StubServer): stands in for the cover images, MP3 files and media
 * streams the backend and YouTube hand out. Generated here, nothing downloaded: a cover is a small
 * solid-colour PNG (colour from its name); a song's MP3 is an ID3 tag (title, artist) and twenty
 * seconds of silent MPEG-1 Layer III frames. The stream files (/files/stream/<id>/<name>) carry the
 * song's MP3 bytes whatever format the watch answer names for them (the stand-in has no
 * encoder), and are served as audio/mpeg. Sizes are the real byte lengths; Range requests are
 * honoured.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Catalogue.Song;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class MediaFiles {
    private static final Pattern COVER = Pattern.compile("/files/cover/([^/]+)\\.png");
    private static final Pattern MP3 = Pattern.compile("/files/mp3/([^/]+)\\.mp3");
    private static final Pattern STREAM = Pattern.compile("/files/stream/([^/]+)/[^/]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo, no CRC: 417 bytes a frame, 26 ms */
    private static final int FRAME_SIZE = 417;
    private static final int FRAMES = 766;

    private final Catalogue mCatalogue;
    private final Map<String, byte[]> mCache = new ConcurrentHashMap<>();

    MediaFiles(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    Resp handle(Req req) {
        if (!req.method.equals("GET") && !req.method.equals("HEAD")) {
            return null;
        }
        Matcher m = COVER.matcher(req.path);
        if (m.matches()) {
            String name = m.group(1);
            return serve(req, "image/png", mCache.computeIfAbsent("png:" + name, k -> png(name)));
        }
        m = MP3.matcher(req.path);
        if (!m.matches()) {
            m = STREAM.matcher(req.path);
            if (!m.matches()) {
                return null;
            }
        }
        Song song = mCatalogue.songs.get(m.group(1));
        if (song == null) {
            return Resp.notFound("song " + m.group(1));
        }
        return serve(req, "audio/mpeg", mCache.computeIfAbsent("mp3:" + song.id, k -> mp3(song)));
    }

    /**
     * The whole file, or the one range asked for (206), or 416 for a range past its end.
     */
    private static Resp serve(Req req, String type, byte[] bytes) {
        String range = req.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // Only a single bytes=first-last, first- or -suffix range is read; a list of ranges or
        // another unit misses the pattern and gets the whole file with 200, where a server may
        // instead answer with multipart/byteranges.
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            Resp resp = new Resp(200, type, bytes);
            resp.headers.put("Accept-Ranges", "bytes");
            return resp;
        }
        long start;
        long end;
        if (m.group(1).isEmpty()) {
            // A suffix range counts from the end: for a 1000-byte file, bytes=-300 gives 700-999,
            // while bytes=-0 gives start 1000, which the check below turns into 416.
            start = Math.max(0, bytes.length - Long.parseLong(m.group(2)));
            end = bytes.length - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
        }
        if (start >= bytes.length || start > end) {
            Resp resp = new Resp(416, type, new byte[0]);
            resp.headers.put("Content-Range", "bytes */" + bytes.length);
            return resp;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(bytes, (int) start, part, 0, part.length);
        Resp resp = new Resp(206, type, part);
        resp.headers.put("Accept-Ranges", "bytes");
        resp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        return resp;
    }

    // ---- MP3

    static byte[] mp3(Song song) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] title = id3Frame("TIT2", song.title);
        byte[] artist = id3Frame("TPE1", song.artist);
        int tagSize = title.length + artist.length;
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0}, 0, 6);
        // the tag size as four 7-bit bytes
        out.write((tagSize >> 21) & 0x7f);
        out.write((tagSize >> 14) & 0x7f);
        out.write((tagSize >> 7) & 0x7f);
        out.write(tagSize & 0x7f);
        out.write(title, 0, title.length);
        out.write(artist, 0, artist.length);
        // Header FF FB 90 64; the side information and main data left zero decode as silence.
        byte[] frame = new byte[FRAME_SIZE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        // 766 frames of about 26.1 ms each come to roughly 20 seconds, all 417 bytes long; a real
        // 128 kbit/s stream at 44.1 kHz averages about 417.96 bytes a frame and pads most frames
        // to 418, so the bitrate here is slightly below the one the header states.
        for (int i = 0; i < FRAMES; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /**
     * An ID3v2.3 text frame, ISO-8859-1 (other characters become '?').
     */
    private static byte[] id3Frame(String id, String text) {
        byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
        int size = value.length + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    // ---- PNG

    private static final int SIDE = 64;

    /**
     * A 64x64 RGB PNG of one colour, taken from the hash of the name.
     */
    static byte[] png(String name) {
        int hash = name.hashCode();
        int r = 64 + ((hash >> 16) & 0x7f);
        int g = 64 + ((hash >> 8) & 0x7f);
        int b = 64 + (hash & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SIDE; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < SIDE; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
            raw.writeTo(deflater);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, SIDE, 0, 0, 0, SIDE, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
