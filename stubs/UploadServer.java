import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the game's upload server: `java stubs/UploadServer.java PORT DIR` listens on
 * 127.0.0.1. A POST with an x-access-token header stores the multipart part "file" in DIR and
 * answers {"succ":true,"data":{"img":"<its url>"}}; without a token or a file it answers
 * {"succ":false,"msg":...}. A GET of that url gives the stored file back.
 */
public class UploadServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("GET")) {
                Path file = dir.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
                if (Files.isRegularFile(file)) send(exchange, 200, Files.readAllBytes(file));
                else send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("x-access-token");
            byte[] file = filePart(exchange);
            String answer;
            if (token == null || token.isEmpty()) answer = "{\"succ\":false,\"msg\":\"no token\"}";
            else if (file == null) answer = "{\"succ\":false,\"msg\":\"no file\"}";
            else {
                String name = System.currentTimeMillis() + ".jpg";
                Files.write(dir.resolve(name), file);
                answer = "{\"succ\":true,\"data\":{\"img\":\"http://127.0.0.1:" + port + "/" + name + "\"}}";
            }
            System.out.println(exchange.getRequestURI() + " -> " + answer);
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("upload server on http://127.0.0.1:" + port + "/, files in " + dir);
    }

    // The bytes of the multipart part named "file", or null.
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) continue;
            return part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
