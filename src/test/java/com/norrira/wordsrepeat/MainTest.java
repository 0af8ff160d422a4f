/*
 * Tests the save tab against the data service. A saved word is trimmed and stored under the test's
 * own account. A recording made with button1 and button2 is played with button3 and then uploaded
 * as a file reference. Empty fields or no network store nothing. type fills the two inputs the
 * save screen reads.
 */
package com.norrira.wordsrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void savingAWordStoresItForTheAccountAndOpensTheWordList() throws Exception {
		String email = Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The spaces around "  casa " must be gone from the stored title and description.
		type(activity, "  casa ", "house");
		activity.findViewById(R.id.save).performClick();
		Host.settle();

		// Looking up by the account's e-mail finds only this test's words, because each setUp uses
		// a new account.
		JSONObject material = Host.stored("materials", "user", email).getJSONObject(0);
		assertEquals("casa", material.getString("title"));
		assertEquals("casa", material.getString("description"));
		assertEquals("house", material.getString("traslate"));
		// After saving, the app moves to tab 1 by itself and the word list fills the content.
		assertEquals(1, MainActivity.actionBar.getSelectedNavigationIndex());
		assertTrue(MainActivityTest.content(activity) instanceof Words);
	}

	@Test
	public void aRecordingIsPlayedThenUploadedAndReferencedWithTheWord() throws Exception {
		String email = Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.button1).performClick();
		// Three known bytes are written while recording runs, since Robolectric's recorder writes
		// no file; the final length check compares against them.
		File recording = new File(Environment.getExternalStorageDirectory(), "myrecording.mp4");
		Files.write(recording.toPath(), new byte[] {1, 2, 3});
		activity.findViewById(R.id.button2).performClick();
		activity.findViewById(R.id.button3).performClick();
		assertTrue(Host.played.contains(DataSource.toDataSource(recording.getAbsolutePath())));
		// One second of looper time lets playback reach its end, after which the player must be in
		// the END state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(0).getState());

		type(activity, "gatto", "cat");
		activity.findViewById(R.id.save).performClick();
		Host.settle();

		JSONObject audio = Host.stored("materials", "user", email).getJSONObject(0).getJSONObject("audio");
		// The word must hold the recording as a reference into the files collection; that file is
		// then looked up by its id.
		assertEquals("files", audio.getString("_collection"));
		assertEquals("ref", audio.getString("_type"));
		JSONObject file = Host.stored("files", "_id", audio.getString("_id")).getJSONObject(0);
		// The stored url is a file URI, so its bytes can be read back and counted against the
		// three written.
		assertEquals(3, Files.readAllBytes(new File(new URI(file.getString("url"))).toPath()).length);
	}

	@Test
	public void aRecordingThatFailsToUploadLeavesTheWordWithoutAudio() throws Exception {
		String email = Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.button1).performClick();
		// Deleting the recording makes the upload fail, and the word must still be saved, only
		// without audio.
		new File(Environment.getExternalStorageDirectory(), "myrecording.mp4").delete();
		activity.findViewById(R.id.button2).performClick();
		type(activity, "gatto", "cat");
		activity.findViewById(R.id.save).performClick();
		Host.settle();

		JSONObject material = Host.stored("materials", "user", email).getJSONObject(0);
		assertEquals("gatto", material.getString("title"));
		assertFalse(material.has("audio"));
	}

	@Test
	public void aRecordingLeftRunningIsReleasedWhenTheScreenGoes() throws Exception {
		Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reflection reads the recorder held by the Main fragment so its state can be checked
		// after the tab changes.
		Field field = Main.class.getDeclaredField("myAudioRecorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(MainActivityTest.content(activity));
		activity.findViewById(R.id.button1).performClick();
		// Leaving the tab while recording is still running must release the recorder.
		MainActivity.actionBar.setSelectedNavigationItem(1);
		Host.settle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void anEmptyFieldOrNoNetworkSavesNothing() throws Exception {
		String email = Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An empty traslate is refused with the fixed message before any network check.
		type(activity, "casa", "");
		activity.findViewById(R.id.save).performClick();
		assertEquals("Insert a word and a traslate word!", ShadowToast.getTextOfLatestToast());

		Host.noNetwork();
		type(activity, "casa", "house");
		activity.findViewById(R.id.save).performClick();
		Host.settle();
		assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		// Zero stored materials for the account shows that neither click saved anything.
		assertEquals(0, Host.stored("materials", "user", email).length());
	}

	private static void type(Activity activity, String word, String traslate) {
		((EditText) activity.findViewById(R.id.originalword)).setText(word);
		((EditText) activity.findViewById(R.id.traslateword)).setText(traslate);
	}
}
