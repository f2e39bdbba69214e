/*
 * Stand-in for the tattoo API server at tattoo-api.example, which can't be had here. It answers
 * the four pages that the adapters ask for, computed from stubs/catalog.txt by pnumber and
 * imgperpage, and serves the images those pages name from the placeholder PNGs in stubs/.
 * start() also sets the JVM's http.proxyHost and http.proxyPort to it, so the app's URLs stay as
 * written and reach it as proxy requests.
 */
package tattooapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TattooApiServer {

    private static final Path DIR = Paths.get("stubs");

    /** Per set ("color" or "plain"): category id to image count, in catalog order. */
    private final Map<String, Map<String, Integer>> images = new HashMap<>();
    /** Per set: the listed categories, each {id, name}. */
    private final Map<String, List<String[]>> categories = new HashMap<>();
    private final HttpServer server;

    private TattooApiServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("catalog.txt"))) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length < 3 || f[0].startsWith("#")) {
                continue;
            }
            images.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], Integer.parseInt(f[2]));
            categories.computeIfAbsent(f[0], k -> new ArrayList<>());
            if (f.length == 4) {
                categories.get(f[0]).add(new String[] {f[1], f[3]});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/TattoMyPhoto/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the given loopback port (0 for a free one) and routes HTTP to it. */
    public static TattooApiServer start(int port) throws IOException {
        TattooApiServer api = new TattooApiServer(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/TattoMyPhoto/";
        String path = exchange.getRequestURI().getPath().substring("/TattoMyPhoto/".length());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                query.put(kv[0], kv[1]);
            }
        }
        switch (path) {
            case "API/xml_getallcolorcategory.aspx":
                categoryPage(exchange, base, "color", query);
                break;
            case "API/xml_getallcategory.aspx":
                categoryPage(exchange, base, "plain", query);
                break;
            case "API/xml_imagebycolorcategoryid.aspx":
                imagePage(exchange, base, "color", query);
                break;
            case "API/xml_imagebycategoryid.aspx":
                imagePage(exchange, base, "plain", query);
                break;
            default:
                image(exchange, path);
        }
    }

    private void categoryPage(HttpExchange exchange, String base, String set, Map<String, String> query)
            throws IOException {
        List<String[]> all = categories.getOrDefault(set, new ArrayList<>());
        StringBuilder xml = new StringBuilder("<Categories>");
        int[] range = page(query, all.size());
        for (int i = range[0]; i < range[1]; i++) {
            String[] c = all.get(i);
            xml.append("<Category><CategoryId>").append(c[0]).append("</CategoryId><Image>")
                    .append(base).append("images/").append(set).append('/').append(c[0])
                    .append(".png</Image><Description>").append(c[1]).append("</Description></Category>");
        }
        if (range[0] >= range[1]) {
            xml.append("<Category><Message>No more categories</Message></Category>");
        }
        send(exchange, xml.append("</Categories>").toString());
    }

    private void imagePage(HttpExchange exchange, String base, String set, Map<String, String> query)
            throws IOException {
        String cid = query.get("cid");
        int count = images.getOrDefault(set, new HashMap<>()).getOrDefault(cid, 0);
        StringBuilder xml = new StringBuilder("<Images>");
        int[] range = page(query, count);
        for (int n = range[0] + 1; n <= range[1]; n++) {
            String name = set + '/' + cid + '/' + n + ".png";
            xml.append("<Image><CategoryId>").append(cid).append("</CategoryId><ImageName>")
                    .append(base).append("images/").append(name).append("</ImageName><Thumbnail>")
                    .append(base).append("thumbs/").append(name).append("</Thumbnail></Image>");
        }
        if (range[0] >= range[1]) {
            xml.append("<Image><Message>No more images</Message></Image>");
        }
        send(exchange, xml.append("</Images>").toString());
    }

    /** The [from, to) indexes of page pnumber (from 1) of imgperpage items out of total. */
    private static int[] page(Map<String, String> query, int total) {
        int perPage = Integer.parseInt(query.getOrDefault("imgperpage", "25"));
        int from = (Integer.parseInt(query.getOrDefault("pnumber", "1")) - 1) * perPage;
        return new int[] {Math.max(from, 0), Math.min(from + perPage, total)};
    }

    /** images/SET/CID.png (a category), images/SET/CID/N.png and thumbs/SET/CID/N.png. */
    private void image(HttpExchange exchange, String path) throws IOException {
        String[] p = path.replace(".png", "").split("/");
        Map<String, Integer> set = p.length > 2 ? images.get(p[1]) : null;
        String file = null;
        if (set != null && p.length == 3 && p[0].equals("images")
                && categories.get(p[1]).stream().anyMatch(c -> c[0].equals(p[2]))) {
            file = "category.png";
        } else if (set != null && p.length == 4 && p[3].matches("\\d+")
                && Integer.parseInt(p[3]) >= 1 && Integer.parseInt(p[3]) <= set.getOrDefault(p[2], 0)) {
            file = p[0].equals("images") ? "image.png" : p[0].equals("thumbs") ? "thumb.png" : null;
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        reply(exchange, Files.readAllBytes(DIR.resolve(file)));
    }

    private static void send(HttpExchange exchange, String xml) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        reply(exchange, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
