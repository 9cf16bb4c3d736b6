// Stand-in for the app maker's server, which can't be had here. Run from the project root:
//   java stubs/AppServer.java [port]      (default 8080)
// It serves stubs/site/clients/ (the client's plists), the login page /login (members from
// stubs/site/users.txt, "username password" a line) and the device registration /register
// (each kept as a line in devices.txt in the temp folder).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers three handlers on one HttpServer, each replying through send, which closes the
 * exchange and sends an empty body with length -1; login answers 200 and succeeds when any
 * two-field users.txt line matches the username and the lowercase 32-digit MD5 hex of its password
 * equals the password parameter, while register joins the form's token, package, version and
 * deviceId with spaces.
 */
public class AppServer {
    static final Path SITE = Path.of("stubs", "site");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/clients/", ex -> {
            Path file = SITE.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(SITE.resolve("clients")) && Files.isRegularFile(file)) {
                send(ex, 200, Files.readAllBytes(file));
            } else {
                send(ex, 404, "Not found".getBytes());
            }
        });
        server.createContext("/login", ex -> {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            boolean ok = false;
            for (String line : Files.readAllLines(SITE.resolve("users.txt"))) {
                String[] user = line.trim().split("\\s+");
                ok |= user.length == 2 && user[0].equals(q.get("username")) && md5(user[1]).equals(q.get("password"));
            }
            send(ex, 200, (ok ? "<html><body>Welcome, " + q.get("username") + "</body></html>"
                    : "<html><body><p class=\"errortext\"><b>Incorrect username or password</b></p></body></html>").getBytes());
        });
        server.createContext("/register", ex -> {
            Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String line = String.join(" ", f.get("token"), f.get("package"), f.get("version"), f.get("deviceId"));
            Files.writeString(Path.of(System.getProperty("java.io.tmpdir"), "devices.txt"), line + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("Registered: " + line);
            send(ex, 200, new byte[0]);
        });
        server.start();
        System.out.println("Serving on http://localhost:" + port);
    }

    static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
