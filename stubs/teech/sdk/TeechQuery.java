/*
 * Stand-in for the data service SDK (it can't be had here): a query of one collection of the
 * in-process store.
 */
package teech.sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import teech.sdk.exceptions.TeechException;

public class TeechQuery {
	private final String collection;
	private JSONObject constraints = new JSONObject();
	private int limit = Integer.MAX_VALUE;
	private boolean shuffle;
	private final List<String> resolve = new ArrayList<String>();

	public TeechQuery(String collection) {
		this.collection = collection;
	}

	/** Keeps the documents whose fields equal every constraint. */
	public TeechQuery search(JSONObject constraints) {
		this.constraints = constraints;
		return this;
	}

	public TeechQuery limit(int limit) {
		this.limit = limit;
		return this;
	}

	public TeechQuery shuffle(boolean shuffle) {
		this.shuffle = shuffle;
		return this;
	}

	/** Puts the referenced document in place of a {_id, _collection, _type: "ref"} field. */
	public TeechQuery resolve(String field) {
		resolve.add(field);
		return this;
	}

	public JSONArray get() throws TeechException, IOException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject document : Store.all(collection))
			if (matches(document))
				found.add(document);
		if (shuffle)
			Collections.shuffle(found);
		JSONArray result = new JSONArray();
		for (JSONObject document : found.subList(0, Math.min(limit, found.size()))) {
			for (String field : resolve) {
				JSONObject ref = document.optJSONObject(field);
				if (ref != null && "ref".equals(ref.optString("_type"))) {
					JSONObject referenced = Store.find(ref.optString("_collection"), ref.optString("_id"));
					if (referenced != null)
						Store.put(document, field, referenced);
				}
			}
			result.put(document);
		}
		return result;
	}

	private boolean matches(JSONObject document) {
		for (Iterator<String> keys = constraints.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = document.opt(key);
			if (value == null || !value.toString().equals(constraints.opt(key).toString()))
				return false;
		}
		return true;
	}
}
