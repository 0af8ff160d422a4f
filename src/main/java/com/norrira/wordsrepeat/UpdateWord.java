/*
 * Edits one stored word. onCreate fills the two fields from the intent extras and keeps the id in
 * idword. The save button checks that both fields are non-empty and that a network is active, then
 * starts SaveWord. SaveWord shows the progress bar, changes the material on a background thread,
 * and back on the main thread either finishes the activity or toasts the failure.
 */
package com.norrira.wordsrepeat;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import teech.sdk.Material;
import teech.sdk.exceptions.APIConnectionException;
import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechAuthenticationException;
import teech.sdk.exceptions.TeechException;

/**
 * Edits one word of the list: the row's title, translation and id arrive as extras, and saving
 * updates that material and returns to the list, which reloads on resume.
 */
public class UpdateWord extends Activity {
	Context context;
	ProgressBar bar;
	String idword;
	EditText originalwordet;
	EditText traslateet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateword);
		context = this;
		idword = getIntent().getStringExtra("idword");
		originalwordet = (EditText) findViewById(R.id.originalword);
		traslateet = (EditText) findViewById(R.id.traslateword);
		originalwordet.setText(getIntent().getStringExtra("title"));
		traslateet.setText(getIntent().getStringExtra("traslate"));
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String original = originalwordet.getText().toString();
				String traslate = traslateet.getText().toString();
				// Only text that is exactly empty is refused here; a field holding only spaces
				// passes this check and is trimmed to empty later.
				if ((original.equals("")) || (traslate.equals(""))) {
					Toast.makeText(context, "Insert a word and a traslate word!", Toast.LENGTH_SHORT).show();
				} else {
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					// If there is no active network, or it is not connected, the screen shows
					// no_connection and starts nothing.
					if (networkInfo != null && networkInfo.isConnected()) {
						new SaveWord().execute(original, traslate);
					} else {
						Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Writes the trimmed word and translation into the material with id idword, then finishes;
	 * when that fails it shows not_saved and stays.
	 */
	public class SaveWord extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... words) {
			// Strips leading and then trailing whitespace, so "  casa " becomes "casa".
			String original = words[0].replaceAll("^\\s+", "").replaceAll("\\s+$", "");
			String traslate = words[1].replaceAll("^\\s+", "").replaceAll("\\s+$", "");
			try {
				Material m = new Material();
				m.fetch(idword);
				m.put("title", original);
				// description gets the word itself, the same way Host.word stores a new word.
				m.put("description", original);
				m.put("traslate", traslate);
				m.save();
				// An empty string, not null, tells onPostExecute that the save worked.
				return "";
			} catch (InvalidRequestException e) {
				e.printStackTrace();
			} catch (TeechAuthenticationException e) {
				e.printStackTrace();
			} catch (APIConnectionException e) {
				e.printStackTrace();
			} catch (TeechException e) {
				e.printStackTrace();
			}
			// Each of the caught library exceptions falls through to null, which is the failure
			// marker.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			bar.setVisibility(View.INVISIBLE);
			// On failure the activity stays open with the typed text kept, so the user can try
			// again.
			if (result == null) {
				Toast.makeText(context, R.string.not_saved, Toast.LENGTH_SHORT).show();
				return;
			}
			finish();
		}
	}
}
