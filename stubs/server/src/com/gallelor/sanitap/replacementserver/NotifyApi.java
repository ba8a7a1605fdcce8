package com.gallelor.sanitap.replacementserver;

import static com.gallelor.sanitap.replacementserver.ReplacementServer.ZONE;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.log;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.phone;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.readData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * notify.agency.example: /api/v1/firebases (push tokens), /api/v1/push_notifications/ (notifications per phone,
 * read and trashed marks) and /apis/get_dipendenze_sedi?type= (addiction care centres).
 */
final class NotifyApi implements ReplacementServer.Api {

    private final JsonArray templates;
    private final JsonArray centres;
    /** phone -> its notifications (newest first); filled from the data on the phone's first call */
    private final Map<String, List<JsonObject>> byPhone = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> tokens = new LinkedHashMap<>();
    private int lastId;

    NotifyApi(Path data) throws IOException {
        templates = readData(data, "notifications.json").getAsJsonArray();
        centres = readData(data, "dependency_centres.json").getAsJsonArray();
    }

    @Override
    public void handle(ReplacementServer.Request r, String path) throws Exception {
        if (path.equals("apis/get_dipendenze_sedi")) {
            r.json(centres(r.query.getOrDefault("type", "")));
        } else if (path.equals("api/v1/firebases")) {
            if (r.is("POST")) registerToken(r);
        } else if (path.startsWith("api/v1/push_notifications")) {
            notifications(r, path.substring("api/v1/push_notifications".length()).replaceAll("^/|/$", ""));
        } else {
            r.text(404, "no such endpoint");
        }
    }

    private JsonArray centres(String type) {
        JsonArray ret = new JsonArray();
        for (JsonElement e : centres) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            boolean match = false;
            for (JsonElement t : c.getAsJsonArray("tipi")) match |= t.getAsString().equalsIgnoreCase(type);
            if (!match) continue;
            c.remove("tipi");
            JsonObject o = new JsonObject();
            o.add("dipendenze_sede", c);
            ret.add(o);
        }
        return ret;
    }

    private void registerToken(ReplacementServer.Request r) throws Exception {
        Map<String, String> f = r.fields("firebase");
        String phone = phone(f.get("phone_number"));
        if (phone == null) {
            r.json(422, Map.of("error", "phone_number missing"));
            return;
        }
        tokens.put(phone, f);
        notificationsOf(phone);
        log("push token of " + phone + ": " + f.get("token") + " (" + f.get("operating_system") + ")");
        Map<String, Object> ret = new LinkedHashMap<>(f);
        ret.put("phone_number", phone);
        ret.put("id", new ArrayList<>(tokens.keySet()).indexOf(phone) + 1);
        r.json(ret);
    }

    /** A phone's notifications: the data's entries for that phone and those for every phone ("*"). */
    private List<JsonObject> notificationsOf(String phone) {
        return byPhone.computeIfAbsent(phone, p -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : templates) {
                JsonObject t = e.getAsJsonObject();
                String to = t.get("phone_number").getAsString();
                if (!to.equals("*") && !p.equals(phone(to))) continue;
                JsonObject n = new JsonObject();
                n.addProperty("id", ++lastId);
                for (String k : new String[]{"title", "body", "service_name", "created_at"}) n.add(k, t.get(k));
                n.add("delivered_at", t.get("created_at"));
                n.add("read_at", t.has("read_at") ? t.get("read_at") : null);
                n.add("trashed_at", null);
                list.add(0, n);
            }
            return list;
        });
    }

    private JsonObject byId(String id) {
        for (List<JsonObject> list : byPhone.values()) {
            for (JsonObject n : list) if (n.get("id").getAsString().equals(id)) return n;
        }
        return null;
    }

    private static boolean isSet(JsonObject n, String key) {
        return n.has(key) && !n.get(key).isJsonNull();
    }

    private void notifications(ReplacementServer.Request r, String action) throws Exception {
        String now = OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS).toString();
        String phone = phone(r.query.get("phone_number"));
        List<JsonObject> mine = phone == null ? null : notificationsOf(phone);
        String[] parts = action.split("/");
        if (parts.length == 2 && (parts[1].equals("set_read") || parts[1].equals("set_trashed"))) {
            if (!r.is("PUT")) return;
            JsonObject n = byId(parts[0]);
            if (n == null) {
                r.text(404, "no notification " + parts[0]);
                return;
            }
            String key = parts[1].equals("set_read") ? "read_at" : "trashed_at";
            if (!isSet(n, key)) n.addProperty(key, now);
            r.text(200, "OK");
            return;
        }
        if (mine == null) {
            r.text(422, "phone_number missing");
            return;
        }
        switch (action) {
            case "":
                JsonArray list = new JsonArray();
                for (JsonObject n : mine) if (!isSet(n, "trashed_at")) list.add(n);
                r.json(list);
                break;
            case "unread_count":
                int count = 0;
                for (JsonObject n : mine) if (!isSet(n, "trashed_at") && !isSet(n, "read_at")) count++;
                r.text(200, Integer.toString(count));
                break;
            case "read_all":
            case "trash_all":
                if (!r.is("PUT")) return;
                String key = action.equals("read_all") ? "read_at" : "trashed_at";
                for (JsonObject n : mine) if (!isSet(n, key)) n.addProperty(key, now);
                r.text(200, "OK");
                break;
            default:
                r.text(404, "no such endpoint");
        }
    }
}
