/*
 * Runs the app's network calls end to end. Each test wraps a callback-style SaniTapClient call in
 * ServerTestSupport.call, which hands back a Reply whose code() and object the test checks.
 * Several tests feed the results into app code such as SaniTapDBHelper, PaymentData,
 * LuckyDateController or DownloadRetirementsInfoTask. Tests that change state on the server
 * (registration, push notifications, reservations) each take a fresh number from newPhoneNumber,
 * so their data stays apart. The bytes helper fetches raw files through the client's underlying
 * ajax call for the image checks.
 */
package com.gallelor.sanitap.support.client;

import static com.gallelor.sanitap.ServerTestSupport.call;
import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.ServerTestSupport.Reply;
import com.gallelor.sanitap.activity.animals.VeterinarySearchParameters;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.wrapper.Animal;
import com.gallelor.sanitap.wrapper.EmergencyMedical;
import com.gallelor.sanitap.wrapper.EmergencyRoom;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyReservationTurn;
import com.gallelor.sanitap.wrapper.LuckyService;
import com.gallelor.sanitap.wrapper.Notification;
import com.gallelor.sanitap.wrapper.OperationCenter;
import com.gallelor.sanitap.wrapper.PaymentData;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/** Each family of the app's server calls, through SaniTapClient and the app's parsers, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SaniTapClientServerTest {

    private final SaniTapClient client = SaniTapClient.getInstance();

    private byte[] bytes(String url) {
        // Asking for byte[] returns the body unparsed, and any status other than 200 fails the
        // calling test.
        Reply<byte[]> r = call(cb -> client.getClient().ajax(url, byte[].class, cb));
        assertEquals(200, r.code());
        return r.object;
    }

    @Test
    public void registrationIsConfirmedWithTheTextedCodeOnly() throws Exception {
        String phone = ServerTestSupport.newPhoneNumber(), app = UUID.randomUUID().toString();
        assertEquals(200, ServerTestSupport.<JSONObject>call(cb -> client.registerPhoneNumber(phone, app, cb)).code());
        // The code sent to the phone is read back through the support class, and a null means none
        // was issued.
        String code = ServerTestSupport.confirmationCode(phone);
        assertNotNull(code);

        // Adds one and wraps at 100000, keeping five digits, so the result always differs from the
        // real code. For example, "01234" gives "01235" and "99999" gives "00000".
        String wrong = String.format("%05d", (Integer.parseInt(code) + 1) % 100000);
        Reply<JSONObject> refused = call(cb -> client.confirmPhoneNumber(phone, app, wrong, cb));
        // A wrong code is not an HTTP error: the status stays 200 and the refusal is carried in
        // the result field.
        assertEquals(200, refused.code());
        assertEquals("wrong_token", refused.object.getString("result"));
        // The right code is still accepted after a wrong attempt.
        Reply<JSONObject> ok = call(cb -> client.confirmPhoneNumber(phone, app, code, cb));
        assertEquals("ok", ok.object.getString("result"));
    }

    private Set<Integer> pharmaciesAt(int daysAhead, int hour) {
        // Builds the time in the Europe/Rome zone, daysAhead days from now at hour:00, leaving the
        // seconds as they are.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"));
        at.add(Calendar.DAY_OF_MONTH, daysAhead);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        Reply<Pharmacy[]> r = call(cb -> client.getAvailablePharmacy(at.getTime(), cb));
        assertEquals(200, r.code());
        Set<Integer> codes = new HashSet<>();
        for (Pharmacy p : r.object) codes.add(p.code);
        return codes;
    }

    @Test
    public void pharmaciesOnDutyChangeWithTheTime() {
        // Uses 23:00 one day ahead and two days ahead. Both nights must have pharmacies on duty,
        // and the two sets of codes must differ.
        Set<Integer> tonight = pharmaciesAt(1, 23), tomorrowNight = pharmaciesAt(2, 23);
        assertFalse(tonight.isEmpty());
        assertFalse(tomorrowNight.isEmpty());
        assertNotEquals(tonight, tomorrowNight);
    }

    @Test
    public void doctorsWithSeveralOfficesAreStored() {
        Reply<JSONArray> r = call(client::getMedics);
        List<JSONObject> medics = new ArrayList<>();
        // Each array entry wraps the doctor under "medico", and optJSONObject yields null instead
        // of throwing when that key is absent.
        for (int i = 0; i < r.object.length(); i++) medics.add(r.object.optJSONObject(i).optJSONObject("medico"));
        // Non-favourite doctors are cleared first, so the codes checked below come from this
        // download.
        SaniTapDBHelper.getInstance().deleteAllNonFavoriteDoctor();
        SaniTapDBHelper.getInstance().bulkInsertMedicsFromJSONs(medics);
        assertEquals(2, SaniTapDBHelper.getInstance().getDoctorOfficeForDoctorCode(1001).length);
        assertEquals("PLS", SaniTapDBHelper.getInstance().getDoctorWithCode(1003).kind);
        // With a delta of 0, the first office stored for 1004 must have a latitude of exactly -1.
        assertEquals(-1, SaniTapDBHelper.getInstance().getDoctorOfficeForDoctorCode(1004)[0].latitude, 0);
    }

    @Test
    public void emergencyMedicalPostsAndOperationCentres() {
        Reply<ArrayList<EmergencyMedical>> posts = call(client::getEmergencyMedical);
        assertEquals(4, posts.object.size());
        assertTrue(posts.object.get(0).openTime.startsWith("FER:2000-0800"));
        Reply<List<OperationCenter>> centres = call(client::getOperatingCenter);
        assertEquals("Padova", centres.object.get(0).venue);
    }

    @Test
    public void emergencyRoomsAndOneRoom() {
        Reply<ArrayList<EmergencyRoom>> all = call(client::getERStatus);
        assertEquals(5, all.object.size());
        assertNotNull(all.object.get(0).updatedAt);
        // Passing a code fetches a single room instead of the whole list.
        EmergencyRoom one = ServerTestSupport.<EmergencyRoom>call(cb -> client.getERStatus("050201", cb)).object;
        assertEquals("Ospedale di Cittadella", one.name);
        assertTrue(one.inEmergency);
        assertEquals(2, one.yellowWaiting);
    }

    @Test
    public void veterinaryConfigurationFilteredDogsAndTheirImages() {
        VeterinaryConfiguration conf = ServerTestSupport.<VeterinaryConfiguration>call(client::getVeterinatyConfigurations).object;
        assertTrue(conf.searchOptions.races.contains("Meticcio"));
        assertEquals(2, conf.offices.size());

        VeterinarySearchParameters search = new VeterinarySearchParameters();
        search.adoptability = VeterinarySearchParameters.ADOPTABILITY_YES;
        search.race = "Meticcio";
        // Asks for adoptable Meticcio animals: exactly two must come back, and each must carry
        // that race, which shows the filter was applied.
        List<Animal> dogs = ServerTestSupport.<List<Animal>>call(cb -> client.getAnimals(0, 1000, search, cb)).object;
        assertEquals(2, dogs.size());
        for (Animal dog : dogs) assertEquals("Meticcio", dog.race);
        // Race "Tutte" with non-adoptable males. With 1 where the first call passed 1000, exactly
        // one animal is expected.
        search.race = "Tutte";
        search.adoptability = VeterinarySearchParameters.ADOPTABILITY_NO;
        search.gender = "M";
        dogs = ServerTestSupport.<List<Animal>>call(cb -> client.getAnimals(0, 1, search, cb)).object;
        assertEquals(1, dogs.size());

        // Appending with & means imageURL must already contain a query string.
        byte[] thumb = bytes(dogs.get(0).imageURL + "&thumb=1");
        // PNG data begins with one byte followed by "PNG", so index 1 is 'P'.
        assertEquals('P', thumb[1]);
    }

    @Test
    public void notificationsReadAndTrashedChangeTheUnreadCount() {
        String phone = ServerTestSupport.newPhoneNumber();
        assertEquals(200, ServerTestSupport.<JSONObject>call(cb -> client.registerPushToken(phone, "push-token", cb)).code());
        List<Notification> list = ServerTestSupport.<List<Notification>>call(cb -> client.getNotifications(phone, cb)).object;
        List<Integer> unread = new ArrayList<>();
        // A notification counts as unread when readedDate is null, and the server's count must
        // agree with that list.
        for (Notification n : list) if (n.readedDate == null) unread.add(n.id);
        assertEquals(unread.size(), unreadCount(phone));

        // This needs at least two unread notifications: get(0) is marked read and get(1) is
        // deleted, each lowering the count by one.
        assertEquals(200, ServerTestSupport.<String>call(cb -> client.setNotificationReaded(unread.get(0), cb)).code());
        assertEquals(unread.size() - 1, unreadCount(phone));
        assertEquals(200, ServerTestSupport.<String>call(cb -> client.deleteNotification(unread.get(1), cb)).code());
        assertEquals(unread.size() - 2, unreadCount(phone));
        // Marking a notification read keeps it, so only the deletion shrinks the list, by one.
        assertEquals(list.size() - 1, ServerTestSupport.<List<Notification>>call(cb -> client.getNotifications(phone, cb)).object.size());
        assertEquals(200, ServerTestSupport.<String>call(cb -> client.setNotificationsReaded(phone, cb)).code());
        assertEquals(0, unreadCount(phone));
        assertEquals(200, ServerTestSupport.<String>call(cb -> client.deleteAllNotifications(phone, cb)).code());
        assertTrue(ServerTestSupport.<List<Notification>>call(cb -> client.getNotifications(phone, cb)).object.isEmpty());
    }

    private int unreadCount(String phone) {
        return ServerTestSupport.<Integer>call(cb -> client.getUnreadNotificationsCount(phone, cb)).object;
    }

    @Test
    public void aBookedHourIsListedThenFreedByCancelling() {
        // No offered service or location may be flagged hidden.
        for (LuckyService s : ServerTestSupport.<List<LuckyService>>call(client::getLuckyService).object) assertFalse(s.isHide());
        for (LuckyLocation l : ServerTestSupport.<List<LuckyLocation>>call(client::getLuckyLocation).object) assertFalse(l.isHide());

        String phone = ServerTestSupport.newPhoneNumber();
        LuckyDateController hours = ServerTestSupport.<LuckyDateController>call(cb -> client.getAvailableHoursForService(11, cb)).object;
        // Takes the first offered date and its first hour for service 11.
        String date = hours.getAvailableDate(0), hour = hours.getHoursForDateIndex(0).get(0);
        // Result code 0 means the slot was booked, and the turn's date must be a suffix of the
        // requested date string.
        LuckyReservationTurn turn = ServerTestSupport.<LuckyReservationTurn>call(cb -> client.requestReservation(null, phone, 11, date, hour, cb)).object;
        assertEquals(0, turn.getResultCode());
        assertTrue(date.endsWith(turn.getDate()));
        // Booking the same slot again for the same number gives -1.
        assertEquals(-1, ServerTestSupport.<LuckyReservationTurn>call(cb -> client.requestReservation(null, phone, 11, date, hour, cb)).object.getResultCode());

        List<LuckyReservation> mine = ServerTestSupport.<ArrayList<LuckyReservation>>call(cb -> client.getReservations(phone, cb)).object;
        assertEquals(1, mine.size());
        assertEquals(hour, mine.get(0).hour);
        assertEquals(turn.getTurn(), mine.get(0).turn);
        // The booked hour must no longer be offered on that date. The loop matches the date by
        // value rather than by index.
        LuckyDateController after = ServerTestSupport.<LuckyDateController>call(cb -> client.getAvailableHoursForService(11, cb)).object;
        for (int i = 0; i < after.getAvailableDateCount(); i++) {
            if (after.getAvailableDate(i).equals(date)) assertFalse(after.getHoursForDateIndex(i).contains(hour));
        }

        // Cancels by phone and service; a second cancel has nothing left to remove and must not
        // return 200.
        assertEquals(200, ServerTestSupport.<String>call(cb -> client.deleteReservation(phone, 11, cb)).code());
        assertTrue(ServerTestSupport.<ArrayList<LuckyReservation>>call(cb -> client.getReservations(phone, cb)).object.isEmpty());
        assertNotEquals(200, ServerTestSupport.<String>call(cb -> client.deleteReservation(phone, 11, cb)).code());
    }

    @Test
    public void reportsAndPaymentsByCodesUnknownCodesRefused() throws Exception {
        Reply<JSONObject> found = call(cb -> client.getMedicalReports("BNCGLI75D45G224Z", "Q4W5E1S2W6V0H0S1", cb));
        assertTrue(found.status.getRedirect().startsWith("https://")); // the codes travel encrypted
        JSONArray reports = found.object.getJSONArray("listaRefertiDetail");
        assertEquals(2, reports.length());
        // The document field is Base64, and decoded PDF data starts with "%PDF-".
        byte[] pdf = Base64.decode(reports.getJSONObject(0).getString("document"), Base64.DEFAULT);
        assertEquals("%PDF-", new String(pdf, 0, 5, "ISO-8859-1"));
        // An unknown access code still gets status 200, just without the report list.
        Reply<JSONObject> unknown = call(cb -> client.getMedicalReports("BNCGLI75D45G224Z", "WRONG1", cb));
        assertEquals(200, unknown.code());
        assertFalse(unknown.object.has("listaRefertiDetail"));

        // Parses the total and the two bar codes from the JSON. An unknown code yields a negative
        // grandTotal instead of an error.
        PaymentData due = PaymentData.fromJSON(ServerTestSupport.<JSONObject>call(cb -> client.getPayment("RSSMRA80A01G224K", "P5W3Z8", cb)).object);
        assertEquals(36.62, due.grandTotal, 0.001);
        assertEquals(2, due.barCodes.size());
        assertTrue(PaymentData.fromJSON(ServerTestSupport.<JSONObject>call(cb -> client.getPayment("RSSMRA80A01G224K", "NOPE00", cb)).object).grandTotal < 0);

        // the gateway stand-in: init gives "<id>:<page>", the page leads to the error page
        String init = ServerTestSupport.<String>call(cb -> client.getPaymentPage(0.01f, due.trackID, "a-", "b-", "c-",
                "http://payments.example/lucky/apis/payment_callback_and_chiudi_pagamento", "http://www.payment_error.it/", cb)).object;
        // ShadowLog holds what the app logged, and no "[Api]" entry, including those from the call
        // just made, may contain "password".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[Api]")) assertFalse(item.msg.contains("password"));
        int div = init.indexOf(':');
        HttpURLConnection page = (HttpURLConnection) new URL(init.substring(div + 1) + "?PaymentID=" + init.substring(0, div)).openConnection();
        // These timeouts make a stuck page fail the test after five seconds instead of hanging it.
        page.setConnectTimeout(5000);
        page.setReadTimeout(5000);
        try (InputStream in = page.getInputStream()) {
            // The page must contain the error URL that was passed to getPaymentPage.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("http://www.payment_error.it/"));
        }
    }

    @Test
    public void careHomesIndexDetailsAndGallery() {
        // Expects three homes, the first with 6 free seats.
        RetirementStructureSummary[] homes = ServerTestSupport.<RetirementStructureSummary[]>call(client::getRetirementStructuresIndex).object;
        assertEquals(3, homes.length);
        assertEquals(6, homes[0].getFreeSeats());

        // A one-slot array lets the anonymous delegate store its result; it stays null until
        // downloadCompleted runs.
        RetirementStructureInfo[][] infos = new RetirementStructureInfo[1][];
        DownloadRetirementsInfoTask task = new DownloadRetirementsInfoTask(client.getClient());
        task.setDelegate(new DownloadRetirementsInfoTask.DownloadRetirementsInfoTaskDelegate() {
            public void downloadProgress(int count, int total) {
            }

            public void downloadCompleted(RetirementStructureInfo[] result, JSONArray[] rawDatas) {
                infos[0] = result;
            }
        });
        // The index checks below rely on results arriving in the order the ids are passed.
        task.execute(homes[0].id, homes[1].id, homes[2].id);
        // Blocks until downloadCompleted has filled the slot.
        waitFor(() -> infos[0] != null);
        assertEquals(homes[1].name, infos[0][1].getName());
        assertNull(infos[0][1].getSiteURL());
        assertEquals(52.0, infos[0][0].getMinPrice(), 0.001);
        assertTrue(infos[0][2].services().contains("Logopedista"));

        String[] gallery = ServerTestSupport.<String[]>call(cb -> client.getRetirementGallery(homes[2].id, cb)).object;
        assertEquals(3, gallery.length);
        // Every "https" in the URL becomes "http" before the raw fetch.
        byte[] jpeg = bytes(gallery[0].replace("https", "http"));
        // JPEG data starts with the bytes FF D8.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }
}
