/*
 * Stand-in for the data service SDK (it can't be had here): an uploaded file, a document of
 * "files" whose url names the copy of its bytes that the in-process store keeps.
 */
package teech.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import teech.sdk.exceptions.TeechException;

public class TeechFile extends Document {
	public TeechFile() {
		super("files");
	}

	public void upload(String name, String path) throws TeechException, IOException {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		String id = Store.newId();
		File copy = new File(Files.createDirectories(new File(System.getProperty("java.io.tmpdir"), "teech-files").toPath()).toFile(), id + "-" + name);
		Files.write(copy.toPath(), bytes);
		put("_id", id);
		put("name", name);
		put("url", copy.toURI().toString());
		save();
	}
}
