/*
 * Stand-in for the app's back-end server, on 127.0.0.1: java stubs/BackEnd.java PORT
 * Uploads and submissions (ID.txt) are stored in backend-data/; no JSESSIONID cookie gets 401.
 */
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public class BackEnd {
    static final Path DATA = Paths.get("backend-data");

    public static void main(String[] args) throws IOException {
        Files.createDirectories(DATA);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", BackEnd::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // ISO-8859-1 keeps each byte of the body as one char, so a file part comes back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"), content = null;
        if (path.startsWith("/files/")) {
            send(exchange, 200, Files.readAllBytes(DATA.resolve(Paths.get(path).getFileName())));
            return;
        }
        if (cookie == null || !cookie.contains("JSESSIONID=")) {
            send(exchange, 401, new byte[0]);
            return;
        }
        if (path.equals("/webApi/uploadJson")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int name = part.indexOf("filename=\"") + 10;
                if (name < 10) continue;
                String stored = System.currentTimeMillis() + "-" + Paths.get(part.substring(name, part.indexOf('"', name))).getFileName();
                Files.write(DATA.resolve(stored), part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes("ISO-8859-1"));
                content = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + stored;
            }
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
            String title = form.getOrDefault("title", ""), html = form.getOrDefault("detailHtml", "");
            if (!title.isEmpty() && !html.isEmpty()) {
                Files.write(DATA.resolve(form.get("id") + ".txt"), (title + "\n" + html).getBytes("UTF-8"));
                content = "";
            }
        }
        String json = content == null ? "{\"code\":0,\"msg\":\"缺少内容\",\"content\":\"\"}" : "{\"code\":1,\"msg\":\"\",\"content\":\"" + content + "\"}";
        send(exchange, 200, json.getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
