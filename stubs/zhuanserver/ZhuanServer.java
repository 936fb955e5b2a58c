// The working replacement for the app's own server, which cannot be had.
// It keeps real state in memory, seeded from seed.txt, and computes every reply from it.
package zhuanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves, by path, every host the app calls: /zhuan/... (server.example), the SOAP service at
 * /app/services/service (api.example), /geocoder (api.map.baidu.com) and the images at
 * /zhuan/img/&lt;name&gt;.png. The app's fixed URLs reach it through the JVM's http.proxyHost and
 * http.proxyPort, which {@link #start()} sets.
 */
public final class ZhuanServer {
    private static final String PORT_PROPERTY = "zhuanserver.port";
    private static final Pattern SOAP_OPERATION =
            Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)", Pattern.DOTALL);
    private static final Pattern SOAP_D =
            Pattern.compile("<(?:[\\w.-]+:)?d(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?d>", Pattern.DOTALL);
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);");

    private static final Store store = new Store();
    private static final Endpoints endpoints = new Endpoints(store);
    private static HttpServer server;
    private static int port;

    private ZhuanServer() {
    }

    /**
     * Starts the server once per JVM on 127.0.0.1 (ephemeral port) and points the JVM's HTTP proxy
     * at it. A server already announced in the system property zhuanserver.port (e.g. started from
     * another class loader) is reused when it answers. Returns the port.
     */
    public static synchronized int start() {
        if (port == 0) {
            String announced = System.getProperty(PORT_PROPERTY);
            if (announced != null && answers(Integer.parseInt(announced))) {
                port = Integer.parseInt(announced);
            } else {
                port = launch(0);
            }
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Starts the server if needed and makes it reload its seed state (GET /__reset, no proxy). */
    public static void reset() {
        int p = start();
        try {
            if (request(p, "/__reset") != 200) {
                throw new IllegalStateException("ZhuanServer reset failed");
            }
        } catch (IOException e) {
            throw new IllegalStateException("ZhuanServer does not answer on port " + p, e);
        }
    }

    /** Runs the server on the given port (default 8080) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        int p = launch(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        synchronized (ZhuanServer.class) {
            port = p;
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(p));
        System.out.println("ZhuanServer listening on 127.0.0.1:" + p);
        new CountDownLatch(1).await();
    }

    private static int launch(int requestedPort) {
        store.load();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open port " + requestedPort, e);
        }
        server.createContext("/", ZhuanServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "zhuanserver");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread starter = new Thread(server::start, "zhuanserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server.getAddress().getPort();
    }

    private static boolean answers(int p) {
        try {
            return request(p, "/__ping") == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static int request(int p, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + p + path).openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    // ---- dispatch ----

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/zhuan/img/")) {
                reply(exchange, 200, "image/png", picture(path));
                return;
            }
            String text;
            synchronized (store) {
                text = route(path, exchange, new String(body, StandardCharsets.UTF_8));
            }
            if (text == null) {
                reply(exchange, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = path.startsWith("/app/services/") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
                reply(exchange, 200, type, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                reply(exchange, 500, "text/plain; charset=utf-8", "server error\n".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    private static String route(String path, HttpExchange exchange, String body) {
        switch (path) {
            case "/__ping":
                return "ok\n";
            case "/__reset":
                store.load();
                return "ok\n";
            case "/__feedback": // the stored feedback, one per line (for tests)
                return String.join("\n", store.feedback) + "\n";
            case "/zhuan/ImgUpload":
                return endpoints.avatarUpload(body.contains("name=\"file\"")
                        ? store.byToken(queryValue(exchange.getRequestURI().getRawQuery(), "token")) : null);
            case "/geocoder":
                return geocoder(exchange.getRequestURI().getRawQuery());
            case "/app/services/service":
                return soap(body);
            default:
                if (path.startsWith("/zhuan/")) {
                    return endpoints.http(path.substring("/zhuan/".length()), new Endpoints.Lines(queryValue(body, "d")));
                }
                return null;
        }
    }

    private static String geocoder(String query) {
        String[] location = queryValue(query, "location").split(",");
        double lat = location.length == 2 ? parse(location[0]) : 0;
        double lng = location.length == 2 ? parse(location[1]) : 0;
        return Endpoints.geocode(lat, lng);
    }

    /** Answers a SOAP 1.1 call: the operation's result text goes into its Result element. */
    private static String soap(String envelope) {
        Matcher operation = SOAP_OPERATION.matcher(envelope);
        if (!operation.find()) {
            return fault("no operation in the SOAP body");
        }
        String name = operation.group(1);
        Matcher d = SOAP_D.matcher(envelope);
        String lines = d.find() ? unescape(d.group(1)) : "";
        String result = endpoints.soap(name, new Endpoints.Lines(lines));
        if (result == null) {
            return fault("unknown operation " + name);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + name + "Response xmlns=\"http://ws.com\">"
                + "<" + name + "Result>" + escape(result) + "</" + name + "Result>"
                + "</" + name + "Response></soap:Body></soap:Envelope>";
    }

    /**
     * A fault goes back with HTTP status 200, because serve answers 200 for any text that route
     * returns; SOAP 1.1 over HTTP instead sends a fault response with status 500.
     */
    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---- small helpers ----

    /** The placeholder for every image: a solid 320x200 PNG in a light colour of its own path's. */
    private static byte[] picture(String path) throws IOException {
        int[] pixels = new int[320 * 200];
        Arrays.fill(pixels, 0x808080 | path.hashCode() & 0x7f7f7f);
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 320, 200, pixels, 0, 320);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryValue(String rawQuery, String key) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    private static String unescape(String text) {
        Matcher entity = ENTITY.matcher(text);
        StringBuilder out = new StringBuilder();
        while (entity.find()) {
            String name = entity.group(1);
            String plain;
            switch (name) {
                case "amp": plain = "&"; break;
                case "lt": plain = "<"; break;
                case "gt": plain = ">"; break;
                case "quot": plain = "\""; break;
                case "apos": plain = "'"; break;
                default:
                    plain = new String(Character.toChars(name.startsWith("#x")
                            ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1))));
            }
            entity.appendReplacement(out, Matcher.quoteReplacement(plain));
        }
        entity.appendTail(out);
        return out.toString();
    }
}
