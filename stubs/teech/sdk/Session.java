/*
 * Stand-in for the data service SDK (it can't be had here): a practice session, a document of
 * "sessions".
 */
package teech.sdk;

import teech.sdk.exceptions.TeechException;

public class Session extends Document {
	public Session() {
		super("sessions");
	}

	public static void close(String id) throws TeechException {
		Session session = new Session();
		session.load(id);
		session.put("closed", true);
		session.save();
	}
}
