// Replacement of the maker's voice-pack and stamp image download servers (the fixed addresses of
// jp.torbetra.nensho.A_DownloadAssist and StampAdapter), on http://127.0.0.1:<port>/:
//   GET ogg/<name>.zip        -> a zip built on request holding the files that the pack list
//                                handed to the constructor names for <name> (paths relative to the
//                                app's files folder), each a short silent placeholder sound;
//                                404 for a name not in the list
//   GET stamp01/<name>.png    -> a small placeholder PNG of one solid colour chosen from <name>
// Anything else answers 404.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VoicePackServer extends LocalServer {

    private final Map<String, List<String>> g_packs;

    /** packs: pack name (the zip's name without ".zip") -> the file paths it holds. */
    public VoicePackServer(Map<String, List<String>> packs) {
        g_packs = packs;
    }

    @Override
    protected void serve(HttpExchange ex, String path) throws IOException {
        List<String> files = null;
        if (path.startsWith("/ogg/") && path.endsWith(".zip")) {
            files = g_packs.get(path.substring("/ogg/".length(), path.length() - ".zip".length()));
        }
        if (files != null) {
            reply(ex, 200, "application/zip", zip_of(files));
        } else if (path.startsWith("/stamp01/") && path.endsWith(".png") && path.indexOf('/', 9) < 0) {
            reply(ex, 200, "image/png", solid_png(path.substring(9)));
        } else {
            not_found(ex);
        }
    }

    // The entries are stored uncompressed: the client takes a download under 10240 bytes for a
    // broken one, and silence would deflate to almost nothing.
    private static byte[] zip_of(List<String> files) throws IOException {
        byte[] sound = silent_wav();
        CRC32 crc = new CRC32();
        crc.update(sound);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (String name : files) {
            ZipEntry entry = new ZipEntry(name);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(sound.length);
            entry.setCompressedSize(sound.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(sound);
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    // One second of silence: a RIFF/WAVE file, 8000 Hz, 16-bit mono PCM (players tell the format
    // from the content, whatever the file's extension).
    private static byte[] silent_wav() {
        int rate = 8000;
        int data = rate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + data, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate * 2, 4);   // bytes per second
        le(out, 2, 2);          // block align
        le(out, 16, 2);         // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, data, 4);
        out.write(new byte[data], 0, data);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >>> (8 * i)) & 0xff);
        }
    }

    // A 64x64 PNG of one colour, taken from the name so that each stamp looks different.
    private static byte[] solid_png(String name) throws IOException {
        int size = 64;
        int h = name.hashCode();
        int rgb = ((64 + (h & 0x7f)) << 16) | ((64 + ((h >> 8) & 0x7f)) << 8) | (64 + ((h >> 16) & 0x7f));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);   // filter: none
            for (int x = 0; x < size; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(idat, new Deflater());
        deflate.write(raw.toByteArray());
        deflate.close();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be(ihdr, size);
        be(ihdr, size);
        ihdr.write(8);  // bit depth
        ihdr.write(2);  // colour type: RGB
        ihdr.write(0);  // compression
        ihdr.write(0);  // filter
        ihdr.write(0);  // no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        be(png, data.length);
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        be(png, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }
}
