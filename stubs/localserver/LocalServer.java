// Base of the replacement servers in stubs/ (BackupServer for the maker's backup server,
// VoicePackServer for its voice-pack and stamp download servers): an HTTP server of the JDK
// (com.sun.net.httpserver) on 127.0.0.1 and a free port, started by tests and the start example.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LocalServer {

    private HttpServer g_server;

    /** Starts on 127.0.0.1 and a free port; returns this server. */
    public LocalServer start() throws IOException {
        g_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        g_server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex, ex.getRequestURI().getPath());
                } finally {
                    ex.close();
                }
            }
        });
        g_server.start();
        return this;
    }

    public void stop() {
        g_server.stop(0);
    }

    /** http://127.0.0.1:<port>/ */
    public String base_url() {
        return "http://127.0.0.1:" + g_server.getAddress().getPort() + "/";
    }

    /** Answers one request for the given path. */
    protected abstract void serve(HttpExchange ex, String path) throws IOException;

    protected static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    protected static void not_found(HttpExchange ex) throws IOException {
        reply(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    protected static byte[] read_all(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
