/*
 * Tests the Language screen and its category subclasses. Two flag clicks pick the languages, and
 * button5 or button6 then opens WordRepeat with that category's words. Helpers open a screen and
 * wait for it, read a button's background resource, and click a word button to parse the started
 * intent. Titles are compared as sets so the order of button6 does not matter. Foods and Drinks
 * are paid, and IabHelper switches them between owned and not owned.
 */
package com.norrira.wordsrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.example.android.trivialdrivesample.util.IabHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void flagsAreRememberedAndOrderLoadsTheModuleInThoseLanguages() throws Exception {
		Host.setUp();
		Activity activity = open(Language.class);
		activity.findViewById(R.id.button1).performClick();
		activity.findViewById(R.id.Button02).performClick();
		// A second, new activity shows the picks were stored, not just held in the first
		// activity's views.
		activity = open(Language.class);
		// The two clicked flags show their selected drawables, while the unclicked button2 keeps
		// the plain one.
		assertEquals(R.drawable.itaflagselected, background(activity, R.id.button1));
		assertEquals(R.drawable.flagengselected, background(activity, R.id.Button02));
		assertEquals(R.drawable.flageng, background(activity, R.id.button2));

		JSONArray words = words(activity, R.id.button5);
		// apple coming first shows that button5 keeps the module's own order.
		assertEquals("apple", words.getJSONObject(0).getString("title"));
		assertEquals("mela", words.getJSONObject(0).getString("traslate"));
		assertEquals(Set.of("apple", "orange", "banana"), titles(words));
	}

	@Test
	public void theBodyPartsCategoryLoadsItsOwnModule() throws Exception {
		Host.setUp();
		Activity activity = open(LanguagePartsBody.class);
		activity.findViewById(R.id.button3).performClick();
		activity.findViewById(R.id.Button04).performClick();
		JSONArray words = words(activity, R.id.button6);
		assertEquals(Set.of("mão", "cabeça", "pé"), titles(words));
	}

	@Test
	public void aCategoryNeedsANetworkAndBothLanguages() throws Exception {
		Host.setUp();
		Activity activity = open(Language.class);
		activity.findViewById(R.id.button1).performClick();
		// With only one language picked, the category is refused with select_language before any
		// network check.
		activity.findViewById(R.id.button5).performClick();
		assertEquals(activity.getString(R.string.select_language), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.Button02).performClick();
		// The network is cut only after both languages are picked, so this click gets as far as
		// the connectivity check.
		Host.noNetwork();
		activity.findViewById(R.id.button6).performClick();
		Host.settle();
		assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unpaidFoodsAndDrinksHideTheirWordsAndShowThePrice() throws Exception {
		// Each category gets its own setUp and a fresh activity. Nothing is owned, so both word
		// buttons are gone and only the buy button shows.
		for (Class<? extends Activity> category : java.util.List.of(LanguageFoods.class, LanguageDrinks.class)) {
			Host.setUp();
			Activity activity = open(category);
			assertEquals(View.GONE, activity.findViewById(R.id.button5).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.button6).getVisibility());
			Button buy = (Button) activity.findViewById(R.id.button7);
			assertEquals(View.VISIBLE, buy.getVisibility());
			assertEquals("Buy 0.00 (stand-in price)", buy.getText().toString());

			// A buy click must neither reveal the words nor open another screen.
			buy.performClick();
			Host.settle();
			assertEquals(View.GONE, activity.findViewById(R.id.button5).getVisibility());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void ownedFoodsAndDrinksLoadTheirModules() throws Exception {
		owned(LanguageFoods.class, "food_01.", Set.of("carrot", "tomato", "potato"));
		owned(LanguageDrinks.class, "drink_01", Set.of("water", "milk", "coffee"));
	}

	private static void owned(Class<? extends Activity> category, String sku, Set<String> titles) throws Exception {
		Host.setUp();
		// Ownership is set before the screen opens so its check sees it, and reset in finally so
		// later tests start unpaid even when an assertion fails.
		IabHelper.setOwnedForTest(sku, true);
		try {
			Activity activity = open(category);
			assertEquals(View.GONE, activity.findViewById(R.id.button7).getVisibility());
			activity.findViewById(R.id.button4).performClick();
			activity.findViewById(R.id.Button02).performClick();
			// Both word buttons must give the same set of titles.
			assertEquals(titles, titles(words(activity, R.id.button5)));
			assertEquals(titles, titles(words(activity, R.id.button6)));
		} finally {
			IabHelper.setOwnedForTest(sku, false);
		}
	}

	private static Activity open(Class<? extends Activity> category) throws Exception {
		Activity activity = Robolectric.buildActivity(category).setup().get();
		// Waits for any tasks the screen started while opening, so their results are on screen
		// before the asserts run.
		Host.settle();
		return activity;
	}

	private static int background(Activity activity, int button) {
		// Gives the drawable resource id the background was created from, for comparison with
		// R.drawable values.
		return shadowOf(activity.findViewById(button).getBackground()).getCreatedFromResId();
	}

	/** Clicks Order or Random and gives the words that WordRepeat was opened with. */
	private static JSONArray words(Activity activity, int button) throws Exception {
		activity.findViewById(button).performClick();
		Host.settle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started activity must be WordRepeat, and its words extra holds the list as JSON
		// text.
		assertEquals(WordRepeat.class.getName(), intent.getComponent().getClassName());
		return new JSONArray(intent.getStringExtra("words"));
	}

	private static Set<String> titles(JSONArray words) throws Exception {
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < words.length(); i++)
			titles.add(words.getJSONObject(i).getString("title"));
		return titles;
	}
}
