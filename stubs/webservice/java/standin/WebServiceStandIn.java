// Stand-in for the app's web service (at the "DomainUrl" preference), its pictures (at "Host") and the
// translation service that LanguageTranslateApi calls (reached through the JVM's http.proxyHost/http.proxyPort).
// None of them can be had here. Every answer is computed from the request and from data.json and images/ beside
// this folder; the translation is a plain stand-in that marks the text with the target language.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's HTTP requests from one instance that `start` builds, which reads data.json once
 * and shares it across the cached thread pool's threads. `answerMethod` splits the path after
 * /WebService/ into a method name and its slash-separated arguments, and `answer` returns null for
 * an unknown name, which gives 404 with "[]". A bad number, a missing argument or an invalid date
 * gives 200 with an empty array. Day-based methods read the day and then the month and pick by day
 * of year in 2000, modulo the list size: day 1 of month 3 is day 61, so item 60 % size. Pictures
 * come from images/, with 404 for ".." or a missing file, and any file found is sent as image/png.
 */
public class WebServiceStandIn {
    /** The web service's path; DomainUrl is http://host:port/WebService/. */
    public static final String SERVICE = "/WebService/";
    private static final int[][] BOOKS = {{1, 41}, {42, 72}, {73, 89}, {90, 106}, {107, 150}};

    private final File dir;
    private final JSONObject data;

