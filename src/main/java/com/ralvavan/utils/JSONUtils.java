/*
 * Turns JSON text into plain Java values. The text is parsed with Gson, and a root object becomes
 * a HashMap whose members are converted recursively: objects become maps, arrays become lists, and
 * primitives become Boolean, String, BigInteger or BigDecimal. JSON null becomes Java null.
 * createMapFromJsonObject and getValueFromJsonElement call each other to walk nested structures to
 * any depth.
 */
package com.ralvavan.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JSONUtils {

	public static HashMap<String, Object> dictionaryWithJSONString(String jsonString) {
		HashMap<String, Object> returnedMap = new HashMap<String, Object>();
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(jsonString);

		// A root that is an array or a primitive gives back the empty map created above rather
		// than failing.
		if (jsonElement.isJsonObject()) {
			JsonObject jsonElementObject = jsonElement.getAsJsonObject();
			returnedMap = createMapFromJsonObject(jsonElementObject);
		}
		return returnedMap;
	}

	public static HashMap<String, Object> createMapFromJsonObject(JsonObject jsonObject) {
		HashMap<String, Object> returnedMap = new HashMap<String, Object>();
		Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
		for (Map.Entry<String, JsonElement> entry : entrySet) {
			String key = entry.getKey();
			JsonElement element = entry.getValue();
			Object value = getValueFromJsonElement(element);
			returnedMap.put(key, value);
		}
		return returnedMap;
	}

	public static Object getValueFromJsonElement(JsonElement element) {
		Object value = null;

		if (element.isJsonObject()) {
			JsonObject jsonMap = element.getAsJsonObject();
			value = createMapFromJsonObject(jsonMap);
		}
		else if (element.isJsonArray()) {
			JsonArray jsonArray = element.getAsJsonArray();
			ArrayList<Object> returnedValues = new ArrayList<Object>(jsonArray.size());
			// The list is stored in value before it is filled, and the loop adds each child to
			// that same list.
			value = returnedValues;
			for (JsonElement childElement : jsonArray) {
				Object childValue = getValueFromJsonElement(childElement);
				returnedValues.add(childValue);
			}
		}
		else if (element.isJsonNull()) {
			value = null;
		}
		else {
			JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();

			if (jsonPrimitive.isBoolean()) {
				value = jsonPrimitive.getAsBoolean();
			}
			else if (jsonPrimitive.isString()) {
				value = jsonPrimitive.getAsString();
			}
			else {
				// Numbers: integer when possible, decimal otherwise
				String numberString = jsonPrimitive.getAsString();
				// "42" parses as BigInteger 42, while "4.5" or "1e3" throws here and falls back to
				// BigDecimal 4.5 or 1E+3.
				try {
					value = new BigInteger(numberString);
				}
				catch (NumberFormatException exception) {
					value = new BigDecimal(numberString);
				}
			}
		}

		return value;
	}
}
