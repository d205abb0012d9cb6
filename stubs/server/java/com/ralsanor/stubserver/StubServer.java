// Stand-in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
// that answers the UserService endpoints the app calls (at /<name> and /hortel/<name>) from the
// in-memory Store, serves lesson media at /media/<file>, PDFs at /pdf/<file> and resolves Vimeo
// ids at /vimeo/<id>. Run in-process with start(port) or standalone with main.
package com.ralsanor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StubServer {

    /** One request: its form or multipart fields, and the files of a multipart body. */
    public static class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name) {
            return Api.toInt(get(name));
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Api api;
    private volatile CountDownLatch mediaHold;
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(new File(System.getProperty("stub.data", "stubs/server/data.json")), base);
        api = new Api(store);
        http.createContext("/", this::handle);
        // Each request on its own thread, so a held media answer doesn't hold the others.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            System.out.println("[stubserver] listening on " + server.store.base);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Test hook: media answers wait until releaseMedia(), so a test can act while a download runs. */
    public void holdMedia() {
        mediaHold = new CountDownLatch(1);
    }

    public void releaseMedia() {
        mediaHold.countDown();
    }

    /** Test hook: the endpoint answers with this HTTP error status, or fails no more with 0. */
    public void failWith(String endpoint, int code) {
        if (code == 0) {
            failing.remove(endpoint);
        } else {
            failing.put(endpoint, code);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        start(Integer.getInteger("stub.port", 8089));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/hortel/")) {
                path = path.substring("/hortel".length());
            }
            if (path.startsWith("/media/")) {
                CountDownLatch hold = mediaHold;
                if (hold != null) {
                    hold.await(10, TimeUnit.SECONDS);
                }
                sendFile(ex, store.media, path.substring("/media/".length()));
            } else if (path.startsWith("/pdf/")) {
                sendFile(ex, store.pdfs, path.substring("/pdf/".length()));
            } else if (path.startsWith("/vimeo/")) {
                sendVimeo(ex, path.substring("/vimeo/".length()));
            } else if (failing.containsKey(path.substring(1))) {
                send(ex, failing.get(path.substring(1)), Api.fail("Failing on purpose"));
            } else {
                Req req = parse(ex);
                JsonObject answer = dispatch(path.substring(1), req);
                send(ex, answer == null ? 404 : 200, answer == null ? Api.fail("Unknown endpoint") : answer);
            }
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(ex, 500, Api.fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    // Every public Api method taking a Req is the endpoint of the same name.
    private JsonObject dispatch(String name, Req req) {
        Method method;
        try {
            method = Api.class.getMethod(name, Req.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        System.out.println("[stubserver] " + name + " " + req.fields);
        synchronized (store) {
            try {
                return (JsonObject) method.invoke(api, req);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    private void sendFile(HttpExchange ex, Map<String, byte[]> files, String name) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            send(ex, 404, Api.fail("No such file"));
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "video/mp4";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendVimeo(HttpExchange ex, String vimeoId) throws IOException {
        JsonElement file = store.data.getAsJsonObject("vimeo").get(vimeoId);
        if (file == null) {
            send(ex, 404, Api.fail("No such video"));
            return;
        }
        JsonObject streams = new JsonObject();
        streams.addProperty("720p", store.base + "media/" + file.getAsString());
        JsonObject answer = new JsonObject();
        answer.add("streams", streams);
        send(ex, 200, answer);
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        parseForm(ex.getRequestURI().getRawQuery(), req);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void parseForm(String text, Req req) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                req.files.put(name, content);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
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
}
