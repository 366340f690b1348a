/*
 * A plain stand-in for the outside ad servers the game talks to (ads controller,
 * inline-ad server, image/CDN hosts and the STATS ad server); not part of the game.
 *
 * Run: java stubs/AdServerStub.java [Yes|No] [none]
 *   first arg  - value of the VservAppAdsEnabled header sent by /vAppAdsController (default No)
 *   second arg - "none" makes /stats answer 204 No Content
 * Listens on 127.0.0.1 ports 80 and 8080 only. Ad images are drawn on request.
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class AdServerStub {

    static final String AD_HOST = "http://www.adserver.example";
    static final String CDN_HOST = "http://cdn1.adserver.example";

    static String adsEnabled = "No";
    static boolean statsNone = false;
    static final AtomicInteger adCounter = new AtomicInteger(0);
    static final AtomicInteger clientCounter = new AtomicInteger(1000);

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length > 0) adsEnabled = args[0];
        if (args.length > 1) statsNone = "none".equalsIgnoreCase(args[1]);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int port : new int[] {80, 8080}) {
            ServerSocket server = new ServerSocket(port, 50, loopback);
            Thread t = new Thread(() -> acceptLoop(server), "accept-" + port);
            t.start();
            log("listening on 127.0.0.1:" + port);
        }
        log("VservAppAdsEnabled=" + adsEnabled + ", stats=" + (statsNone ? "none" : "ads"));
    }

    static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                log("accept failed: " + e.getMessage());
            }
        }
    }

    /** Serves requests on one connection until the client closes it. */
    static void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null) return;
                if (requestLine.isEmpty()) continue;
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                if (line == null) return;
                String length = headers.get("content-length");
                if (length != null) in.skipNBytes(Long.parseLong(length));
                boolean close = "close".equalsIgnoreCase(headers.get("connection"));
                handle(requestLine, out, close);
                if (close) return;
            }
        } catch (Exception e) {
            log("connection error: " + e);
        }
    }

    /** Reads one CRLF (or LF) terminated line; null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
        }
        if (c == -1 && buf.size() == 0) return null;
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    static void handle(String requestLine, OutputStream out, boolean close) throws IOException {
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String requested = parts.length > 1 ? parts[1] : "/";
        String target = requested;
        // absolute-form: strip scheme and host
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash >= 0 ? target.substring(slash) : "/";
        }
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        Map<String, String> params = parseQuery(q >= 0 ? target.substring(q + 1) : "");

        Response r;
        switch (path) {
            case "/vAppAdsController" -> {
                r = text(200, "OK");
                r.extraHeader = "VservAppAdsEnabled: " + adsEnabled;
            }
            case "/simpleM2M/clientRequestAd" -> r = inlineAd(params);
            case "/stats" -> r = stats(params);
            case "/img" -> r = image(params);
            case "/click" -> r = text(200, "ad " + params.getOrDefault("n", "0"));
            default -> r = text(404, "not found: " + path);
        }
        send(out, r, close);
        log(method + " " + requested + " -> " + r.status);
    }

    static Response inlineAd(Map<String, String> p) {
        String cid = p.getOrDefault("cid", "-1");
        if (cid.isEmpty() || cid.equals("-1")) cid = String.valueOf(clientCounter.getAndIncrement());
        boolean fs = "true".equalsIgnoreCase(p.get("fs"));
        int w = intParam(p, "w", 240);
        int h = adHeight(intParam(p, "h", 320), fs);
        int n = adCounter.incrementAndGet();
        String xml = "<tns:Response Error=\"OK\" Client Id=\"" + cid + "\">"
                + "<tns:URL>" + AD_HOST + "/click?n=" + n + "</tns:URL>"
                + "<tns:Image>" + CDN_HOST + "/img?w=" + w + "&amp;h=" + h + "&amp;n=" + n + "</tns:Image>"
                + "</tns:Response>";
        Response r = text(200, xml);
        r.type = "text/xml";
        return r;
    }

    static Response stats(Map<String, String> p) {
        if (statsNone) {
            Response r = new Response();
            r.status = 204;
            return r;
        }
        boolean fs = "true".equalsIgnoreCase(p.get("fs"));
        int w = intParam(p, "w", 240);
        int h = adHeight(intParam(p, "h", 320), fs);
        int n = adCounter.incrementAndGet();
        return text(200, "image=" + CDN_HOST + "/img?w=" + w + "&h=" + h + "&n=" + n + "\n"
                + "click=" + AD_HOST + "/click?n=" + n + "\n"
                + "type=" + (fs ? "FullScreenAdd" : "Banner") + "\n");
    }

    /** Full height for full-screen ads, else a banner of a tenth of the screen (at least 20). */
    static int adHeight(int screenHeight, boolean fullScreen) {
        return fullScreen ? screenHeight : Math.max(20, screenHeight / 10);
    }

    static Response image(Map<String, String> p) throws IOException {
        int w = clamp(intParam(p, "w", 240));
        int h = clamp(intParam(p, "h", 40));
        int n = intParam(p, "n", 0);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n * 0.137f) % 1f, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, w - 1, h - 1);
        String label = "Ad " + n;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(h * 2 / 3, 32))));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(label, (w - fm.stringWidth(label)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Response r = new Response();
        r.status = 200;
        r.type = "image/png";
        r.body = png.toByteArray();
        return r;
    }

    /** Header first, a short pause, then the body, so a char-by-char header reader does not swallow it. */
    static void send(OutputStream out, Response r, boolean close) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        head.append("Content-Type: ").append(r.type).append("\r\n");
        head.append("Content-Length: ").append(r.body.length).append("\r\n");
        if (r.extraHeader != null) head.append(r.extraHeader).append("\r\n");
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.write(r.body);
        out.flush();
    }

    static Response text(int status, String body) {
        Response r = new Response();
        r.status = status;
        r.body = body.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static String reason(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 204 -> "No Content";
            case 404 -> "Not Found";
            default -> "Status";
        };
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static int intParam(Map<String, String> p, String name, int def) {
        try {
            return Integer.parseInt(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int clamp(int v) {
        return Math.max(1, Math.min(2000, v));
    }

    static void log(String msg) {
        System.out.println("[ad-stub] " + msg);
    }

    static class Response {
        int status;
        String type = "text/plain";
        byte[] body = new byte[0];
        String extraHeader;
    }
}
