/*
 * Checks SaniTapDBHelper against its shared singleton database. It covers the one-row user table,
 * bulk doctor inserts with favourites and rollback, favourite pharmacies, and the ordering of
 * reports and payments. It also checks that the read methods close their cursors. Every test uses
 * the same getInstance() instance, so each test relies only on rows it wrote itself and uses its
 * own doctor codes. Small builders make a User, a doctor-office JSON object with the keys the bulk
 * insert reads, and a Payment. The leak test wraps a run of reads in a StrictMode policy and then
 * forces finalization.
 */
package com.gallelor.sanitap.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallelor.sanitap.support.db.MedicalReport;
import com.gallelor.sanitap.support.db.Payment;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;

import android.os.StrictMode;
import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SaniTapDBHelperTest {

    /**
     * This is one process-wide instance, so rows written by another test may still be present,
     * which is why the doctor test counts offices before inserting.
     */
    private final SaniTapDBHelper db = SaniTapDBHelper.getInstance();

    private static User user(String first, String last) {
        User u = new User();
        u.firstName = first;
        u.lastName = last;
        u.fiscalCode = "RSSMRA80A01G224X";
        return u;
    }

    /**
     * Builds one doctor office. Two calls with the same code give one doctor with two offices, and
     * geo adds the geo_medico lat/lng object that decides whether the office counts in
     * getAllDoctorOffices.
     */
    private static JSONObject office(int code, String street, boolean geo) throws Exception {
        JSONObject json = new JSONObject().put("codice", code).put("nome", "Mario").put("cognome", "Rossi")
                .put("tipo", "MMG").put("via", street).put("civico", "1").put("cap", "35100").put("comune", "Padova")
                .put("lunmattina", "08:00-12:00");
        if (geo) json.put("geo_medico", new JSONObject().put("lat", 45.40).put("lng", 11.87));
        return json;
    }

    @Test
    public void theUserTableKeepsOneRowAndRefusesAMissingName() {
        assertTrue(db.setUser(user("Mario", "Rossi")));
        assertTrue(db.setUser(user("Anna", "Bianchi")));
        // The second setUser replaces the first row instead of adding one, so getUser returns
        // Anna.
        assertEquals("Anna", db.getUser().firstName);

        // A null first name makes setUser return false, and afterwards the table holds no user at
        // all, not the earlier Anna row, so getUser gives null.
        assertFalse(db.setUser(user(null, "Verdi")));
        assertNull(db.getUser());
    }

    @Test
    public void doctorsBulkInsertKeepsFavouritesAndAddsEveryOffice() throws Exception {
        // the database may hold other tests' doctors: codes here are the test's own
        int placed = db.getAllDoctorOffices().length;
        // Code 90007 appears twice, giving one doctor with two offices, and only the first office
        // has coordinates.
        db.bulkInsertMedicsFromJSONs(Arrays.asList(office(90007, "Via Roma", true), office(90007, "Via Po", false)));
        assertEquals(2, db.getDoctorOfficeForDoctorCode(90007).length);
        // the office without coordinates is not placed on the map
        assertEquals(placed + 1, db.getAllDoctorOffices().length);

        db.setDoctorFavorite(90007, true);
        // Clearing non-favourites still drops the offices of 90007 even though it is a favourite,
        // as the next assertion shows.
        db.deleteAllNonFavoriteDoctor();
        assertEquals(0, db.getDoctorOfficeForDoctorCode(90007).length);
        // After the reinsert, the favourite flag on 90007 survives, so there is one favourite.
        // With non-favourites cleared, the doctor list then holds just 90007 and 90008.
        db.bulkInsertMedicsFromJSONs(Arrays.asList(office(90007, "Via Roma", true), office(90008, "Via Po", true)));
        assertEquals(1, db.getFavoriteDoctors().size());
        assertEquals(2, db.getAllDoctors().length);

        // a row missing a key rolls the whole batch back
        JSONObject broken = office(90009, "Via Tiso", true);
        broken.remove("cap");
        // 90010 is valid and comes before the broken row, so its absence shows that the earlier
        // row was undone, not just that insertion stopped at the bad one.
        db.bulkInsertMedicsFromJSONs(Arrays.asList(office(90010, "Via Dante", true), broken));
        assertNull(db.getDoctorWithCode(90010));
    }

    @Test
    public void favouritePharmaciesAreStoredAndRemovedByCode() throws Exception {
        Pharmacy pharmacy = Pharmacy.fromJSON(new JSONObject().put("cod", 12).put("denominazione", "Al Santo")
                .put("via", "Via del Santo").put("civico", "3").put("comune", "Padova").put("telefono", "049 123")
                .put("lat", 45.40).put("lon", 11.88));
        db.insertFavoritePharmacy(pharmacy);
        assertTrue(db.isInFavoritePharmacy(12));
        // The phone number was given as "049 123" and reads back without the space.
        assertEquals("049123", db.getFavoriteFarmacies().get(0).phoneNumber);

        db.removeFromFavoritePharmacy(12);
        assertFalse(db.isInFavoritePharmacy(12));
    }

    @Test
    public void reportsComeNewestFirstAndPaymentsInDateOrder() throws Exception {
        MedicalReport older = new MedicalReport();
        older.date = new Date(1_600_000_000_000L);
        older.fiscalCode = "A";
        older.accessCode = "1";
        MedicalReport newer = new MedicalReport();
        newer.date = new Date(1_700_000_000_000L);
        newer.fiscalCode = "B";
        newer.accessCode = "2";
        db.insertMedicalReport(older);
        db.insertMedicalReport(newer);
        // B has the larger epoch time, so it is listed first.
        assertEquals("B", db.getMedicalReports().get(0).fiscalCode);
        assertEquals("1", db.getMedicalReport("A", "1").accessCode);
        // A lookup needs both codes to match: the right fiscal code with another access code finds
        // nothing.
        assertNull(db.getMedicalReport("A", "2"));

        // Payments are inserted newest first but read back oldest first, so the order comes from
        // the date and not from insertion.
        db.insertPayment(payment(1_700_000_000_000L, 36.15));
        db.insertPayment(payment(1_600_000_000_000L, 12.5));
        assertEquals(12.5, db.getPayments().get(0).amount, 0.001);
    }

    @Test
    public void readsCloseTheirCursors() throws Exception {
        // The penalty listener can be called from the finalizer thread, so a thread-safe list
        // collects the messages.
        List<String> leaks = new CopyOnWriteArrayList<>();
        // This runs before the policy is installed, so reports from those finalizers never reach
        // the listener.
        collectGarbage(); // cursors left by earlier tests
        // Runnable::run delivers each violation on the thread that raised it. A violation is kept
        // if it has no cause or if its stack trace names this test.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    // a leak of another test, finalized only now, carries that test's allocation site
                    if (v.getCause() == null || Log.getStackTraceString(v).contains("readsCloseTheirCursors"))
                        leaks.add(v.getMessage());
                }).build());
        try {
            db.getUser();
            db.getDoctorWithCode(1);
            db.getAllDoctors();
            db.getDoctorWithPattern("Ros");
            db.getFavoriteDoctors();
            db.getAllDoctorOffices();
            db.getDoctorOfficeForDoctorCode(1);
            db.isInFavoritePharmacy(1);
            db.getFavoriteFarmacies();
            db.getReservation();
            db.getPayments();
            db.getMedicalReport("A", "1");
            db.getMedicalReports();
            collectGarbage(); // an unclosed cursor reports itself when finalized
        } finally {
            // This restores a lax policy even when a read throws, so later tests do not inherit
            // the leak listener.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        assertEquals(Collections.emptyList(), leaks);
    }

    /**
     * Two rounds are used: objects released only by the first round's finalizers are collected and
     * finalized in the second.
     */
    private static void collectGarbage() {
        for (int i = 0; i < 2; i++) {
            System.gc();
            System.runFinalization();
        }
    }

    private static Payment payment(long date, double amount) {
        Payment payment = new Payment();
        payment.date = new Date(date);
        payment.amount = amount;
        payment.fiscalCode = "RSSMRA80A01G224X";
        payment.accessCode = "P1";
        return payment;
    }
}
