/*
 * Parses a JSON object string with a default Gson into a raw Map; nested values come back as
 * Gson's generic maps, lists and doubles.
 */
package com.valvaria.yese.ui.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AsyJsonData {

	public Map<?, ?> parseData(String data) {

		GsonBuilder gb = new GsonBuilder();
		Gson g = gb.create();
		Type type = new TypeToken<Map<?, ?>>() {}.getType();
		return g.fromJson(data, type);

	}

}