    private WebServiceStandIn(File dir) throws IOException, JSONException {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the stand-in on 127.0.0.1 at the port (0: a free one), with its files in stubs/webservice. */
    public static HttpServer start(int port) throws IOException, JSONException {
        WebServiceStandIn service = new WebServiceStandIn(new File("stubs/webservice"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SERVICE, service::answerMethod);
        server.createContext("/Images/", service::answerPicture);
        server.createContext("/api/translate", service::answerTranslation);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void answerMethod(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(SERVICE.length()).split("/", -1);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JSONArray answer;
        try {
            answer = answer(parts[0], Arrays.copyOfRange(parts, 1, parts.length), host);
        } catch (RuntimeException | JSONException e) {
            answer = new JSONArray(); // an unknown id, day or word
        }
        send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? "[]" : answer.toString());
    }

    /** The answer of a method to its path arguments, or null for an unknown method. */
    private JSONArray answer(String method, String[] args, String host) throws JSONException {
        JSONArray out = new JSONArray();
        switch (method) {
            case "GetNewTodaysPsalm":
                out.put(psalm(today("psalms", args)));
                break;
            case "GetNewPsalmsfromBook": {
                int[] book = BOOKS[Integer.parseInt(args[0]) - 1];
                for (JSONObject p : list("psalms")) {
                    if (p.getInt("number") >= book[0] && p.getInt("number") <= book[1]) out.put(psalm(p));
                }
                break;
            }
            case "GetNewPsalmsfromCategory":
            case "GetNewPsalmsfromSpecialOccasion": {
                String key = method.endsWith("Category") ? "categories" : "occasions";
                int id = Integer.parseInt(args[0]);
                for (JSONObject p : list("psalms")) {
                    if (ints(p.getJSONArray(key).join(",")).contains(id)) out.put(psalm(p));
                }
                break;
            }
            case "GetNewPsalmsbyNumber":
            case "GetNewPsalmsbyFavourites": {
                List<Integer> numbers = ints(args[0]);
                for (JSONObject p : list("psalms")) {
                    if (numbers.contains(p.getInt("number"))) out.put(psalm(p));
                }
                break;
            }
            case "GetNewPsalmsbySpeech": {
                // A number that is said picks that psalm; else every word must stand in the text.
                List<Integer> numbers = ints(args[0].replaceAll("\\D+", ","));
                for (JSONObject p : list("psalms")) {
                    if (numbers.isEmpty() ? holdsWords(p.getString("text"), args[0]) : numbers.contains(p.getInt("number"))) out.put(psalm(p));
                }
                break;
            }
            case "GetNewTodaysQuote": {
                List<JSONObject> general = new ArrayList<>();
                for (JSONObject q : list("quotes")) {
                    if (q.getInt("category") == 0) general.add(q);
                }
                out.put(quote(pick(general, args), "iQuotesID"));
                break;
            }
            case "GetNewQuotesfromCategory":
            case "GetNewQuotesbySpeech":
                for (JSONObject q : list("quotes")) {
                    boolean found = method.endsWith("Category") ? q.getInt("category") == Integer.parseInt(args[0])
                            : holdsWords(q.getString("text"), args[0]);
                    if (found) out.put(quote(q, "iQuotesCategoryID"));
                }
                break;
            case "GetNewQuotesbyFavourites": {
                // First the ids of general quotes, then those of category quotes.
                List<Integer> general = ints(args[0]), byCategory = ints(args[1]);
                for (JSONObject q : list("quotes")) {
                    if ((q.getInt("category") == 0 ? general : byCategory).contains(q.getInt("id"))) out.put(quote(q, "iQuotesID"));
                }
                break;
            }
            case "GetNewTodaysReading": {
                JSONObject r = today("readings", args);
                out.put(new JSONObject().put("BibleReadingID", r.getInt("id"))
                        .put("strBibleReadingOldText", r.getString("old")).put("strBibleReadingNewText", r.getString("new")));
                break;
            }
            case "GetNewReadingsbyFavourites":
                // Each entry is an id followed by its type: O (Old Testament) or N (New Testament).
                for (String entry : args[0].split(",")) {
                    int id = Integer.parseInt(entry.substring(0, entry.length() - 1));
                    String type = entry.substring(entry.length() - 1);
                    for (JSONObject r : list("readings")) {
                        if (r.getInt("id") == id && (type.equals("O") || type.equals("N"))) {
                            out.put(new JSONObject().put("BibleReadingID", id)
                                    .put("strBibleReadingText", r.getString(type.equals("O") ? "old" : "new")).put("strReadingType", type));
                        }
                    }
                }
                break;
            case "GetNewTodaysStory":
                out.put(story(today("stories", args), host));
                break;
            case "GetNewStoriesbyFavourites": {
                List<Integer> ids = ints(args[0]);
                for (JSONObject s : list("stories")) {
                    if (ids.contains(s.getInt("id"))) out.put(story(s, host));
                }
                break;
            }
            case "GetNewTodaysDevotional": {
                JSONObject d = today("devotionals", args);
                out.put(new JSONObject().put("iDevotionalID", d.getInt("id"))
                        .put("strDevotionalMorningReadingTitle", d.getString("morningTitle"))
                        .put("strDevotionalMorningReading", d.getString("morningReading"))
                        .put("strDevotionalMorningText", d.getString("morningText"))
                        .put("strDevotionalEveningReadingTitle", d.getString("eveningTitle"))
                        .put("strDevotionalEveningReading", d.getString("eveningReading"))
                        .put("strDevotionalEveningText", d.getString("eveningText")));
                break;
            }
            case "GetChristianWallpaperCategories": {
                JSONArray names = data.getJSONArray("wallpaperCategories");
                for (int i = 0; i < names.length(); i++) {
                    String type = names.getString(i).replace(" ", "");
                    out.put(new JSONObject().put("strName", names.getString(i))
                            .put("strPath", host + "Images/Wallpapers/" + type + ".png").put("iCount", wallpapers(type).length));
                }
                break;
            }
            case "GetWallpaperData": {
                String type = args[0];
                for (String name : wallpapers(type)) {
                    out.put(new JSONObject().put("strPath", host + "Images/Wallpapers/" + type + "/" + name));
                }
                break;
            }
            default:
                return null;
        }
        return out;
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    /** The item of the list for the day and month of the path (any date of a leap year). */
    private JSONObject today(String key, String[] args) throws JSONException {
        return pick(list(key), args);
    }

    private static JSONObject pick(List<JSONObject> items, String[] args) {
        int dayOfYear = LocalDate.of(2000, Integer.parseInt(args[1]), Integer.parseInt(args[0])).getDayOfYear();
        return items.get((dayOfYear - 1) % items.size());
    }

    private static List<Integer> ints(String commaJoined) {
        List<Integer> values = new ArrayList<>();
        for (String s : commaJoined.split(",")) {
            if (!s.isEmpty()) values.add(Integer.parseInt(s.trim()));
        }
        return values;
    }

    private static boolean holdsWords(String text, String words) {
        String[] wanted = words.toLowerCase().split("[^a-z']+");
        boolean any = false;
        for (String word : wanted) {
            if (word.isEmpty()) continue;
            if (!Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text.toLowerCase()).find()) return false;
            any = true;
        }
        return any;
    }

    private static JSONObject psalm(JSONObject p) throws JSONException {
        return new JSONObject().put("iPsalmNumber", p.getInt("number")).put("strPsalmText", p.getString("text"))
                .put("strVERSES", p.getString("verses"));
    }

    private static JSONObject quote(JSONObject q, String idKey) throws JSONException {
        return new JSONObject().put(idKey, q.getInt("id")).put("strPsalmText", q.getString("text"))
                .put("iGeneralQuote", q.getInt("category") == 0 ? 1 : 0);
    }

    private static JSONObject story(JSONObject s, String host) throws JSONException {
        return new JSONObject().put("BibleStoryID", s.getInt("id")).put("strBookName", s.getString("book"))
                .put("strTitle", s.getString("title")).put("strStoryText", s.getString("text"))
                .put("strBibleStoryImage", host + "Images/AllBibleStoryImages/" + s.getString("image"));
    }

    private String[] wallpapers(String type) {
        String[] names = new File(dir, "images/Wallpapers/" + type).list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private void answerPicture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/Images/".length());
        File file = new File(dir, "images/" + path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET /api/translate?text=..&to=..&from=.. -> {"translationText": the text marked with the target language}. */
    private void answerTranslation(HttpExchange exchange) throws IOException {
        String text = "", to = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("text")) text = value;
            if (kv[0].equals("to")) to = value;
        }
        try {
            String translation = text.isEmpty() ? "" : "[" + to + "] " + text;
            send(exchange, 200, "application/json", new JSONObject().put("translationText", translation).toString());
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
