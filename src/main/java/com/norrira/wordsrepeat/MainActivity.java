/*
 * Switches the action bar to tab navigation and adds three tabs in order. Each tab is bound to one
 * fragment instance made once in onCreate, and that same instance comes back every time the tab is
 * selected again.
 */
package com.norrira.wordsrepeat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The launcher: action-bar tabs for saving a word (tab 0), the word list (tab 1) and practice
 * (tab 2). Main selects tab 1 through the static actionBar once a word is saved.
 */
public class MainActivity extends Activity {
	static ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(R.string.tab_save, new Main());
		addTab(R.string.tab_words, new Words());
		addTab(R.string.tab_repeat, new Repeat());
	}

	private void addTab(int title, final Fragment fragment) {
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Replace rather than add keeps a single fragment in the content area. Adding the
				// first tab selects it, so tab 0 shows at start without a click.
				ft.replace(android.R.id.content, fragment);
			}

			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}
}
