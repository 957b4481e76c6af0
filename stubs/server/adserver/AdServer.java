/*
 * Stand-in for the maker's ad and config server, which can't be had here. A small HTTP server on
 * loopback that serves the files of one folder: a path ending in "/" serves index.json in that
 * folder (e.g. /getSdkInfo/ -> <folder>/getSdkInfo/index.json), any other path the file itself.
 * The query string is ignored.
 *
 * Run: java stubs/server/adserver/AdServer.java stubs/server/data 8808
 * The app finds it through the system property mads.server (default http://127.0.0.1:8808).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer {
    private final HttpServer server;
    private final File root;

    public AdServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public AdServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path.endsWith("/") ? path + "index.json" : path);
        boolean found = file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json")
                ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (found ? 200 : 404));
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8808;
        AdServer server = new AdServer(root, port).start();
        System.out.println("AdServer serving " + root.getAbsolutePath() + " at " + server.baseUrl());
    }
}
