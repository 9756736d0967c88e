package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The in-memory state of the salon server stand-in: the salon as stubs/server/salon.json describes it (config, modules,
 * menu, staff, content, loyalty, referral and gift-card settings, beacons, seeded clients, bookings and vouchers), the
 * images under stubs/server/img, and every record the app's requests add. Rows are plain string maps.
 */
public final class Store {
    static final String IMG = "https://api.example/img/";
    final JsonObject salon;
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, String>> appointments = new ArrayList<>(), members = new ArrayList<>(),
            referrals = new ArrayList<>(), wallet = new ArrayList<>(), payments = new ArrayList<>(),
            messages = new ArrayList<>(), checkins = new ArrayList<>(), pickups = new ArrayList<>(), plays = new ArrayList<>();
    final List<Map<String, String>> clients, bookings, vouchers;
    final List<String> newsletter = new ArrayList<>();
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    private int nextId = 1000;

    Store(Path dir) throws IOException {
        salon = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("salon.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        clients = rows("clients");
        bookings = rows("bookings");
        vouchers = rows("vouchers");
        for (Map<String, String> b : bookings) b.put("date", day(Integer.parseInt(b.remove("day_offset"))));
        try (DirectoryStream<Path> pngs = Files.newDirectoryStream(dir.resolve("img"))) {
            for (Path p : pngs) images.put(p.getFileName().toString(), Files.readAllBytes(p));
        }
    }

    public List<Map<String, String>> appointments() { return appointments; }
    public List<Map<String, String>> clients() { return clients; }
    public List<Map<String, String>> bookings() { return bookings; }
    public List<Map<String, String>> vouchers() { return vouchers; }
    public List<Map<String, String>> members() { return members; }
    public List<String> newsletter() { return newsletter; }
    public List<Map<String, String>> messages() { return messages; }
    public Map<String, String> pushTokens() { return pushTokens; }
    public JsonObject salon() { return salon; }

    /** A text value of the salon's config. */
    String cfg(String key) {
        return salon.getAsJsonObject("config").get(key).getAsString();
    }

    int cfgInt(String key) {
        return salon.getAsJsonObject("config").get(key).getAsInt();
    }

    /** salon.json's section by module id, e.g. list("specials", "10285"); an empty array for an unknown module. */
    JsonArray list(String section, String moduleId) {
        JsonElement e = salon.getAsJsonObject(section).get(moduleId);
        return e == null ? new JsonArray() : e.getAsJsonArray().deepCopy();
    }

    JsonObject section(String name) {
        return salon.getAsJsonObject(name);
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    /** The first row whose key has the value (compared without case for e-mail addresses), or null. */
    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) if (value.length() > 0 && value.equalsIgnoreCase(r.get(key))) return r;
        return null;
    }

    static List<Map<String, String>> where(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (value.equalsIgnoreCase(r.get(key))) out.add(r);
        return out;
    }

    /** The absolute URL of an image name, "" for none. */
    static String abs(String name) {
        return name == null || name.isEmpty() ? "" : IMG + name;
    }

    /** Today plus the given days as MM/dd/yyyy. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    private List<Map<String, String>> rows(String key) {
        return new Gson().fromJson(salon.get(key), new TypeToken<ArrayList<LinkedHashMap<String, String>>>() {}.getType());
    }
}
