/*
 * Stand-in for the restaurant's report and login server, which can't be had here: not the real
 * server, just enough of it to try the app's reports screen and its live QR login.
 * Run: java stubs/ReportServer.java <p1> <lp> <login id>...   (JDK only; listens on 127.0.0.1)
 * On p1, / issues a session and sends the page to /qrScan/<session>, which shows the session's
 * state. On lp, POST /api/ApiLogin logs a session in with one of the given login ids.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {
    /** Issued sessions, each with the login id that logged it in, or "" while it waits. */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static final Pattern LOGIN_KEY = Pattern.compile("\"LoginKey\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        List<String> loginIds = Arrays.asList(args).subList(2, args.length);
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/")) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, "");
                exchange.getResponseHeaders().add("Location", "/qrScan/" + session);
                send(exchange, 302, "text/plain", "");
                return;
            }
            String session = path.startsWith("/qrScan/") ? path.substring(8) : "";
            String login = sessions.get(session);
            if (login == null) {
                send(exchange, 404, "text/plain", "Bulunamad\u0131");
                return;
            }
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Oturum " + session + "</h1><p>"
                    + (login.isEmpty() ? "QR kod ile giri\u015f bekleniyor" : "Giri\u015f yap\u0131ld\u0131: " + login)
                    + "</p></body></html>");
        });
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        api.createContext("/api/ApiLogin", exchange -> {
            String session = String.valueOf(exchange.getRequestHeaders().getFirst("Session"));
            Matcher key = LOGIN_KEY.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String loginId = key.find() ? key.group(1) : "";
            boolean taken = exchange.getRequestMethod().equals("POST") && sessions.containsKey(session)
                    && loginIds.contains(loginId);
            if (taken) {
                sessions.put(session, loginId);
            }
            System.out.println((taken ? "login taken: " : "login refused: ") + "session " + session + ", login id " + loginId);
            send(exchange, 200, "application/json", "{\"Return\":" + taken + "}");
        });
        site.start();
        api.start();
        System.out.println("{\"h\":\"127.0.0.1\",\"p1\":\"" + args[0] + "\",\"ad\":\""
                + (loginIds.isEmpty() ? "" : loginIds.get(0)) + "\",\"lp\":\"" + args[1] + "\"}");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
