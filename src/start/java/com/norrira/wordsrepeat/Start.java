/*
 * Boots MainActivity under Robolectric and prints each action-bar tab, marking the selected one.
 * It then walks the content view tree depth-first, printing visible text views in child order.
 * Finally it lays out the whole window at the display size and draws it into a bitmap saved as
 * PNG.
 */
package com.norrira.wordsrepeat;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity in its host, Robolectric, with a device account, prints what the
 * first screen shows and writes its picture to target/start.png. It is the README's start
 * command, not a test: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The account is added before the activity is built, so it already exists when the
		// activity starts.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("learner@example.com", "com.google"));
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs work posted during setup, such as the first tab's fragment
		// transaction, before anything is read.
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar actionBar = activity.getActionBar();
		for (int i = 0; i < actionBar.getTabCount(); i++)
			System.out.println("tab " + i + ": " + actionBar.getTabAt(i).getText()
					+ (i == actionBar.getSelectedNavigationIndex() ? " (selected)" : ""));
		print(activity.findViewById(android.R.id.content));

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		// The decor view is measured and laid out by hand with exact display sizes, so drawing
		// gives a full-screen picture without a real window.
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory is missing; try-with-resources closes the
		// stream, and PNG ignores the quality value.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	private static void print(View view) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text view prints its hint instead, marked "(hint)", so empty input fields
			// still appear in the output.
			System.out.println(view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint()));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
