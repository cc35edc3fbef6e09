package com.jalreza.android.medicine_036;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gesund.android.medicine_036.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's web services: the advisor search, the doctor search and the application mail. Their
 * base URL is the setting server_base_url. The answers are JSON objects.
 */
public class ConnectionManager {

	private static ConnectionManager instance;

	private final String baseUrl;

	/**
	 * Told on the UI thread how a request ended: its answer, or null when it failed.
	 */
	public abstract class OperationListener {
		public abstract void operationFinished(Object result);
	}

	private ConnectionManager(Context context) {
		baseUrl = context.getString(R.string.server_base_url);
	}

	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The advisors for a postcode: "status" ("200" found, "205" the choice of a partner bank
	 * decides, another: none) and "array", the advisors with their fields as strings. Null when
	 * the request failed.
	 */
	public Map<String, Object> requestSearch(String plz) {
		return toMap(request("berater?plz=" + encode(plz), null));
	}

	/**
	 * Doctors near a postcode with a category (orient id): "Array", the doctors (L_ fields).
	 * Null when the request failed.
	 */
	public Map<String, Object> arztsucheSearchForLastName(String lastName, String orientId, String place, String zipCode) {
		return toMap(request("arztsuche?" + param("name", lastName) + param("orient", orientId) + param("ort", place)
				+ param("near", zipCode), null));
	}

	/**
	 * Doctors by name, postcode or place, Fachgebiet and Fachklinik (orient ids; their names are
	 * not needed): "Array", the doctors (L_ fields). Null when the request failed.
	 */
	public Map<String, Object> arztsucheSearchForLastName(String lastName, String plzOrt, String fachgebietId,
			String fachgebiet, String fachklinikId, String fachklinik) {
		return toMap(request("arztsuche?" + param("name", lastName) + param("ort", plzOrt) + param("orient", fachgebietId)
				+ param("orient", fachklinikId), null));
	}

	/**
	 * A doctor's details: "Dict" with its ErrorCode ("0"), D_ fields and D_OpenTimes. Null when
	 * the request failed.
	 */
	public Object arztsucheSearchForEntryID(String entryId) {
		return toMap(request("arztsuche/eintrag?" + param("id", entryId), null));
	}

	/**
	 * Doctors near a position by category in Spain: the "Array" of the answer.
	 */
	public ArrayList<HashMap<String, Object>> getSpanishArztsucheNearBy(double latitude, double longitude, Integer categoryId) {
		return array(request("arztsuche/es?" + param("lat", Double.toString(latitude)) + param("lon", Double.toString(longitude))
				+ param("category", categoryId.toString()), null));
	}

	/**
	 * Doctors in Spain by free text: the "Array" of the answer.
	 */
	public ArrayList<HashMap<String, Object>> getSpanishArztsucheFree(String text) {
		return array(request("arztsuche/es?" + param("text", text), null));
	}

	/**
	 * The doctor categories in Spain, each with its "name" and its "id" as a number.
	 */
	public ArrayList<Map<String, Object>> getSpanishArztsucheCategories() {
		ArrayList<HashMap<String, Object>> categories = array(request("arztsuche/es/kategorien", null));
		if (categories == null) {
			return null;
		}
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (HashMap<String, Object> category : categories) {
			category.put("id", Integer.valueOf(category.get("id").toString()));
			result.add(category);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, Object>> array(String json) {
		HashMap<String, Object> answer = toMap(json);
		return answer == null ? null : (ArrayList<HashMap<String, Object>>) answer.get("Array");
	}

	private static String param(String name, String value) {
		return value == null ? "" : name + "=" + encode(value) + "&";
	}

	/**
	 * Sends a form ("akv": the application for the travel health insurance) in the background;
	 * the listener gets the answer, or null when it was refused or failed.
	 */
	public void requestMail(final String kind, final Hashtable<String, Object> params, MedicineActivity activity,
			final OperationListener listener) {
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					form.append(form.length() > 0 ? "&" : "").append(encode(entry.getKey())).append('=')
							.append(encode(entry.getValue().toString()));
				}
				final Map<String, Object> result = toMap(request("mail/" + kind, form.toString()));
				ui.post(new Runnable() {
					public void run() {
						listener.operationFinished(result);
					}
				});
			}
		}).start();
	}

	/**
	 * GET, or POST of the form when there is one; the answer's body, or null unless it is 200 OK.
	 */
	String request(String path, String form) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("ConnectionManager", "request failed: " + path, e);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * A JSON object as a map: arrays become ArrayLists of maps, other values strings.
	 */
	static HashMap<String, Object> toMap(String json) {
		if (json == null) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			Log.e("ConnectionManager", "bad answer", e);
			return null;
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = object.get(key);
			if (value instanceof JSONArray) {
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					list.add(toMap(((JSONArray) value).getJSONObject(i)));
				}
				value = list;
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			} else {
				value = value.toString();
			}
			map.put(key, value);
		}
		return map;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
