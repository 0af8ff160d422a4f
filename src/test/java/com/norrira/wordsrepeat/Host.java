/*
 * Shared static support for the tests. setUp must run first in each test: it adds a fresh account
 * and reinstalls the Robolectric hooks that fill the three public lists. Tests then drive the app,
 * call settle to wait for its background work, read results through stored, and seed data with
 * word and recording.
 */
package com.norrira.wordsrepeat;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import teech.sdk.Material;
import teech.sdk.TeechFile;
import teech.sdk.TeechQuery;

/**
 * The host's part in the tests: a device account with an e-mail name, media described to
 * MediaPlayer (and what was played, on which threads, by which players), and waiting for the
 * app's AsyncTasks.
 */
final class Host {
	static final List<DataSource> played = new ArrayList<DataSource>();
	static final List<Thread> playedOn = new ArrayList<Thread>();
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Counts tasks handed to the executor below that have not yet finished. settle polls it from
	 * the test thread, which is why it is atomic.
	 */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * Only ever increases, so every setUp in one run gets a new numbered address and its stored
	 * words never mix with another test's.
	 */
	private static int accounts;

	/** A device account of its own for this test, so that the words saved by others stay apart. */
	static String setUp() {
		String email = "learner" + (++accounts) + "@example.com";
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(context)).addAccount(new Account(email, "com.google"));
		played.clear();
		playedOn.clear();
		players.clear();
		// Records each player the app creates, in order, so players.get(0) is the first player
		// made in this test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Runs when a player's data source is set. Recording the source and the current thread
		// lets tests check what was played and that loading happened off the main thread.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			playedOn.add(Thread.currentThread());
			return new ShadowMediaPlayer.MediaInfo();
		});
		// Every AsyncTask runs on the real thread pool and is counted while it runs, so its
		// background work happens off the main thread and settle can tell when it has ended.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		return email;
	}

	static void noNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the app's connectivity checks find no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Waits for the running AsyncTasks and runs what they posted, until nothing is left. */
	static void settle() throws InterruptedException {
		// Repeats because work run while idling the looper may start more tasks; it stops only
		// after an idle pass leaves no task running.
		do {
			while (running.get() > 0)
				Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		} while (running.get() > 0);
	}

	/** What the data service holds: the documents of a collection whose field has this value. */
	static JSONArray stored(String collection, String field, Object value) throws Exception {
		// Queries the data service directly rather than through the app, so tests see what was
		// really stored.
		return new TeechQuery(collection).search(new JSONObject().put(field, value)).get();
	}

	/** A word saved for the account as the save screen saves it; gives its id. */
	static String word(String email, String title, String traslate) throws Exception {
		Material material = new Material();
		material.put("title", title);
		material.put("description", title);
		material.put("traslate", traslate);
		material.put("user", email);
		material.save();
		return material.get("_id").toString();
	}

	/** A recording uploaded as the save screen uploads it. */
	static TeechFile recording() throws Exception {
		TeechFile file = new TeechFile();
		file.upload("myrecord.mp4", File.createTempFile("recording", ".mp4").getPath());
		return file;
	}
}
