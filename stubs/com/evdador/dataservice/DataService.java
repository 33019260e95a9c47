/*
 * Serves the app's OData calls from an in-memory copy of the seed JSON over local HTTP, one
 * request at a time because handle is synchronized. handle sends Assets paths to generated
 * single-colour PNGs and Login to a credential check. It passes other service paths to route only
 * when the login cookie maps to a user. route tries its patterns in order through is, which leaves
 * the last matcher in the shared field m, and the chosen branch reads its groups from it. New
 * sessions, workouts, sets and link rows take ids from nextId, which starts above the largest Id
 * anywhere in the seed.
 */
package com.evdador.dataservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the training portal's DataService (an OData JSON service at
 * <host>/DataService.svc, images at <host>/Assets), which cannot be reached here. It serves
 * 127.0.0.1 and keeps its data in memory, read from a seed file (system property evdador.seed,
 * default stubs/dataservice-seed.json). Point the app at it with -Devdador.server=getBaseUrl().
 * Lists come under "value", $expand picks the nested lists, and every DataService call but Login
 * needs the cookie login=<token> that Login sets.
 */
public class DataService implements HttpHandler {
    private static final String SVC = "/DataService.svc/";
    private static final String FAILED = "{\"Message\":\"Authentication failed.\"}";

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, JsonObject> logins = new HashMap<>();
    private int nextId;
    private Matcher m;

    private DataService(HttpServer server, JsonObject db) {
        this.server = server;
        this.db = db;
        nextId = maxId(db) + 1;
        // The seed names each exercise's muscles only; the link rows get their ids here.
        for (JsonObject e : items("Exercises"))
            for (JsonElement em : e.getAsJsonArray("ExerciseMuscles")) {
                em.getAsJsonObject().addProperty("Id", nextId++);
                em.getAsJsonObject().add("ExercisedId", e.get("Id"));
            }
    }

