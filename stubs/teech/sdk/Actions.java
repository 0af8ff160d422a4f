/*
 * Stand-in for the data service SDK (it can't be had here): the actions of a practice session,
 * stored as documents of "actions".
 */
package teech.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechException;

public class Actions {
	private final String idSession;

	public Actions(String idSession) {
		this.idSession = idSession;
	}

	/** Stores each action with the session's id. */
	public void bulk(JSONArray actions) throws TeechException {
		for (int i = 0; i < actions.length(); i++) {
			try {
				JSONObject action = new JSONObject(actions.getJSONObject(i).toString());
				Store.put(action, "session", idSession);
				Store.save("actions", action);
			} catch (JSONException e) {
				throw new InvalidRequestException("Action " + i + " is not an object");
			}
		}
	}
}
