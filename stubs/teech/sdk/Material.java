/*
 * Stand-in for the data service SDK (it can't be had here): a document of "materials".
 */
package teech.sdk;

import teech.sdk.exceptions.TeechException;

public class Material extends Document {
	public Material() {
		super("materials");
	}

	public void fetch(String id) throws TeechException {
		load(id);
	}
}
