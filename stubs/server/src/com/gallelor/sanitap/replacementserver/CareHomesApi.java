package com.gallelor.sanitap.replacementserver;

import static com.gallelor.sanitap.replacementserver.ReplacementServer.readData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;

/**
 * backoffice.carehomes.example/api/v1/: care homes. structure/all, structure/all/availability,
 * structure/<id>/information and structure/<id>/gallery (all ?_format=json), and the gallery pictures
 * structure/<id>/picture/<n>.jpg. Details are built from the data's schema (groups of infos) and each
 * home's values.
 */
final class CareHomesApi implements ReplacementServer.Api {

    private final JsonArray schema;
    private final JsonArray homes;

    CareHomesApi(Path data) throws IOException {
        JsonObject o = readData(data, "carehomes.json").getAsJsonObject();
        schema = o.getAsJsonArray("schema");
        homes = o.getAsJsonArray("strutture");
    }

    private static JsonObject body(JsonArray items) {
        JsonObject ret = new JsonObject();
        ret.add("body", items);
        return ret;
    }

    @Override
    public void handle(ReplacementServer.Request r, String path) throws Exception {
        String[] p = path.split("/");
        if (path.equals("structure/all")) {
            r.json(body(index(r)));
        } else if (path.equals("structure/all/availability")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : homes) {
                JsonObject h = e.getAsJsonObject(), seats = new JsonObject();
                seats.add("codice", h.get("symbol"));
                seats.add("postiTeorici", h.getAsJsonObject("valori").get("postiLetto"));
                seats.add("postiOccupati", h.get("postiOccupati"));
                list.add(seats);
            }
            r.json(body(list));
        } else if (p.length >= 3 && p[0].equals("structure") && home(p[1]) != null) {
            JsonObject h = home(p[1]);
            if (p.length == 3 && p[2].equals("information")) {
                r.json(body(information(h.getAsJsonObject("valori"))));
            } else if (p.length == 3 && p[2].equals("gallery")) {
                JsonArray list = new JsonArray();
                for (int i = 1; i <= h.get("foto").getAsInt(); i++) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("url", "https://" + r.host + "/api/v1/structure/" + p[1] + "/picture/" + i + ".jpg");
                    list.add(picture);
                }
                r.json(body(list));
            } else if (p.length == 4 && p[2].equals("picture") && p[3].matches("\\d+\\.jpg")
                    && Integer.parseInt(p[3].replace(".jpg", "")) <= h.get("foto").getAsInt()) {
                Placeholders.sendImage(r, p[1] + "/" + p[3], 800, 600, path);
            } else {
                r.json(404, body(new JsonArray()));
            }
        } else {
            r.json(404, body(new JsonArray()));
        }
    }

    private JsonObject home(String id) {
        for (JsonElement e : homes) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray index(ReplacementServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : homes) {
            JsonObject h = e.getAsJsonObject(), v = h.getAsJsonObject("valori"), s = new JsonObject();
            s.add("id", h.get("id"));
            s.add("symbol", h.get("symbol"));
            s.add("active", h.get("active"));
            s.add("nome", v.get("nome"));
            s.add("prov", h.get("prov"));
            s.add("comune", h.get("comune"));
            s.add("mapPosition", v.get("mapPosition"));
            s.addProperty("picture", "https://" + r.host + "/api/v1/structure/" + h.get("id").getAsString() + "/picture/1.jpg");
            list.add(s);
        }
        return list;
    }

    /** The flat list of sections: each schema group, then its infos with this home's values. */
    private JsonArray information(JsonObject values) {
        JsonArray ret = new JsonArray();
        for (JsonElement g : schema) {
            JsonObject group = g.getAsJsonObject(), section = new JsonObject();
            section.addProperty("type", "group");
            section.add("name", group.get("name"));
            section.add("caption", group.get("caption"));
            ret.add(section);
            for (JsonElement i : group.getAsJsonArray("infos")) {
                JsonObject info = i.getAsJsonObject(), out = new JsonObject();
                String name = info.get("name").getAsString(), type = info.get("type").getAsString();
                out.addProperty("type", type);
                out.addProperty("name", name);
                out.add("caption", info.get("caption"));
                JsonElement value = values.has(name) ? values.get(name) : JsonNull.INSTANCE;
                if (info.has("choices")) {
                    JsonArray choices = new JsonArray();
                    JsonArray captions = info.getAsJsonArray("choices");
                    for (int k = 0; k < captions.size(); k++) {
                        JsonObject choice = new JsonObject();
                        choice.addProperty("value", k);
                        choice.add("caption", captions.get(k));
                        choices.add(choice);
                    }
                    JsonObject option = new JsonObject();
                    option.addProperty("type", "choices");
                    option.add("value", choices);
                    JsonArray options = new JsonArray();
                    options.add(option);
                    out.add("options", options);
                    if (type.equals("multiplechoice") && value.isJsonNull()) value = new JsonArray();
                }
                out.add("value", value);
                ret.add(out);
            }
        }
        return ret;
    }
}
