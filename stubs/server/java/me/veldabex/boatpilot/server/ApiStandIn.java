package me.veldabex.boatpilot.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server API (sync/retro/BoatpilotAPI, base URL ".../api/") on this machine.
 * Everything it is sent is kept in DIR/store.json (edit it while stopped to seed prizes, rewards,
 * FAQ, settings or balances) and uploaded photos in DIR/media. Run: ApiStandIn [port] [dir].
 */
public class ApiStandIn {
    private static final Pattern CHANGES = Pattern.compile("/api/(landmarks|photos|comments)/changes/(-?\\d+)/");
    private static final Pattern PUT_ENTITY = Pattern.compile("/api/rest/(landmarks|comments)/([^/]+)/");
    private static final Pattern PUT_PROFILE = Pattern.compile("/api/rest/user_profile/([^/]+)/");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final File media, storeFile;
    private final JsonObject store;

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = new ApiStandIn(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8642),
                new File(args.length > 1 ? args[1] : "server-data"));
        System.out.println("API stand-in at http://127.0.0.1:" + standIn.port() + "/api/");
    }

    public ApiStandIn(InetSocketAddress address, File dir) throws IOException {
        media = new File(dir, "media");
        media.mkdirs();
        storeFile = new File(dir, "store.json");
        store = storeFile.exists() ? JsonParser.parseString(Files.readString(storeFile.toPath())).getAsJsonObject() : new JsonObject();
        for (String key : new String[]{"landmarks", "photos", "comments", "users", "transactions", "fcm_tokens", "settings"}) {
            if (!store.has(key)) store.add(key, new JsonObject());
        }
        for (String key : new String[]{"prizes", "rewards", "faq", "area_reports", "landmark_reports", "ad_events"}) {
            if (!store.has(key)) store.add(key, new JsonArray());
        }
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.createContext("/maps/", new RegionsStandIn(new File(dir, "maps")));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/media/") && method.equals("GET")) {
                sendFile(ex, new File(media, new File(path).getName()));
                return;
            }
            Matcher m = CHANGES.matcher(path);
            if (m.matches() && method.equals("GET")) {
                long revision = Long.parseLong(m.group(2));
                String region = query.get("region");
                JsonArray result = new JsonArray();
                for (Map.Entry<String, JsonElement> e : store.getAsJsonObject(m.group(1)).entrySet()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    if (o.get("last_revision").getAsLong() > revision && (region == null || region.equals(string(o, "regionId")))) {
                        result.add(o);
                    }
                }
                send(ex, 200, result);
                return;
            }
            if (path.equals("/api/rest/faq/") && method.equals("GET")) {
                send(ex, 200, store.get("faq"));
                return;
            }
            if (path.equals("/api/ad/events/") && method.equals("POST")) { // anonymous: each event names its device (clientId)
                store.getAsJsonArray("ad_events").addAll(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray());
                save();
                send(ex, 201, new JsonObject());
                return;
            }
            JsonObject user = user(ex);
            if (user == null) {
                send(ex, 401, error("detail", "Authentication credentials were not provided."));
                return;
            }
            String userId = user.get("id").getAsString();
            if ((m = PUT_ENTITY.matcher(path)).matches() && method.equals("PUT")) {
                JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (m.group(1).equals("landmarks") && (!o.has("lat") || !o.has("lon") || Math.abs(o.get("lat").getAsDouble()) > 90 || Math.abs(o.get("lon").getAsDouble()) > 180)) {
                    send(ex, 400, error("error", "Landmark coordinates are missing or out of range."));
                    return;
                }
                // The reply keeps the revision the client sent: the app pulls the changes above its highest revision
                // right after pushing, so handing it the new one would hide other users' changes; that pull brings it.
                JsonElement clientRevision = o.has("last_revision") ? o.get("last_revision") : new JsonPrimitive(0);
                o.addProperty("id", m.group(2));
                o.addProperty("last_revision", nextRevision());
                store.getAsJsonObject(m.group(1)).add(m.group(2), o);
                save();
                JsonObject reply = o.deepCopy();
                reply.add("last_revision", clientRevision);
                send(ex, 200, reply);
            } else if (path.equals("/api/post_photo/") && method.equals("POST")) {
                Map<String, byte[]> parts = multipart(ex, body);
                String id = text(parts, "id"), landmarkId = text(parts, "landmark_id");
                JsonObject landmark = landmarkId == null ? null : store.getAsJsonObject("landmarks").getAsJsonObject(landmarkId);
                if (id == null || landmark == null) {
                    send(ex, 400, error("error", "Unknown landmark."));
                } else if (parts.containsKey("test")) {
                    send(ex, 200, new JsonObject());
                } else if (!parts.containsKey("image")) {
                    send(ex, 400, error("error", "No image."));
                } else {
                    Files.write(new File(media, id + ".jpg").toPath(), parts.get("image"));
                    JsonObject photo = new JsonObject();
                    photo.addProperty("id", id);
                    photo.addProperty("landmark_id", landmarkId);
                    photo.addProperty("path", base + "media/" + id + ".jpg");
                    photo.addProperty("size", parts.get("image").length);
                    photo.addProperty("user_name", string(user, "username"));
                    photo.addProperty("profile_id", userId);
                    photo.addProperty("regionId", string(landmark, "regionId"));
                    photo.addProperty("isDeleted", "true".equals(text(parts, "is_deleted")));
                    photo.addProperty("is_main", false);
                    photo.addProperty("last_revision", nextRevision());
                    store.getAsJsonObject("photos").add(id, photo);
                    save();
                    send(ex, 200, photo);
                }
            } else if (path.equals("/api/rest/user_profile/me/") && method.equals("GET")) {
                send(ex, 200, user);
            } else if (path.equals("/api/rest/user_profile/photo/") && method.equals("PUT")) {
                byte[] photo = multipart(ex, body).get("photo");
                if (photo == null) {
                    send(ex, 400, error("photo", "No file was submitted."));
                    return;
                }
                String name = "user" + userId + "-" + System.currentTimeMillis() + ".jpg";
                Files.write(new File(media, name).toPath(), photo);
                user.addProperty("photo", base + "media/" + name);
                user.addProperty("filled_by", filledBy(user));
                save();
                send(ex, 200, user);
            } else if ((m = PUT_PROFILE.matcher(path)).matches() && method.equals("PUT")) {
                Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                if (!m.group(1).equals(userId)) {
                    send(ex, 403, error("detail", "You do not have permission to perform this action."));
                } else if (fields.containsKey("email") && !fields.get("email").isEmpty() && !fields.get("email").contains("@")) {
                    JsonObject errors = new JsonObject();
                    JsonArray messages = new JsonArray();
                    messages.add("Enter a valid email address.");
                    errors.add("email", messages);
                    send(ex, 400, errors);
                } else {
                    for (String key : new String[]{"username", "email", "country", "phone", "birth_date", "gender"}) {
                        if (fields.containsKey(key)) user.addProperty(key, fields.get(key));
                    }
                    user.addProperty("filled_by", filledBy(user));
                    save();
                    send(ex, 200, user);
                }
            } else if (path.equals("/api/rest/transactions/me") && method.equals("GET")) {
                send(ex, 200, userList("transactions", userId));
            } else if (path.equals("/api/rest/transactions/create_user_transaction/") && method.equals("POST")) {
                String prizeId = form(new String(body, StandardCharsets.UTF_8)).get("prize");
                JsonObject prize = null;
                for (JsonElement p : store.getAsJsonArray("prizes")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(prizeId)) prize = p.getAsJsonObject();
                }
                double balance = Double.parseDouble(string(user, "balance"));
                if (prize == null) {
                    send(ex, 400, error("error", "Unknown prize."));
                } else if (balance < prize.get("price").getAsDouble()) {
                    send(ex, 400, error("error", "Not enough points."));
                } else {
                    user.addProperty("balance", String.valueOf((long) (balance - prize.get("price").getAsDouble())));
                    JsonObject t = new JsonObject();
                    t.addProperty("id", String.valueOf(nextRevision()));
                    t.addProperty("type", "write-off");
                    t.addProperty("amount", prize.get("price").getAsString());
                    t.addProperty("comment", string(prize, "name"));
                    t.addProperty("status", "Pending");
                    t.addProperty("createdAt", now());
                    t.addProperty("updatedAt", now());
                    t.addProperty("prize", prizeId);
                    userList("transactions", userId).add(t);
                    save();
                    send(ex, 201, t);
                }
            } else if (path.equals("/api/rest/fcm_token/me/") && method.equals("POST")) {
                store.getAsJsonObject("fcm_tokens").addProperty(userId, form(new String(body, StandardCharsets.UTF_8)).get("fcm_token"));
                save();
                send(ex, 200, new JsonObject());
            } else if (path.equals("/api/rest/prizes/") && method.equals("GET")) {
                send(ex, 200, store.get("prizes"));
            } else if (path.equals("/api/rest/rewards/") && method.equals("GET")) {
                send(ex, 200, store.get("rewards"));
            } else if (path.equals("/api/rest/action_promoter/settings/") && method.equals("GET")) {
                send(ex, 200, store.get("settings"));
            } else if (path.equals("/api/rest/area_reports/") && method.equals("GET")) {
                String after = query.getOrDefault("updated_at__gt", "");
                List<JsonObject> matching = new ArrayList<>();
                for (JsonElement r : store.getAsJsonArray("area_reports")) {
                    if (string(r.getAsJsonObject(), "updated_at").compareTo(after) > 0) matching.add(r.getAsJsonObject());
                }
                matching.sort((a, b) -> string(a, "updated_at").compareTo(string(b, "updated_at")));
                int offset = Integer.parseInt(query.getOrDefault("offset", "0")), size = Integer.parseInt(query.getOrDefault("page_size", "100"));
                JsonObject page = new JsonObject();
                page.addProperty("count", matching.size());
                JsonArray results = new JsonArray();
                matching.subList(Math.min(offset, matching.size()), Math.min(offset + size, matching.size())).forEach(results::add);
                page.add("results", results);
                send(ex, 200, page);
            } else if ((path.equals("/api/rest/feedback/polyreport/") || path.equals("/api/rest/feedback/landmark_report/")) && method.equals("POST")) {
                JsonObject report = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (path.contains("polyreport")) {
                    // Area reports wait for moderation: set "status" to "approved" or "rejected" in store.json.
                    report.addProperty("id", nextRevision());
                    report.addProperty("status", "pending");
                    JsonArray points = new JsonArray(); // sent as {lat, lon} objects, served as [lon, lat] pairs
                    report.getAsJsonArray("points").forEach(p -> { JsonArray ll = new JsonArray(); ll.add(p.getAsJsonObject().get("lon")); ll.add(p.getAsJsonObject().get("lat")); points.add(ll); });
                    report.add("points", points);
                    report.addProperty("moderation_message", "");
                    report.addProperty("updated_at", now());
                    report.addProperty("author", user.get("id").getAsLong());
                    store.getAsJsonArray("area_reports").add(report);
                } else {
                    report.addProperty("author", userId);
                    store.getAsJsonArray("landmark_reports").add(report);
                }
                save();
                send(ex, 200, report);
            } else {
                send(ex, 404, error("detail", "Not found."));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("error", String.valueOf(e)));
        }
    }

    /**
     * The user is found by the Firebase ID token of "Authorization: Token <token>"; a new token gets a new profile.
     */
    private JsonObject user(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Token ") || header.length() == 6 || header.equals("Token null")) return null;
        String token = header.substring(6);
        JsonObject users = store.getAsJsonObject("users");
        if (!users.has(token)) {
            JsonObject u = new JsonObject();
            u.addProperty("id", users.size() + 1);
            u.addProperty("balance", "0");
            u.addProperty("username", "user" + (users.size() + 1));
            for (String key : new String[]{"email", "country", "phone", "birth_date", "photo"}) u.add(key, null);
            u.addProperty("gender", "not_specified");
            u.addProperty("account_type", "private");
            u.addProperty("filled_by", filledBy(u));
            users.add(token, u);
            save();
        }
        return users.getAsJsonObject(token);
    }

    /**
     * Percentage of the profile fields that hold a value.
     */
    private static int filledBy(JsonObject user) {
        String[] keys = {"username", "email", "country", "phone", "birth_date", "photo"};
        int filled = 0;
        for (String key : keys) {
            String value = string(user, key);
            if (value != null && !value.isEmpty()) filled++;
        }
        if (!"not_specified".equals(string(user, "gender"))) filled++;
        return 100 * filled / (keys.length + 1);
    }

    private JsonArray userList(String name, String userId) {
        JsonObject lists = store.getAsJsonObject(name);
        if (!lists.has(userId)) lists.add(userId, new JsonArray());
        return lists.getAsJsonArray(userId);
    }

    private long nextRevision() {
        long revision = store.has("revision") ? store.get("revision").getAsLong() + 1 : 1;
        store.addProperty("revision", revision);
        return revision;
    }

    private void save() throws IOException {
        Files.writeString(storeFile.toPath(), gson.toJson(store));
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject error(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, message);
        return o;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /**
     * Splits a multipart/form-data body into its parts by name.
     */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf(delimiter, start + delimiter.length());
            if (next < 0) break;
            String part = text.substring(start + delimiter.length() + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) parts.put(name.group(1), part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
            start = next;
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
    }

    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, error("detail", "Not found."));
            return;
        }
        String etag = "\"" + file.length() + "-" + file.lastModified() + "\"";
        ex.getResponseHeaders().add("ETag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().add("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
