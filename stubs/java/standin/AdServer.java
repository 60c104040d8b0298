// Stand-in for the SDK's ad server and install tracker, which can't be had here.
// It answers the ad request paths with the ad kept for the request's client id (stubs/ads/<cid>.xml),
// resultcode 1 for a client id it does not know, draws the images its ads name (/img/WxH.png, one
// solid colour), and answers the tracker's POST with a ResultCode. It prints every request it gets.
// By hand, from the project root: java stubs/java/standin/AdServer.java [port] (port 80 by default).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer {
    private static final Pattern IMAGE_PATH = Pattern.compile("/img/(\\d+)x(\\d+)\\.png");
    private static final String UNKNOWN_CLIENT =
            "<Results><item><resultcode>1</resultcode><reason>unknown client id</reason></item></Results>";

    private final HttpServer server;
    private final Path adsDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(int port, Path adsDir) throws IOException {
        this.adsDir = adsDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start(int port, Path adsDir) throws IOException {
        return new AdServer(port, adsDir);
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, as "METHOD path?query" or "METHOD path body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        System.out.println("[ad server] " + line);

        Matcher image = IMAGE_PATH.matcher(path);
        if (path.endsWith(".rc")) {
            reply(exchange, 200, "text/xml; charset=utf-8", ad(param(query, "cid")));
        } else if (image.matches()) {
            reply(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2))));
        } else if (path.equals("/new_tracker/tracker.html") && method.equals("POST")) {
            boolean report = body.contains("\"appkey\":\"") && body.contains("\"pkgname\":\"");
            reply(exchange, 200, "application/json", ("{\"ResultCode\":\"" + (report ? "200" : "400") + "\"}").getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] ad(String cid) throws IOException {
        Path file = cid == null || !cid.matches("[A-Za-z0-9_-]+") ? null : adsDir.resolve(cid + ".xml");
        if (file == null || !Files.isRegularFile(file)) {
            return UNKNOWN_CLIENT.getBytes(StandardCharsets.UTF_8);
        }
        return Files.readAllBytes(file);
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E, 0x8B, 0x57));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port, Paths.get("stubs", "ads"));
        System.out.println("[ad server] listening on 127.0.0.1:" + port);
    }
}