    /** Starts on 127.0.0.1 at the port (0 takes any free one). */
    public static DataService start(int port) throws IOException {
        String seed = System.getProperty("evdador.seed", "stubs/dataservice-seed.json");
        JsonObject db;
        try (InputStream in = new java.io.FileInputStream(seed)) {
            db = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DataService service = new DataService(server, db);
        server.createContext("/", service);
        server.start();
        return service;
    }

    /** The value for the evdador.server property, e.g. http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DataService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DataService stand-in: -Devdador.server=" + service.getBaseUrl());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            if (path.startsWith("/Assets/")) {
                image(ex, path.substring("/Assets".length()));
            } else if (path.equals(SVC + "Login")) {
                login(ex, body);
            } else if (!path.startsWith(SVC)) {
                send(ex, 404, "{\"Message\":\"Not found.\"}");
            } else {
                JsonObject user = logins.get(loginToken(ex));
                if (user == null)
                    send(ex, 401, FAILED);
                else
                    route(ex, ex.getRequestMethod(), path.substring(SVC.length()), query(ex), body, user);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"Message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void login(HttpExchange ex, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        for (JsonObject user : items("Users"))
            if (user.get("Email").getAsString().equalsIgnoreCase(request.get("email").getAsString())
                    && user.get("Password").getAsString().equals(request.get("password").getAsString())) {
                String token = UUID.randomUUID().toString().replace("-", "");
                logins.put(token, user);
                ex.getResponseHeaders().add("Set-Cookie", "login=" + token);
                send(ex, 200, entity(ex, "Users", publicUser(user)));
                return;
            }
        send(ex, 401, FAILED);
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, String body,
            JsonObject user) throws IOException {
        int uid = user.get("Id").getAsInt();
        String expand = q.get("$expand");
        List<JsonObject> out = new ArrayList<>();
        if (is(method, "GET", path, "(Free)?Exercises")) {
            // Free exercises belong to no package; Exercises adds those of the bought packages.
            for (JsonObject e : items("Exercises"))
                if (!e.has("PackageId") || (m.group(1) == null && owns(uid, e.get("PackageId").getAsInt())))
                    out.add(e);
            list(ex, path, out, expand);
        } else if (is(method, "GET", path, "MuscleGroups|Levels|Suppliers")) {
            list(ex, path, items(path), expand);
        } else if (is(method, "GET", path, "Packages")) {
            for (JsonObject p : items("Packages"))
                out.add(packageView(ex, p, uid));
            list(ex, path, out, expand);
        } else if (is(method, "GET", path, "AvailablePackages")) {
            for (JsonObject p : items("Packages")) {
                JsonObject count = new JsonObject();
                count.add("PackageId", p.get("Id"));
                count.addProperty("Count", packageExercises(p.get("Id").getAsInt()).size());
                out.add(count);
            }
            list(ex, path, out, null);
        } else if (is(method, "GET", path, "FavoriteExercises")) {
            for (JsonObject f : items("Favorites"))
                if (f.get("UserId").getAsInt() == uid)
                    out.add(find("Exercises", f.get("ExerciseId").getAsInt()));
            list(ex, path, out, expand);
        } else if (is(method, "POST", path, "(Add|Delete)FavoriteExercise")) {
            int exerciseId = Integer.parseInt(q.get("exerciseId"));
            if (find("Exercises", exerciseId) == null) {
                send(ex, 404, "{\"Message\":\"No such exercise.\"}");
                return;
            }
            JsonArray favorites = db.getAsJsonArray("Favorites");
            for (int i = favorites.size() - 1; i >= 0; i--) {
                JsonObject f = favorites.get(i).getAsJsonObject();
                if (f.get("UserId").getAsInt() == uid && f.get("ExerciseId").getAsInt() == exerciseId)
                    favorites.remove(i);
            }
            if (m.group(1).equals("Add")) {
                JsonObject f = new JsonObject();
                f.addProperty("UserId", uid);
                f.addProperty("ExerciseId", exerciseId);
                favorites.add(f);
            }
            send(ex, 204, null);
        } else if (is(method, "GET", path, "CreateWorkoutSession")) {
            JsonObject session = new JsonObject();
            session.addProperty("Id", nextId++);
            session.addProperty("UserId", uid);
            // The app sends 'yyyy-MM-dd HH:mm:ss' and reads 'yyyy-MM-ddTHH:mm:ss'.
            session.addProperty("DateTime", unquote(q.get("date")).replace(' ', 'T'));
            session.addProperty("DurationInMinutes", 0);
            session.add("GymId", user.get("GymID"));
            session.addProperty("StatusId", 1);
            session.add("Workouts", new JsonArray());
            db.getAsJsonArray("WorkoutSessions").add(session);
            send(ex, 200, entity(ex, "WorkoutSessions", shape(session, null)));
        } else if (is(method, "GET", path, "WorkoutSessions")) {
            // $filter=DateTime ge datetime'from' and DateTime le datetime'to': whole days, both ends in.
            String filter = q.containsKey("$filter") ? q.get("$filter") : "";
            Matcher from = Pattern.compile("DateTime ge datetime'([^']*)'").matcher(filter);
            Matcher to = Pattern.compile("DateTime le datetime'([^']*)'").matcher(filter);
            for (JsonObject s : sessions(uid)) {
                String day = s.get("DateTime").getAsString().substring(0, 10);
                if ((!from.find(0) || day.compareTo(from.group(1).substring(0, 10)) >= 0)
                        && (!to.find(0) || day.compareTo(to.group(1).substring(0, 10)) <= 0))
                    out.add(sessionView(s));
            }
            list(ex, path, out, expand);
        } else if (is(method, "POST", path, "WorkoutSessions\\((\\d+)\\)/Workouts")) {
            JsonObject session = session(uid, Integer.parseInt(m.group(1)));
            JsonObject workout = JsonParser.parseString(body).getAsJsonObject();
            workout.addProperty("Id", nextId++);
            workout.add("WorkoutSessionId", session.get("Id"));
            storeWorkout(workout, workout);
            session.getAsJsonArray("Workouts").add(workout);
            send(ex, 201, entity(ex, "Workouts", shape(workout, null)));
        } else if (is(method, "PUT", path, "WorkoutSessions\\((\\d+)\\)/Workouts\\((\\d+)\\)")) {
            JsonObject workout = workout(session(uid, Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)));
            JsonObject changes = JsonParser.parseString(body).getAsJsonObject();
            changes.add("Id", workout.get("Id"));
            changes.add("WorkoutSessionId", workout.get("WorkoutSessionId"));
            storeWorkout(workout, changes);
            send(ex, 204, null);
        } else if (is(method, "DELETE", path, "Workouts\\((\\d+)\\)")) {
            int workoutId = Integer.parseInt(m.group(1));
            for (JsonObject s : sessions(uid)) {
                JsonArray workouts = s.getAsJsonArray("Workouts");
                for (int i = 0; i < workouts.size(); i++)
                    if (workouts.get(i).getAsJsonObject().get("Id").getAsInt() == workoutId) {
                        workouts.remove(i);
                        send(ex, 204, null);
                        return;
                    }
            }
            send(ex, 404, "{\"Message\":\"No such workout.\"}");
        } else if (is(method, "PUT", path, "Users(?:\\((\\d+)\\))?")) {
            if (m.group(1) != null && Integer.parseInt(m.group(1)) != uid) {
                send(ex, 404, "{\"Message\":\"No such user.\"}");
                return;
            }
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                if (!e.getKey().equals("Id") && !e.getKey().equals("Password") && !e.getKey().startsWith("odata."))
                    user.add(e.getKey(), e.getValue());
            send(ex, 200, entity(ex, "Users", publicUser(user)));
        } else if (is(method, "GET", path, "ConfirmPayment")) {
            // The receipt is the purchase's JSON holding "productId":"g<packageId>", or just g<packageId>.
            String receipt = unquote(q.get("receipt"));
            Matcher product = Pattern.compile("\"productId\"\\s*:\\s*\"g(\\d+)\"|^g(\\d+)$").matcher(receipt);
            JsonObject pack = product.find()
                    ? find("Packages", Integer.parseInt(product.group(1) != null ? product.group(1) : product.group(2)))
                    : null;
            if (pack == null || unquote(q.get("signature")).isEmpty()) {
                send(ex, 400, "{\"Message\":\"Payment not confirmed.\"}");
                return;
            }
            if (!owns(uid, pack.get("Id").getAsInt())) {
                JsonObject purchase = new JsonObject();
                purchase.addProperty("UserId", uid);
                purchase.add("PackageId", pack.get("Id"));
                db.getAsJsonArray("Purchases").add(purchase);
            }
            out.add(packageView(ex, pack, uid));
            list(ex, "Packages", out, expand);
        } else {
            send(ex, 404, "{\"Message\":\"No resource " + path + ".\"}");
        }
    }

    private boolean is(String method, String want, String path, String regex) {
        m = Pattern.compile(regex).matcher(path);
        return method.equals(want) && m.matches();
    }

    private List<JsonObject> items(String set) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(set))
            list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String set, int id) {
        for (JsonObject o : items(set))
            if (o.get("Id").getAsInt() == id)
                return o;
        return null;
    }

    private boolean owns(int uid, int packageId) {
        for (JsonObject p : items("Purchases"))
            if (p.get("UserId").getAsInt() == uid && p.get("PackageId").getAsInt() == packageId)
                return true;
        return false;
    }

    private List<JsonObject> packageExercises(int packageId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : items("Exercises"))
            if (e.has("PackageId") && e.get("PackageId").getAsInt() == packageId)
                list.add(e);
        return list;
    }

    /** A package with its exercises when the user has bought it (else none) and full image URLs. */
    private JsonObject packageView(HttpExchange ex, JsonObject pack, int uid) {
        JsonObject view = pack.deepCopy();
        JsonArray exercises = new JsonArray();
        if (owns(uid, pack.get("Id").getAsInt()))
            for (JsonObject e : packageExercises(pack.get("Id").getAsInt()))
                exercises.add(e);
        view.add("Exercises", exercises);
        String assets = "http://" + ex.getRequestHeaders().getFirst("Host") + "/Assets";
        view.addProperty("Avatar", assets + pack.get("Avatar").getAsString());
        view.addProperty("AvatarThumb", assets + pack.get("AvatarThumb").getAsString());
        return view;
    }

    private List<JsonObject> sessions(int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : items("WorkoutSessions"))
            if (s.get("UserId").getAsInt() == uid)
                list.add(s);
        return list;
    }

