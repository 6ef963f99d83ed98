/*
 * Stand-in for the publishing platform's web API, which can't be had here. A small HTTP server on
 * this machine that keeps users, their accounts and groups, posts and media files in memory, seeded
 * from stubs/platform.json and stubs/files/, and answers the endpoints of AppConfig as the app reads
 * them. Tests and the README's start run it; it is not part of the app.
 */
package server;

import com.garrozo.garrozo.app.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    private static final String API = "/api/";
    private static final String FILES = "/files/";

    private final HttpServer http;
    private final JSONArray users;
    private final List<JSONObject> posts = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextPostId;

    /** Starts the server on localhost at the given port (0: any free one) */
    public PlatformServer(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/platform.json").toPath()), StandardCharsets.UTF_8));
        users = seed.getJSONArray("users");
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; i < seedPosts.length(); i++) {
            posts.add(seedPosts.getJSONObject(i));
            nextPostId = Math.max(nextPostId, seedPosts.getJSONObject(i).getInt("post_id"));
        }
        for (File file : new File("stubs/files").listFiles()) {
            files.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored posts of a user, as kept */
    public synchronized List<JSONObject> posts(String username) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject post : posts) {
            if (post.optString("owner").equals(username)) {
                own.add(post);
            }
        }
        return own;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json";
        try {
            if (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
                answer = files.get(path.substring(FILES.length()));
                type = path.endsWith(".png") ? "image/png" : "video/mp4";
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null && authorization.startsWith("Bearer ")) {
                    params.put("access_token", authorization.substring("Bearer ".length()));
                }
                String fileUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES;
                answer = answer(path.startsWith(API) ? path.substring(API.length()) : path, params, fileUrl)
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String endpoint, Map<String, String> params, String fileUrl) throws JSONException {
        if (endpoint.equals(AppConfig.EPT_LOGIN)) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("username").equals(params.get("username")) && user.getString("password").equals(params.get("password"))) {
                    return result(true, "Welcome back").put("access_token", user.getString("access_token"));
                }
            }
            return result(false, "Wrong username or password");
        }
        JSONObject user = null;
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("access_token").equals(params.get("access_token"))) {
                user = users.getJSONObject(i);
            }
        }
        if (user == null) {
            return result(false, "Invalid access token");
        }
        switch (endpoint) {
            case AppConfig.EPT_READ_ACCOUNTS:
                return new JSONObject().put("accounts", user.getJSONArray("accounts"));
            case AppConfig.EPT_READ_GROUPS:
                return new JSONObject().put("groups", user.getJSONArray("groups"));
            case AppConfig.EPT_READ_POSTS:
                return readPosts(user, params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 10, fileUrl);
            case AppConfig.EPT_CREATE_POST:
                return createPost(user, params);
            case AppConfig.EPT_DELETE_POSTS:
                for (JSONObject post : posts(user.getString("username"))) {
                    if (String.valueOf(post.getInt("post_id")).equals(params.get("post_id"))) {
                        posts.remove(post);
                        return result(true, "The post was deleted");
                    }
                }
                return result(false, "The post was not found");
            default:
                return result(false, "Unknown endpoint");
        }
    }

    /** The user's posts, newest first, with the present time and each profile's display name */
    private JSONObject readPosts(JSONObject user, int limit, String fileUrl) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> own = posts(user.getString("username"));
        for (int i = own.size() - 1; i >= 0 && list.length() < limit; i--) {
            JSONObject post = new JSONObject(own.get(i).toString());
            post.put("time", System.currentTimeMillis() / 1000);
            for (String media : new String[]{"img", "video"}) {
                JSONArray items = post.getJSONArray(media);
                for (int m = 0; m < items.length(); m++) {
                    items.getJSONObject(m).put("body", fileUrl + items.getJSONObject(m).getString("body"));
                    items.getJSONObject(m).put("cover", fileUrl + items.getJSONObject(m).getString("cover"));
                }
            }
            JSONArray profiles = new JSONArray();
            JSONArray ids = post.getJSONArray("accounts");
            for (int a = 0; a < ids.length(); a++) {
                JSONObject account = account(user, ids.getInt(a));
                StringBuilder name = new StringBuilder();
                for (String word : account.getString("network_name").split("_")) {
                    name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                }
                profiles.put(new JSONObject().put("network_name", name.toString()).put("network_id", account.getInt("network_id"))
                        .put("net_id", account.getInt("net_id")).put("user_name", account.getString("user_name")));
            }
            list.put(post.put("profiles", profiles));
        }
        // With no posts, "posts" is left out
        return list.length() > 0 ? new JSONObject().put("posts", list) : new JSONObject();
    }

    /** Stores a post for the group's accounts or the listed ones; sent at datetime, as the device's clock tells it */
    private JSONObject createPost(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray wanted = new JSONArray();
        if (params.containsKey("category")) {
            JSONArray groups = user.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                if (String.valueOf(groups.getJSONObject(i).getInt("list_id")).equals(params.get("category"))) {
                    wanted = groups.getJSONObject(i).getJSONArray("accounts");
                }
            }
        } else if (params.containsKey("accounts")) {
            // The text of a Java list, e.g. "[3, 7]"
            wanted = new JSONArray(params.get("accounts"));
        }
        JSONArray accounts = new JSONArray();
        for (int i = 0; i < wanted.length(); i++) {
            if (account(user, wanted.getInt(i)) != null) {
                accounts.put(wanted.getInt(i));
            }
        }
        if (accounts.length() == 0 || params.get("body") == null) {
            return result(false, "Please select a valid account");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis() / 1000;
        long sentTime;
        try {
            sentTime = now + (format.parse(params.get("datetime")).getTime() - format.parse(params.get("current_time")).getTime()) / 1000;
        } catch (ParseException | NullPointerException e) {
            return result(false, "Invalid date");
        }
        int postId = ++nextPostId;
        JSONArray img = new JSONArray();
        if (params.get("image") != null) {
            String name = "upload-" + postId + ".png";
            files.put(name, Base64.getMimeDecoder().decode(params.get("image")));
            img.put(new JSONObject().put("body", name).put("cover", name));
        }
        posts.add(new JSONObject().put("post_id", postId).put("owner", user.getString("username")).put("title", "")
                .put("body", params.get("body")).put("url", "").put("status", sentTime > now ? 0 : 1)
                .put("sent_time", sentTime).put("datetime", params.get("datetime")).put("img", img)
                .put("video", new JSONArray()).put("accounts", accounts));
        return result(true, sentTime > now ? "The post was scheduled" : "The post was published");
    }

    private static JSONObject account(JSONObject user, int networkId) throws JSONException {
        JSONArray accounts = user.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("network_id") == networkId) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
