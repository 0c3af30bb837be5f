/*
 * Stand-in backend server (stands in for the app's cloud backend): one API request, its
 * parameters (JSON or form body, plus the query) and the caller's token.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Req {

    /** A refusal: the reply carries this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final String method;
    /** Path below /api/, e.g. "user/login". */
    final String route;
    final JsonObject params;
    final String token;
    Entities.User user;

    Req(String method, String route, Map<String, String> headers, String query, String contentType, String body) {
        this.method = method;
        this.route = route;
        this.params = new JsonObject();
        addForm(query);
        if (body != null && !body.trim().isEmpty()) {
            String trimmed = body.trim();
            if (trimmed.startsWith("{") && (contentType == null || !contentType.contains("form"))) {
                JsonElement e = JsonParser.parseString(trimmed);
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    params.add(m.getKey(), m.getValue());
                }
            } else {
                addForm(trimmed);
            }
        }
        String t = headers.get("token");
        if (empty(t)) {
            t = headers.get("authorization");
            if (t != null && t.startsWith("Bearer ")) {
                t = t.substring(7);
            }
        }
        if (empty(t)) {
            t = headers.get("accesstoken");
        }
        if (empty(t)) {
            t = s("token");
        }
        if (empty(t)) {
            t = s("accessToken");
        }
        this.token = empty(t) ? null : t.trim();
    }

    private void addForm(String form) {
        if (empty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.addProperty(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    boolean has(String key) {
        return !empty(s(key));
    }

    /** The parameter as text (numbers as the caller wrote them), or null. */
    String s(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String s(String key, String def) {
        String v = s(key);
        return v == null ? def : v;
    }

    /** A required text parameter. */
    String need(String key) {
        String v = s(key);
        if (empty(v)) {
            throw new Fail(400, "Missing parameter " + key);
        }
        return v.trim();
    }

    long l(String key, long def) {
        String v = s(key);
        if (empty(v)) {
            return def;
        }
        try {
            return new BigDecimal(v.trim()).longValue();
        } catch (NumberFormatException e) {
            throw new Fail(400, "Parameter " + key + " is not a number");
        }
    }

    long needLong(String key) {
        need(key);
        return l(key, 0);
    }

    int i(String key, int def) {
        return (int) l(key, def);
    }

    double d(String key, double def) {
        String v = s(key);
        if (empty(v)) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Digits of a number sent as text or as a number ("012345" stays, 123456.0 becomes "123456"). */
    String digits(String key) {
        String v = s(key);
        if (empty(v)) {
            return null;
        }
        v = v.trim();
        if (v.matches("\\d+\\.0+")) {
            v = v.substring(0, v.indexOf('.'));
        }
        return v;
    }

    /** Ids sent as a JSON array, its text, "1,2,3", or a serialized org.json JSONArray. */
    List<Long> ids(String key) {
        JsonElement e = params.get(key);
        List<Long> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonPrimitive()) {
            String text = e.getAsString().trim();
            if (text.startsWith("[") || text.startsWith("{")) {
                e = JsonParser.parseString(text);
            } else {
                for (String part : text.split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(new BigDecimal(part.trim().replace("\"", "")).longValue());
                    }
                }
                return out;
            }
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            e = o.has("values") ? o.get("values") : o.get("myArrayList");
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                out.add(new BigDecimal(item.getAsString().trim()).longValue());
            }
        }
        return out;
    }
}
