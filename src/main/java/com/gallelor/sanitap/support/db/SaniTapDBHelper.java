/*
 * Keeps the app's local SQLite store: a one-row user profile, booked reservations, a doctor
 * catalogue with its offices, favorite pharmacies, payments and medical reports. Callers must call
 * createInstance once and then use getInstance; each method opens the database through the
 * inherited readable or writable accessor. The CREATE statements are built from the public column
 * constants. The KEYS_* arrays fix the column order, and cursors are read back by index in that
 * order. Payment and report dates are turned to text and back by the shared dateFormat, so both
 * directions must use the same pattern.
 */
package com.gallelor.sanitap.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyReservationTurn;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SaniTapDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "SanitaPadova";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so each new version
     * needs a matching oldVersion block there.
     */
    private static final int DATABASE_VERSION = 3;

    //**** user table

    private static final String TABLE_USER = "user";

    public static final String KEY_USER_FIRSTNAME = "firstname";
    public static final String KEY_USER_LASTNAME = "lastname";
    public static final String KEY_USER_FISCAL_CODE = "fiscal_code";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_PROFILE_IMAGE = "profile_image";
    /**
     * getUser reads columns 0 to 4 in this order, so reordering this array changes which field
     * each index fills.
     */
    public static final String[] KEYS_USER = {KEY_USER_FIRSTNAME, KEY_USER_LASTNAME, KEY_USER_FISCAL_CODE, KEY_USER_EMAIL, KEY_USER_PROFILE_IMAGE};

    //**** reservation table

    private static final String TABLE_LUCKY_RESERVATION = "lucky_reservation";

    public static final String KEY_RESERVATION_DATE = "date";
    public static final String KEY_RESERVATION_HOUR = "hour";
    public static final String KEY_RESERVATION_TURN = "turn";
    public static final String KEY_RESERVATION_SERVICE_NAME = "serviceName";
    public static final String KEY_RESERVATION_LOCATION_NAME = "locationName";
    public static final String KEY_RESERVATION_LOCATION_ADDRESS = "locationAddress";
    public static final String KEY_RESERVATION_LOCATION_LATITUDE = "locationLatitude";
    public static final String KEY_RESERVATION_LOCATION_LONGITUDE = "locationLongitude";

    //**** doctor table

    private static final String TABLE_DOCTOR = "doctor";

    public static final String KEY_DOCTOR_CODE = "code";
    public static final String KEY_DOCTOR_FIRST_NAME = "first_name";
    public static final String KEY_DOCTOR_LAST_NAME = "last_name";
    public static final String KEY_DOCTOR_KIND = "kind";
    public static final String KEY_DOCTOR_FAVORITE = "favorite";
    /**
     * bulkInsertMedicsFromJSONs binds parameters 1 to 5 in this order, and cursor readers see
     * columns in this order.
     */
    public static final String[] KEYS_DOCTOR = {KEY_DOCTOR_CODE, KEY_DOCTOR_FIRST_NAME, KEY_DOCTOR_LAST_NAME, KEY_DOCTOR_KIND, KEY_DOCTOR_FAVORITE};

    //**** doctor office table

    private static final String TABLE_DOCTOR_OFFICE = "doctor_office";

    public static final String KEY_DOCTOROFFICE_ID_DOCTOR = "id_doctor";
    public static final String KEY_DOCTOROFFICE_STREET = "street";
    public static final String KEY_DOCTOROFFICE_STREET_NUMBER = "street_number";
    public static final String KEY_DOCTOROFFICE_CAP = "cap";
    public static final String KEY_DOCTOROFFICE_CITY = "city";
    public static final String KEY_DOCTOROFFICE_PHONENUMBER  = "phone_number";
    public static final String KEY_DOCTOROFFICE_OPENTIME = "open_time";
    public static final String KEY_DOCTOROFFICE_LATITUDE = "latitude";
    public static final String KEY_DOCTOROFFICE_LONGITUDE = "longitude";
    /**
     * Nine entries, matched by the nine placeholders and bind indices 1 to 9 in
     * bulkInsertMedicsFromJSONs.
     */
    public static final String[] KEYS_DOCTOR_OFFICE = {KEY_DOCTOROFFICE_ID_DOCTOR, KEY_DOCTOROFFICE_STREET, KEY_DOCTOROFFICE_STREET_NUMBER, KEY_DOCTOROFFICE_CAP, KEY_DOCTOROFFICE_CITY, KEY_DOCTOROFFICE_PHONENUMBER,KEY_DOCTOROFFICE_OPENTIME, KEY_DOCTOROFFICE_LATITUDE, KEY_DOCTOROFFICE_LONGITUDE};

    //**** favorite pharmacy table

    private static final String TABLE_FAVORITE_PHARMACY = "favorite_pharmacy";

    public static final String KEY_PHARMACY_CODE = "code";
    public static final String KEY_PHARMACY_NAME = "name";
    public static final String KEY_PHARMACY_STREET = "street";
    public static final String KEY_PHARMACY_STREET_NUMBER = "street_number";
    public static final String KEY_PHARMACY_CITY = "city";
    public static final String KEY_PHARMACY_PHONENUMBER  = "phone_number";
    public static final String KEY_PHARMACY_LATITUDE = "latitude";
    public static final String KEY_PHARMACY_LONGITUDE = "longitude";

    public static final String[] KEYS_PHARMACY = {KEY_PHARMACY_CODE, KEY_PHARMACY_NAME, KEY_PHARMACY_STREET, KEY_PHARMACY_STREET_NUMBER, KEY_PHARMACY_CITY, KEY_PHARMACY_PHONENUMBER, KEY_PHARMACY_LATITUDE, KEY_PHARMACY_LONGITUDE};


    //**** payment table

    private static final String TABLE_PAYMENT = "payment";

    public static final String KEY_PAYMENT_DATE = "date";
    public static final String KEY_PAYMENT_AMOUNT = "name";
    public static final String KEY_PAYMENT_FISCAL_CODE = "fiscal_code";
    public static final String KEY_PAYMENT_ACCESS_CODE = "access_code";
    /**
     * getPayments reads date, amount, fiscal code and access code at indices 0 to 3 in this order.
     */
    public static final String[] KEYS_PAYMENT = {KEY_PAYMENT_DATE, KEY_PAYMENT_AMOUNT, KEY_PAYMENT_FISCAL_CODE, KEY_PAYMENT_ACCESS_CODE};

    //**** medical report table

    private static final String TABLE_MEDICAL_REPORT = "medical_report";

        //same date key as payment

    public static final String KEY_MEDICAL_REPORT_DATE = "date";
    public static final String KEY_MEDICAL_REPORT_FISCAL_CODE = "fiscal_code";
    public static final String KEY_MEDICAL_REPORT_ACCESS_CODE = "access_code";
    /**
     * getMedicalReport and getMedicalReports read date, fiscal code and access code at indices 0
     * to 2.
     */
    public static final String[] KEYS_MEDICAL_REPORT = {KEY_MEDICAL_REPORT_DATE, KEY_MEDICAL_REPORT_FISCAL_CODE, KEY_MEDICAL_REPORT_ACCESS_CODE};



    /**
     * First and last name are NOT NULL, so an insert with either one null fails and insert returns
     * -1.
     */
    private static final String CREATE_USER_TABLE = "" +
            "CREATE TABLE " + TABLE_USER + " (" +
            KEY_USER_FIRSTNAME + " TEXT NOT NULL," +
            KEY_USER_LASTNAME + " TEXT NOT NULL," +
            KEY_USER_FISCAL_CODE + " TEXT," +
            KEY_USER_EMAIL + " TEXT," +
            KEY_USER_PROFILE_IMAGE + " BLOB" +
            ")";

    private static final String CREATE_RESERVATION_TABLE = "" +
            "CREATE TABLE " + TABLE_LUCKY_RESERVATION + " (" +
            KEY_RESERVATION_DATE + " TEXT," +
            KEY_RESERVATION_HOUR + " TEXT," +
            KEY_RESERVATION_LOCATION_ADDRESS + " TEXT," +
            KEY_RESERVATION_LOCATION_LATITUDE + " REAL," +
            KEY_RESERVATION_LOCATION_LONGITUDE + " REAL," +
            KEY_RESERVATION_LOCATION_NAME + " TEXT," +
            KEY_RESERVATION_SERVICE_NAME + " TEXT," +
            KEY_RESERVATION_TURN + " TEXT" +
            ")";

    /**
     * code is the primary key, so the doctor bulk insert's INSERT OR IGNORE skips a second row
     * with the same code.
     */
    private static final String CREATE_DOCTOR_TABLE = "" +
            "CREATE TABLE " + TABLE_DOCTOR + " (" +
            KEY_DOCTOR_CODE + " INT PRIMARY KEY," +
            KEY_DOCTOR_FIRST_NAME + " TEXT," +
            KEY_DOCTOR_LAST_NAME + " TEXT," +
            KEY_DOCTOR_KIND + " TEXT," +
            KEY_DOCTOR_FAVORITE + " INT" +
            ")";

    /**
     * Offices have no key of their own, so one doctor code can own many office rows.
     */
    private static final String CREATE_DOCTOROFFICE_TABLE = "" +
            "CREATE TABLE " + TABLE_DOCTOR_OFFICE + " (" +
            KEY_DOCTOROFFICE_ID_DOCTOR + " INT," +
            KEY_DOCTOROFFICE_STREET + " TEXT," +
            KEY_DOCTOROFFICE_STREET_NUMBER + " TEXT," +
            KEY_DOCTOROFFICE_CAP  + " TEXT," +
            KEY_DOCTOROFFICE_CITY + " TEXT," +
            KEY_DOCTOROFFICE_PHONENUMBER  + " TEXT," +
            KEY_DOCTOROFFICE_OPENTIME  + " BLOB," +
            KEY_DOCTOROFFICE_LATITUDE + " REAL," +
            KEY_DOCTOROFFICE_LONGITUDE + " REAL," +
            "FOREIGN KEY(" +KEY_DOCTOROFFICE_ID_DOCTOR+") REFERENCES "
            +TABLE_DOCTOR+"("+KEY_DOCTOR_CODE+") ON DELETE CASCADE)";

    /**
     * code has no key or unique constraint, so inserting the same pharmacy twice stores two rows.
     */
    private static final String CREATE_FAVORITE_PHARMACY_TABLE = "" +
            "CREATE TABLE " + TABLE_FAVORITE_PHARMACY + " (" +
            KEY_PHARMACY_CODE + " INT," +
            KEY_PHARMACY_NAME + " TEXT," +
            KEY_PHARMACY_STREET + " TEXT," +
            KEY_PHARMACY_STREET_NUMBER  + " TEXT," +
            KEY_PHARMACY_CITY + " TEXT," +
            KEY_PHARMACY_PHONENUMBER  + " TEXT," +
            KEY_PHARMACY_LATITUDE + " REAL," +
            KEY_PHARMACY_LONGITUDE + " REAL" +
            ")";

    /**
     * Every column is NOT NULL; a payment with a null field is not stored, and insertPayment does
     * not report it.
     */
    private static final String CREATE_PAYMENT_TABLE = "" +
            "CREATE TABLE " + TABLE_PAYMENT + " (" +
            KEY_PAYMENT_DATE + " TEXT NOT NULL," +
            KEY_PAYMENT_AMOUNT + " REAL NOT NULL," +
            KEY_PAYMENT_FISCAL_CODE + " TEXT NOT NULL," +
            KEY_PAYMENT_ACCESS_CODE + " TEXT NOT NULL" +
            ")";

    private static final String CREATE_MEDICAL_REPORT_TABLE = "" +
            "CREATE TABLE " + TABLE_MEDICAL_REPORT + " (" +
            KEY_MEDICAL_REPORT_DATE + " TEXT NOT NULL," +
            KEY_MEDICAL_REPORT_FISCAL_CODE + " TEXT NOT NULL," +
            KEY_MEDICAL_REPORT_ACCESS_CODE + " TEXT NOT NULL" +
            ")";



    /**
     * Fixed-width fields, so the stored text sorts in time order, which the ORDER BY on the TEXT
     * date columns relies on.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static SaniTapDBHelper instance;

    /**
     * Only the first call builds the helper; later calls, even with another Context, keep the
     * existing instance.
     */
    public static void createInstance(Context ctx) {
        if(instance == null)
            instance = new SaniTapDBHelper(ctx);
    }

    /**
     * Returns null until createInstance has run.
     */
    public static SaniTapDBHelper getInstance() {
        return instance;
    }

    /**
     * Private, so instances come only from createInstance. SQLiteOpenHelper does not open or
     * create the file until the first getReadableDatabase or getWritableDatabase call.
     */
    private SaniTapDBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A fresh install gets the version-3 layout here, latitude and longitude included, so
        // onUpgrade never runs for it.
        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        sqLiteDatabase.execSQL(CREATE_RESERVATION_TABLE);
        sqLiteDatabase.execSQL(CREATE_DOCTOR_TABLE);
        sqLiteDatabase.execSQL(CREATE_DOCTOROFFICE_TABLE);
        sqLiteDatabase.execSQL(CREATE_FAVORITE_PHARMACY_TABLE);
        sqLiteDatabase.execSQL(CREATE_PAYMENT_TABLE);
        sqLiteDatabase.execSQL(CREATE_MEDICAL_REPORT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Going from 1 to 3 runs this block and the next one. Going from 2 to 3 runs only the
        // ALTER block.
        if(oldVersion < 2) {
            sqLiteDatabase.execSQL(CREATE_PAYMENT_TABLE);
            sqLiteDatabase.execSQL(CREATE_MEDICAL_REPORT_TABLE);
        }
        if(oldVersion < 3) {
            String query = "ALTER TABLE " +TABLE_DOCTOR_OFFICE + " ADD " + KEY_DOCTOROFFICE_LATITUDE+" REAL";
            sqLiteDatabase.execSQL(query);
            query = "ALTER TABLE " +TABLE_DOCTOR_OFFICE + " ADD " + KEY_DOCTOROFFICE_LONGITUDE+" REAL";
            sqLiteDatabase.execSQL(query);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws, so opening the file with an older helper version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    public User getUser() {
        // No selection, so this returns the first row. setUser keeps the table at one row at most.
        Cursor c = getReadableDatabase().query(TABLE_USER, KEYS_USER, null, null, null, null, null);
        User user = null;
        if(c.moveToNext()) {
            user = new User();
            user.firstName = c.getString(0);
            user.lastName = c.getString(1);
            user.fiscalCode = c.getString(2);
            user.email = c.getString(3);
            byte[] buffer = c.getBlob(4);
            if(buffer != null) {
                // decodeByteArray returns null for bytes it cannot decode, so profileImage can
                // stay null even when a blob is stored.
                user.profileImage = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
        }
        c.close();
        return user;
    }

    public boolean setUser(User user) {
        // Clears the old profile before inserting. The two steps are not in one transaction, so a
        // failed insert leaves the table empty.
        getWritableDatabase().delete(TABLE_USER, null, null);
        ContentValues cv = new ContentValues(5);
        cv.put(KEY_USER_FIRSTNAME, user.firstName);
        cv.put(KEY_USER_LASTNAME, user.lastName);
        cv.put(KEY_USER_FISCAL_CODE, user.fiscalCode);
        cv.put(KEY_USER_EMAIL, user.email);
        if(user.profileImage != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 95 is lossy, so the Bitmap read back by getUser is not
            // pixel-identical to the one stored.
            user.profileImage.compress(Bitmap.CompressFormat.JPEG, 95, bos);
            cv.put(KEY_USER_PROFILE_IMAGE, bos.toByteArray());
        } else {
            cv.putNull(KEY_USER_PROFILE_IMAGE);
        }
        // insert returns the new rowid, or -1 on failure such as a null name, so the result is
        // true only when a row was written.
        return getWritableDatabase().insert(TABLE_USER, null, cv) > 0;
    }

    public void bulkInsertMedicsFromJSONs(List<JSONObject> jsons) {
        // a doctor may appear once per office: keep the first row and add every office
        StringBuilder stringBuilderDoctor = new StringBuilder("INSERT OR IGNORE INTO " + TABLE_DOCTOR + "(");
        // Builds the column list from KEYS_DOCTOR; the trailing comma is removed just below.
        for (String field : KEYS_DOCTOR) {
            stringBuilderDoctor.append(field).append(",");
        }
        stringBuilderDoctor.deleteCharAt(stringBuilderDoctor.length() - 1);
        // The placeholder count must equal the KEYS_DOCTOR length, or compileStatement rejects the
        // SQL.
        stringBuilderDoctor.append(") VALUES (?,?,?,?,?)");
        StringBuilder stringBuilderDoctorOffice = new StringBuilder("INSERT INTO " + TABLE_DOCTOR_OFFICE + "(");
        for (String field : KEYS_DOCTOR_OFFICE) {
            stringBuilderDoctorOffice.append(field).append(",");
        }
        stringBuilderDoctorOffice.deleteCharAt(stringBuilderDoctorOffice.length() - 1);
        stringBuilderDoctorOffice.append(") VALUES (?,?,?,?,?,?,?,?,?)");

        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement statementDoctor = db.compileStatement(stringBuilderDoctor.toString());
        SQLiteStatement statementDoctorOffice = db.compileStatement(stringBuilderDoctorOffice.toString());
        // All rows go in one transaction, so either the whole list is stored or none of it is.
        db.beginTransaction();
        try {
            for (JSONObject json : jsons) {
                statementDoctor.clearBindings();
                // getInt and getString throw JSONException when a key is missing, which aborts the
                // loop and rolls back the whole batch.
                statementDoctor.bindLong(1, json.getInt("codice"));
                statementDoctor.bindString(2, json.getString("nome"));
                statementDoctor.bindString(3, json.getString("cognome"));
                statementDoctor.bindString(4, json.getString("tipo"));
                // New doctors start as non-favorite. Because of OR IGNORE, a doctor already
                // present, such as a favorite kept by deleteAllNonFavoriteDoctor, keeps its stored
                // flag.
                statementDoctor.bindLong(5, 0);
                statementDoctor.execute();

                statementDoctorOffice.clearBindings();
                // An office row is added for every JSON object, even when its doctor row was
                // ignored as a duplicate.
                statementDoctorOffice.bindLong(1, json.getInt("codice"));
                statementDoctorOffice.bindString(2,json.getString("via"));
                statementDoctorOffice.bindString(3,json.getString("civico"));
                statementDoctorOffice.bindString(4,json.getString("cap"));
                statementDoctorOffice.bindString(5,json.getString("comune"));
                String phone;
                // isNull is true both for an absent key and for an explicit JSON null, and both
                // are stored as an empty string.
                if(json.isNull("telefono"))
                    phone = "";
                else
                    phone = json.getString("telefono");
                statementDoctorOffice.bindString(6,phone);
                statementDoctorOffice.bindBlob(7, Doctor.extractOpenTime(json));
                // Only the presence of geo_medico is checked. A geo object without lat or lng
                // throws and rolls back the batch.
                if(json.has("geo_medico")) {
                    JSONObject geo = json.getJSONObject("geo_medico");
                    statementDoctorOffice.bindDouble(8, geo.getDouble("lat"));
                    statementDoctorOffice.bindDouble(9, geo.getDouble("lng"));
                }
                else {
                    // no coordinates known
                    statementDoctorOffice.bindDouble(8, -1);
                    statementDoctorOffice.bindDouble(9, -1);
                }
                statementDoctorOffice.execute();
            }
            // Skipped when an exception is thrown, so endTransaction then rolls back.
            db.setTransactionSuccessful();
        }catch(Exception e){
            // The error is only logged; callers get no signal that nothing was stored.
            Log.e(SaniTapDBHelper.class.getSimpleName(), "bulkInsertMedicsFromJSONs",e);
        }finally {
            // endTransaction commits or rolls back, and the compiled statements are closed in both
            // cases.
            db.endTransaction();
            statementDoctor.close();
            statementDoctorOffice.close();
        }

    }

    public Doctor getDoctorWithCode(int code){
        // code is an int, so concatenating it into the selection cannot change the SQL. At most
        // one row matches because code is the primary key.
        Cursor c = getReadableDatabase().query(TABLE_DOCTOR, KEYS_DOCTOR, KEY_DOCTOR_CODE + " = " + String.valueOf(code), null, null, null, null);
        try {
            if(c.moveToNext())
                return Doctor.createFromCursor(c);
            else
                return null;
        } finally {
            c.close();
        }
    }

    public Doctor[] getAllDoctors() {

        // Sorted by last name, then first name.
        Cursor c = getReadableDatabase().query(TABLE_DOCTOR, KEYS_DOCTOR, null, null, null, null, KEY_DOCTOR_LAST_NAME + "," + KEY_DOCTOR_FIRST_NAME);
        ArrayList<Doctor> list = new ArrayList<>();
        while(c.moveToNext())
            list.add(Doctor.createFromCursor(c));
        c.close();
        Doctor[] ret = new Doctor[list.size()];
        list.toArray(ret);
        return ret;
    }


    public List<Doctor> getDoctorWithPattern(String pattern){
        // Wrapping in % makes a substring match. A % or _ inside the input also acts as a
        // wildcard, and an empty input gives "%%", which matches every non-null name.
        pattern = "%"+pattern+"%";
        Cursor c = getReadableDatabase().query(TABLE_DOCTOR, KEYS_DOCTOR, KEY_DOCTOR_FIRST_NAME +" LIKE ? OR " + KEY_DOCTOR_LAST_NAME + " LIKE ?", new String[]{pattern,pattern}, null, null, KEY_DOCTOR_LAST_NAME + "," + KEY_DOCTOR_FIRST_NAME);
        ArrayList<Doctor> ret = new ArrayList<>();
        while(c.moveToNext())
            ret.add(Doctor.createFromCursor(c));
        c.close();
        return ret;
    }

    public List<Doctor> getFavoriteDoctors() {
        // Only rows set to 1 by setDoctorFavorite or stored as 1 count; new bulk rows are 0.
        Cursor c = getReadableDatabase().query(TABLE_DOCTOR, KEYS_DOCTOR, KEY_DOCTOR_FAVORITE + " = 1", null, null, null, KEY_DOCTOR_LAST_NAME + "," + KEY_DOCTOR_FIRST_NAME);
        ArrayList<Doctor> ret = new ArrayList<>();
        while(c.moveToNext())
            ret.add(Doctor.createFromCursor(c));
        c.close();
        return ret;
    }

    public void setDoctorFavorite(int doctorCode, boolean isFavorite) {
        ContentValues cv = new ContentValues(1);
        cv.put(KEY_DOCTOR_FAVORITE, isFavorite ? 1: 0);
        // An unknown code matches no row, and nothing changes.
        getWritableDatabase().update(TABLE_DOCTOR, cv, KEY_DOCTOR_CODE+" = " + doctorCode, null);
    }

    public void deleteAllNonFavoriteDoctor(){
        getWritableDatabase().delete(TABLE_DOCTOR,KEY_DOCTOR_FAVORITE + " = 0", null);
        // Removes every office row, including those of the favorite doctors kept by the line
        // above.
        getWritableDatabase().delete(TABLE_DOCTOR_OFFICE,null, null);
    }

    public int deleteDoctor(int code){
        // Returns the number of deleted doctor rows, 0 or 1 because code is the primary key.
        return getWritableDatabase().delete(TABLE_DOCTOR,KEY_DOCTOR_CODE+"="+code, null);
    }

    public DoctorOffice[] getAllDoctorOffices(){
        // Offices stored without coordinates get -1 from the bulk insert, so "> 1" leaves them
        // out. Any real latitude at or below 1 is left out too.
        Cursor c = getReadableDatabase().query(TABLE_DOCTOR_OFFICE, KEYS_DOCTOR_OFFICE, KEY_DOCTOROFFICE_LATITUDE+" > 1", null, null, null, null);
        List<DoctorOffice> list = new ArrayList<>();
        while(c.moveToNext())
            list.add(DoctorOffice.createFromCursor(c));
        c.close();
        DoctorOffice[] ret=new DoctorOffice[list.size()];
        list.toArray(ret);
        return ret;
    }

    public DoctorOffice[] getDoctorOfficeForDoctorCode(int code){
        // Returns an empty array when the doctor has no office rows.
        Cursor c = getReadableDatabase().query(TABLE_DOCTOR_OFFICE, KEYS_DOCTOR_OFFICE, KEY_DOCTOROFFICE_ID_DOCTOR+"="+code, null, null, null, null);
        List<DoctorOffice> list = new ArrayList<>();
        while(c.moveToNext())
            list.add(DoctorOffice.createFromCursor(c));
        c.close();
        DoctorOffice[] ret=new DoctorOffice[list.size()];
        list.toArray(ret);
        return ret;
    }

    public int deleteDoctorOfficeForDoctorCode(int code){
        // Returns how many office rows were removed, which can be more than one.
        return getWritableDatabase().delete(TABLE_DOCTOR_OFFICE,KEY_DOCTOROFFICE_ID_DOCTOR+"="+code,null);
    }

    //pharmacy functions
    public void insertFavoritePharmacy(Pharmacy pharmacy){
        // The column set comes from Pharmacy.generateContentValues, and the result of insert is
        // not checked.
        ContentValues cv = pharmacy.generateContentValues();
        getWritableDatabase().insert(TABLE_FAVORITE_PHARMACY,null,cv);
    }

    public void removeFromFavoritePharmacy(int pharmacyCode) {
        // Deletes every row with this code, so duplicates from repeated inserts go together.
        getWritableDatabase().delete(TABLE_FAVORITE_PHARMACY,KEY_PHARMACY_CODE+" = "+pharmacyCode,null);
    }

    public boolean isInFavoritePharmacy(int pharmacyCode) {
        // Only the code column is fetched, because the method just tests whether any row exists.
        Cursor c = getReadableDatabase().query(TABLE_FAVORITE_PHARMACY, new String[]{KEY_PHARMACY_CODE}, KEY_PHARMACY_CODE + " = " + pharmacyCode, null,null,null,null);
        boolean found = c.moveToNext();
        c.close();
        return found;
    }

    public List<Pharmacy> getFavoriteFarmacies(){
        // Sorted by pharmacy name.
        Cursor c = getReadableDatabase().query(TABLE_FAVORITE_PHARMACY,KEYS_PHARMACY,null,null,null,null,KEY_PHARMACY_NAME);
        ArrayList<Pharmacy> pharmacies = new ArrayList<>();
        while (c.moveToNext())
            pharmacies.add(Pharmacy.fromCursor(c));
        c.close();
        return pharmacies;
    }


    /**
     * Copies the fields from the three wrappers into a LuckyReservation, stores them and returns
     * the same object. A failed insert is not reported.
     */
    public LuckyReservation insertReservation(LuckyService service, LuckyLocation location, LuckyReservationTurn reservationTurn){
        SQLiteDatabase db = this.getWritableDatabase();
        LuckyReservation reservation = new LuckyReservation();
        reservation.date = reservationTurn.getDate();
        reservation.hour = reservationTurn.getHour();
        reservation.turn = reservationTurn.getTurn();
        reservation.serviceName = service.getFriendlyName();
        reservation.locationName = location.getFriendlyName();
        reservation.locationAddress = location.getFriendlyAddress();
        reservation.locationLatitude = location.getLatitude();
        reservation.locationLongitude = location.getLongitude();
        ContentValues cv = new ContentValues();
        cv.put(KEY_RESERVATION_DATE, reservation.date);
        cv.put(KEY_RESERVATION_HOUR, reservation.hour);
        cv.put(KEY_RESERVATION_TURN, reservation.turn);
        cv.put(KEY_RESERVATION_SERVICE_NAME, reservation.serviceName);
        cv.put(KEY_RESERVATION_LOCATION_NAME, reservation.locationName);
        cv.put(KEY_RESERVATION_LOCATION_ADDRESS, reservation.locationAddress);
        cv.put(KEY_RESERVATION_LOCATION_LATITUDE, reservation.locationLatitude);
        cv.put(KEY_RESERVATION_LOCATION_LONGITUDE, reservation.locationLongitude);
        db.insert(TABLE_LUCKY_RESERVATION, null, cv);
        return reservation;
    }

    public List<LuckyReservation> getReservation(){
        ArrayList<LuckyReservation> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // This order differs from the table's creation order. The indices 0 to 7 below follow this
        // array.
        String[] allColumns = {KEY_RESERVATION_LOCATION_NAME, KEY_RESERVATION_LOCATION_ADDRESS, KEY_RESERVATION_LOCATION_LATITUDE, KEY_RESERVATION_LOCATION_LONGITUDE, KEY_RESERVATION_SERVICE_NAME, KEY_RESERVATION_DATE, KEY_RESERVATION_HOUR, KEY_RESERVATION_TURN};
        Cursor c = db.query(TABLE_LUCKY_RESERVATION, allColumns, null, null, null, null, null);
        while(c.moveToNext()) {
            LuckyReservation reservation = new LuckyReservation();
            reservation.locationName = c.getString(0);
            reservation.locationAddress = c.getString(1);
            // A NULL coordinate comes back from getDouble as 0.0.
            reservation.locationLatitude = c.getDouble(2);
            reservation.locationLongitude = c.getDouble(3);
            reservation.serviceName = c.getString(4);
            reservation.date = c.getString(5);
            reservation.hour = c.getString(6);
            reservation.turn = c.getString(7);
            ret.add(reservation);
        }
        c.close();
        return ret;
    }

    public void insertPayment(Payment payment){
        ContentValues cv = new ContentValues();
        // The Date is stored as dateFormat text so getPayments can parse it back. A null date
        // throws here.
        cv.put(KEY_PAYMENT_DATE, dateFormat.format(payment.date));
        cv.put(KEY_PAYMENT_AMOUNT, payment.amount);
        cv.put(KEY_PAYMENT_FISCAL_CODE, payment.fiscalCode);
        cv.put(KEY_PAYMENT_ACCESS_CODE, payment.accessCode);
        getWritableDatabase().insert(TABLE_PAYMENT,null,cv);
    }


    public List<Payment> getPayments() throws ParseException {

        // Ascending by the date text, which is chronological given the fixed-width pattern.
        Cursor c = getReadableDatabase().query(TABLE_PAYMENT, KEYS_PAYMENT, null, null, null, null, KEY_PAYMENT_DATE);
        ArrayList<Payment> ret = new ArrayList<>();
        try {
            while (c.moveToNext()){
                Payment payment = new Payment();
                // Text not in dateFormat's pattern makes parse throw ParseException, and then no
                // payments are returned; the finally still closes the cursor.
                payment.date = dateFormat.parse(c.getString(0));
                payment.amount = c.getDouble(1);
                payment.fiscalCode = c.getString(2);
                payment.accessCode = c.getString(3);
                ret.add(payment);
            }
        } finally {
            c.close();
        }
        return ret;
    }

    public MedicalReport getMedicalReport(String fiscalCode, String accessCode) throws ParseException {
        // String.valueOf turns a null code into the text "null", so a null argument only matches
        // rows that store that text. Only the first match is returned, or null when none matches.
        Cursor c = getReadableDatabase().query(TABLE_MEDICAL_REPORT,KEYS_MEDICAL_REPORT, String.format("%s= ? AND %s= ?", KEY_MEDICAL_REPORT_FISCAL_CODE, KEY_MEDICAL_REPORT_ACCESS_CODE), new String[]{String.valueOf(fiscalCode), String.valueOf(accessCode)},null,null,null);
        MedicalReport report = null;
        try {
            if(c.moveToNext()) {
                report = new MedicalReport();
                report.date = dateFormat.parse(c.getString(0));
                report.fiscalCode = c.getString(1);
                report.accessCode = c.getString(2);
            }
        } finally {
            c.close();
        }
        return report;
    }

    public List<MedicalReport> getMedicalReports() throws ParseException {
        // DESC returns the newest report first.
        Cursor c = getReadableDatabase().query(TABLE_MEDICAL_REPORT, KEYS_MEDICAL_REPORT, null, null, null, null, KEY_MEDICAL_REPORT_DATE + " DESC");
        ArrayList<MedicalReport> ret = new ArrayList<>();
        try {
            while(c.moveToNext()){
                MedicalReport medicalReport = new MedicalReport();
                medicalReport.date = dateFormat.parse(c.getString(0));
                medicalReport.fiscalCode = c.getString(1);
                medicalReport.accessCode = c.getString(2);
                ret.add(medicalReport);
            }
        } finally {
            c.close();
        }
        return ret;
    }

    public void insertMedicalReport(MedicalReport medicalReport){
        ContentValues cv = new ContentValues(3);
        // The same dateFormat that the readers parse with, so the stored text can be read back.
        cv.put(KEY_MEDICAL_REPORT_DATE, dateFormat.format(medicalReport.date));
        cv.put(KEY_MEDICAL_REPORT_FISCAL_CODE, medicalReport.fiscalCode);
        cv.put(KEY_MEDICAL_REPORT_ACCESS_CODE, medicalReport.accessCode);
        getWritableDatabase().insert(TABLE_MEDICAL_REPORT, null, cv);
    }
}
