/*
 * Stand-in for the app's backend: the one server behind com.fennotro.data.ApiUrls, which commands
 * operators, banks and payment gateways, so it is not rebuilt. A plain HTTP server on loopback that
 * speaks the app's protocol (keys and values AES-encrypted with AppConfig's key, the security token
 * checked, the reply encrypted) and answers each URL from its state in memory (BackendState, seeded
 * from stubs/backend/seed.json).
 *
 * Start: java -cp <app classes and dependencies> backend.BackendServer [port]   (port: the argument,
 * else the system property backend.port, else 8080). The app reaches it through the system property
 * srplus.base_url (ApiUrls), default http://127.0.0.1:8080/.
 *
 * Each part adds its URLs in its own class backend.<Part>Handlers with
 * "public static void register(BackendServer server)"; the names are in PARTS.
 */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** The handler classes of the parts, loaded when present. */
    public static final String[] PARTS = {"backend.LoginHandlers", "backend.HomeHandlers", "backend.AccountHandlers",
            "backend.RechargeHandlers", "backend.AepsHandlers", "backend.TransferHandlers", "backend.WalletHandlers",
            "backend.ReportHandlers", "backend.SharedHandlers", "backend.ShopHandlers", "backend.OtherHandlers"};

    /** Session: every check. Pin: session without the token check. Open: no session. Raw: plain text. Bytes: raw bytes. */
    public enum Kind { SESSION, PIN, OPEN, RAW, BYTES }

    public static final class Route {
        public final Kind kind;
        public final Handler handler;
        public final BytesHandler bytes;

        public Route(Kind kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
            this.bytes = null;
        }

        public Route(BytesHandler bytes) {
            this.kind = Kind.BYTES;
            this.handler = null;
            this.bytes = bytes;
        }
    }

    /** The state the handlers read and change; reset() puts the seed's back. */
    public BackendState state;
    /** The server of forApp(), one per class loader. */
    public static BackendServer forApp;
    public final Map<String, Route> routes = new HashMap<>();
    /** Routes of every path under a prefix that has no route of its own (bytesPrefix). */
    public final Map<String, Route> prefixes = new LinkedHashMap<>();
    public HttpServer http;

    public BackendServer(BackendState state) {
        this.state = state;
    }

    /** A URL of the logged-in user: customer_id, password and comman_token are checked. */
    public void post(String url, Handler handler) {
        route(url, Kind.SESSION, handler);
    }

    /** A URL of the PIN screens: customer_id and password are checked, not the session token. */
    public void pin(String url, Handler handler) {
        route(url, Kind.PIN, handler);
    }

    /** A URL used before login (login, OTP, registration): only the security token is checked. */
    public void open(String url, Handler handler) {
        route(url, Kind.OPEN, handler);
    }

    /** A URL answered in plain text, not encrypted (the public-IP lookup, SOAP, outside services). */
    public void raw(String url, Handler handler) {
        route(url, Kind.RAW, handler);
    }

    /** A URL answered with bytes as they are (an image), GET or POST, with the content type they show. */
    public void bytes(String url, BytesHandler handler) {
        routes.put(URI.create(url).getPath(), new Route(handler));
    }

    /** Every URL under the prefix that has no route of its own, answered with bytes (the uploaded files). */
    public void bytesPrefix(String urlPrefix, BytesHandler handler) {
        prefixes.put(URI.create(urlPrefix).getPath(), new Route(handler));
    }

    /** Registers handler for the URL's path. A path given another handler is told on stderr (one path, two answers). */
    public void route(String url, Kind kind, Handler handler) {
        String path = URI.create(url).getPath();
        Route earlier = routes.put(path, new Route(kind, handler));
        if (earlier != null && earlier.handler != handler && Boolean.getBoolean("backend.verbose"))
            System.err.println("backend: " + path + " registered again, the later handler answers");
    }

    /** Loads the seed file, registers every part present and listens on 127.0.0.1:port (0: a free port). */
    public static BackendServer start(int port) throws Exception {
        BackendServer server = new BackendServer(BackendState.load());
        for (String part : PARTS) {
            Class<?> partClass;
            try {
                partClass = Class.forName(part);
            } catch (ClassNotFoundException e) {
                continue;
            }
            partClass.getMethod("register", BackendServer.class).invoke(null, server);
        }
        server.listen(port);
        return server;
    }

    /**
     * The server for the app running in this JVM (tests, the start): when srplus.base_url is unset
     * it is set to a free port first, then a server listens on the port of ApiUrls.BASE_URL. Set the
     * property, or call this, before the app's first use of ApiUrls. Started once per class loader;
     * a server that another class loader (another Robolectric sandbox) started on that port is
     * stopped first, as the app of this loader talks to this one. reset() between tests gives back
     * the seed's state.
     */
    public static synchronized BackendServer forApp() throws Exception {
        if (System.getProperty("srplus.base_url") == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                System.setProperty("srplus.base_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
        }
        if (forApp == null) {
            Object other = System.getProperties().get("backend.forApp.http");
            if (other instanceof HttpServer)
                ((HttpServer) other).stop(0);
            forApp = start(URI.create(ApiUrls.BASE_URL).getPort());
            System.getProperties().put("backend.forApp.http", forApp.http);
        }
        return forApp;
    }

    /** Puts back the state of the seed file. */
    public void reset() throws Exception {
        BackendState fresh = BackendState.load();
        synchronized (state) {
            state = fresh;
        }
    }

    public void listen(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's srplus.base_url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void exchange(HttpExchange exchange) throws java.io.IOException {
        byte[] reply;
        String type = "text/html; charset=UTF-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String body = new String(bytes, StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> fileNames = new LinkedHashMap<>();
            if (contentType != null && contentType.startsWith("multipart/form-data"))
                Protocol.parseMultipart(bytes, contentType.substring(contentType.indexOf("boundary=") + 9), form, files, fileNames);
            else
                form = Protocol.parseForm(body);
            Call call = new Call(this, exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body,
                    form, exchange.getRemoteAddress().getAddress().getHostAddress());
            call.files.putAll(files);
            call.fileNames.putAll(fileNames);
            Route route = routes.get(path);
            for (Map.Entry<String, Route> prefix : prefixes.entrySet())
                if (route == null && path.startsWith(prefix.getKey()))
                    route = prefix.getValue();
            if (route == null) {
                System.err.println("backend: no handler for " + exchange.getRequestMethod() + " " + path);
                status = 404;
                reply = new byte[0];
            } else if (route.kind == Kind.BYTES) {
                BackendState current = state;
                synchronized (current) {
                    reply = route.bytes.handle(call);
                }
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                } else {
                    type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(reply));
                    if (type == null)
                        type = "application/octet-stream";
                }
            } else if (route.kind == Kind.RAW) {
                BackendState current = state;
                synchronized (current) {
                    reply = route.handler.handle(call).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                reply = Protocol.encrypt(answer(route, call)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Decrypts the call's keys and values, checks them and hands the call to the route's handler; returns the plain reply. */
    public String answer(Route route, Call call) {
        Map<String, String> encrypted = new LinkedHashMap<>(call.params);
        call.params.clear();
        for (Map.Entry<String, String> entry : encrypted.entrySet()) {
            String key = Protocol.decrypt(entry.getKey());
            String value = Protocol.decrypt(entry.getValue());
            if (key == null || value == null) {
                System.err.println("backend: " + call.path + ": " + (key == null ? "a key" : "the value of " + key) + " does not decrypt");
                return StatusCodes2.INVALID_REQUEST.toString();
            }
            // The senders add password and firebase_token beside a caller's own: the filled one wins.
            if (!call.params.containsKey(key) || call.params.get(key).isEmpty())
                call.params.put(key, value);
        }
        if (!Protocol.isSecurityToken(call.param("securityToken")))
            return StatusCodes2.INVALID_REQUEST.toString();

        BackendState current = state;
        synchronized (current) {
            String refused = route.kind == Kind.SESSION || route.kind == Kind.PIN ? session(call, route.kind) : null;
            if (refused != null)
                return refused;
            try {
                return route.handler.handle(call);
            } catch (Exception e) {
                e.printStackTrace();
                return StatusCodes2.SOMETHING_WENT_WRONG.toString();
            }
        }
    }

    /** Checks the call's session (kind SESSION or PIN) and sets its account; null when it passes, else the code to answer. */
    public String session(Call call, Kind kind) {
        BackendState.Account account = state.accountById(call.param("customer_id"));
        if (account == null)
            return StatusCodes2.CODE_95.toString();
        if (!account.password.equals(call.param("password")))
            return StatusCodes2.INVALID_PASSWORD.toString();
        if (!account.active)
            return StatusCodes2.ACCOUNT_DEACTIVATED.toString();
        if (kind == Kind.SESSION && (account.token.isEmpty() || !account.token.equals(call.param("comman_token"))))
            return StatusCodes2.PIN_REQUIRED.toString();
        call.account = account;
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl() + " (" + server.routes.size() + " paths)");
    }
}
