/*
 * Stand-in for the hosted data service behind teech.sdk, which can't be had here: it keeps the
 * service's JSON documents in this process, by collection, and starts with the modules' content
 * from modules.json beside it.
 */
package teech.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
	private static final Map<String, Map<String, JSONObject>> collections = new HashMap<String, Map<String, JSONObject>>();
	private static final SecureRandom random = new SecureRandom();

	static {
		try (InputStream in = Store.class.getResourceAsStream("modules.json")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			JSONObject content = new JSONObject(bytes.toString("UTF-8"));
			for (Iterator<String> names = content.keys(); names.hasNext();) {
				String collection = names.next();
				JSONArray documents = content.getJSONArray(collection);
				for (int i = 0; i < documents.length(); i++)
					save(collection, documents.getJSONObject(i));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("modules.json can't be read", e);
		}
	}

	private Store() {
	}

	/** A new id in the service's form: 24 hex digits. */
	static String newId() {
		return String.format("%024x", new BigInteger(96, random));
	}

	/** Stores a copy of the document, under a new _id when it has none, and returns the copy. */
	static synchronized JSONObject save(String collection, JSONObject document) {
		JSONObject stored = copy(document);
		if (!stored.has("_id"))
			put(stored, "_id", newId());
		documents(collection).put(stored.optString("_id"), stored);
		return copy(stored);
	}

	/** A copy of the document with this id, or null. */
	static synchronized JSONObject find(String collection, String id) {
		JSONObject stored = documents(collection).get(id);
		return stored == null ? null : copy(stored);
	}

	/** Copies of the collection's documents, in the order they were first saved. */
	static synchronized List<JSONObject> all(String collection) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject stored : documents(collection).values())
			all.add(copy(stored));
		return all;
	}

	static void put(JSONObject document, String key, Object value) {
		try {
			document.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Map<String, JSONObject> documents(String collection) {
		Map<String, JSONObject> documents = collections.get(collection);
		if (documents == null) {
			documents = new LinkedHashMap<String, JSONObject>();
			collections.put(collection, documents);
		}
		return documents;
	}

	private static JSONObject copy(JSONObject document) {
		try {
			return new JSONObject(document.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
