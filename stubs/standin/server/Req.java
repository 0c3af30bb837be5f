/*
 * Stand-in backend server (stands in for the app's cloud backend): one API request, its
 * parameters (the JSON object body) and the caller's token (the header "token").
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class Req {

    /** A refusal: the reply carries this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Path below /api/, e.g. "user/login". */
    final String route;
    final JsonObject params;
    final String token;
    Entities.User user;
    /** The message of a 200 reply. */
    String message = "success";

    /** body: the JSON object the app posts (none for a GET); token: the request's header "token". */
    Req(String route, String token, String body) {
        this.route = route;
        this.params = body == null || body.trim().isEmpty() ? new JsonObject()
                : JsonParser.parseString(body).getAsJsonObject();
        this.token = empty(token) ? null : token.trim();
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

    /** Ids sent as a JSON array. */
    List<Long> ids(String key) {
        List<Long> out = new ArrayList<>();
        JsonElement e = params.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsLong());
            }
        }
        return out;
    }
}
