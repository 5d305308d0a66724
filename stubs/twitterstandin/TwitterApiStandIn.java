/*
 * A stand-in of the Twitter REST API, for running the app and its tests on this machine.
 * It is a separate program that runs beside the app; it is not part of the app.
 *
 * It answers only the two calls utils.TwitterAPI makes through twitter4j 4.0.7:
 *   POST /oauth2/token                     application-only token: returns a fresh bearer token
 *   GET  /1.1/statuses/show/<id>.json      returns <tweetsFolder>/<id>.json as it is stored
 * Everything else gets 404. It listens on 127.0.0.1 only and uses the JDK alone.
 *
 * Point twitter4j at it with the system properties
 *   -Dtwitter4j.restBaseURL=http://127.0.0.1:PORT/1.1/
 *   -Dtwitter4j.oauth2.tokenURL=http://127.0.0.1:PORT/oauth2/token
 *
 * Run: java twitterstandin.TwitterApiStandIn <port> <tweetsFolder>
 */
package twitterstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiStandIn {

    private static final String TOKEN_PATH = "/oauth2/token";
    private static final Pattern SHOW_PATH = Pattern.compile("/1\\.1/statuses/show/([0-9]+)\\.json");

    private static final String NOT_AUTHORIZED =
            "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
    private static final String NO_STATUS =
            "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}";
    private static final String NO_PAGE =
            "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";

    private static final String JSON_UTF8 = "application/json; charset=utf-8";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static HttpServer start(int port, File tweetsFolder) throws IOException {
        Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, tweetsFolder, issuedTokens);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File tweetsFolder, Set<String> issuedTokens)
            throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();

        // Any POST here gets a token, because the body and any Authorization header are ignored.
        // Twitter's token endpoint instead requires the app's consumer key and secret in Basic
        // auth with grant_type=client_credentials, and it hands back the app's same bearer token
        // on each call rather than a new one.
        if ("POST".equals(method) && TOKEN_PATH.equals(path)) {
            String token = newToken();
            issuedTokens.add(token);
            send(exchange, 200, "application/json",
                    "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
            return;
        }

        Matcher show = SHOW_PATH.matcher(path);
        if ("GET".equals(method) && show.matches()) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String prefix = "Bearer ";
            if (authorization == null || !authorization.startsWith(prefix)
                    || !issuedTokens.contains(authorization.substring(prefix.length()))) {
                send(exchange, 401, JSON_UTF8, NOT_AUTHORIZED);
                return;
            }
            File tweet = new File(tweetsFolder, show.group(1) + ".json");
            if (!tweet.isFile()) {
                send(exchange, 404, JSON_UTF8, NO_STATUS);
                return;
            }
            // The stored file is returned unchanged whatever query parameters come with the
            // request, such as tweet_mode or include_entities, which Twitter uses to shape its
            // reply.
            send(exchange, 200, JSON_UTF8, Files.readAllBytes(tweet.toPath()));
            return;
        }

        send(exchange, 404, JSON_UTF8, NO_PAGE);
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java twitterstandin.TwitterApiStandIn <port> <tweetsFolder>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        int port = server.getAddress().getPort();
        System.out.println("Twitter API stand-in on 127.0.0.1:" + port + ", tweets from " + args[1]);
        System.out.println("-Dtwitter4j.restBaseURL=http://127.0.0.1:" + port + "/1.1/");
        System.out.println("-Dtwitter4j.oauth2.tokenURL=http://127.0.0.1:" + port + TOKEN_PATH);
    }
}
