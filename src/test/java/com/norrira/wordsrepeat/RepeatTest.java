/*
 * Tests the practice tab. Its two buttons load the account's words, open a session, and start
 * WordRepeat with the words as JSON plus size, count, actions and the session id. click and
 * practiceTab open MainActivity on tab 2 and wait for the background load before reading the
 * started intent.
 */
package com.norrira.wordsrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import teech.sdk.Material;
import teech.sdk.TeechFile;

@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

	@Test
	public void inOrderPractisesTheAccountsWordsInASession() throws Exception {
		String email = Host.setUp();
		Host.word(email, "gatto", "cat");
		Host.word(email, "cane", "dog");
		// button2 must keep the saved order, gatto first and cane second.
		Intent intent = click(R.id.button2);

		assertEquals(WordRepeat.class.getName(), intent.getComponent().getClassName());
		JSONArray words = new JSONArray(intent.getStringExtra("words"));
		assertEquals("gatto", words.getJSONObject(0).getString("title"));
		assertEquals("cane", words.getJSONObject(1).getString("title"));
		// Every extra is a string: size is the number of words, count starts at 0 and actions
		// begins as an empty JSON array.
		assertEquals("2", intent.getStringExtra("size"));
		assertEquals("0", intent.getStringExtra("count"));
		assertEquals("[]", intent.getStringExtra("actions"));
		// The session id must match a stored session tagged with the account's e-mail.
		JSONObject session = Host.stored("sessions", "_id", intent.getStringExtra("idSession")).getJSONObject(0);
		assertEquals(email, session.getString("usermail"));
	}

	@Test
	public void atRandomPractisesAtMost200WordsWithTheirAudio() throws Exception {
		String email = Host.setUp();
		TeechFile file = Host.recording();
		JSONObject audio = new JSONObject().put("_id", file.get("_id")).put("_collection", "files").put("_type", "ref");
		// Saves 201 words, one more than the cap, all pointing at the same uploaded file.
		for (int i = 0; i < 201; i++) {
			Material material = new Material();
			material.put("title", "word" + i);
			material.put("traslate", "t" + i);
			material.put("user", email);
			material.put("audio", audio);
			material.save();
		}
		Intent intent = click(R.id.button1);

		JSONArray words = new JSONArray(intent.getStringExtra("words"));
		// Only 200 of the 201 come back, all distinct, and each one's audio must carry the file's
		// url.
		assertEquals(200, words.length());
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < words.length(); i++) {
			titles.add(words.getJSONObject(i).getString("title"));
			assertEquals(file.get("url"), words.getJSONObject(i).getJSONObject("audio").getString("url"));
		}
		assertEquals(200, titles.size());
	}

	@Test
	public void withoutNetworkNoPracticeStarts() throws Exception {
		Host.setUp();
		Host.noNetwork();
		Activity activity = practiceTab();
		// Each button must toast no_connection and start nothing.
		for (int button : new int[] {R.id.button1, R.id.button2}) {
			activity.findViewById(button).performClick();
			Host.settle();
			assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	/** Clicks a button of the practice tab and gives the activity it started. */
	private static Intent click(int button) throws Exception {
		Activity activity = practiceTab();
		activity.findViewById(button).performClick();
		Host.settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Activity practiceTab() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the practice tab through the static action bar, then waits for the tab's
		// fragment to finish its work.
		MainActivity.actionBar.setSelectedNavigationItem(2);
		Host.settle();
		return activity;
	}
}
