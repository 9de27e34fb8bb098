/*
 * Static helpers over org.json that catch JSONException. Each failure is printed or logged and a
 * default is returned instead: an empty object, array, string or list, -1 or 0 for numbers, and
 * false for booleans. Lookups by key or index, parsing from strings, copying and list conversion
 * all follow that rule, so callers cannot tell a missing or malformed value from a real default
 * such as -1. The array and list readers go through getArray, which also accepts a single object
 * where an array is expected.
 */
package com.elnoro.barometer.common;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	public static JSONObject createObject(String str) {
		if (str == null) {
			// A null string yields an empty object, as does text that fails to parse below.
			return new JSONObject();
		}

		JSONObject obj = new JSONObject();

		try {
			obj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public static JSONObject cloneJsonObject(JSONObject jObj) {
		JSONObject obj = new JSONObject();

		try {
			// Serializing and reparsing gives a deep copy: nested objects and arrays are new
			// instances, so changes to the copy leave jObj untouched.
			obj = new JSONObject(jObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;

	}

	public static JSONArray createJsonArray(String str) {
		JSONArray arr = new JSONArray();

		try {
			arr = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arr;
	}

	public static ArrayList<JSONObject> getJsonObjectsList(String strJsonList) {
		try {
			JSONArray arr = new JSONArray(strJsonList);
			ArrayList<JSONObject> list = new ArrayList<JSONObject>(
					arr.length());
			for (int i = 0; i < arr.length(); i++) {
				// Elements that are not objects become empty objects through getObject, so the
				// list has one entry per array element.
				list.add(getObject(arr, i));
			}
			return list;

		} catch (JSONException e) {
			Log.e("Info", "error = " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		// Reached only when the text does not parse as an array.
		return new ArrayList<JSONObject>();
	}

	public static ArrayList<JSONObject> getJsonObjectsList(JSONArray jArr) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>(jArr.length());
		for (int i = 0; i < jArr.length(); i++) {
			list.add(getObject(jArr, i));
		}
		return list;
	}

	public static ArrayList<JSONObject> getJsonObjectsList(JSONObject jObj,
			String name) {
		JSONArray arr = JsonParser.getArray(jObj, name);
		ArrayList<JSONObject> list = new ArrayList<JSONObject>(arr.length());
		for (int i = 0; i < arr.length(); i++) {
			list.add(getObject(arr, i));
		}
		return list;
	}

	public static ArrayList<String> getStringList(JSONObject jObj, String name) {
		JSONArray arr = JsonParser.getArray(jObj, name);
		ArrayList<String> list = new ArrayList<String>(arr.length());
		for (int i = 0; i < arr.length(); i++) {

			try {
				list.add(arr.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static boolean hasKey(JSONObject obj, String name) {
		// The key counts only if its string form is non-empty. getString already turns a JSON null
		// or "null" in any letter case into "", so those fail the length test.
		if (obj.has(name)
				&& JsonParser.getString(obj, name).length() > 0
				&& !JsonParser.getString(obj, name)
						.contentEquals("null"))
			return true;

		return false;
	}

	public static JSONArray cloneJsonArray(JSONArray arr) {
		JSONArray nArr = new JSONArray();

		try {
			nArr = new JSONArray(arr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nArr;
	}

	// methods to get objects
	public static JSONObject getObject(JSONObject jObj, String name) {
		JSONObject obj = new JSONObject();
		try {

			obj = jObj.getJSONObject(name);

		} catch (JSONException e) {

			e.printStackTrace();
			Log.d("myLogs", name);

		}

		return obj;
	}

	public static JSONObject getObject(JSONArray jArr, int i) {
		JSONObject obj = new JSONObject();
		try {
			obj = jArr.getJSONObject(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// method to get arrays
	public static JSONArray getArray(JSONObject jObj, String name) {
		JSONArray arr = new JSONArray();

		try {
			arr = jObj.getJSONArray(name);

		} catch (JSONException e) {
			e.printStackTrace();

			// When the value is a single object rather than an array, it is wrapped into a
			// one-element array, so a field holding either one object or a list reads the same
			// way. A missing key or any other value yields an empty array.
			try {
				arr.put(jObj.getJSONObject(name));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return arr;
	}

	public static JSONArray getArray(JSONArray jArr, int i) {
		JSONArray rArr = new JSONArray();

		try {
			rArr = jArr.getJSONArray(i);
		} catch (JSONException e) {
			e.printStackTrace();

			try {
				rArr.put(jArr.getJSONObject(i));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return rArr;
	}

	// methods to get Values

	public static String getString(JSONObject jObj, String name) {
		String val = "";
		try {
			val = jObj.getString(name);
			// Both a JSON null and the text "null" in any letter case come back as an empty
			// string.
			if (val.toLowerCase().contentEquals("null")) {
				val = "";
			}
		} catch (Exception jExc) {
			val = "";
			jExc.printStackTrace();
			Log.d("myLogs", name);
		}
		return val;
	}

	public static String getString(JSONArray jArr, int i) {
		String val = "";
		try {
			val = jArr.getString(i);
		} catch (Exception jExc) {
			val = "";
			jExc.printStackTrace();
			Log.d("myLogs", i + "");
		}

		return val;
	}

	public static int getInt(JSONObject jObj, String name) {
		// A missing or non-numeric value gives -1, the same as a stored -1; getIntDefZero does the
		// same with 0.
		int val = -1;

		try {
			val = jObj.getInt(name);

		} catch (Exception jExc) {
			jExc.printStackTrace();
			Log.d("myLogs", name);
		}

		return val;

	}

    public static JSONObject setInt(JSONObject jObj, String name, int value) {
        JSONObject val = new JSONObject();

        try {
            // put returns jObj itself, so on success the argument comes back; on failure a new
            // empty object is returned instead.
            val = jObj.put(name, value);

        } catch (Exception jExc) {
            jExc.printStackTrace();
            Log.d("myLogs", name);
        }

        return val;

    }

	public static int getIntDefZero(JSONObject jObj, String name) {
		int val = 0;

		try {
			val = jObj.getInt(name);

		} catch (Exception jExc) {
			jExc.printStackTrace();
			Log.d("myLogs", name);
		}

		return val;

	}

	public static boolean getBoolean(JSONObject jObj, String name) {
		boolean val = false;
		try {
			val = jObj.getBoolean(name);
		} catch (Exception jExc) {
			jExc.printStackTrace();
			// Falls back to the integer form, so 1 reads as true, while 0, other numbers or a
			// missing key (getInt gives -1) read as false.
			val = getInt(jObj, name)==1;
		}

		return val;
	}

	public static Long getLong(JSONObject jObj, String key) {
		Long val = -1L;
		try {
			val = jObj.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("myLogs", key);
		}

		return val;
	}

	public static Long getLongDefZero(JSONObject jObj, String key) {
		Long val = 0L;
		try {
			val = jObj.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("myLogs", key);
		}

		return val;
	}

	public static double getDouble(JSONObject jObj, String name) {
		double val = -1;

		try {
			val = jObj.getDouble(name);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("myLogs", name);
		}

		return val;

	}

	public static float getFloat(JSONObject jObj, String name) {
		float val = -1;

		try {
			// Read as a double and narrowed to float, so precision beyond float is lost.
			val = (float) jObj.getDouble(name);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("myLogs", name);
		}

		return val;
	}

	public static JSONArray createJsonArray(ArrayList<JSONObject> arrInfo) {
		JSONArray arrJson = new JSONArray();
		for (JSONObject jObj : arrInfo) {
			// Adds the same object references, not copies, so later changes to them show in the
			// array.
			arrJson.put(jObj);
		}
		return arrJson;
	}
}
