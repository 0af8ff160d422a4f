/*
 * Robolectric tests of the word list in MainActivity and the UpdateWord edit screen: each seeds
 * data through Host, drives the screens, then checks rows, toasts and what Host reports as stored.
 * Host.setUp comes first, and its email is passed to Host.word; Host.settle runs after each load
 * or save, before its outcome is asserted.
 */
package com.norrira.wordsrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordsTest {

	@Test
	public void theListShowsEachWordWithItsTranslation() throws Exception {
		String email = Host.setUp();
		Host.word(email, "gatto", "cat");
		Host.word(email, "cane", "dog");
		Activity activity = wordList().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second word added, so the list is expected in the order the words were
		// added.
		assertEquals("cane dog", row(list, 1));
	}

	@Test
	public void withoutWordsTheListSaysSo() throws Exception {
		Host.setUp();
		Activity activity = wordList().get();
		assertEquals(activity.getString(R.string.no_words),
				((TextView) activity.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void aTappedWordIsEditedAndTheListShowsTheChange() throws Exception {
		String email = Host.setUp();
		Host.word(email, "gatto", "cat");
		ActivityController<MainActivity> controller = wordList();
		ListView list = (ListView) controller.get().findViewById(R.id.listview);
		// The click has to start an activity; that intent opens the edit screen, so the extras the
		// list sends are checked too.
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(UpdateWord.class, intent).setup().get();
		assertEquals("gatto", ((EditText) edit.findViewById(R.id.originalword)).getText().toString());
		((EditText) edit.findViewById(R.id.traslateword)).setText(" kitten ");
		edit.findViewById(R.id.save).performClick();
		Host.settle();
		assertTrue(edit.isFinishing());

		// The list is expected to reload on resume, so pausing and resuming shows the edit without
		// rebuilding the activity.
		controller.pause().resume();
		Host.settle();
		list = (ListView) controller.get().findViewById(R.id.listview);
		assertEquals("gatto kitten", row(list, 0));
		// One materials document whose user is the email means the edit replaced the word rather
		// than adding another.
		assertEquals(1, Host.stored("materials", "user", email).length());
	}

	@Test
	public void theEditScreenNeedsBothFieldsAndANetwork() throws Exception {
		String email = Host.setUp();
		String id = Host.word(email, "gatto", "cat");
		Intent intent = new Intent().putExtra("title", "gatto").putExtra("traslate", "cat").putExtra("idword", id);
		Activity edit = Robolectric.buildActivity(UpdateWord.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.originalword)).setText("");
		edit.findViewById(R.id.save).performClick();
		// Asserted with no settle after the click, so the empty-field check has to show its toast
		// during the click itself.
		assertEquals("Insert a word and a traslate word!", ShadowToast.getTextOfLatestToast());

		Host.noNetwork();
		((EditText) edit.findViewById(R.id.originalword)).setText("micio");
		edit.findViewById(R.id.save).performClick();
		Host.settle();
		assertEquals(edit.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		// The stored title is still gatto, so a save without network changes nothing.
		assertEquals("gatto", Host.stored("materials", "_id", id).getJSONObject(0).getString("title"));
	}

	@Test
	public void anEditThatCannotBeSavedStaysOnTheEditScreen() throws Exception {
		Host.setUp();
		// gone is not an id Host.word returned, so no stored material has it and the save is
		// expected to fail.
		Intent intent = new Intent().putExtra("title", "gatto").putExtra("traslate", "cat").putExtra("idword", "gone");
		Activity edit = Robolectric.buildActivity(UpdateWord.class, intent).setup().get();
		edit.findViewById(R.id.save).performClick();
		Host.settle();
		assertEquals(edit.getString(R.string.not_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void withoutNetworkTheListSaysSo() throws Exception {
		Host.setUp();
		Host.noNetwork();
		Activity activity = wordList().get();
		assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	private static ActivityController<MainActivity> wordList() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Navigation item 1 is the word list; settle lets its loading finish before the caller
		// reads it.
		MainActivity.actionBar.setSelectedNavigationItem(1);
		Host.settle();
		return controller;
	}

	private static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row, read as title, a space, then
		// translation, as in cane dog.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.traslate)).getText();
	}
}
