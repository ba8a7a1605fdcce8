/*
 * Wraps the app's HTTP calls to several backend services behind one AQuery instance held in a
 * static singleton; createInstance must run before getInstance returns anything but null. Each
 * request method builds a URL from a public static endpoint string plus a path and passes AQuery
 * either the caller's callback or an inner AjaxCallback. That inner callback parses the JSON reply
 * into wrapper objects and forwards the result, URL and status to the caller's callback. On a
 * non-200 code or a parse failure the caller typically gets null, sometimes with the status
 * changed to TRANSFORM_ERROR. The endpoint fields are mutable statics, so their value at call time
 * decides which host is contacted.
 */
package com.gallelor.sanitap.support.client;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallelor.sanitap.activity.animals.VeterinarySearchParameters;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.wrapper.Animal;
import com.gallelor.sanitap.wrapper.EmergencyMedical;
import com.gallelor.sanitap.wrapper.EmergencyRoom;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyReservationTurn;
import com.gallelor.sanitap.wrapper.LuckyService;
import com.gallelor.sanitap.wrapper.Notification;
import com.gallelor.sanitap.wrapper.OperationCenter;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaniTapClient {	
	/**
	 * Milliseconds, so 10 seconds; most requests pass it to AQuery's timeout on the callback that
	 * AQuery actually runs.
	 */
	public final static int DEFAULT_REQUEST_TIMEOUT = 10000;
	
	/**
	 * Assigned only by createInstance. A second createInstance call replaces it with a new client
	 * bound to the new Context, and holders of the old instance keep using the old AQuery.
	 */
	private static SaniTapClient singleton;
	
	private static final String LOG_TAG = SaniTapClient.class.getSimpleName();

    /**
     * The endpoint fields below copy this string when the class is initialised. Reassigning
     * END_POINT_BASE_URL later therefore does not move them; each must be changed on its own.
     * getEmergencyRoomStatusOld and getPayment read this field directly at call time.
     */
    public static String END_POINT_BASE_URL = "https://api.clinic.example/lucky/";
	private static final String PAYMENT_REQUEST_BASE_URL = "https://test4.constriv.com/cg301/servlet/PaymentInitHTTPMobileServlet";
	
	public static String CASEDIRIPOSO_BASE_URL = "http://backoffice.carehomes.example/api/v1/";
	public static String VETERINARY_ENDPOINT = END_POINT_BASE_URL;
	public static String MEDICI_ENDPOINT = END_POINT_BASE_URL;
	public static String GUARDIA_MEDICA_ENDPOINT = END_POINT_BASE_URL;
	public static String FARMACIE_ENDPOINT = END_POINT_BASE_URL;
	public static String LUCKY_ENDPOINT = END_POINT_BASE_URL;
	public static String RITIRO_REFERTI_ENDPOINT = END_POINT_BASE_URL;
	public static String PHONE_REGISTRATION_ENDPOINT = END_POINT_BASE_URL;
	public static String DEPENDENCY_SECTION_ENDPOINT = "https://notify.agency.example/apis/get_dipendenze_sedi";
	public static String OSPEDALI_URL = "https://er-status.region.example/codePS";
	public static Boolean LUCKY_AVAILABILITY = true;
	public static String LUCKY_UNAVAILABLE_MESSAGE = "";
	public static String URL_PRELIEVO_SENZA_CODA = "";
	public static String NOTIFICATION_SERVER_URL = "https://notify.agency.example/api/v1/";

	/**
	 * Concatenated once at class initialisation. A later assignment to NOTIFICATION_SERVER_URL
	 * changes where registerPushToken posts, but not this base, which the list, read, trash and
	 * count calls use.
	 */
	public final static String NOTIFICATION_BASE_URL = NOTIFICATION_SERVER_URL + "push_notifications/";

	/**
	 * 5 * 60 * 1000 = 300000 ms. Cached GETs pass it to AQuery as the cache expiry, so a repeat of
	 * the same URL within five minutes can be answered from the cache instead of the network.
	 */
	public final static int DEFAULT_CACHE_DURATION = 5 * 60 * 1000; /* 5 minutes */
	public final static int DEBUG_CACHE_DURATION = 5 * 60 * 1000;
	public final static String PAYMENT_SUCCESS_CALLBACK_PAGE = "http://www.payment_done.it/";
	public final static String PAYMENT_MERCHANT_CALLBACK_PAGE = "http://api.clinic.example/lucky/apis/payment_callback_and_chiudi_pagamento";
	public final static String PAYMENT_ERROR_CALLBACK_PAGE = "http://www.payment_error.it/";
	
	private static final int REGISTER_REQUEST_TIMEOUT = 10000;

	/**
	 * The one AQuery that issues every request; it is built from the Context given to
	 * createInstance.
	 */
	private AQuery _aQuery;

	private static final String serverUrl = "https://us-central1-YOUR_PROJECT_ID.cloudfunctions.net/sanitapConf";
	
	private SaniTapClient(Context ctx) {
		this._aQuery = new AQuery(ctx);
	}
	
	/**
	 * Must be called, typically once at startup, before any getInstance call. It also passes
	 * serverUrl to the remote configuration hook.
	 */
	public static void createInstance(Context ctx) {
		singleton = new SaniTapClient(ctx);
		RemoteConfigurableSaniTapClientKt.configure(serverUrl);
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static SaniTapClient getInstance() {
		return singleton;
	}
	
	public AQuery getClient() {
		return this._aQuery;
	}
	
	/**
	 * Every cached GET goes through this, except getRetirementStructureInfo and
	 * getRetirementGallery, which pass DEFAULT_CACHE_DURATION directly; both routes give the same
	 * 300000 ms.
	 */
	private int cacheDuration() {
		return DEFAULT_CACHE_DURATION;
	}
	
	/**
	 * Sends a POST whose JSON body has the shape {"app_id_phone": {phone_number, app_id, os: 0}},
	 * with os sent as a number. The caller's own callback is configured and fired, so it must be
	 * typed for JSONObject.
	 */
	public void registerPhoneNumber(String phoneNumber, String deviceToken, AjaxCallback<JSONObject> callback) {
		String url = PHONE_REGISTRATION_ENDPOINT + "app_id_phones";
		
		Log.i("[Api]", "calling: " + url);

		// Prepare content to send
		StringEntity entity = null;
		try {
			JSONObject params = new JSONObject();
			params.put("phone_number", phoneNumber);
			params.put("app_id", deviceToken);
			params.put("os", 0);

			JSONObject paramsContainer = new JSONObject();
			paramsContainer.put("app_id_phone", params);

			entity = new StringEntity(paramsContainer.toString());
			Log.i("api",paramsContainer.toString());

		} catch (Exception e) {
			// A failure while building the body is only logged here; the request below is still
			// configured and sent.
			Log.e("Exception",e.getMessage());
		}

		// "%entity" is AQuery's key for a raw request body, so the JSON string goes out as-is
		// rather than form-encoded. The Content-Type header labels it as JSON.
		callback.url(url)
				.type(JSONObject.class)
				.method(AQuery.METHOD_POST)
				.header("Content-Type", "application/json")
				.header("Accept", "application/json")
				.param("%entity", entity)
				.timeout(REGISTER_REQUEST_TIMEOUT );

		_aQuery.ajax(callback);

	}

	/**
	 * Sends the same body as registerPhoneNumber plus the confirmation token, as a PUT. The path
	 * id is always 1, and the phone and device are identified only by the body fields.
	 */
	public void confirmPhoneNumber(String phoneNumber, String deviceToken, String confirmToken, AjaxCallback<JSONObject> callback) {
		String url = PHONE_REGISTRATION_ENDPOINT + "app_id_phones/1";

		Log.i("[Api]", "calling: " + url);

		// Prepare content to send
		StringEntity entity = null;
		try {
			JSONObject params = new JSONObject();
			params.put("phone_number", phoneNumber);
			params.put("app_id", deviceToken);
			params.put("token", confirmToken);
			params.put("os", 0);

			JSONObject paramsContainer = new JSONObject();
			paramsContainer.put("app_id_phone", params);

			entity = new StringEntity(paramsContainer.toString());
		} catch (Exception e) {
		}

		callback.url(url)
				.type(JSONObject.class)
				.method(AQuery.METHOD_PUT)
				.header("Content-Type", "application/json")
				.header("Accept", "application/json")
				.param("%entity", entity)
				.timeout(REGISTER_REQUEST_TIMEOUT );

		_aQuery.ajax(callback);

	}

	/**
	 * Cached GET with no parsing: the raw JSONArray goes straight to the caller. The timeout is
	 * set on the caller's callback before AQuery receives it.
	 */
	public void getMedics(AjaxCallback<JSONArray> callback) {
		String url = MEDICI_ENDPOINT + "apis/lista_medici";
		
		
		Log.i("[Api]", "calling: " + url);
				
		callback.timeout(DEFAULT_REQUEST_TIMEOUT);
		this._aQuery.ajax(url, JSONArray.class,cacheDuration(), callback);
	}
	
	public void getAvailablePharmacy(Date date, final AjaxCallback<Pharmacy[]> callback) {
		String url = FARMACIE_ENDPOINT + "apis/lista_turni_farmacie";			
		
		Log.i("[Api]", "calling: " + url);
		
		// Without a date, no at parameter is sent. With one, the moment is appended as ?at= in the
		// yyyy-MM-dd'T'HH:mm shape, so dates in the same minute produce the same URL and share a
		// cache entry.
		if (date != null) {		
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC-0"));
			
			url += "?at=" + dateFormat.format(date);
		}
		
		// Unwraps each element's "farmacia" object. A failing element leaves a null slot at its
		// index, so the array keeps the server's length and order. Example: three elements where
		// the second lacks "farmacia" give [p0, null, p2], and callers must skip nulls.
		AjaxCallback<JSONArray> innerCallback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {				
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					Pharmacy[] ret = new Pharmacy[object.length()];
					
					for (int i=0; i<object.length(); i++) {
						try {
							ret[i] = Pharmacy.fromJSON(object.getJSONObject(i).getJSONObject("farmacia"));
						} catch (JSONException exception) {
						}
					}
					
					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}			
		};
		
		// File-cached for cacheDuration(). The cache key is the full URL, so a different at value
		// bypasses an earlier cached answer.
		innerCallback.url(url)
		  		     .type(JSONArray.class)				
		  		     .timeout(DEFAULT_REQUEST_TIMEOUT)
		  		     .expire(cacheDuration())
	  			     .fileCache(true);

		this._aQuery.ajax(innerCallback);
	}
	
	public void getEmergencyMedical(AjaxCallback<ArrayList<EmergencyMedical>> callback) {
		String url = GUARDIA_MEDICA_ENDPOINT + "apis/lista_ambulatori";
		
		Log.i("[Api]", "calling: " + url);
			
		// Unlike the pharmacy list, an element that fails to parse is logged and left out, so the
		// list can be shorter than the server's array. A non-200 code gives the caller null.
		AjaxCallback<JSONArray> innerCallback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					ArrayList<EmergencyMedical> ret = new ArrayList<>(object.length());
					
					for (int i=0; i<object.length(); i++) {
						try {
							ret.add(EmergencyMedical.fromJSON(object.getJSONObject(i).getJSONObject("ambulatorio")));
						} catch (JSONException exception) {
							Log.e(LOG_TAG, "Cant deserialize emergency_medical payload: ", exception);
						}
					}
					
					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}			
		};
		
		innerCallback.url(url)
		  		     .type(JSONArray.class)				
		  		     .expire(cacheDuration())
	  			     .fileCache(true)
	  			     .timeout(DEFAULT_REQUEST_TIMEOUT);
	
		this._aQuery.ajax(innerCallback);
	}
	
	/**
	 * Same pattern as getEmergencyMedical, but on the operating-centre path: each element's
	 * "centrale_operativa" object is parsed, and bad elements are logged and dropped.
	 */
	public void getOperatingCenter(AjaxCallback<List<OperationCenter>> callback) {
		String url = GUARDIA_MEDICA_ENDPOINT + "apis/lista_centrali_operative";
		
		Log.i("[Api]", "calling: " + url);
			
		AjaxCallback<JSONArray> innerCallback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					ArrayList<OperationCenter> ret = new ArrayList<>(object.length());
					
					for (int i=0; i<object.length(); i++) {
						try {
							ret.add(OperationCenter.fromJSON(object.getJSONObject(i).getJSONObject("centrale_operativa")));
						} catch (JSONException exception) {
							Log.e(LOG_TAG, "Cant deserialize operation_center payload: ", exception);
						}
					}
					
					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}			
		};
		
		innerCallback.url(url)
		  		     .type(JSONArray.class)				
		  		     .expire(cacheDuration())
	  			     .fileCache(true)
	  			     .timeout(DEFAULT_REQUEST_TIMEOUT);
	
		this._aQuery.ajax(innerCallback);
	}
	
	/**
	 * Each array element is parsed as an emergency room directly, with no wrapper key. Any
	 * Exception, not only JSONException, drops just that element. No expiry or file cache is set
	 * here, unlike the lists above.
	 */
	public void getEmergencyRoomStatusOld(AjaxCallback<ArrayList<EmergencyRoom>> callback) {
		String url = END_POINT_BASE_URL + "apis/lista_ps";
		
		Log.i("[Api]", "calling: " + url);
			
		AjaxCallback<JSONArray> innerCallback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					ArrayList<EmergencyRoom> ret = new ArrayList<>(object.length());
					
					for (int i=0; i<object.length(); i++) {
						try {
							ret.add(EmergencyRoom.fromJSON(object.getJSONObject(i)));
						} catch (Exception exception) {
							Log.e(LOG_TAG, "Cant deserialize emergency room payload: ", exception);
						}
					}
					
					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}			
		};
		
		innerCallback.url(url)
		  		     .type(JSONArray.class)				
	  			     .timeout(DEFAULT_REQUEST_TIMEOUT);
	
		this._aQuery.ajax(innerCallback);
	}
	/**
	 * Same parsing and drop-on-failure rule as getEmergencyRoomStatusOld, but read from
	 * OSPEDALI_URL at call time. The reply is never cached.
	 */
	public void getERStatus(AjaxCallback<ArrayList<EmergencyRoom>> callback) {
		String url = OSPEDALI_URL;

		Log.i("[Api]", "calling: " + url);

		AjaxCallback<JSONArray> innerCallback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					ArrayList<EmergencyRoom> ret = new ArrayList<>(object.length());

					for (int i=0; i<object.length(); i++) {
						try {
							EmergencyRoom er = EmergencyRoom.fromJSON(object.getJSONObject(i));
							ret.add(er);
						} catch (Exception exception) {
							Log.e(LOG_TAG, "Cant deserialize emergency room payload: ", exception);
						}
					}

					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}
		};

		innerCallback.url(url)
				.type(JSONArray.class)
				.timeout(DEFAULT_REQUEST_TIMEOUT);

		this._aQuery.ajax(innerCallback);
	}
	
	/**
	 * Asks for one emergency room by PRS_CODE. Only element 0 of the returned array is used, and
	 * any extra elements are ignored.
	 */
	public void getERStatus(String erCode, AjaxCallback<EmergencyRoom> callback) {
		String url = OSPEDALI_URL + "?PRS_CODE=" + erCode;

		Log.i("[Api]", "calling: " + url);

		AjaxCallback<JSONArray> innerCallback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					EmergencyRoom er = null;
					// An empty array or a missing body makes this line throw. The broad catch
					// turns that into a null result, while the status still carries the 200 code.
					try {
                        er = EmergencyRoom.fromJSON(object.getJSONObject(0));
                    } catch (Exception exception) {
						Log.e(LOG_TAG, "Cant deserialize emergency room payload: ", exception);
					}

					callback.callback(url, er, status);
				} else {
					callback.callback(url, null, status);
				}
			}
		};

		innerCallback.url(url)
				.type(JSONArray.class)
				.timeout(DEFAULT_REQUEST_TIMEOUT);

		this._aQuery.ajax(innerCallback);
	}
	
	/**
	 * Keeps only services that are not hidden and have available hours. The whole list is
	 * all-or-nothing: any exception, including one from a null body, sets TRANSFORM_ERROR and
	 * hands the caller null. The HTTP code is not checked first, so a failed request with no body
	 * also reaches the caller as TRANSFORM_ERROR.
	 */
	public void getLuckyService(final AjaxCallback<List<LuckyService>> callback) {
		String url = LUCKY_ENDPOINT + "apis/services";
		
		Log.i("[Api]", "calling: " + url);
			
		this._aQuery.ajax(url, JSONArray.class, cacheDuration(), new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {								
				ArrayList<LuckyService> ret;
				
				
				try {					
					ret = new ArrayList<> (object.length());
					
					for (int i=0; i<object.length(); i++) {
						JSONObject json = object.getJSONObject(i).getJSONObject("service");
						
						LuckyService luckyService = LuckyService.fromJSON(json);
						if (!luckyService.isHide() && luckyService.hasAvailableHours()) {
							ret.add(luckyService);
						}
					}
				} catch (Exception exception) {
					Log.e(LOG_TAG, "getLuckyService", exception);
					status.code(AjaxStatus.TRANSFORM_ERROR);
					ret = null;
				}
				
				callback.callback(url, ret, status);
			}			
		});
	}
	
	/**
	 * Same all-or-nothing rule as getLuckyService. Entries sit under "queue_room" and are filtered
	 * only on isHide, with no hours check.
	 */
	public void getLuckyLocation(final AjaxCallback<List<LuckyLocation>> callback) {
		String url = LUCKY_ENDPOINT + "apis/queue_rooms";
		
		Log.i("[Api]", "calling: " + url);
					
		this._aQuery.ajax(url, JSONArray.class, cacheDuration(), new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {								
				ArrayList<LuckyLocation> ret;
				
				try {					
					ret = new ArrayList<> (object.length());
					
					for (int i=0; i<object.length(); i++) {
						JSONObject json = object.getJSONObject(i).getJSONObject("queue_room");
						LuckyLocation lucky_location = LuckyLocation.fromJSON(json);
						if (!lucky_location.isHide()) {
							ret.add(LuckyLocation.fromJSON(json));
						}
					}
				} catch (Exception exception) {
					Log.e(LOG_TAG, "getLuckyService", exception);
					status.code(AjaxStatus.TRANSFORM_ERROR);
					ret = null;
				}
				
				callback.callback(url, ret, status);
			}			
		});
	}
	
	/**
	 * This ajax overload with a params map makes AQuery send service_id as a POST form field. The
	 * ?service_id= in the log line only mirrors that value for reading, and nothing is cached.
	 */
	public void getAvailableHoursForService(int service_id, final AjaxCallback<LuckyDateController> callback) {
		String url = LUCKY_ENDPOINT + "apis/available_hours";		
		
		Log.i("[Api]", "calling: " + url + "?service_id=" + String.valueOf(service_id));
		
		
		Map<String,Integer> params = new HashMap<>(1);		
		params.put("service_id", service_id);
		
		this._aQuery.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {								
				LuckyDateController luckyDateController = null;
                Log.i("Debug","init");
				// LuckyDateController parses the raw array. If its constructor throws
				// JSONException, the caller gets null with AQuery's status left unchanged, so
				// callers must check the result as well as the code.
				try {					
					luckyDateController = new LuckyDateController(object);
				} catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception",e.toString());
				}
				
				callback.callback(url, luckyDateController, status);
			}			
		});

	}
	
	public void requestReservation(String uuid, String telephone, int serviceId, String date, String hour, final AjaxCallback<LuckyReservationTurn> callback) {
		String url = LUCKY_ENDPOINT + "apis/request_reservation";
		
		Log.i("[Api]", "calling: " + url);
		
		// The body carries telephone, serviceId, date and hour as given, plus a fixed device value
		// of "Android". It is sent as UTF-8 JSON.
		JSONObject params = new JSONObject();
		try {
			params.put("telephone", telephone);
			params.put("serviceId", serviceId);
			params.put("date", date);
			params.put("hour", hour);
			params.put("device", "Android");			
			
			AjaxCallback<JSONObject> innerCallback = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {					
					LuckyReservationTurn reservationTurn = null;
					
					// Any failure to build a turn from the reply, including a null body after an
					// HTTP error, yields null. The status is passed through untouched, so callers
					// must look at both.
					try {
						reservationTurn = LuckyReservationTurn.fromJSON(object);						
					} catch (Exception e) {
						//If we are here, reservation was not created
					}
					
					callback.callback(url, reservationTurn, status);
				}				
			};

			innerCallback.url(url)
					.type(JSONObject.class)
					.method(AQuery.METHOD_POST)
					.header("Content-Type", "application/json")
					.param("%entity", new StringEntity(params.toString(), "UTF-8"));

			this._aQuery.ajax(innerCallback);
		} catch (JSONException exception) {
			Log.e(LOG_TAG, "requestReservation", exception);
			callback.callback(url, null, new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, ""));
		}
	}

	public void getReservations(String telephone, final AjaxCallback<ArrayList<LuckyReservation>> callback) {
		// Normalises the number to international form, so "123" becomes "+123". URLEncoder then
		// turns it into "%2B123", so the server doesn't read the plus as a space.
		if (!telephone.startsWith("+")) {
			telephone = "+" + telephone;
		}
		String url = "";
		try {						
			url = LUCKY_ENDPOINT + "apis/get_reservations?from=" + URLEncoder.encode(telephone, "UTF-8");
			
			Log.i("[Api]", "calling: " + url);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "getReservations", e);
		}
		
		this._aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {								
				// Starts from an empty list, so a non-200 reply reaches the caller as an empty
				// list rather than null. Only a parse failure on a 200 reply gives null with
				// TRANSFORM_ERROR.
				ArrayList<LuckyReservation> reservations = new ArrayList<>();
				
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					try {
						int count = object.length();
						for (int i=0; i<count; i++) {
							reservations.add(LuckyReservation.fromJSON(object.getJSONObject(i).getJSONObject("reservation")));
						}
					} catch (Exception exeption) {
						status.code(AjaxStatus.TRANSFORM_ERROR);
						reservations = null;
					}
				}
				
				callback.callback(url, reservations, status);
			}			
		});		
	}
	
	/**
	 * Posts a cancellation in which the id argument travels under the serviceId field, next to
	 * telephone and device. The caller's String callback is fired directly and receives the raw
	 * reply text.
	 */
	public void deleteReservation(String telephone, int id, AjaxCallback<String> callback) {
		String url = LUCKY_ENDPOINT + "apis/request_cancellation";
		
		Log.i("[Api]", "calling: " + url);
		
		try {
			JSONObject params = new JSONObject();
			params.put("telephone", telephone);			
			params.put("device", "Android");
			params.put("serviceId", id);
			
			callback.url(url)
					.type(String.class)
					.method(AQuery.METHOD_POST)
					.header("Content-Type", "application/json")
					.param("%entity", new StringEntity(params.toString(), "UTF-8"));

			this._aQuery.ajax(callback);
		} catch (Exception e) {
			Log.e(LOG_TAG, "requestReservation", e);
			callback.callback(url, null, new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, ""));
		}
	}
	
	public void getMedicalReports(String fiscalCode, String accessCode, AjaxCallback<JSONObject> callback) {
		// Both codes are URL-encoded into the query string. The log line prints only the path, so
		// the codes never reach the log.
		String url = RITIRO_REFERTI_ENDPOINT + String.format("apis/get_referti?codfisc=%s&codacc=%s", URLEncoder.encode(fiscalCode), URLEncoder.encode(accessCode));
		
		Log.i("[Api]", "calling: " + RITIRO_REFERTI_ENDPOINT + "apis/get_referti");
		
		callback.timeout(DEFAULT_REQUEST_TIMEOUT);
		
		// Only this inner callback goes to AQuery. It forwards object and status unchanged, so the
		// timeout set on the caller's callback above has no effect on the request.
		AjaxCallback<JSONObject> innerCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				callback.callback(url, object, status);
			}			
		};
		
		innerCallback.url(url)
					 .timeout(DEFAULT_REQUEST_TIMEOUT)
					 .type(JSONObject.class);
		
		this._aQuery.ajax(innerCallback);
	}
	
	public void getPayment(String fiscalCode, String accessCode, AjaxCallback<JSONObject> callback) {
		// Same shape as getMedicalReports, but built on END_POINT_BASE_URL, read at call time,
		// rather than RITIRO_REFERTI_ENDPOINT.
		String url = END_POINT_BASE_URL + String.format("apis/get_pagamenti?codfisc=%s&codacc=%s", URLEncoder.encode(fiscalCode), URLEncoder.encode(accessCode));
		
		Log.i("[Api]", "calling: " + END_POINT_BASE_URL + "apis/get_pagamenti");
		
		callback.timeout(DEFAULT_REQUEST_TIMEOUT);
		
		AjaxCallback<JSONObject> innerCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				callback.callback(url, object, status);
			}
		};
		
		innerCallback.url(url)
					 .timeout(DEFAULT_REQUEST_TIMEOUT)
					 .type(JSONObject.class);
		
		this._aQuery.ajax(innerCallback);
	}
	
	public void getPaymentReceipt(String fiscalCode, String accessCode, AjaxCallback<JSONArray> callback) {
	}
	
	public void getPaymentPage(double price, String trackID, String barCodes, String accessCodes, String reservationCodes, 
							   String callbackSuccess, String callbackError, AjaxCallback<String> callback) {
		
		// Locale.ENGLISH with %.2f always gives a dot separator and two decimals: 12.5 becomes
		// "12.50" whatever the device locale. The callback URLs, track id and the three code lists
		// are URL-encoded.
		String url = PAYMENT_REQUEST_BASE_URL + String.format(Locale.ENGLISH, "?id=YOUR_MERCHANT_ID&password=YOUR_MERCHANT_PASSWORD&action=4&langid=ITA&currencycode=978&amt=%.2f&responseURL=%s&errorURL=%s&trackid=%s&page=APP&udf1=%s&udf2=%s&udf3=%s",
															  price, URLEncoder.encode(callbackSuccess), URLEncoder.encode(callbackError), 
															  URLEncoder.encode(trackID), URLEncoder.encode(barCodes), URLEncoder.encode(accessCodes), URLEncoder.encode(reservationCodes));
		
		// Only the base URL is logged, so the query with its parameters stays out of the log.
		Log.i("[Api]", "calling: " + PAYMENT_REQUEST_BASE_URL);
		
		// The whole payload sits in the query string, and the POST carries no body. The reply is
		// delivered to the caller as a String.
		callback.url(url)
				.timeout(DEFAULT_REQUEST_TIMEOUT)	
				.type(String.class)
				.method(AQuery.METHOD_POST);
		
		this._aQuery.ajax(callback);
	}

	public void getVeterinatyConfigurations(AjaxCallback<VeterinaryConfiguration> callback) {
		String url = VETERINARY_ENDPOINT + "apis/configurazione_veterinaria";
		
		Log.i("[Api]", "calling: " + url);
				
		// Branches on a null body rather than on the status code. A body that fails to parse
		// yields null with TRANSFORM_ERROR, and a missing body yields null with AQuery's own
		// status.
		this._aQuery.ajax(url, JSONObject.class,cacheDuration(), new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {												
				if (object != null) {
					VeterinaryConfiguration ret;
					
					try {
						ret = VeterinaryConfiguration.fromJSON(object);
					} catch (Exception e) {
						Log.e(LOG_TAG, "getVeterinatyConfigurations", e);
						
						ret = null;
						status.code(AjaxStatus.TRANSFORM_ERROR);
					}
					
					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}		
		});
	}
	
	public void getAnimals(int pageStart, int pageSize, VeterinarySearchParameters searchParameters, AjaxCallback<List<Animal>> callback) {
		// offset and limit come straight from pageStart and pageSize. The log below runs before
		// any filter is appended, so it shows only the paging part.
		String url = VETERINARY_ENDPOINT + "apis/lista_veterinaria?offset=" + pageStart + "&limit=" + pageSize;
				
		Log.i("[Api]", "calling: " + url);
		
		if (searchParameters != null) {			
			// A zero sign skips the age filter, positive means older than, and negative means
			// younger than. Example: sign 1, age 3, size "Tutte", gender null and adoptability 2
			// append "&eta_more_than=3&adottabilita=0".
			if (searchParameters.ageFilterSign != 0) {
				if (searchParameters.ageFilterSign > 0) {
					url += "&eta_more_than=" + searchParameters.age;
				} else {
					url += "&eta_less_than=" + searchParameters.age;
				}
			}
			
			if (searchParameters.gender != null) {
				url += "&sesso=" + URLEncoder.encode(searchParameters.gender);
			}
			
			// "tutte" in any letter case means no filter, so the parameter is left out entirely.
			if (searchParameters.size != null && !searchParameters.size.equalsIgnoreCase("tutte")) {
				url += "&taglia=" + URLEncoder.encode(searchParameters.size);
			}

			if (searchParameters.race != null && !searchParameters.race.equalsIgnoreCase("tutte")) {
				url += "&razza=" + URLEncoder.encode(searchParameters.race);
			}
			
			if (searchParameters.adoptability != 0) {
				// Any non-zero value other than 1 sends "0", so both 2 and -1 become
				// adottabilita=0.
				url += "&adottabilita=" + (searchParameters.adoptability == 1 ? "1" : "0"); 
			}
		}					
		
		// One element that fails to parse discards the whole page with TRANSFORM_ERROR. A null
		// body passes AQuery's status through with a null list.
		this._aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object,AjaxStatus status) {
				if (object != null) {
					List<Animal> ret;
					
					try {
						ret = new ArrayList<>(object.length());
						
						for (int i=0; i<object.length(); i++) {
							ret.add(Animal.fromJSON(object.getJSONObject(i).getJSONObject("veterinaria")));
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, "getAnimals", e);
						
						ret = null;
						status.code(AjaxStatus.TRANSFORM_ERROR);
					}
					
					callback.callback(url, ret, status);
				} else {
					callback.callback(url, null, status);
				}
			}			
		});
	}
	
	/*
	 * Retirement 
	 */
	public void getRetirementStructuresIndex(final AjaxCallback<RetirementStructureSummary[]> callback) {
		// Runs two chained GETs. The first fetches the structure summaries; the second fetches
		// availability, whose seat counts are copied into the matching summaries before the array
		// reaches the caller. Summaries that fromJSON returns as null are dropped.
		String url = CASEDIRIPOSO_BASE_URL + "structure/all?_format=json";		
		
		Log.i("[Api]", "calling: " + url);
				
		this._aQuery.ajax(url, JSONObject.class, cacheDuration(), new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {	
				super.callback(url, object, status);
				
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					try {					
						JSONArray body = object.getJSONArray("body");
						List<RetirementStructureSummary> tmpList = new ArrayList<>(body.length());
						
						for (int i=0; i<body.length(); i++) {						
							RetirementStructureSummary summary = RetirementStructureSummary.fromJSON(body.getJSONObject(i));
							
							if (summary != null) {
								tmpList.add(summary);
							}							
						}
						
						final RetirementStructureSummary[] ret = new RetirementStructureSummary[tmpList.size()];
						tmpList.toArray(ret);
						
						
						// From here on, url holds the availability address, so the caller receives
						// that URL on every path that reaches the second request.
						url = CASEDIRIPOSO_BASE_URL + "structure/all/availability?_format=json";
						
						_aQuery.ajax(url, JSONObject.class, cacheDuration(), new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object, AjaxStatus status) {	
								super.callback(url, object, status);
																
								if (status.getCode() == HttpURLConnection.HTTP_OK) {
									try {					
										JSONArray body = object.getJSONArray("body");
										
										for (int i=0; i<body.length(); i++) {
											JSONObject availabilily = body.getJSONObject(i);	
																						
											String code = availabilily.getString("codice");
											
											// A linear scan on symbol for each availability row,
											// costing summaries × rows comparisons. A row whose
											// code matches no summary is ignored, and a summary
											// with no row keeps whatever seat values fromJSON gave
											// it.
											for (RetirementStructureSummary structure: ret) {
												if (structure.symbol.equals(code)) {
													structure.availableSeat =  availabilily.getInt("postiTeorici");
													structure.occupiedSeat =  availabilily.getInt("postiOccupati");
													break;
												}
											}
										}
										
										callback.callback(url, ret, status);
									} catch (JSONException e) {
										callback.callback(url, null, status);
									}
								} else {
									// A failed availability request still delivers the summaries
									// without seat counts. A malformed availability body on a 200
									// reply yields null instead.
									callback.callback(url, ret, status);
								}							
							}			
						});
					} catch (JSONException e) {
						callback.callback(url, null, status);
					}
				} else {
					callback.callback(url, null, status);
				}
			}			
		});
	}
	
	public void getRetirementStructureInfo(String code, final AjaxCallback<RetirementStructureInfo> callback) {
		String url = CASEDIRIPOSO_BASE_URL + "structure/" + code + "/information?_format=json";
		
		Log.i("[Api]", "calling: " + url);
		
		// The whole "body" array goes to RetirementStructureInfo.fromJSON. A missing body on a 200
		// reply gives the caller null with the 200 status.
		this._aQuery.ajax(url, JSONObject.class, DEFAULT_CACHE_DURATION, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {								
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					try {					
						RetirementStructureInfo ret = RetirementStructureInfo.fromJSON(object.getJSONArray("body"));
						
						callback.callback(url, ret, status);
					} catch (JSONException e) {
						callback.callback(url, null, status);
					}
				} else {
					callback.callback(url, null, status);
				}				
			}			
		});
	}
	
	public void getRetirementGallery(String code, final AjaxCallback<String[]> callback) {
		String url = CASEDIRIPOSO_BASE_URL + "structure/" + code + "/gallery?_format=json";		
		
		Log.i("[Api]", "calling: " + url);
		
		// Collects each picture's "url" string in body order. Any exception, even from a single
		// bad element, makes the whole result null.
		this._aQuery.ajax(url, JSONObject.class, DEFAULT_CACHE_DURATION, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {								
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					try {					
						JSONArray pictures = object.getJSONArray("body");
						String[] ret = new String[pictures.length()];
						
						for (int i=0; i<ret.length; i++) {
							ret[i] = pictures.getJSONObject(i).getString("url");
						}
						
						callback.callback(url, ret, status);
					} catch (Exception e) {
						callback.callback(url, null, status);
					}
				} else {
					callback.callback(url, null, status);
				}				
			}			
		});
	}
	
	/**
	 * Posts a body of the shape {key: {phone_number, token, operating_system: "android"}} to the
	 * "firebases" path under NOTIFICATION_SERVER_URL, read at call time.
	 */
	public void registerPushToken(String phoneNumber, String token, AjaxCallback<JSONObject> callback) {
		try	{
			JSONObject inner = new JSONObject();
			inner.put("phone_number", phoneNumber);
			inner.put("token", token);
			inner.put("operating_system", "android");
			
			JSONObject params = new JSONObject();
			params.put("firebase",inner);
			
			callback.url(NOTIFICATION_SERVER_URL + "firebases")
					.type(JSONObject.class)
					.method(AQuery.METHOD_POST)
					.header("Content-Type", "application/json")
					.param("%entity", new StringEntity(params.toString(), "UTF-8"));

			this._aQuery.ajax(callback);
		} catch (Exception e) {
			Log.i("error",e.toString());
		}
	}
	
	public void getNotifications(String phoneNumber, AjaxCallback<List<Notification>> callback) {
		String url = NOTIFICATION_BASE_URL + "?phone_number=" + URLEncoder.encode(phoneNumber);
		
		Log.i("[Api]", "calling: " + url);
		
		// The reply is fetched as a plain String so Gson, rather than org.json, can map it to
		// Notification objects.
		this._aQuery.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					// The anonymous TypeToken subclass keeps the List<Notification> element type,
					// which a plain List.class would lose to erasure. Without it, Gson would
					// produce untyped maps.
					Type collectionType = new TypeToken<List<Notification>>(){}.getType();
					
					try {
						List<Notification> notifications = new Gson().fromJson(object, collectionType);
						
						callback.callback(url, notifications, status);
					} catch (Exception e) {
						callback.callback(url, null, status);
					}
				} else {
					callback.callback(url, null, status);
				}			
			}			
		});
	}	
	
	public void setNotificationReaded(int notificationID, @NonNull AjaxCallback<String> callback) {
		String url = NOTIFICATION_BASE_URL + notificationID + "/set_read";
		
		Log.i("[Api]", "calling: " + url);
		
		// Sends a PUT with no content type and no body; the target notification is named only by
		// the path. The outcome reaches only the caller's String callback.
		this._aQuery.put(url, null, null, String.class, callback);
	}
	
	public void setNotificationsReaded(String phoneNumber, @NonNull AjaxCallback<String> callback) {
		// Same body-less PUT as setNotificationReaded, but applied to every notification of the
		// URL-encoded phone number.
		String url = NOTIFICATION_BASE_URL + "read_all?phone_number=" + URLEncoder.encode(phoneNumber);
		
		Log.i("[Api]", "calling: " + url);
		
		this._aQuery.put(url, null, null, String.class, callback);
	}
	
	public void deleteNotification(int notificationID, @NonNull AjaxCallback<String> callback) {
		// Trashing uses a PUT to set_trashed rather than an HTTP DELETE, following the same
		// pattern as the read calls.
		String url = NOTIFICATION_BASE_URL + notificationID + "/set_trashed";
		
		Log.i("[Api]", "calling: " + url);
		
		this._aQuery.put(url, null, null, String.class, callback);
	}
	
	public void deleteAllNotifications(String phoneNumber, @NonNull AjaxCallback<String> callback) {
		// Bulk form of deleteNotification, keyed by the URL-encoded phone number instead of an id.
		String url = NOTIFICATION_BASE_URL + "trash_all?phone_number=" + URLEncoder.encode(phoneNumber);
		
		Log.i("[Api]", "calling: " + url);
		
		this._aQuery.put(url, null, null, String.class, callback);
	}
	
	public void getUnreadNotificationsCount(String phoneNumber, @NonNull AjaxCallback<Integer> callback) {
		String url = NOTIFICATION_BASE_URL + "unread_count?phone_number=" + URLEncoder.encode(phoneNumber);
		
		Log.i("[Api]", "calling: " + url);
		
		// The count arrives as plain text and is turned into an Integer, so a body of "7" reaches
		// the caller as 7. A null body, as after a failed request, passes null with AQuery's
		// status.
		this._aQuery.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {				
					callback.callback(url, Integer.parseInt(object), status);
				} else {
					callback.callback(url, null, status);
				}
			}
		});
	}
}
