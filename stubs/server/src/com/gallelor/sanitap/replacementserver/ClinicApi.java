package com.gallelor.sanitap.replacementserver;

import static com.gallelor.sanitap.replacementserver.ReplacementServer.ZONE;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.log;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.phone;
import static com.gallelor.sanitap.replacementserver.ReplacementServer.readData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * api.clinic.example/lucky/ (and lucky.example/): phone registration, doctors, pharmacies on duty, emergency
 * medical posts and operation centres, veterinary, Lucky bookings, medical reports and payments lookup.
 */
final class ClinicApi implements ReplacementServer.Api {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] DOW = {"Lun", "Mar", "Mer", "Gio", "Ven", "Sab", "Dom"};

    private final JsonObject pharmacies, emergency, veterinary, lucky, reports;
    private final JsonArray doctors;
    private final SecureRandom random = new SecureRandom();

    /** phone -> confirmation code sent by "SMS" (the log) */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Boolean> confirmed = new HashMap<>();
    /** Lucky bookings, in booking order */
    private final List<Booking> bookings = new ArrayList<>();
    /** last turn given per service and day */
    private final Map<String, Integer> turns = new HashMap<>();

    private static final class Booking {
        String phone;
        int serviceId;
        LocalDateTime time;
        int turn;
    }

    ClinicApi(Path data) throws java.io.IOException {
        pharmacies = readData(data, "pharmacies.json").getAsJsonObject();
        doctors = readData(data, "doctors.json").getAsJsonArray();
        emergency = readData(data, "emergency.json").getAsJsonObject();
        veterinary = readData(data, "veterinary.json").getAsJsonObject();
        lucky = readData(data, "lucky.json").getAsJsonObject();
        reports = readData(data, "reports.json").getAsJsonObject();
    }

    @Override
    public void handle(ReplacementServer.Request r, String path) throws Exception {
        switch (path) {
            case "app_id_phones": if (r.is("POST")) register(r); break;
            case "app_id_phones/1": if (r.is("PUT")) confirm(r); break;
            case "apis/lista_medici": r.json(doctors()); break;
            case "apis/lista_turni_farmacie": r.json(pharmaciesOnDuty(r.query.get("at"))); break;
            case "apis/lista_ambulatori": r.json(wrap(emergency.getAsJsonArray("ambulatori"), "ambulatorio")); break;
            case "apis/lista_centrali_operative": r.json(wrap(emergency.getAsJsonArray("centrali_operative"), "centrale_operativa")); break;
            case "apis/configurazione_veterinaria": r.json(veterinaryConfiguration()); break;
            case "apis/lista_veterinaria": r.json(animals(r)); break;
            case "apis/veterinaria_image": animalImage(r, path); break;
            case "apis/services": r.json(services()); break;
            case "apis/queue_rooms": r.json(wrap(lucky.getAsJsonArray("queue_rooms"), "queue_room")); break;
            case "apis/available_hours": if (r.is("POST")) r.json(availableHours(r)); break;
            case "apis/request_reservation": if (r.is("POST")) r.json(reserve(r)); break;
            case "apis/get_reservations": r.json(reservations(phone(r.query.get("from")))); break;
            case "apis/request_cancellation": if (r.is("POST")) cancel(r); break;
            case "apis/get_referti": medicalReports(r); break;
            case "apis/get_pagamenti": payments(r); break;
            default: r.text(404, "no such endpoint");
        }
    }

    private static JsonArray wrap(JsonArray items, String key) {
        JsonArray ret = new JsonArray();
        for (JsonElement item : items) {
            JsonObject o = new JsonObject();
            o.add(key, item);
            ret.add(o);
        }
        return ret;
    }

    // ---- phone registration: the code the SMS would carry goes to the log

    private void register(ReplacementServer.Request r) throws Exception {
        Map<String, String> f = r.fields("app_id_phone");
        String phone = phone(f.get("phone_number"));
        if (phone == null) {
            r.json(422, Map.of("result", "missing_phone_number"));
            return;
        }
        String code = String.format("%05d", random.nextInt(100000));
        codes.put(phone, code);
        log("SMS to " + phone + ": confirmation code " + code + " (app_id " + f.get("app_id") + ")");
        r.json(Map.of("result", "ok"));
    }

    private void confirm(ReplacementServer.Request r) throws Exception {
        Map<String, String> f = r.fields("app_id_phone");
        String phone = phone(f.get("phone_number"));
        String code = phone == null ? null : codes.get(phone);
        String result;
        if (code == null) {
            result = "unknown_phone_number";
        } else if (!code.equals(f.get("token"))) {
            result = "wrong_token";
        } else {
            result = confirmed.containsKey(phone) ? "already_confirmed" : "ok";
            confirmed.put(phone, true);
        }
        log("confirmation of " + phone + " with code " + f.get("token") + ": " + result);
        r.json(Map.of("result", result));
    }

    // ---- doctors: one element per doctor and office

    private JsonArray doctors() {
        JsonArray ret = new JsonArray();
        for (JsonElement d : doctors) {
            JsonObject doctor = d.getAsJsonObject();
            for (JsonElement s : doctor.getAsJsonArray("studi")) {
                JsonObject office = s.getAsJsonObject();
                JsonObject medico = new JsonObject();
                for (String k : new String[]{"codice", "nome", "cognome", "tipo", "telefono"}) medico.add(k, doctor.get(k));
                for (String k : new String[]{"via", "civico", "cap", "comune"}) medico.add(k, office.get(k));
                if (office.has("telefono")) medico.add("telefono", office.get("telefono"));
                for (Map.Entry<String, JsonElement> h : office.getAsJsonObject("orari").entrySet()) medico.add(h.getKey(), h.getValue());
                if (office.has("lat")) {
                    JsonObject geo = new JsonObject();
                    geo.add("lat", office.get("lat"));
                    geo.add("lng", office.get("lng"));
                    medico.add("geo_medico", geo);
                }
                JsonObject o = new JsonObject();
                o.add("medico", medico);
                ret.add(o);
            }
        }
        return ret;
    }

    // ---- pharmacies: open by their hours, or on duty by the roster (one group per 24-hour shift)

    private JsonArray pharmaciesOnDuty(String at) {
        ZonedDateTime when = at == null || at.isEmpty()
                ? ZonedDateTime.now(ZONE)
                : LocalDateTime.parse(at).atZone(java.time.ZoneOffset.UTC).withZoneSameInstant(ZONE);
        JsonObject roster = pharmacies.getAsJsonObject("turni");
        LocalTime shiftStart = LocalTime.parse(roster.get("inizio_turno").getAsString());
        LocalDate shiftDay = when.toLocalTime().isBefore(shiftStart) ? when.toLocalDate().minusDays(1) : when.toLocalDate();
        JsonArray groups = roster.getAsJsonArray("gruppi");
        long n = ChronoUnit.DAYS.between(LocalDate.parse(roster.get("riferimento").getAsString()), shiftDay);
        String onDuty = groups.get((int) Math.floorMod(n, (long) groups.size())).getAsString();

        JsonArray ret = new JsonArray();
        for (JsonElement e : pharmacies.getAsJsonArray("farmacie")) {
            JsonObject p = e.getAsJsonObject();
            if (onDuty.equals(p.get("gruppo").getAsString()) || isOpen(p.getAsJsonObject("orario"), when)) {
                JsonObject f = new JsonObject();
                for (String k : new String[]{"cod", "denominazione", "via", "civico", "comune", "telefono", "lat", "lon"}) f.add(k, p.get(k));
                JsonObject o = new JsonObject();
                o.add("farmacia", f);
                ret.add(o);
            }
        }
        return ret;
    }

    /** hours: {"giorni":[1..7 Monday=1], "fasce":["08:30-12:30", ...]} */
    private static boolean isOpen(JsonObject hours, ZonedDateTime when) {
        boolean day = false;
        for (JsonElement d : hours.getAsJsonArray("giorni")) day |= d.getAsInt() == when.getDayOfWeek().getValue();
        if (!day) return false;
        for (JsonElement f : hours.getAsJsonArray("fasce")) {
            String[] span = f.getAsString().split("-");
            LocalTime t = when.toLocalTime();
            if (!t.isBefore(LocalTime.parse(span[0])) && t.isBefore(LocalTime.parse(span[1]))) return true;
        }
        return false;
    }

    // ---- veterinary

    private JsonObject veterinaryConfiguration() {
        JsonObject ret = new JsonObject();
        ret.add("veterinaria_description", wrap(veterinary.getAsJsonArray("descrizioni"), "veterinaria_description"));
        ret.add("servizio_adozione_veterinaria", wrap(veterinary.getAsJsonArray("servizi"), "servizio_adozione_veterinaria"));
        JsonObject options = new JsonObject();
        for (String key : new String[]{"taglia", "mantello", "razza"}) {
            TreeSet<String> values = new TreeSet<>();
            for (JsonElement a : veterinary.getAsJsonArray("animali")) values.add(a.getAsJsonObject().get(key).getAsString());
            JsonArray list = new JsonArray();
            values.forEach(list::add);
            options.add(key, list);
        }
        options.add("eta", veterinary.getAsJsonArray("fasce_eta"));
        ret.add("search_options", options);
        return ret;
    }

    private JsonArray animals(ReplacementServer.Request r) {
        Map<String, String> q = r.query;
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : veterinary.getAsJsonArray("animali")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            int age = (int) ChronoUnit.YEARS.between(LocalDate.parse(a.get("data_nascita").getAsString()), LocalDate.now(ZONE));
            a.addProperty("eta", age);
            if (q.containsKey("eta_more_than") && !(age > Integer.parseInt(q.get("eta_more_than")))) continue;
            if (q.containsKey("eta_less_than") && !(age < Integer.parseInt(q.get("eta_less_than")))) continue;
            if (q.containsKey("sesso") && !q.get("sesso").equalsIgnoreCase(a.get("sesso").getAsString())) continue;
            if (q.containsKey("taglia") && !q.get("taglia").equalsIgnoreCase(a.get("taglia").getAsString())) continue;
            if (q.containsKey("razza") && !q.get("razza").equalsIgnoreCase(a.get("razza").getAsString())) continue;
            if (q.containsKey("adottabilita") && !q.get("adottabilita").equals(a.get("adottabilita").getAsString())) continue;
            a.addProperty("image_url", r.base + "apis/veterinaria_image?id=" + a.get("id").getAsInt());
            matching.add(a);
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        JsonArray ret = new JsonArray();
        for (int i = Math.max(0, offset); i < matching.size() && i < (long) offset + limit; i++) {
            JsonObject o = new JsonObject();
            o.add("veterinaria", matching.get(i));
            ret.add(o);
        }
        return ret;
    }

    private void animalImage(ReplacementServer.Request r, String path) throws Exception {
        String id = r.query.getOrDefault("id", "");
        for (JsonElement e : veterinary.getAsJsonArray("animali")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                boolean thumb = "1".equals(r.query.get("thumb"));
                Placeholders.sendImage(r, "dog" + id, thumb ? 160 : 640, thumb ? 120 : 480, path);
                return;
            }
        }
        r.text(404, "no animal " + id);
    }

    // ---- Lucky: services, free hours, bookings

    private JsonObject service(int id) {
        for (JsonElement e : lucky.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The service as the app reads it: the data less its schedule, has_available_hours from the free hours. */
    private JsonObject serviceJson(JsonObject s) {
        JsonObject ret = s.deepCopy();
        ret.remove("orario");
        ret.remove("giorni_prenotabili");
        ret.addProperty("has_available_hours", !freeHours(s).isEmpty());
        return ret;
    }

    private JsonArray services() {
        JsonArray ret = new JsonArray();
        for (JsonElement e : lucky.getAsJsonArray("services")) {
            JsonObject o = new JsonObject();
            o.add("service", serviceJson(e.getAsJsonObject()));
            ret.add(o);
        }
        return ret;
    }

    /** Free hours of a service from now to its booking horizon: day -> "HH:mm" list, in order. */
    private Map<LocalDate, List<String>> freeHours(JsonObject s) {
        Map<LocalDate, List<String>> ret = new LinkedHashMap<>();
        JsonObject hours = s.getAsJsonObject("orario");
        LocalDateTime now = LocalDateTime.now(ZONE);
        int step = hours.get("ogni_minuti").getAsInt();
        for (int d = 0; d < s.get("giorni_prenotabili").getAsInt(); d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            boolean open = false;
            for (JsonElement g : hours.getAsJsonArray("giorni")) open |= g.getAsInt() == day.getDayOfWeek().getValue();
            if (!open) continue;
            List<String> free = new ArrayList<>();
            LocalTime end = LocalTime.parse(hours.get("alle").getAsString());
            for (LocalTime t = LocalTime.parse(hours.get("dalle").getAsString()); t.isBefore(end); t = t.plusMinutes(step)) {
                LocalDateTime slot = day.atTime(t);
                if (slot.isAfter(now) && booking(null, s.get("id").getAsInt(), slot) == null) free.add(t.toString());
            }
            if (!free.isEmpty()) ret.put(day, free);
        }
        return ret;
    }

    /** The booking of the phone (any phone when null) for the service, at the time (any when null). */
    private Booking booking(String phone, int serviceId, LocalDateTime time) {
        for (Booking b : bookings) {
            if (b.serviceId == serviceId && (phone == null || phone.equals(b.phone)) && (time == null || time.equals(b.time))) return b;
        }
        return null;
    }

    private JsonArray availableHours(ReplacementServer.Request r) throws Exception {
        JsonArray ret = new JsonArray();
        JsonObject s = service(Integer.parseInt(r.fields(null).getOrDefault("service_id", "-1")));
        if (s == null) return ret;
        for (Map.Entry<LocalDate, List<String>> day : freeHours(s).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("dow", DOW[day.getKey().getDayOfWeek().getValue() - 1]);
            o.addProperty("date", day.getKey().format(DMY));
            JsonArray times = new JsonArray();
            day.getValue().forEach(times::add);
            o.add("time", times);
            ret.add(o);
        }
        return ret;
    }

    /** resultcode 0 booked, -1 this phone already has a booking for the service, -2 the hour is not free, -3 bad request. */
    private Map<String, Object> reserve(ReplacementServer.Request r) throws Exception {
        Map<String, String> f = r.fields(null);
        String phone = phone(f.get("telephone"));
        JsonObject s = service(Integer.parseInt(f.getOrDefault("serviceId", "-1")));
        String label = f.getOrDefault("date", "");
        String hour = f.getOrDefault("hour", "");
        Map<String, Object> ret = new LinkedHashMap<>();
        if (phone == null || s == null || !label.contains("/")) {
            ret.put("resultcode", -3);
            return ret;
        }
        int serviceId = s.get("id").getAsInt();
        // the app sends its wheel label "dow dd/MM/yyyy"
        LocalDate day = LocalDate.parse(label.substring(label.lastIndexOf(' ') + 1), DMY);
        if (booking(phone, serviceId, null) != null) {
            ret.put("resultcode", -1);
        } else if (!freeHours(s).getOrDefault(day, List.of()).contains(hour)) {
            ret.put("resultcode", -2);
        } else {
            Booking b = new Booking();
            b.phone = phone;
            b.serviceId = serviceId;
            b.time = day.atTime(LocalTime.parse(hour));
            b.turn = turns.merge(serviceId + "@" + day, 1, Integer::sum);
            bookings.add(b);
            log("booking: " + phone + " service " + serviceId + " on " + b.time + " turn " + b.turn);
            ret.put("resultcode", 0);
            ret.put("date", day.format(DMY));
            ret.put("dow", DOW[day.getDayOfWeek().getValue() - 1]);
            ret.put("hour", hour);
            ret.put("turn", b.turn);
        }
        return ret;
    }

    private JsonArray reservations(String phone) {
        JsonArray ret = new JsonArray();
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings) if (b.phone.equals(phone)) mine.add(b);
        mine.sort(Comparator.comparing(b -> b.time));
        for (Booking b : mine) {
            JsonObject s = serviceJson(service(b.serviceId));
            for (JsonElement q : lucky.getAsJsonArray("queue_rooms")) {
                if (q.getAsJsonObject().get("id").getAsInt() == s.get("queue_room_id").getAsInt()) s.add("queue_room", q);
            }
            JsonObject reservation = new JsonObject();
            reservation.add("service", s);
            reservation.addProperty("time_scheduled", b.time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            reservation.addProperty("turn", b.turn);
            JsonObject o = new JsonObject();
            o.add("reservation", reservation);
            ret.add(o);
        }
        return ret;
    }

    private void cancel(ReplacementServer.Request r) throws Exception {
        Map<String, String> f = r.fields(null);
        Booking b = booking(phone(f.get("telephone")), Integer.parseInt(f.getOrDefault("serviceId", "-1")), null);
        if (b == null) {
            r.text(404, "no reservation for this service");
            return;
        }
        bookings.remove(b);
        log("cancellation: " + b.phone + " service " + b.serviceId + " on " + b.time);
        r.text(200, "OK");
    }

    // ---- medical reports and payments, by fiscal code and access code

    private JsonObject byCodes(String family, ReplacementServer.Request r) {
        String fiscal = r.query.getOrDefault("codfisc", "").trim();
        String access = r.query.getOrDefault("codacc", "").trim();
        for (JsonElement e : reports.getAsJsonArray(family)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("codfisc").getAsString().equalsIgnoreCase(fiscal) && o.get("codacc").getAsString().equals(access)) return o;
        }
        return null;
    }

    /** Known codes: each report as a small PDF in base64; unknown codes: no list (the app says no report found). */
    private void medicalReports(ReplacementServer.Request r) throws Exception {
        JsonObject found = byCodes("referti", r);
        if (found == null) {
            r.json(Map.of("errore", "Nessun referto per i codici indicati"));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : found.getAsJsonArray("referti")) {
            JsonObject report = e.getAsJsonObject();
            List<String> lines = new ArrayList<>(List.of("Referto - " + report.get("laboratorio").getAsString(),
                    "Data: " + report.get("data").getAsString(), "Codice fiscale: " + found.get("codfisc").getAsString(),
                    "Codice di accesso: " + found.get("codacc").getAsString(), ""));
            for (JsonElement esame : report.getAsJsonArray("esami")) lines.add(esame.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("document", Base64.getEncoder().encodeToString(Placeholders.pdf(lines)));
            item.addProperty("laboratorio", report.get("laboratorio").getAsString());
            item.addProperty("repDataRef", report.get("data").getAsString());
            list.add(item);
        }
        JsonObject ret = new JsonObject();
        ret.add("listaRefertiDetail", list);
        r.json(ret);
    }

    /** Known codes: the items still to pay and their total; unknown codes: a negative total (nothing to pay). */
    private void payments(ReplacementServer.Request r) throws Exception {
        JsonObject found = byCodes("pagamenti", r);
        JsonObject ret = new JsonObject();
        JsonArray items = new JsonArray();
        double total = -1;
        if (found != null) {
            total = 0;
            for (JsonElement e : found.getAsJsonArray("voci")) {
                JsonObject v = e.getAsJsonObject();
                total += v.get("importo").getAsDouble();
                JsonObject item = new JsonObject();
                item.add("codiceBarre", v.get("codiceBarre"));
                item.add("codiceaccesso", found.get("codacc"));
                item.add("codicePrenotazione", v.get("codicePrenotazione"));
                item.add("descrizione", v.get("descrizione"));
                item.add("importo", v.get("importo"));
                items.add(item);
            }
        }
        ret.addProperty("grandTotal", Math.round(total * 100) / 100.0);
        ret.addProperty("trackID", found == null ? "" : found.get("codacc").getAsString() + "-" + System.currentTimeMillis() / 1000);
        ret.add("webCacutItemList", items);
        r.json(ret);
    }
}
