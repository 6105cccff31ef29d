// Stands in for the game's PHP quiz server (api-v7.php): a small HTTP server on 127.0.0.1 that
// answers the app's form POSTs from an in-memory store seeded by gameserver/seed.json.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    /** One action: the posted params (and uploaded files by part name) give the JSON reply. */
    interface Action {
        JSONObject run(Map<String, String> p, Map<String, byte[]> files) throws Exception;
    }

    /** Checked in this order; the first key posted as "1" is the action (destroy_match is sent
     * together with get_random_questions, so it comes first). */
    private static final Map<String, Action> ACTIONS = new LinkedHashMap<>();
    private static final String[] QUESTION_KEYS = {"id", "level", "question", "image",
            "optiona", "optionb", "optionc", "optiond", "optione", "answer", "note"};

    private static HttpServer server;
    private static String base;
    private static String seedText;
    private static byte[] picture;
    private static JSONObject db;
    private static final List<Map<String, String>> log = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, JSONArray> matches = new HashMap<>();

    static {
        ACTIONS.put("get_system_configurations", (p, f) -> ok(db.getJSONObject("config")));
        ACTIONS.put("get_languages", (p, f) -> ok(db.getJSONArray("languages")));
        ACTIONS.put("user_signup", GameServer::signUp);
        ACTIONS.put("get_user_by_id", (p, f) -> {
            JSONObject u = user(p.get("id"));
            return u == null ? fail("User not found") : ok(userOut(u));
        });
        ACTIONS.put("update_profile", GameServer::updateProfile);
        ACTIONS.put("upload_profile_image", GameServer::uploadImage);
        ACTIONS.put("update_fcm_id", (p, f) -> setField(p.get("user_id"), "fcm_id", p.get("fcm_id"), "FCM id updated"));
        ACTIONS.put("set_user_coins", (p, f) -> setField(p.get("user_id"), "coins", "" + Integer.parseInt(p.get("coins")), "Coins updated"));
        // Premium is set to "1" from the user id alone; nothing else in the request is looked at.
        ACTIONS.put("set_account_premium", (p, f) -> setField(p.get("user_id"), "premium", "1", "Account is premium now"));
        ACTIONS.put("find_partner", GameServer::findPartner);
        ACTIONS.put("update_score_couple", GameServer::scoreCouple);
        ACTIONS.put("get_levels", GameServer::levels);
        ACTIONS.put("get_subcategory_by_maincategory", GameServer::subcategories);
        ACTIONS.put("get_questions_by_level", GameServer::questionsByLevel);
        ACTIONS.put("destroy_match", (p, f) -> {
            matches.remove(p.getOrDefault("match_id", ""));
            return message("Match destroyed");
        });
        ACTIONS.put("get_random_questions", GameServer::battleQuestions);
        ACTIONS.put("set_battle_statistics", (p, f) -> {
            db.getJSONArray("battles").put(new JSONObject().put("user_id1", p.get("user_id1")).put("user_id2", p.get("user_id2"))
                    .put("winner_id", p.getOrDefault("winner_id", "")).put("is_drawn", p.getOrDefault("is_drawn", "0")));
            return message("Battle statistics saved");
        });
        ACTIONS.put("get_battle_statistics", GameServer::battleStatistics);
        ACTIONS.put("get_daily_quiz", (p, f) -> {
            String lang = p.getOrDefault("language_id", db.getString("default_language_id"));
            return listOrFail(questionsOut(rows("daily", r -> lang.equals(r.optString("language_id")))), "No daily quiz today");
        });
        ACTIONS.put("set_monthly_leaderboard", GameServer::addMonthlyScore);
        ACTIONS.put("get_global_leaderboard", GameServer::leaderboard);
        ACTIONS.put("set_users_statistics", GameServer::addStatistics);
        ACTIONS.put("get_users_statistics", GameServer::statistics);
        ACTIONS.put("set_bookmark", GameServer::setBookmark);
        ACTIONS.put("get_bookmark", (p, f) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : rows("bookmarks", r -> r.optString("user_id").equals(p.get("user_id")))) {
                JSONObject q = question(b.optString("question_id"));
                if (q != null) out.add(q);
            }
            return listOrFail(questionsOut(out), "No bookmarks yet");
        });
        ACTIONS.put("get_notifications", (p, f) -> listOrFail(rows("notifications", r -> true), "No notifications"));
        ACTIONS.put("privacy_policy_settings", (p, f) -> page("privacy"));
        ACTIONS.put("get_terms_conditions_settings", (p, f) -> page("terms"));
        ACTIONS.put("get_about_us", (p, f) -> page("about"));
        ACTIONS.put("get_instructions", (p, f) -> page("instructions"));
    }

    /** Starts the server once per process and returns the api URL for Constants.apiUrl. */
    public static synchronized String start() {
        if (server == null) {
            try {
                seedText = new String(resource("gameserver/seed.json"), StandardCharsets.UTF_8);
                picture = resource("gameserver/img.png");
                // Port 0 lets the system pick a free loopback port, and base is built from the
                // port actually bound, so each process gets its own address.
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                base = "http://127.0.0.1:" + server.getAddress().getPort();
                load();
                server.createContext("/", GameServer::serve);
                // Started from a daemon thread, so the server's own thread is a daemon too and
                // never keeps the JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("game server did not start", e);
            }
        }
        return base + "/api-v7.php";
    }

    /** The form params posted so far, in order (a multipart file part is logged by its file name). */
    public static List<Map<String, String>> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Reloads the seed data into the store and clears the log. */
    public static synchronized void reset() {
        if (server == null) {
            start();
        } else {
            load();
        }
    }

    private static void load() {
        try {
            // Each load rebuilds the whole store from the seed text with {base} replaced by this
            // server's address, so users signed up, scores, bookmarks, uploads and drawn matches
            // from earlier calls are all dropped.
            db = new JSONObject(seedText.replace("{base}", base));
        } catch (JSONException e) {
            throw new IllegalStateException("bad gameserver/seed.json", e);
        }
        synchronized (log) {
            log.clear();
        }
        uploads.clear();
        matches.clear();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return in.readAllBytes();
        }
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            String type = "application/json; charset=utf-8";
            int code = 200;
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] in = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> p = new LinkedHashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (contentType != null && contentType.startsWith("multipart/")) {
                    parseMultipart(in, contentType, p, files);
                } else {
                    parseForm(new String(in, StandardCharsets.UTF_8), p);
                }
                body = answer(p, files).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String path = ex.getRequestURI().getPath();
                synchronized (GameServer.class) {
                    // Every GET path under /img/ answers with the same seeded picture whatever the
                    // file name; any other path finds only profile images uploaded since the last
                    // load, and the content type follows the path's extension, not the bytes.
                    body = path.startsWith("/img/") ? picture : uploads.get(path);
                }
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                if (body == null) {
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                    code = 404;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String body, Map<String, String> p) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text parts go to p, file parts to files (and their file name to p). */
    private static void parseMultipart(byte[] in, String contentType, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split.
        String body = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name == null) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, bytes);
                p.put(name, fileName);
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static synchronized JSONObject answer(Map<String, String> p, Map<String, byte[]> files) {
        synchronized (log) {
            log.add(Collections.unmodifiableMap(new LinkedHashMap<>(p)));
        }
        try {
            // The access key only has to be present; its value is never compared with anything.
            if (!p.containsKey("access_key")) return fail("Access key is missing");
            for (Map.Entry<String, Action> action : ACTIONS.entrySet()) {
                if ("1".equals(p.get(action.getKey()))) return action.getValue().run(p, files);
            }
            return fail("Unknown action");
        } catch (Exception e) {
            try {
                return fail("Invalid request: " + e);
            } catch (JSONException never) {
                throw new IllegalStateException(never);
            }
        }
    }

    // ---- replies and store ----

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("error", false).put("data", data);
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("error", false).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static JSONObject listOrFail(List<JSONObject> list, String empty) throws JSONException {
        return list.isEmpty() ? fail(empty) : ok(new JSONArray(list));
    }

    private static List<JSONObject> rows(String key, Predicate<JSONObject> keep) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = db.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (keep.test(all.getJSONObject(i))) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** A user by id or by e-mail. */
    private static JSONObject user(String idOrEmail) throws JSONException {
        if (idOrEmail == null || idOrEmail.trim().isEmpty()) return null;
        String key = idOrEmail.trim();
        List<JSONObject> found = rows("users", u -> u.optString("id").equals(key) || u.optString("email").equalsIgnoreCase(key));
        return found.isEmpty() ? null : found.get(0);
    }

    private static String partnerId(JSONObject u) {
        return u.isNull("id_partner") || u.optString("id_partner").isEmpty() ? null : u.optString("id_partner");
    }

    private static JSONObject userOut(JSONObject u) throws JSONException {
        JSONObject out = new JSONObject(u.toString());
        Map<String, Integer> totals = scores();
        int mine = totals.getOrDefault(u.getString("id"), 0);
        int rank = 1;
        for (int score : totals.values()) if (score > mine) rank++;
        return out.put("user_id", u.getString("id")).put("all_time_score", "" + mine).put("all_time_rank", "" + rank);
    }

    private static JSONObject setField(String userId, String key, String value, String done) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) return fail("User not found");
        u.put(key, value == null ? "" : value);
        return message(done);
    }

    private static int num(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static void add(JSONObject o, String key, int amount) throws JSONException {
        String now = o.optString(key, "0");
        o.put(key, "" + ((now.isEmpty() ? 0 : Integer.parseInt(now)) + amount));
    }

    // ---- accounts ----

    private static JSONObject signUp(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty()) return fail("E-mail is required");
        JSONObject u = user(email);
        if (u == null) {
            int id = 0;
            for (JSONObject other : rows("users", r -> true)) id = Math.max(id, Integer.parseInt(other.getString("id")));
            id++;
            // The app keeps user id "6" for the couple playing locally on one phone.
            if (id == 6) id++;
            u = new JSONObject(db.getJSONObject("new_user").toString()).put("id", "" + id).put("email", email);
            for (String key : new String[]{"name", "profile", "gender"}) {
                if (p.containsKey(key)) u.put(key, p.get(key));
            }
            db.getJSONArray("users").put(u);
        }
        return ok(userOut(u));
    }

    private static JSONObject updateProfile(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        JSONObject u = user(p.get("email"));
        if (u == null) return fail("User not found");
        for (String key : new String[]{"name", "gender"}) {
            if (!p.getOrDefault(key, "").trim().isEmpty()) u.put(key, p.get(key).trim());
        }
        return message("Profile updated successfully");
    }

    private static JSONObject uploadImage(Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return fail("User not found");
        byte[] image = files.get("image");
        if (image == null || image.length == 0) return fail("No image was sent");
        String name = p.get("image").toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String path = "/uploads/profile_" + u.getString("id") + "_" + (uploads.size() + 1) + name;
        uploads.put(path, image);
        u.put("profile", base + path);
        return new JSONObject().put("error", false).put("message", "Profile image updated").put("file_path", base + path);
    }

    /** Links the user and the owner of emailpartner to each other; the user's former partner is unlinked. */
    private static JSONObject findPartner(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        JSONObject me = user(p.get("UserId"));
        if (me == null) me = user(p.get("email"));
        JSONObject partner = user(p.get("emailpartner"));
        if (me == null) return fail("User not found");
        if (partner == null || "0".equals(partner.optString("status")) || partner == me) {
            return fail("No player with this e-mail");
        }
        String other = partnerId(partner);
        if (other != null && !other.equals(me.getString("id"))) return fail("This player already has a partner");
        String former = partnerId(me);
        JSONObject old = former == null ? null : user(former);
        if (old != null && old != partner) old.put("id_partner", JSONObject.NULL);
        me.put("id_partner", partner.getString("id"));
        partner.put("id_partner", me.getString("id"));
        return message("Partner linked");
    }

    /** Adds a round's points to the couple's totals, on the user and on the partner. */
    private static JSONObject scoreCouple(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return fail("User not found");
        int male = num(p, "score_male"), female = num(p, "score_female");
        String partner = partnerId(u);
        for (JSONObject member : new JSONObject[]{u, partner == null ? null : user(partner)}) {
            if (member == null) continue;
            add(member, "score_male", male);
            add(member, "score_female", female);
        }
        return message("Score updated");
    }

    // ---- questions ----

    private static JSONObject category(String id) {
        return db.optJSONObject("categories").optJSONObject(id == null ? "" : id);
    }

    private static String poolOf(String categoryId) {
        JSONObject c = category(categoryId);
        return c != null && "1".equals(c.optString("game")) ? "truth_dare" : "questions";
    }

    private static JSONObject questionOut(JSONObject row) throws JSONException {
        JSONObject out = new JSONObject(row.toString());
        for (String key : QUESTION_KEYS) if (!out.has(key)) out.put(key, "");
        if (!out.has("question_type")) out.put("question_type", "1");
        if (out.has("truth") && out.getString("question").isEmpty()) out.put("question", out.getString("truth"));
        return out;
    }

    private static List<JSONObject> questionsOut(List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(questionOut(r));
        return out;
    }

    private static JSONObject question(String id) throws JSONException {
        for (String pool : new String[]{"questions", "daily", "battle"}) {
            List<JSONObject> found = rows(pool, r -> r.optString("id").equals(id));
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }

    private static JSONObject levels(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        String cat = p.getOrDefault("category_id", "");
        JSONObject c = category(cat);
        JSONArray levels = c == null ? null : db.getJSONObject("levels").optJSONArray(c.optString("game"));
        if (levels == null) return fail("No levels for this category");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = new JSONObject(levels.getJSONObject(i).toString());
            String no = level.getString("level");
            int count = rows(poolOf(cat), r -> r.optString("category").equals(cat) && r.optString("level").equals(no)).size();
            out.add(level.put("question", "" + count));
        }
        return ok(new JSONArray(out));
    }

    private static JSONObject subcategories(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        String main = p.getOrDefault("main_id", "");
        return listOrFail(rows("subcategories", r -> r.optString("maincat_id").equals(main)), "No subcategories");
    }

    /** The questions of one level of a category (quiz or truth and dare) or of a subcategory. */
    private static JSONObject questionsByLevel(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        String level = p.getOrDefault("level", "");
        List<JSONObject> found;
        if (p.containsKey("category")) {
            String cat = p.get("category");
            found = rows(poolOf(cat), r -> r.optString("category").equals(cat) && r.optString("level").equals(level));
        } else if (p.containsKey("subcategory")) {
            String sub = p.get("subcategory");
            found = rows("questions", r -> r.optString("subcategory").equals(sub) && r.optString("level").equals(level));
        } else {
            return fail("A category or subcategory is required");
        }
        return listOrFail(questionsOut(found), "Not enough questions in this level");
    }

    /** The battle questions of a match: drawn once per match id, so both partners get the same list. */
    private static JSONObject battleQuestions(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        String match = p.getOrDefault("match_id", "");
        JSONArray list = matches.get(match);
        if (list == null) {
            String lang = p.getOrDefault("language_id", db.getString("default_language_id"));
            String level = p.getOrDefault("level", "");
            boolean anyLevel = !level.matches("\\d+");
            List<JSONObject> found = questionsOut(rows("battle", r -> {
                JSONObject c = category(r.optString("category"));
                return c != null && lang.equals(c.optString("language_id")) && (anyLevel || r.optString("level").equals(level));
            }));
            if (found.isEmpty()) return fail("Not enough questions for this battle");
            // The shuffle is seeded from the match id's hash, so the same match id gives the same
            // question order every time, even after a reset clears the stored list.
            Collections.shuffle(found, new Random(match.hashCode()));
            list = new JSONArray(found);
            matches.put(match, list);
        }
        return ok(list);
    }

    // ---- statistics, leaderboard, bookmarks, pages ----

    private static JSONObject battleStatistics(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        String me = p.getOrDefault("user_id", "");
        List<JSONObject> games = rows("battles", r -> r.optString("user_id1").equals(me) || r.optString("user_id2").equals(me));
        Collections.reverse(games);
        List<JSONObject> out = new ArrayList<>();
        int offset = num(p, "offset"), limit = p.containsKey("limit") ? num(p, "limit") : games.size();
        for (JSONObject g : games.subList(Math.min(offset, games.size()), Math.min(offset + limit, games.size()))) {
            String opponentId = g.optString("user_id1").equals(me) ? g.optString("user_id2") : g.optString("user_id1");
            JSONObject opponent = user(opponentId);
            String status = "1".equals(g.optString("is_drawn")) ? "Draw" : g.optString("winner_id").equals(me) ? "Won" : "Lost";
            out.add(new JSONObject().put("opponent_name", opponent == null ? "" : opponent.optString("name"))
                    .put("opponent_profile", opponent == null ? "" : opponent.optString("profile")).put("mystatus", status));
        }
        return listOrFail(out, "No battles yet");
    }

    /** Score per user id over all the score rows. */
    private static Map<String, Integer> scores() throws JSONException {
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JSONObject r : rows("monthly", r -> true)) {
            totals.merge(r.optString("user_id"), Integer.parseInt(r.optString("score", "0")), Integer::sum);
        }
        return totals;
    }

    private static JSONObject addMonthlyScore(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return fail("User not found");
        db.getJSONArray("monthly").put(new JSONObject().put("user_id", u.getString("id")).put("score", "" + num(p, "score")));
        return message("Score saved");
    }

    private static JSONObject leaderboard(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        Map<String, Integer> totals = scores();
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(totals.entrySet());
        ranked.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()));
        List<JSONObject> out = new ArrayList<>();
        int offset = num(p, "offset"), limit = p.containsKey("limit") ? num(p, "limit") : ranked.size();
        for (int i = offset; i < Math.min(offset + limit, ranked.size()); i++) {
            Map.Entry<String, Integer> e = ranked.get(i);
            JSONObject u = user(e.getKey());
            int rank = 1;
            for (int score : totals.values()) if (score > e.getValue()) rank++;
            out.add(new JSONObject().put("name", u == null ? "" : u.optString("name"))
                    .put("profile", u == null ? "" : u.optString("profile")).put("score", "" + e.getValue()).put("rank", "" + rank));
        }
        return listOrFail(out, "No scores yet");
    }

    private static JSONObject addStatistics(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return fail("User not found");
        db.getJSONArray("statistics").put(new JSONObject().put("user_id", u.getString("id"))
                .put("category_id", p.getOrDefault("category_id", "0"))
                .put("questions_answered", "" + num(p, "questions_answered")).put("correct_answers", "" + num(p, "correct_answers")));
        if (p.containsKey("coins")) u.put("coins", "" + num(p, "coins"));
        return message("Statistics saved");
    }

    /** Totals, and the categories with the best (strong) and worst (weak) share of right answers. */
    private static JSONObject statistics(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        Map<String, int[]> perCategory = new LinkedHashMap<>();
        int answered = 0, correct = 0;
        for (JSONObject r : rows("statistics", r -> r.optString("user_id").equals(p.get("user_id")))) {
            int a = Integer.parseInt(r.optString("questions_answered", "0")), c = Integer.parseInt(r.optString("correct_answers", "0"));
            answered += a;
            correct += c;
            int[] t = perCategory.computeIfAbsent(r.optString("category_id"), k -> new int[2]);
            t[0] += a;
            t[1] += c;
        }
        if (perCategory.isEmpty()) return fail("No statistics yet");
        String strong = null, weak = null;
        int best = -1, worst = 101;
        for (Map.Entry<String, int[]> e : perCategory.entrySet()) {
            int ratio = e.getValue()[0] == 0 ? 0 : e.getValue()[1] * 100 / e.getValue()[0];
            if (ratio > best) { best = ratio; strong = e.getKey(); }
            if (ratio < worst) { worst = ratio; weak = e.getKey(); }
        }
        return ok(new JSONObject().put("questions_answered", "" + answered).put("correct_answers", "" + correct)
                .put("strong_category", categoryName(strong)).put("ratio1", "" + best)
                .put("weak_category", categoryName(weak)).put("ratio2", "" + worst));
    }

    private static String categoryName(String id) {
        JSONObject c = category(id);
        return c == null ? id : c.optString("category_name");
    }

    private static JSONObject setBookmark(Map<String, String> p, Map<String, byte[]> f) throws JSONException {
        JSONObject u = user(p.get("user_id"));
        String qid = p.getOrDefault("question_id", "");
        if (u == null) return fail("User not found");
        if (question(qid) == null) return fail("Question not found");
        JSONArray kept = new JSONArray();
        for (JSONObject b : rows("bookmarks", b -> !(b.optString("user_id").equals(u.optString("id")) && b.optString("question_id").equals(qid)))) {
            kept.put(b);
        }
        if ("1".equals(p.get("status"))) kept.put(new JSONObject().put("user_id", u.getString("id")).put("question_id", qid));
        db.put("bookmarks", kept);
        return message("1".equals(p.get("status")) ? "Bookmark added" : "Bookmark removed");
    }

    private static JSONObject page(String key) throws JSONException {
        return ok(db.getJSONObject("pages").getString(key));
    }
}
