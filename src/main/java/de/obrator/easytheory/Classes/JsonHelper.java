package de.obrator.easytheory.Classes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between the maps of the XML-RPC answers and org.json objects.
 */
public class JsonHelper {

    /** A map becomes a JSONObject, also inside; null becomes JSONObject.NULL. */
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Object entry : ((Map) object).entrySet()) {
                json.put(((Map.Entry) entry).getKey().toString(), toJSON(((Map.Entry) entry).getValue()));
            }
            return json;
        }
        return object == null ? JSONObject.NULL : object;
    }

    /** A JSONObject becomes a HashMap, also inside; JSONObject.NULL becomes null. */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
