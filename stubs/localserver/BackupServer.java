// Replacement of the maker's backup server (the one LanvaVan.KZBackup talks to), as the client
// uses it. It answers under any app folder, http://127.0.0.1:<port>/<app>/ (the client uses
// <app> = jp.torbetra.nensho), with multipart/form-data POSTs answered in JSON:
//   util.php      command=uuid                          -> {"uuid":"<new lowercase UUID>"}
//   uploader.php  uuid, password, upload_file (a file)  -> {"status":"success"}, the file kept
//                                                          under uuid and its file name
//   dl_check.php  uuid, password, download_file         -> {"status":"success","path":"files/<uuid>/<file>"}
//                                                          or {"status":"file_not_found"}
//   GET files/<uuid>/<file>                             -> the file's bytes, or 404
//   dl_comp.php   uuid, password, download_file         -> the file removed, {"status":"success"}
//                                                          or {"status":"file_not_found"}
// A file is found only with the password it was uploaded with. Files are kept in memory.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackupServer extends LocalServer {

    private static class Stored {
        String password;
        byte[] data;
    }

    private final Map<String, Stored> g_files = new ConcurrentHashMap<String, Stored>();

    @Override
    protected void serve(HttpExchange ex, String path) throws IOException {
        int slash = path.indexOf('/', 1);
        String command = slash < 0 ? "" : path.substring(slash + 1);
        if (ex.getRequestMethod().equals("GET") && command.startsWith("files/")) {
            Stored s = g_files.get(command.substring("files/".length()));
            if (s == null) {
                not_found(ex);
            } else {
                reply(ex, 200, "application/x-gzip", s.data);
            }
            return;
        }
        if (!ex.getRequestMethod().equals("POST")) {
            not_found(ex);
            return;
        }
        Map<String, String> names = new HashMap<String, String>();
        Map<String, byte[]> form = parse_form(ex, names);
        String uuid = text(form, "uuid");
        String password = text(form, "password");
        if (command.equals("util.php")) {
            json(ex, "uuid".equals(text(form, "command"))
                    ? "{\"uuid\":\"" + UUID.randomUUID() + "\"}" : "{\"status\":\"error\"}");
        } else if (command.equals("uploader.php")) {
            byte[] data = form.get("upload_file");
            String file = names.get("upload_file");
            if (uuid == null || password == null || data == null || file == null || file.contains("/")) {
                json(ex, "{\"status\":\"error\"}");
                return;
            }
            Stored s = new Stored();
            s.password = password;
            s.data = data;
            g_files.put(uuid + "/" + file, s);
            json(ex, "{\"status\":\"success\"}");
        } else if (command.equals("dl_check.php") || command.equals("dl_comp.php")) {
            String key = uuid + "/" + text(form, "download_file");
            Stored s = g_files.get(key);
            if (s == null || !s.password.equals(password)) {
                json(ex, "{\"status\":\"file_not_found\"}");
            } else if (command.equals("dl_check.php")) {
                json(ex, "{\"status\":\"success\",\"path\":\"files/" + key + "\"}");
            } else {
                g_files.remove(key);
                json(ex, "{\"status\":\"success\"}");
            }
        } else {
            not_found(ex);
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] v = form.get(name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    // multipart/form-data: each part's content by its name; the file names of file parts go to
    // file_names.
    private static Map<String, byte[]> parse_form(HttpExchange ex, Map<String, String> file_names) throws IOException {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : param(type, "boundary");
        byte[] body = read_all(ex.getRequestBody());
        if (boundary == null) {
            return form;
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = index_of(body, first, 0);
        if (pos < 0) {
            return form;
        }
        pos += first.length;
        byte[] head_end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // After each delimiter: "--" ends the body, else CRLF, the part's headers, a blank line
        // and its content up to the next delimiter.
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2;
            int content = index_of(body, head_end, start);
            if (content < 0) {
                break;
            }
            String headers = new String(body, start, content - start, StandardCharsets.UTF_8);
            content += head_end.length;
            int end = index_of(body, delimiter, content);
            if (end < 0) {
                break;
            }
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            String name = disposition == null ? null : param(disposition, "name");
            if (name != null) {
                byte[] value = new byte[end - content];
                System.arraycopy(body, content, value, 0, value.length);
                form.put(name, value);
                String file = param(disposition, "filename");
                if (file != null) {
                    file_names.put(name, file);
                }
            }
            pos = end + delimiter.length;
        }
        return form;
    }

    // The value of `key` in a header such as: form-data; name="uuid"; filename="nensho"
    private static String param(String header, String key) {
        for (String item : header.split(";")) {
            String t = item.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int index_of(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
