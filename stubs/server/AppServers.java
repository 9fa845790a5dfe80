/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP/1.1 server on a loopback
 * port that answers for
 *  1. the data host the code names (https://oss.app-data.example/...): GET of any stored object,
 *     and the same for the online sutra libraries' pages (an address ending in "/" gives the
 *     folder's index.html);
 *  2. the Aliyun OSS object API that the real OSS SDK calls at an IP endpoint, path style
 *     /<bucket>/<key>: GET, PUT (and copy by x-oss-copy-source), HEAD with Last-Modified, DELETE,
 *     POST ?append, and ListObjects XML with prefix, marker, max-keys and delimiter;
 *  3. the HTTP endpoints used when dataSource is 2: app/user/save (which also stores the user as
 *     the object <userName>/user.txt, where the login reads it), app/user/getUser/<name>,
 *     nianfo/app/studyAlone/<line> and app/studyAlone/getAll.
 * It serves from and stores into a data folder: <data>/<bucket>/<key> for objects (the data host
 * is the bucket "amituofo"), <data>/app/ for the user and ranking endpoints. In the JSON objects
 * the text {server} stands for this server's own address, so the app's OSS client (backupOss.json)
 * and its downloads (apk/nian_fo_version.json) come back here.
 * Nothing is canned: every answer is read from what the folder holds.
 * It speaks HTTP over a plain ServerSocket rather than through the JDK's com.sun.net.httpserver,
 * which rewrites header names ("Last-modified"), while the OSS SDK finds Last-Modified only under
 * its exact or lower-case name. Point the OSS client at http://localhost:<port>: the SDK then
 * treats the endpoint as the bucket's own domain and asks for /<key>.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.stream.Stream;

public final class AppServers {
    public static final String BUCKET = "amituofo";
    private static final String FOLDER = ".folder";

    private volatile Path data;
    private final ServerSocket socket;

    private AppServers(Path data) throws IOException {
        this.data = data;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread serve = new Thread(() -> serve(client), "app-server");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "app-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server over a copy of the seed folder; its address is {@link #address()}. */
    public static AppServers start(File seed, File data) throws IOException {
        return new AppServers(copy(seed, data));
    }

    /** Serves from then on a fresh copy of the seed folder, at the same address. */
    public void restart(File seed, File data) throws IOException {
        this.data = copy(seed, data);
    }

    private static Path copy(File seed, File data) throws IOException {
        Path to = data.toPath();
        if (!Files.exists(to)) {
            try (Stream<Path> files = Files.walk(seed.toPath())) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(seed.toPath().relativize(from).toString());
                    if (Files.isDirectory(from)) Files.createDirectories(target);
                    else Files.copy(from, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    public String address() {
        return "http://localhost:" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** One request and its answer. */
    static final class HttpExchange {
        String method;
        String rawPath;
        String rawQuery;
        final Map<String, String> requestHeaders = new HashMap<>();
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        byte[] body;
        int status;
        byte[] answer = new byte[0];
    }

    /** Serves requests on one connection until the client closes it. */
    private void serve(Socket client) {
        try (Socket s = client; InputStream in = new java.io.BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                HttpExchange exchange = new HttpExchange();
                // method, target, version; the target may hold raw spaces or non-ASCII text
                String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
                exchange.method = line.substring(0, line.indexOf(' '));
                exchange.rawPath = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
                exchange.rawQuery = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
                while (!(line = readLine(in)).isEmpty()) {
                    int colon = line.indexOf(':');
                    exchange.requestHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
                exchange.body = readBody(in, exchange.requestHeaders);
                handle(exchange);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + " " + (exchange.status < 300 ? "OK" : "Error") + "\r\n");
                exchange.responseHeaders.put("content-length", String.valueOf(exchange.answer.length));
                exchange.responseHeaders.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!exchange.method.equals("HEAD")) out.write(exchange.answer);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.rawPath.replace("+", "%2B"), "UTF-8").replaceFirst("^/+", "");
            Map<String, String> query = query(exchange.rawQuery);
            if (path.startsWith("app/") || path.startsWith("nianfo/app/")) {
                endpoint(exchange, path.substring(path.indexOf("app/") + 4));
                return;
            }
            String bucket = BUCKET;
            String key = path;
            int slash = path.indexOf('/');
            String first = slash < 0 ? path : path.substring(0, slash);
            if (!first.isEmpty() && Files.isDirectory(data.resolve(first)) && !first.equals("app")) {
                bucket = first;
                key = slash < 0 ? "" : path.substring(slash + 1);
            }
            object(exchange, bucket, key, query);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void object(HttpExchange exchange, String bucket, String key, Map<String, String> query) throws IOException {
        Path root = data.resolve(bucket);
        Path file = file(root, key).normalize();
        if (!file.startsWith(root)) {
            error(exchange, 403, "AccessDenied", "Bad key");
            return;
        }
        String method = exchange.method;
        if (key.isEmpty() && method.equals("GET")) {
            list(exchange, bucket, root, query);
            return;
        }
        switch (method) {
            case "GET":
            case "HEAD": // the same answer; serve() leaves out the body
                // a web page's address ends in "/": where no folder object is kept, its index.html
                if (key.endsWith("/") && !Files.isRegularFile(file)) file = root.resolve(key + "index.html");
                if (!Files.isRegularFile(file)) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                headers(exchange, file);
                byte[] body = Files.readAllBytes(file);
                String type = key.endsWith(".json") ? "application/json" : key.endsWith(".txt") || key.endsWith(".TXT") ? "text/plain; charset=utf-8"
                        : file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                send(exchange, 200, type, key.endsWith(".json") ? withAddress(body) : body);
                return;
            case "PUT":
                Files.createDirectories(file.getParent());
                String source = exchange.requestHeaders.get("x-oss-copy-source");
                if (source != null) {
                    Path from = data.resolve(URLDecoder.decode(source, "UTF-8").replaceFirst("^/+", "")).normalize();
                    if (!from.startsWith(data) || !Files.isRegularFile(from)) {
                        error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                        return;
                    }
                    Files.copy(from, file, StandardCopyOption.REPLACE_EXISTING);
                    headers(exchange, file);
                    send(exchange, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><ETag>" + etag(file)
                            + "</ETag><LastModified>" + iso(file) + "</LastModified></CopyObjectResult>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Files.write(file, exchange.body);
                headers(exchange, file);
                send(exchange, 200, "text/plain", new byte[0]);
                return;
            case "POST":
                if (!query.containsKey("append")) {
                    error(exchange, 405, "MethodNotAllowed", "Only append is posted to objects.");
                    return;
                }
                long position = Long.parseLong(query.getOrDefault("position", "0"));
                long length = Files.isRegularFile(file) ? Files.size(file) : 0;
                if (position != length) {
                    exchange.responseHeaders.put("x-oss-next-append-position", String.valueOf(length));
                    error(exchange, 409, "PositionNotEqualToLength", "Position is not equal to file length");
                    return;
                }
                Files.createDirectories(file.getParent());
                // Bytes are appended to whatever file the key names, including one written by a
                // plain PUT, and a missing file counts as length 0; OSS itself refuses to append
                // to an object uploaded by PutObject and answers 409 ObjectNotAppendable.
                Files.write(file, exchange.body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                headers(exchange, file);
                exchange.responseHeaders.put("x-oss-next-append-position", String.valueOf(Files.size(file)));
                send(exchange, 200, "text/plain", new byte[0]);
                return;
            case "DELETE":
                Files.deleteIfExists(file);
                exchange.responseHeaders.put("x-oss-request-id", requestId());
                exchange.status = 204;
                return;
            default:
                error(exchange, 405, "MethodNotAllowed", method);
        }
    }

    /**
     * A folder made in the OSS console is an object too: the key "a/b/" is kept as the file
     * a/b/.folder (the seed folder has one in each article series).
     */
    private static Path file(Path root, String key) {
        return key.endsWith("/") ? root.resolve(key).resolve(FOLDER) : root.resolve(key);
    }

    private static String key(Path root, Path file) {
        String key = root.relativize(file).toString().replace(File.separatorChar, '/');
        return key.endsWith("/" + FOLDER) ? key.substring(0, key.length() - FOLDER.length()) : key;
    }

    /** ListObjects: keys under prefix after marker, with delimiter roll-up into CommonPrefixes. */
    private void list(HttpExchange exchange, String bucket, Path root, Map<String, String> query) throws IOException {
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        String delimiter = query.getOrDefault("delimiter", "");
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "100"));
        TreeSet<String> keys = new TreeSet<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(f -> keys.add(key(root, f)));
            }
        }
        StringBuilder contents = new StringBuilder();
        TreeSet<String> prefixes = new TreeSet<>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (String key : keys.tailSet(marker, false)) {
            if (!key.startsWith(prefix)) continue;
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            if (cut >= 0) {
                String common = key.substring(0, cut + delimiter.length());
                if (prefixes.add(common)) {
                    count++;
                    last = common;
                }
                continue;
            }
            Path file = file(root, key);
            // Every listed object is reported as Type Normal with owner ID and DisplayName fixed
            // at 0, while OSS lists an object made by AppendObject as Appendable and gives the
            // bucket owner's real ID.
            contents.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>").append(iso(file))
                    .append("</LastModified><ETag>").append(etag(file)).append("</ETag><Type>Normal</Type><Size>")
                    .append(Files.size(file)).append("</Size><StorageClass>Standard</StorageClass><Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
            count++;
            last = key;
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>")
                .append(xml(bucket)).append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><Marker>").append(xml(marker))
                .append("</Marker><MaxKeys>").append(maxKeys).append("</MaxKeys><Delimiter>").append(xml(delimiter))
                .append("</Delimiter><IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated && last != null) body.append("<NextMarker>").append(xml(last)).append("</NextMarker>");
        body.append(contents);
        for (String common : prefixes) body.append("<CommonPrefixes><Prefix>").append(xml(common)).append("</Prefix></CommonPrefixes>");
        body.append("</ListBucketResult>");
        exchange.responseHeaders.put("x-oss-request-id", requestId());
        send(exchange, 200, "application/xml", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The HTTP backend of dataSource 2: users and the solo ranking lines. */
    private void endpoint(HttpExchange exchange, String path) throws IOException {
        Path app = data.resolve("app");
        Files.createDirectories(app.resolve("users"));
        Path ranking = app.resolve("studyAlone.txt");
        if (path.equals("user/save")) {
            String body = new String(exchange.body, StandardCharsets.UTF_8);
            String name = field(body, "userName");
            if (name == null || name.isEmpty()) {
                send(exchange, 200, "application/json", "{\"code\":1,\"msg\":\"用户名不能为空\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path user = app.resolve("users").resolve(fileName(name) + ".json");
            if (Files.exists(user)) {
                send(exchange, 200, "application/json", "{\"code\":1,\"msg\":\"用户已存在\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Files.write(user, body.getBytes(StandardCharsets.UTF_8));
            // the app logs in by reading the posted user JSON from the bucket's <userName>/user.txt
            Path object = data.resolve(BUCKET).resolve(name).resolve("user.txt");
            Files.createDirectories(object.getParent());
            Files.write(object, exchange.body);
            send(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("user/getUser/")) {
            Path user = app.resolve("users").resolve(fileName(path.substring("user/getUser/".length())) + ".json");
            send(exchange, 200, "application/json", Files.exists(user) ? Files.readAllBytes(user) : new byte[0]);
        } else if (path.equals("studyAlone/getAll")) {
            send(exchange, 200, "text/plain; charset=utf-8", Files.exists(ranking) ? Files.readAllBytes(ranking) : new byte[0]);
        } else if (path.startsWith("studyAlone/")) {
            Files.write(ranking, (path.substring("studyAlone/".length()) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            error(exchange, 404, "NotFound", path);
        }
    }

    private static String fileName(String name) {
        return name.replaceAll("[^\\p{L}\\p{N}_.-]", "_");
    }

    /** A top-level string field of a flat JSON object. */
    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private byte[] withAddress(byte[] body) {
        return new String(body, StandardCharsets.UTF_8).replace("{server}", address().replaceFirst("/$", "")).getBytes(StandardCharsets.UTF_8);
    }

    private static void headers(HttpExchange exchange, Path file) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.responseHeaders.put("last-modified", http.format(new Date(Files.getLastModifiedTime(file).toMillis())));
        exchange.responseHeaders.put("etag", etag(file));
        exchange.responseHeaders.put("x-oss-request-id", requestId());
    }

    private static String etag(Path file) throws IOException {
        // The ETag is the Java Arrays.hashCode of the content as upper-case hex in quotes, at most
        // eight digits, not the 32-digit MD5 of the content that OSS gives an object uploaded in
        // one piece; equal content still gets an equal tag here, so a changed ETag still means
        // changed bytes.
        return "\"" + Integer.toHexString(java.util.Arrays.hashCode(Files.readAllBytes(file))).toUpperCase(Locale.ROOT) + "\"";
    }

    private static String iso(Path file) throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        return iso.format(new Date(Files.getLastModifiedTime(file).toMillis()));
    }

    private static String requestId() {
        return Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String id = requestId();
        exchange.responseHeaders.put("x-oss-request-id", id);
        // HostId is always the fixed text localhost here, where OSS names the host that took the
        // request.
        send(exchange, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + xml(message) + "</Message><RequestId>" + id + "</RequestId><HostId>localhost</HostId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.responseHeaders.put("content-type", type);
        exchange.status = status;
        exchange.answer = body;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
