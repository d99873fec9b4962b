/*
 * Stand-in of the app's web backend (HttpConstant.BASE_URL), which can't be had here: the calls of
 * CommonApi that the app makes, over the accounts, doors and update of stubs/data.json. It listens
 * as an HTTPS proxy: the JVM's https.proxyHost / https.proxyPort point the app at it, so BASE_URL
 * stays. Each CONNECT is joined to its own HTTPS server, whose key and certificate for BASE_URL's
 * host the build makes with keytool (target/standin.p12); the JVM's javax.net.ssl.trustStore trusts it.
 * Text messages are not sent: SendVerifyCode prints the code. Answers carry errorcode 0 on success,
 * another code with errormsg otherwise.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebBackend {
    public final JsonObject data;
    /** The last code sent to each phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The account that each app id is bound to. */
    private final Map<String, JsonObject> bound = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public WebBackend(JsonObject data, int port) throws Exception {
        this.data = data;
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/standin.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    pool.execute(() -> tunnel(client, server.getAddress().getPort(), pool));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Reads the proxy request (CONNECT host:443) up to its empty line, then joins both ways. */
    private static void tunnel(Socket client, int httpsPort, ExecutorService pool) {
        try (Socket app = client; Socket https = new Socket("127.0.0.1", httpsPort)) {
            InputStream in = app.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> {
                try {
                    in.transferTo(https.getOutputStream());
                    https.shutdownOutput();
                } catch (IOException ignored) {
                    // the other direction has closed both sockets
                }
            });
            https.getInputStream().transferTo(app.getOutputStream());
        } catch (IOException ignored) {
            // the app or the HTTPS server closed the connection
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> q = query(uri.getRawQuery());
        JsonObject update = data.getAsJsonObject("update");
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (uri.getPath().equals(URI.create(update.get("apkUrl").getAsString()).getPath())) {
            body = Files.readAllBytes(Paths.get(update.get("file").getAsString()));
            type = "application/vnd.android.package-archive";
        } else {
            JsonObject answer;
            switch (uri.getPath()) {
                case "/Ancor/SendVerifyCode.aspx":
                    answer = sendVerifyCode(q.get("tel"), q.get("IDNumber"));
                    break;
                case "/Ancor/CheckVerifyCode.aspx":
                    answer = checkVerifyCode(q.get("appid"), q.get("Telephone"), q.get("IDNumber"), q.get("verifycode"));
                    break;
                case "/Ancor/CheckBindAppID.aspx":
                    answer = checkBindAppID(q.get("appid"), q.get("telphone"), q.get("idnumber"));
                    break;
                case "/Ancor/GetDoorList.aspx":
                    answer = getDoorList(q.get("appid"));
                    break;
                case "/Ancor/CheckUpdate.aspx":
                    answer = update.deepCopy();
                    answer.addProperty("errorcode", 0);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject sendVerifyCode(String tel, String idNumber) {
        if (account(tel, idNumber) == null) {
            return error(1, "手机号或证件号未登记");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(tel, code);
        System.out.println("[web] SMS to " + tel + ": verification code " + code);
        return ok();
    }

    private JsonObject checkVerifyCode(String appid, String tel, String idNumber, String code) {
        JsonObject account = account(tel, idNumber);
        if (account == null) {
            return error(1, "手机号或证件号未登记");
        }
        if (code == null || !code.equals(codes.get(tel))) {
            return error(2, "验证码错误");
        }
        codes.remove(tel);
        bound.put(appid, account);
        System.out.println("[web] app " + appid + " signed in as " + tel);
        JsonObject answer = ok();
        answer.add("title", account.get("title"));
        answer.add("name", account.get("name"));
        return answer;
    }

    private JsonObject checkBindAppID(String appid, String tel, String idNumber) {
        JsonObject account = bound.get(String.valueOf(appid));
        return account != null && account == account(tel, idNumber) ? ok() : error(3, "未绑定");
    }

    private JsonObject getDoorList(String appid) {
        JsonObject account = bound.get(String.valueOf(appid));
        if (account == null) {
            return error(3, "未绑定");
        }
        JsonArray doors = new JsonArray();
        for (JsonElement code : account.getAsJsonArray("doors")) {
            JsonObject door = DoorServer.find(data.getAsJsonArray("doors"), "DevCode", code.getAsString());
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"DevCode", "DevID", "CardID", "DevName"}) {
                bean.add(key, door.get(key));
            }
            doors.add(bean);
        }
        JsonObject answer = ok();
        answer.add("doors", doors);
        return answer;
    }

    private JsonObject account(String tel, String idNumber) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("tel").getAsString().equals(tel) && account.get("idnumber").getAsString().equals(idNumber)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorcode", 0);
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorcode", code);
        answer.addProperty("errormsg", msg);
        return answer;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
