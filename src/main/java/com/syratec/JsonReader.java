/*
 * Reads a delimited block of text from a BufferedReader through StringUtils.getBlock and parses it
 * with org.json into a JSONArray or JSONObject, and one overload parses a String directly. The
 * methods keep no state, and any IOException from reading or JSONException from parsing reaches
 * the caller.
 */
package com.syratec;

import com.syratec.common.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {

	public static JSONArray getJsonArray(BufferedReader in, String json_prefix, String json_suffix) throws IOException, JSONException {
		StringBuffer json = StringUtils.getBlock(in, json_prefix, json_suffix);
		// Square brackets are added around the block so that comma-separated values with no
		// brackets of their own parse as one array, e.g. a block {"a":1},{"b":2} becomes a
		// two-element array.
		String array = new StringBuffer("[").append(json).append("]").toString();
		JSONArray result = new JSONArray(array);
		return result;
	}

	public static JSONArray getJsonArrayWithBraces(BufferedReader in, String json_prefix, String json_suffix) throws IOException, JSONException {
		StringBuffer json = StringUtils.getBlock(in, json_prefix, json_suffix);
		// Unlike getJsonArray, no brackets are added here, so the block must already be a complete
		// JSON array.
		JSONArray result = new JSONArray(json.toString());
		return result;
	}

	public static JSONObject getJsonObject(BufferedReader in, String JSON_PREFIX, String JSON_SUFFIX) throws IOException, JSONException {
		String json = StringUtils.getBlock(in, JSON_PREFIX, JSON_SUFFIX).toString();
		return new JSONObject(json);
	}

	public static JSONObject getJsonObject(String source) throws JSONException {
		return new JSONObject(source);
	}

}
