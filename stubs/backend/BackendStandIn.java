/*
 * Stand-in for the app's backend (the "cloud" server), which can't be had here. An HTTP server on
 * 127.0.0.1 that answers what the app sends the way the app's response path reads it:
 * - GET (the cloud-list link): the list of clouds it serves, i.e. itself, as the app's cloud JSON,
 *   encrypted the way HttpRequests.getAuthenticated decrypts it (StreamUtils, key = setting
 *   backend.cloudListKey, default empty);
 * - POST (every request; the app's paths and form keys are hidden, all ""): it stores the files
 *   posted (by file name) and every form, and replies with status "0" under the two keys that
 *   ApiCallbacks reads the status from, echoing the fields it received; a POST that names a file
 *   it holds gets that file, its name in the header the download path reads (the one named "").
 * Start by hand: mvn -q -o compile && java -cp target/classes backend.BackendStandIn
 * (port: -Dbackend.port=N or env BACKEND_PORT, default 8080). In the app, add a cloud with the
 * URL it prints in the cloud chooser and choose it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StreamUtils;
import unnamed.StringDecoder;

public class BackendStandIn {

    /** The key under which ApiCallbacks' password and session paths read the status. */
    private static final String STATUS_KEY = StringDecoder.decode(new byte[]{38, 57, -47, -29, -54, -5, -56, -70, 21, -108, 12, 89, 102, -61, 57, -26});

    private final HttpServer server;
    private final String cloudListKey;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every form posted, in order: field name to its values. */
    public final List<Map<String, List<String>>> forms = Collections.synchronizedList(new ArrayList<>());

    public BackendStandIn(int port, String cloudListKey) throws IOException {
        this.cloudListKey = cloudListKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String clouds = "[{" + json("") + ":" + json(url()) + "," + json("default") + ":true}]";
                send(exchange, "text/plain", null, StreamUtils.encrypt(clouds, cloudListKey).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, List<String>> fields = new LinkedHashMap<>();
            List<String> stored = new ArrayList<>();
            readForm(exchange, fields, stored);
            forms.add(fields);
            if (stored.isEmpty()) {
                for (List<String> values : fields.values()) {
                    for (String value : values) {
                        byte[] file = files.get(value);
                        if (file != null) {
                            send(exchange, "application/octet-stream", value, file);
                            return;
                        }
                    }
                }
            }
            StringBuilder reply = new StringBuilder("{").append(json("")).append(":\"0\",").append(json(STATUS_KEY)).append(":\"0\",");
            reply.append(json("received")).append(":{");
            String separator = "";
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                reply.append(separator).append(json(field.getKey())).append(":[");
                for (int i = 0; i < field.getValue().size(); i++) {
                    reply.append(i == 0 ? "" : ",").append(json(field.getValue().get(i)));
                }
                reply.append("]");
                separator = ",";
            }
            reply.append("},").append(json("stored")).append(":[");
            for (int i = 0; i < stored.size(); i++) {
                reply.append(i == 0 ? "" : ",").append(json(stored.get(i)));
            }
            reply.append("]}");
            send(exchange, "application/json; charset=utf-8", null, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, "text/plain", null, String.valueOf(e).getBytes(StandardCharsets.UTF_8), 500);
        }
    }

    /** multipart/form-data (what the app sends) or application/x-www-form-urlencoded. Files go to the store. */
    private void readForm(HttpExchange exchange, Map<String, List<String>> fields, List<String> stored) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                add(fields, URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            return;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (fileName != null) {
                fileName = URLDecoder.decode(fileName, "UTF-8");
                files.put(fileName, content);
                stored.add(fileName);
                add(fields, name, fileName);
            } else {
                add(fields, name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : key.equals("name") ? "" : null;
    }

    private static void add(Map<String, List<String>> fields, String name, String value) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(in, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String fileName, byte[] body) throws IOException {
        send(exchange, type, fileName, body, 200);
    }

    private static void send(HttpExchange exchange, String type, String fileName, byte[] body, int code) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        if (fileName != null) {
            String encoded = URLEncoder.encode(fileName, "UTF-8");
            exchange.getResponseHeaders().add("", encoded);
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + encoded + "\"");
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("backend.port", System.getenv().getOrDefault("BACKEND_PORT", "8080"));
        String key = System.getProperty("backend.cloudListKey", System.getenv().getOrDefault("BACKEND_CLOUD_LIST_KEY", ""));
        BackendStandIn backend = new BackendStandIn(Integer.parseInt(port), key);
        System.out.println("Backend stand-in at " + backend.url() + " (add a cloud with this URL in the app's cloud chooser)");
    }
}
