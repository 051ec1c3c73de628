package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the image hosts that ImageUploader posts to (Imgur, ImageShack, Uploads.im, TwitPic,
 * Tumblr, or the user's own POST address), which cannot be reached here. A multipart POST to any
 * path has its first file part stored in the folder, and the answer is {"link":"http://HOST/i/NAME"}
 * with the request's Host; a GET of that link returns the stored bytes. Runs point the services'
 * host names at this machine with -Djdk.net.hosts.file.
 */
public final class ImageHostServer implements HttpHandler {
    final HttpServer server;
    final File folder;
    int count = 0;

    public ImageHostServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        if (exchange.getRequestMethod().equals("POST")) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            byte[] body = read.toByteArray();
            // ISO-8859-1 maps each byte to one char, so string positions are byte positions
            String text = new String(body, "ISO-8859-1");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
            int part = text.indexOf("filename=\"");
            if (part < 0) {
                status = 400;
                answer = "{\"error\":\"no file\"}".getBytes("UTF-8");
            } else {
                String name = (++count) + "-" + new File(text.substring(part + 10, text.indexOf('"', part + 10))).getName();
                int start = text.indexOf("\r\n\r\n", part) + 4;
                Files.write(new File(folder, name).toPath(), Arrays.copyOfRange(body, start, text.indexOf(boundary, start)));
                answer = ("{\"link\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/i/" + name + "\"}").getBytes("UTF-8");
            }
        } else {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, answer.length > 0 ? answer.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
