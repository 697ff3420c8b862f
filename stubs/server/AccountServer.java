/*
 * Local HTTP server that serves one account and one session ending the given number of minutes
 * after start. Every accepted grant issues a new access and refresh token, so the previous refresh
 * token is refused afterwards. The active endpoint reports the seconds left while the session
 * lasts and returns 401 unless the latest access token is presented.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account server: one account, and one session that begins at start.
 * Start: java stubs/server/AccountServer.java [port] [email] [password] [minutes]
 */
public class AccountServer {
    private String email;
    private String password;
    private long sessionEnd;
    private String accessToken = UUID.randomUUID().toString();
    private String refreshToken = UUID.randomUUID().toString();

    public static HttpServer start(int port, String email, String password, int minutes) throws IOException {
        AccountServer account = new AccountServer();
        account.email = email;
        account.password = password;
        account.sessionEnd = System.currentTimeMillis() + minutes * 60000L;
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/oauth2/access_token/", account::token);
        http.createContext("/devices/active/", account::active);
        http.start();
        return http;
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], URLDecoder.decode(field[field.length - 1], "UTF-8"));
        }
        String grant = form.get("grant_type");
        if ("password".equals(grant) ? email.equals(form.get("username")) && password.equals(form.get("password"))
                : "refresh_token".equals(grant) && refreshToken.equals(form.get("refresh_token"))) {
            accessToken = UUID.randomUUID().toString();
            refreshToken = UUID.randomUUID().toString();
            reply(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken + "\"}");
        } else
            reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
    }

    private void active(HttpExchange exchange) throws IOException {
        long left = (sessionEnd - System.currentTimeMillis()) / 1000;
        if (("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization")))
            reply(exchange, 200, left > 0 ? "{\"active\":true,\"time_left\":" + left + "}" : "{\"active\":false}");
        else
            reply(exchange, 401, "{\"error\":\"invalid_token\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "user@example.com",
                args.length > 2 ? args[2] : "password", args.length > 3 ? Integer.parseInt(args[3]) : 5);
    }
}
