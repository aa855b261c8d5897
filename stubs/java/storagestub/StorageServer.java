// Stand-in for the storage bucket the app downloads walls and fonts from (AppUtil.getBaseProjectUrl):
// a local HTTP server on 127.0.0.1 serving files under a root folder at the path after "/o/".
package storagestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StorageServer {

    private static String address;

    /** Starts the server once per JVM (later calls return the same address); returns "http://127.0.0.1:port". */
    public static synchronized String start(File root) {
        if (address != null) {
            return address;
        }
        try {
            final File base = root.getCanonicalFile();
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/storage/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange, base);
                }
            });
            ThreadFactory daemons = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "StorageServer");
                    t.setDaemon(true);
                    return t;
                }
            };
            server.setExecutor(Executors.newCachedThreadPool(daemons));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = daemons.newThread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.start();
            starter.join();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            return address;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET or HEAD of the file under base named by the path after "/o/"; 404 if missing or outside base. */
    private static void serve(HttpExchange exchange, File base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf("/o/");
        File file = at < 0 ? null : new File(base, path.substring(at + 3)).getCanonicalFile();
        if (file == null || !file.isFile() || !file.getPath().startsWith(base.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            OutputStream out = exchange.getResponseBody();
            Files.copy(file.toPath(), out);
            out.close();
        }
        exchange.close();
    }
}
