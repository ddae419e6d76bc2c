/*
 * Stand-in for the app's servers (api.example, portal.example, news.example, account.example,
 * download.stocks.example, yyad.example, the brokers' hosts and account-opening uploads). The real servers cannot be had here;
 * this one answers each call the app makes in the shape its code parses. It listens on 127.0.0.1,
 * port 80 (http) and 443 (https), and routes by the Host header; stubs/hosts points the names here.
 * State (accounts, codes, uploads, queues) is in memory and lives from start() to stop().
 */
package stubs.backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One POST that arrived: its form, query and multipart text fields, and its files. */
    public static final class Received {
        public final String host;
        public final String path;
        public final Map<String, String> fields;
        public final Map<String, byte[]> files;
        public final Map<String, String> fileNames;

        Received(Call call) {
            host = call.host;
            path = call.path;
            fields = Collections.unmodifiableMap(call.params);
            files = Collections.unmodifiableMap(call.files);
            fileNames = Collections.unmodifiableMap(call.fileNames);
        }
    }

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    static final List<Received> received = new CopyOnWriteArrayList<>();
    private static final Set<String> down = ConcurrentHashMap.newKeySet();

    private BackendServer() {
    }

    /**
     * Binds 127.0.0.1:80 and :443. While another process holds them (another test run of this
     * server), it tries again every half second for up to five minutes.
     */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        received.clear();
        down.clear();
        Accounts.reset();
        Brokers.reset();
        HttpsConfigurator tls = new HttpsConfigurator(Tls.context(hostNames()));
        for (int attempt = 0; ; attempt++) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
                break;
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                if (attempt >= 600) {
                    throw e;
                }
                if (attempt == 0) {
                    System.out.println("backend stand-in: ports 80/443 are taken (another run?); waiting for them");
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
        https.setHttpsConfigurator(tls);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(executor);
            server.createContext("/", exchange -> {
                try (Call call = new Call(exchange)) {
                    try {
                        route(call);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        call.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                    }
                }
            });
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
    }

    /** Starts the server for a manual run and keeps it until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on 127.0.0.1:80 and :443 for " + hostNames());
        Thread.currentThread().join();
    }

    private static void route(Call call) throws IOException {
        if (call.method.equals("POST")) {
            received.add(new Received(call));
        }
        if (down.contains(call.host)) {
            call.send(500, "text/plain", "down".getBytes("UTF-8"));
            return;
        }
        boolean done;
        switch (call.host) {
            case "api.example":
                done = Content.recommend(call) || Accounts.handle(call);
                break;
            case "portal.example":
                done = Accounts.handle(call);
                break;
            case "news.example":
                done = Content.news(call);
                break;
            case "account.example":
                done = Content.startup(call) || Brokers.handle(call);
                break;
            case "download.stocks.example":
                done = Brokers.update(call);
                break;
            case "yyad.example":
                done = Ads.handle(call);
                break;
            case "appkh.lczq.com":
            case "static.xyzq.cn":
                done = Brokers.handle(call);
                break;
            default:
                done = false;
        }
        if (!done && !Content.file(call) && !Content.image(call)) {
            call.send(404, "text/plain", ("no " + call.host + call.path).getBytes("UTF-8"));
        }
    }

    /** Every name that stubs/hosts points at this machine. */
    static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(hostsFile().toPath())) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                names.add(words[i]);
            }
        }
        return names;
    }

    private static File hostsFile() {
        return new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
    }

    /** The folder of the server's data files: stubs/backend beside stubs/hosts. */
    static File dataDir() {
        return new File(hostsFile().getAbsoluteFile().getParentFile(), "backend");
    }

    // What a test or a run reads from the stand-in (no SMS is sent: the code is read here).

    /** The last SMS code issued to this phone and not yet used, or null. */
    public static String smsCode(String phone) {
        return Accounts.smsCodes.get(phone);
    }

    /** The image captcha last drawn for this phone, or null. */
    public static String captcha(String phone) {
        return Accounts.captchas.get(phone);
    }

    /** Every POST received since start(), in order. */
    public static List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The POSTs that carried files. */
    public static List<Received> uploads() {
        List<Received> uploads = new ArrayList<>();
        for (Received one : received) {
            if (!one.files.isEmpty()) {
                uploads.add(one);
            }
        }
        return uploads;
    }

    /** Adds an account, as a registration would; password may be null (none set yet). */
    public static void addUser(String phone, String password, String nickname) {
        Accounts.add(phone, password, nickname);
    }

    /** The nickname the account has now, or null when there is no such account. */
    public static String nickname(String phone) {
        Accounts.User user = Accounts.users.get(phone);
        return user == null ? null : user.nickname;
    }

    /** While on, every request to this host is answered with HTTP 500 (a server that is down). */
    public static void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
        } else {
            down.remove(host);
        }
    }
}
