// Stand-in for the app's market server, written for this app (com.zenlador.zenlador.commoditytraider)
// because the real server can't be had. This file is the HTTP side: each action is a POST of one
// JSON object to /<action>/ answered by one line of JSON, and /static/{news,prices}/<id>.png serves
// a solid-colour placeholder. What the actions answer is decided in Market.
package com.example.marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class MarketServer {
    private static final Pattern IMAGE_PATH = Pattern.compile("/static/(news|prices)/([^/]+)\\.png");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Market market;

    private MarketServer(HttpServer http, ExecutorService pool, Market market) {
        this.http = http;
        this.pool = pool;
        this.market = market;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), reading data from system property "market.data". */
    public static MarketServer start(int port) {
        try {
            Market market = new Market(Path.of(System.getProperty("market.data", "stubs/data")));
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4);
            MarketServer server = new MarketServer(http, pool, market);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher image = IMAGE_PATH.matcher(path);
            if (image.matches()) {
                String kind = image.group(1);
                String id = image.group(2);
                if (market.hasImage(kind, id)) {
                    send(exchange, 200, "image/png", placeholderPng(kind + "/" + id));
                } else {
                    send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JSONObject reply;
            if (!exchange.getRequestMethod().equals("POST")) {
                reply = Market.reply(1, "Actions must be sent with POST", "err");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String action = path.replaceAll("^/+|/+$", "");
                reply = market.handle(action, body);
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    (reply + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** A 32x32 PNG of one colour, chosen from the key so each id keeps its own colour. */
    private static byte[] placeholderPng(String key) throws IOException {
        float hue = (key.hashCode() & 0xffff) / 65536f;
        Color color = Color.getHSBColor(hue, 0.55f, 0.85f);
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
