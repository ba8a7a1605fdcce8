package com.gallelor.sanitap.replacementserver;

import static com.gallelor.sanitap.replacementserver.ReplacementServer.ZONE;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.readData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** er-status.region.example/codePS[?PRS_CODE=]: emergency rooms with their patients waiting and in care per triage colour. */
final class ErStatusApi implements ReplacementServer.Api {

    private final JsonArray rooms;
    private final String loadedAt = LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    ErStatusApi(Path data) throws IOException {
        rooms = readData(data, "emergency.json").getAsJsonObject().getAsJsonArray("pronto_soccorso");
    }

    @Override
    public void handle(ReplacementServer.Request r, String path) throws Exception {
        if (!path.equals("codePS")) {
            r.text(404, "no such endpoint");
            return;
        }
        String code = r.query.get("PRS_CODE");
        JsonArray ret = new JsonArray();
        for (JsonElement e : rooms) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            if (code != null && !code.equals(room.get("PRS_CODE").getAsString())) continue;
            room.addProperty("DATA_AGGIORNAMENTO", loadedAt);
            ret.add(room);
        }
        r.json(ret);
    }
}
