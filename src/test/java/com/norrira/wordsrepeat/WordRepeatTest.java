/*
 * Tests WordRepeat on its own, opened by practise with a words list and a freshly saved session.
 * The screen shows a word's traslate, checks the typed answer, gives hints, and plays the word's
 * recording. Actions are passed on to the next word in the intent. They are stored when count
 * reaches the end of the list, which also closes the session, or on back after a wrong answer.
 */
package com.norrira.wordsrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import teech.sdk.Session;
import teech.sdk.TeechFile;

@RunWith(RobolectricTestRunner.class)
public class WordRepeatTest {
	/**
	 * Two words with ids a1 and b2; Gatto and Cat are capitalised to check that display and
	 * comparison ignore case.
	 */
	private static final String WORDS = "[{\"_id\":\"a1\",\"title\":\"Gatto\",\"traslate\":\"Cat\"},"
			+ "{\"_id\":\"b2\",\"title\":\"cane\",\"traslate\":\"dog\"}]";

	@Test
	public void aRightAnswerGoesToTheNextWordWithItsActions() throws Exception {
		Host.setUp();
		Activity activity = practise(WORDS, 0, "[]");
		// Word 0's traslate, Cat, is expected in lowercase.
		assertEquals("cat", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		// Extra spaces and a lowercase g must still count as the right answer for Gatto.
		answer(activity, "  gatto ");

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("count"));
		assertEquals(WORDS, next.getStringExtra("words"));
		// The next screen's actions must hold responseTrue for a1 followed by a hint entry, in
		// that order.
		JSONArray actions = new JSONArray(next.getStringExtra("actions"));
		assertEquals("responseTrue", actions.getJSONObject(0).getString("action"));
		assertEquals("a1", actions.getJSONObject(0).getString("material"));
		assertEquals("hint", actions.getJSONObject(1).getString("action"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aWrongAnswerSaysTryAgainAndIsSentOnBack() throws Exception {
		Host.setUp();
		// count 1 puts cane on screen, so gatto is a wrong answer.
		Activity activity = practise(WORDS, 1, "[]");
		answer(activity, "gatto");
		assertEquals(activity.getString(R.string.try_again),
				((TextView) activity.findViewById(R.id.textView3)).getText().toString());
		// A wrong answer also plays something, and the screen stays open for another try.
		assertFalse(Host.played.isEmpty());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(0).getState());

		activity.onBackPressed();
		// Back must store the pending wrong answer under this session, with the typed text and the
		// word's id.
		JSONObject action = Host.stored("actions", "session", activity.getIntent().getStringExtra("idSession")).getJSONObject(0);
		assertEquals("responseFalse", action.getString("action"));
		assertEquals("gatto", action.getString("response"));
		assertEquals("b2", action.getString("material"));
	}

	@Test
	public void hintRevealsTheWordLetterByLetter() throws Exception {
		Host.setUp();
		Activity activity = practise(WORDS, 0, "[]");
		EditText typed = (EditText) activity.findViewById(R.id.originalword);
		typed.setText("xyz");
		// Seven hint clicks, more than the five letters, must replace whatever was typed with
		// exactly the lowercased word.
		for (int i = 0; i < 7; i++)
			activity.findViewById(R.id.button2).performClick();
		assertEquals("gatto", typed.getText().toString());
	}

	@Test
	public void theAudioButtonPlaysTheWordsRecordingWhenOnline() throws Exception {
		Host.setUp();
		TeechFile file = Host.recording();
		// Built by hand so the word carries an audio reference to a file that was really uploaded.
		String words = "[{\"_id\":\"a1\",\"title\":\"gatto\",\"traslate\":\"cat\",\"audio\":"
				+ "{\"_id\":\"" + file.get("_id") + "\",\"_collection\":\"files\",\"_type\":\"ref\"}}]";
		Activity activity = practise(words, 0, "[]");
		activity.findViewById(R.id.button3).performClick();
		Host.settle();
		assertTrue(Host.played.contains(DataSource.toDataSource(file.get("url").toString())));
		// Loading the recording must happen off the main thread.
		assertNotSame(Looper.getMainLooper().getThread(), Host.playedOn.get(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(0).getState());
		// Making the url throw on load checks that a failed playback still leaves the player in
		// END.
		ShadowMediaPlayer.addException(DataSource.toDataSource(file.get("url").toString()), new IOException("unplayable"));
		activity.findViewById(R.id.button3).performClick();
		Host.settle();
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(1).getState());
		Host.played.clear();
		// With no network, the button must play nothing.
		Host.noNetwork();
		activity.findViewById(R.id.button3).performClick();
		assertTrue(Host.played.isEmpty());

		// A word without audio gets a disabled audio button.
		assertFalse(practise(WORDS, 0, "[]").findViewById(R.id.button3).isEnabled());
	}

	@Test
	public void afterTheLastWordTheActionsAreSentAndTheSessionClosed() throws Exception {
		Host.setUp();
		// count 2 equals size 2, so opening the screen ends the run at once.
		Activity activity = practise(WORDS, 2, "[{\"material\":\"b2\",\"action\":\"responseTrue\"}]");
		String idSession = activity.getIntent().getStringExtra("idSession");
		assertTrue(activity.isFinishing());
		// The session must be marked closed and the one pending action stored under it.
		assertTrue(Host.stored("sessions", "_id", idSession).getJSONObject(0).getBoolean("closed"));
		JSONArray sent = Host.stored("actions", "session", idSession);
		assertEquals(1, sent.length());
		assertEquals("responseTrue", sent.getJSONObject(0).getString("action"));
	}

	/** WordRepeat as the practice screens open it, in a new session. */
	private static Activity practise(String words, int count, String actions) throws Exception {
		// Saved first so the session exists on the service, which the later checks query by its
		// id.
		Session session = new Session();
		session.save();
		Intent intent = new Intent().putExtra("words", words).putExtra("size", "2").putExtra("count", "" + count)
				.putExtra("actions", actions).putExtra("idSession", session.get("_id").toString());
		return Robolectric.buildActivity(WordRepeat.class, intent).setup().get();
	}

	private static void answer(Activity activity, String word) {
		((EditText) activity.findViewById(R.id.originalword)).setText(word);
		activity.findViewById(R.id.button1).performClick();
	}
}
