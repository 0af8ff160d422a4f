/*
 * Stand-in for the data service SDK (it can't be had here): one document of a collection, kept
 * by the in-process Store.
 */
package teech.sdk;

import org.json.JSONObject;

import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechException;

public abstract class Document {
	private final String collection;
	JSONObject data = new JSONObject();

	Document(String collection) {
		this.collection = collection;
	}

	public void put(String key, Object value) {
		Store.put(data, key, value);
	}

	public Object get(String key) {
		return data.opt(key);
	}

	/** Saves a new document under a new _id, or replaces the stored one with this _id. */
	public void save() throws TeechException {
		data = Store.save(collection, data);
	}

	void load(String id) throws TeechException {
		JSONObject stored = Store.find(collection, id);
		if (stored == null)
			throw new InvalidRequestException("No " + collection + " document " + id);
		data = stored;
	}
}
