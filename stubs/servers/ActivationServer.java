/*
 * Stand-in for the activation server (AppConst.ACTIVATION_URL) that grants activation codes; not part of the app:
 * the build must leave stubs/servers/ out of the app's sources.
 *
 * POST api/get-access.php (JSON {api_key, api_secret, activationcode, deviceid}) and
 * POST modules/addons/ActivationCoder/response.php: it grants nothing. Every request is refused with
 * {"result":"failed","message":...}, so the app takes its "activation code invalid/expired" branch (the
 * activation check stays in force). Anything else is 404.
 *
 * Run: java stubs/servers/ActivationServer.java <port>    (JDK 17, no dependencies; binds 127.0.0.1)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ActivationServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java ActivationServer.java <port>");
            System.exit(2);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ActivationServer::handle);
        server.start();
        System.out.println("ActivationServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getRequestBody().readAllBytes();
        boolean known = "POST".equalsIgnoreCase(ex.getRequestMethod())
                && (path.endsWith("/api/get-access.php") || path.endsWith("/modules/addons/ActivationCoder/response.php"));
        String body = known
                ? "{\"result\":\"failed\",\"message\":\"Activation code is invalid or expired\",\"username\":\"\",\"password\":\"\"}"
                : "{\"result\":\"failed\",\"message\":\"not found\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(known ? 200 : 404, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        ex.close();
    }
}