    private JsonObject session(int uid, int id) {
        for (JsonObject s : sessions(uid))
            if (s.get("Id").getAsInt() == id)
                return s;
        throw new IllegalArgumentException("No such session");
    }

    private JsonObject workout(JsonObject session, int id) {
        for (JsonElement w : session.getAsJsonArray("Workouts"))
            if (w.getAsJsonObject().get("Id").getAsInt() == id)
                return w.getAsJsonObject();
        throw new IllegalArgumentException("No such workout");
    }

    /** Copies the sent fields into the stored workout; new sets get ids, the exercise stays a link. */
    private void storeWorkout(JsonObject workout, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.deepCopy().entrySet())
            if (!e.getKey().equals("Exercise"))
                workout.add(e.getKey(), e.getValue());
        if (!workout.has("Sets"))
            workout.add("Sets", new JsonArray());
        for (JsonElement set : workout.getAsJsonArray("Sets")) {
            if (!set.getAsJsonObject().has("Id"))
                set.getAsJsonObject().addProperty("Id", nextId++);
            set.getAsJsonObject().add("WorkoutId", workout.get("Id"));
        }
    }

    private JsonObject sessionView(JsonObject session) {
        JsonObject view = session.deepCopy();
        for (JsonElement w : view.getAsJsonArray("Workouts"))
            w.getAsJsonObject().add("Exercise", find("Exercises", w.getAsJsonObject().get("ExerciseId").getAsInt()));
        return view;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("Password");
        return view;
    }

    /**
     * Copies o with its plain values; a nested object or list stays only when $expand names it
     * ("A/B,C" keeps A with its B, and C).
     */
    private static JsonObject shape(JsonObject o, String expand) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() || v.isJsonNull()) {
                out.add(e.getKey(), v);
                continue;
            }
            StringBuilder sub = null;
            for (String p : expand == null ? new String[0] : expand.split(",")) {
                String[] seg = p.trim().split("/", 2);
                if (seg[0].equals(e.getKey())) {
                    sub = sub == null ? new StringBuilder() : sub.append(',');
                    sub.append(seg.length > 1 ? seg[1] : "");
                }
            }
            if (sub == null)
                continue;
            if (v.isJsonObject()) {
                out.add(e.getKey(), shape(v.getAsJsonObject(), sub.toString()));
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement c : v.getAsJsonArray())
                    list.add(c.isJsonObject() ? shape(c.getAsJsonObject(), sub.toString()) : c);
                out.add(e.getKey(), list);
            }
        }
        return out;
    }

    private void list(HttpExchange ex, String set, List<JsonObject> items, String expand) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("odata.metadata", "http://" + ex.getRequestHeaders().getFirst("Host") + SVC + "$metadata#" + set);
        JsonArray value = new JsonArray();
        for (JsonObject o : items)
            value.add(shape(o, expand));
        answer.add("value", value);
        send(ex, 200, answer.toString());
    }

    private static String entity(HttpExchange ex, String set, JsonObject o) {
        JsonObject answer = new JsonObject();
        answer.addProperty("odata.metadata",
                "http://" + ex.getRequestHeaders().getFirst("Host") + SVC + "$metadata#" + set + "/@Element");
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            answer.add(e.getKey(), e.getValue());
        return answer.toString();
    }

    /** Answers a generated square PNG for an image path that an exercise or package names. */
    private void image(HttpExchange ex, String path) throws IOException {
        for (String set : new String[] {"Exercises", "Packages"})
            for (JsonObject o : items(set))
                for (String key : new String[] {"ImagePath", "Avatar", "AvatarThumb"})
                    if (o.has(key) && o.get(key).getAsString().equals(path)) {
                        byte[] png = png(path.hashCode() & 0xffffff);
                        ex.getResponseHeaders().add("Content-Type", "image/png");
                        ex.sendResponseHeaders(200, png.length);
                        try (OutputStream os = ex.getResponseBody()) {
                            os.write(png);
                        }
                        return;
                    }
        send(ex, 404, "{\"Message\":\"No image " + path + ".\"}");
    }

    private static byte[] png(int rgb) throws IOException {
        final int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static String loginToken(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null)
            for (String header : headers)
                for (String cookie : header.split(";"))
                    if (cookie.trim().startsWith("login="))
                        return cookie.trim().substring("login=".length());
        return null;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    /** 'abc' (OData's quoted string) gives abc; a missing value gives "". */
    private static String unquote(String s) {
        return s == null ? "" : s.replaceAll("^'(.*)'$", "$1");
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray())
            for (JsonElement c : e.getAsJsonArray())
                max = Math.max(max, maxId(c));
        else if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet())
                max = Math.max(max, c.getKey().equals("Id") && c.getValue().isJsonPrimitive()
                        ? c.getValue().getAsInt() : maxId(c.getValue()));
        return max;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] bytes = json.getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
