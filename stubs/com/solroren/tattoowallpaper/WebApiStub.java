/*
 * A stand-in for the app's web API, which can't be had here. It answers the four calls that
 * Detailpage makes under /apicontrollers/ from what it has been sent (views, likes and shares kept
 * in memory), and serves the photos of stubs/photos under /photos/. It runs in-process, on the port
 * that COMMON_URL names, started and stopped by the start and the tests.
 */
package com.solroren.tattoowallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebApiStub {
    static final File PHOTOS = new File("stubs/photos");
    final HttpServer server;
    final String base;
    final Map<String, Integer> views = new HashMap<>();
    final Map<String, Integer> shares = new HashMap<>();
    /** "imageId|userId" of each like; a like's id is its place in this list, from 1. */
    final List<String> likes = new ArrayList<>();

    public WebApiStub(String commonUrl) throws IOException {
        URI uri = URI.create(commonUrl);
        base = commonUrl;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/apicontrollers/", this::api);
        server.createContext("/photos/", this::photo);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL of photo `id` (1, 2, 3: the files of stubs/photos). */
    public String photoUrl(String id) {
        return base + "/photos/" + id + ".png";
    }

    public synchronized int views(String imageId) {
        return views.getOrDefault(imageId, 0);
    }

    public synchronized int shares(String imageId) {
        return shares.getOrDefault(imageId, 0);
    }

    public synchronized boolean liked(String imageId, String userId) {
        return likes.contains(imageId + "|" + userId);
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String image = query.get("image_id");
        String like = image + "|" + query.get("user_id");
        String call = exchange.getRequestURI().getPath().substring("/apicontrollers/".length());
        try {
            JSONObject reply = new JSONObject();
            if (call.equals("imageview.php")) {
                views.merge(image, 1, Integer::sum);
                reply.put("image_id", image).put("views", views.get(image));
            } else if (call.equals("checklikeimage.php")) {
                reply.put("status", likes.contains(like) ? "True" : "False");
            } else if (call.equals("likeimage.php")) {
                if (!likes.contains(like)) {
                    likes.add(like);
                }
                reply.put("GalleryDetail", new JSONObject().put("id", String.valueOf(likes.indexOf(like) + 1)));
            } else if (call.equals("shareimage.php")) {
                shares.merge(image, 1, Integer::sum);
                String[] names = PHOTOS.list();
                Arrays.sort(names);
                List<String> ids = new ArrayList<>();
                for (String name : names) {
                    ids.add(name.substring(0, name.lastIndexOf('.')));
                }
                // The most shared first; a sort is stable, so ties keep the order of the files.
                ids.sort((a, b) -> shares.getOrDefault(b, 0) - shares.getOrDefault(a, 0));
                JSONArray list = new JSONArray();
                for (String id : ids) {
                    list.put(new JSONObject().put("id", id).put("photo", photoUrl(id)));
                }
                reply.put("List_Photo", list);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void photo(HttpExchange exchange) throws IOException {
        File file = new File(PHOTOS, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
