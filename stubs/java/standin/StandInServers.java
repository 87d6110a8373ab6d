/*
 * Stand-in servers for the remote services the MIDlet calls, all on this machine: sign-in
 * (ClientLogin over https, port 443), video upload, update check and usage report (http, port 80).
 * The code's fixed host names reach them through a JVM hosts file (stubs/hosts); the https
 * certificate is made with keytool at start, and this JVM is set to trust it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServers {

    /** The one account the sign-in stand-in knows. */
    public volatile String email = "user@example.com";
    public volatile String password = "secret";
    /** How many characters the sign-in token has, and whether its answer is sent without a length. */
    public volatile int tokenLength = 162;
    public volatile boolean chunkedSignIn = false;
    /** The MIDlet-Version the update check publishes. */
    public volatile String latestVersion = "1.0.0";
    /** How many of the next uploads are refused (answered 500). */
    public volatile int refuseUploads = 0;
    /** How long an upload is held before it is answered. */
    public volatile long uploadDelayMillis = 0;
    /** The query strings of the usage reports received. */
    public final List<String> usageReports = Collections.synchronizedList(new ArrayList<String>());

    private final File dataDir;
    private String token;
    private int uploads;

    public StandInServers(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The folder where upload number n (from 1) is stored: video, and details.txt. */
    public File upload(int n) {
        return new File(dataDir, "uploads/" + n);
    }

    public synchronized int uploadCount() {
        return uploads;
    }

    public void start() throws Exception {
        dataDir.mkdirs();
        char[] pass = "standin".toCharArray();
        File keys = new File(dataDir, "standin.p12");
        keys.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=www.google.com", "-ext", "SAN=dns:www.google.com", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "standin", "-keypass", "standin")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/youtube/accounts/ClientLogin", this::signIn);
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/feeds/api/users/", this::upload);
        http.createContext("/latest", this::update);
        http.createContext("/m/appreq/semc", this::usage);
        http.start();
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (email.equals(form.get("Email")) && password.equals(form.get("Passwd")) && "youtube".equals(form.get("service"))) {
            StringBuilder auth = new StringBuilder();
            SecureRandom random = new SecureRandom();
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            while (auth.length() < tokenLength) {
                auth.append(chars.charAt(random.nextInt(chars.length())));
            }
            token = auth.toString();
            // A success answers with only the Auth line here, while Google's ClientLogin also sent
            // SID and LSID lines before it.
            answer(exchange, 200, "Auth=" + token + "\n", chunkedSignIn);
        } else {
            answer(exchange, 403, "Url=https://www.google.com/login/captcha\nError=BadAuthentication\n");
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !("GoogleLogin auth=" + token).equals(auth)) {
            answer(exchange, 401, "Token invalid");
            return;
        }
        if (refuseUploads > 0) {
            refuseUploads--;
            answer(exchange, 500, "Upload refused");
            return;
        }
        sleep(uploadDelayMillis);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!boundary.find()) {
            answer(exchange, 400, "No multipart boundary");
            return;
        }
        // ISO-8859-1 keeps every byte as one char, so the video part can be cut out unchanged.
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)));
        if (parts.length < 3) {
            answer(exchange, 400, "Two parts expected");
            return;
        }
        String entry = new String(content(parts[1]).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String video = content(parts[2]);
        video = video.substring(0, video.length() - 2);
        int n;
        synchronized (this) {
            n = ++uploads;
        }
        File folder = upload(n);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "video"))) {
            out.write(video.getBytes(StandardCharsets.ISO_8859_1));
        }
        String details = "user=" + exchange.getRequestURI().getPath().split("/")[4] + "\n"
                + "slug=" + exchange.getRequestHeaders().getFirst("Slug") + "\n"
                + "title=" + element(entry, "media:title") + "\n"
                + "description=" + element(entry, "media:description") + "\n"
                + "category=" + element(entry, "media:category") + "\n"
                + "tags=" + element(entry, "media:keywords") + "\n";
        try (OutputStream out = new FileOutputStream(new File(folder, "details.txt"))) {
            out.write(details.getBytes(StandardCharsets.UTF_8));
        }
        String id = "standin" + n;
        // The created entry holds only an id, a title and an alternate link, while the YouTube
        // Data API answered an upload with a full video entry that included its media group and
        // more links.
        answer(exchange, 201, "<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'>"
                + "<id>tag:youtube.com,2008:video:" + id + "</id><title>" + element(entry, "media:title") + "</title>"
                + "<link rel='alternate' type='text/html' href='http://www.youtube.com/watch?v=" + id + "'/></entry>");
    }

    private void update(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        answer(exchange, 200, "MIDlet-Name: YouTube Uploader\nMIDlet-Version: " + latestVersion + "\nMIDlet-Jar-URL: youtubeuploader.jar\n");
    }

    private void usage(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        usageReports.add(query);
        try (OutputStream out = new FileOutputStream(new File(dataDir, "usage.log"), true)) {
            out.write((query + "\n").getBytes(StandardCharsets.UTF_8));
        }
        answer(exchange, 200, "OK");
    }

    // The part's content after its header lines
    private static String content(String part) {
        return part.substring(part.indexOf("\r\n\r\n") + 4);
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "[^>]*>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        answer(exchange, code, text, false);
    }

    private static void answer(HttpExchange exchange, int code, String text, boolean chunked) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, chunked ? 0 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
