/*
 * Lets the user pick a source and a target language from two rows of four flag buttons, and starts
 * a word-repeat session built from those choices. Each choice is stored as a short code in its own
 * SharedPreferences file, "from" or "to", under a key of the same name. On creation the activity
 * sets up in-app billing and queries the inventory. If the item is owned, the order and random
 * buttons appear; otherwise the price is fetched and shown on the buy button. Either action button
 * checks connectivity and both languages, then runs a background task that saves a session, loads
 * the module's assignments, turns each into a word object and opens WordRepeat with them.
 */
package com.norrira.wordsrepeat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teech.sdk.Material;
import teech.sdk.Session;
import teech.sdk.TeechQuery;
import teech.sdk.exceptions.APIConnectionException;
import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechAuthenticationException;
import teech.sdk.exceptions.TeechException;

public class LanguageFoods extends Activity {
	/**
	 * Cached copies of the two stored codes. The flag listeners write only the preferences, so
	 * every path that uses these fields rereads the preferences first.
	 */
	String fromLanguage = null;
	String toLanguage = null;
	/**
	 * Set in onCreate before any listener can run. Inside anonymous listeners and the AsyncTask
	 * subclasses it is the Context that `this` would not provide.
	 */
	Activity thisActivity;
	ProgressBar bar;
	SharedPreferences from;
	SharedPreferences to;
	Button order;
	Button random;
	protected static final String TAG = null;
	Button buy;
	/**
	 * Created in onCreate and released and nulled in onDestroy. The setup, inventory, purchase and
	 * activity-result paths all go through it.
	 */
	IabHelper mHelper;

	@Override
	// for IAB
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase flow started by the buy button with request code 10001 returns here. The
		// helper claims the results it owns, and anything else falls through to the default
		// handling.
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	/**
	 * On failure it only logs. On a successful purchase of the listed SKU it starts a new instance
	 * of this activity and finishes the current one, so onCreate runs billing setup again and the
	 * inventory query now reveals order and random. A success for any other SKU does nothing.
	 */
	final IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} else if (purchase.getSku().equals("food_01.")) {

				Intent i = new Intent(thisActivity, LanguageFoods.class);
				startActivity(i);

				finish();
			}
			;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getIntent().getStringExtra("wordspackage");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.languagefoods);

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		thisActivity = this;

		// Setup finishes asynchronously. The inventory query is chained only on success, so after
		// a failed setup the three action buttons hidden below stay hidden.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				} else {

					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});

		// An empty default means nothing has been picked yet, and then none of the flags below is
		// highlighted.
		from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);
		to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);
		fromLanguage = from.getString("from", "");
		toLanguage = to.getString("to", "");

		bar = (ProgressBar) findViewById(R.id.progressBar1);

		bar.setVisibility(View.INVISIBLE);

		final Button ita = (Button) findViewById(R.id.button1);
		final Button esp = (Button) findViewById(R.id.button3);
		final Button eng = (Button) findViewById(R.id.button2);
		final Button por = (Button) findViewById(R.id.button4);

		final Button itaT = (Button) findViewById(R.id.Button01);
		final Button espT = (Button) findViewById(R.id.Button03);
		final Button engT = (Button) findViewById(R.id.Button02);
		final Button porT = (Button) findViewById(R.id.Button04);

		order = (Button) findViewById(R.id.button5);
		random = (Button) findViewById(R.id.button6);

		buy = (Button) findViewById(R.id.button7);

		// Nothing in onCreate makes these visible again. Only the two inventory listeners at the
		// end of the class decide which of them appear.
		random.setVisibility(View.GONE);
		order.setVisibility(View.GONE);
		buy.setVisibility(View.GONE);

		// These checks only highlight flags. A stored code other than the four compared here
		// leaves its row unhighlighted.
		if (fromLanguage.equals("ita"))
			ita.setBackgroundResource(R.drawable.itaflagselected);

		if (fromLanguage.equals("spa"))
			esp.setBackgroundResource(R.drawable.falgspainselected);

		if (fromLanguage.equals("eng"))
			eng.setBackgroundResource(R.drawable.flagengselected);

		if (fromLanguage.equals("por"))
			por.setBackgroundResource(R.drawable.flagportugalselected);

		if (toLanguage.equals("ita"))
			itaT.setBackgroundResource(R.drawable.itaflagselected);

		if (toLanguage.equals("spa"))
			espT.setBackgroundResource(R.drawable.falgspainselected);

		if (toLanguage.equals("eng"))
			engT.setBackgroundResource(R.drawable.flagengselected);

		if (toLanguage.equals("por"))
			porT.setBackgroundResource(R.drawable.flagportugalselected);

		// Each source flag sets its own selected drawable and resets the other three, so exactly
		// one flag in the row looks selected. It then commits its code synchronously to the "from"
		// file.
		ita.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ita.setBackgroundResource(R.drawable.itaflagselected);
				esp.setBackgroundResource(R.drawable.falgspain);
				eng.setBackgroundResource(R.drawable.flageng);
				por.setBackgroundResource(R.drawable.flagportugal);

				SharedPreferences.Editor editor = from.edit();
				editor.putString("from", "ita");
				editor.commit();

			}
		});

		esp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ita.setBackgroundResource(R.drawable.itaflag);
				esp.setBackgroundResource(R.drawable.falgspainselected);
				eng.setBackgroundResource(R.drawable.flageng);
				por.setBackgroundResource(R.drawable.flagportugal);

				SharedPreferences.Editor editor = from.edit();
				editor.putString("from", "spa");
				editor.commit();

			}
		});

		eng.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ita.setBackgroundResource(R.drawable.itaflag);
				esp.setBackgroundResource(R.drawable.falgspain);
				eng.setBackgroundResource(R.drawable.flagengselected);
				por.setBackgroundResource(R.drawable.flagportugal);

				SharedPreferences.Editor editor = from.edit();
				editor.putString("from", "eng");
				editor.commit();

			}
		});

		por.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ita.setBackgroundResource(R.drawable.itaflag);
				esp.setBackgroundResource(R.drawable.falgspain);
				eng.setBackgroundResource(R.drawable.flageng);
				por.setBackgroundResource(R.drawable.flagportugalselected);

				SharedPreferences.Editor editor = from.edit();
				editor.putString("from", "por");
				editor.commit();

			}
		});

		// The target row mirrors the source row but writes key "to" in the "to" file. Nothing
		// prevents both rows from holding the same code.
		itaT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				itaT.setBackgroundResource(R.drawable.itaflagselected);
				espT.setBackgroundResource(R.drawable.falgspain);
				engT.setBackgroundResource(R.drawable.flageng);
				porT.setBackgroundResource(R.drawable.flagportugal);

				SharedPreferences.Editor editor = to.edit();
				editor.putString("to", "ita");
				editor.commit();

			}
		});

		espT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				itaT.setBackgroundResource(R.drawable.itaflag);
				espT.setBackgroundResource(R.drawable.falgspainselected);
				engT.setBackgroundResource(R.drawable.flageng);
				porT.setBackgroundResource(R.drawable.flagportugal);

				SharedPreferences.Editor editor = to.edit();
				editor.putString("to", "spa");
				editor.commit();

			}
		});

		engT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				itaT.setBackgroundResource(R.drawable.itaflag);
				espT.setBackgroundResource(R.drawable.falgspain);
				engT.setBackgroundResource(R.drawable.flagengselected);
				porT.setBackgroundResource(R.drawable.flagportugal);

				SharedPreferences.Editor editor = to.edit();
				editor.putString("to", "eng");
				editor.commit();

			}
		});

		porT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				itaT.setBackgroundResource(R.drawable.itaflag);
				espT.setBackgroundResource(R.drawable.falgspain);
				engT.setBackgroundResource(R.drawable.flageng);
				porT.setBackgroundResource(R.drawable.flagportugalselected);

				SharedPreferences.Editor editor = to.edit();
				editor.putString("to", "por");
				editor.commit();

			}
		});

		// Runs only with a connected active network and both codes non-empty. For example, from
		// "eng" and to "" shows select_language and starts no task.
		order.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isConnected()) {

					from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);
					to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);
					fromLanguage = from.getString("from", "");
					toLanguage = to.getString("to", "");

					// A new task object is made on each click because an AsyncTask instance can be
					// executed only once.
					if (!fromLanguage.equals("") && !toLanguage.equals(""))

						new DownloadWordClassic().execute();
					else

					{
						Toast toast = Toast.makeText(thisActivity, R.string.select_language, Toast.LENGTH_SHORT);
						toast.show();
					}

				} else {

					Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		// Same checks as the order button; only the task class differs.
		random.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isConnected()) {

					from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);
					to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);
					fromLanguage = from.getString("from", "");
					toLanguage = to.getString("to", "");

					if (!fromLanguage.equals("") && !toLanguage.equals(""))
						new RandomWordClassic().execute();
					else

					{
						Toast toast = Toast.makeText(thisActivity, R.string.select_language, Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {

					Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
					toast.show();
				}
			};
		});

		buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The result arrives through onActivityResult and then
				// onIabPurchaseFinishedListener. The final string is handed to the helper as the
				// purchase's extra data.
				mHelper.launchPurchaseFlow(thisActivity, "food_01.", 10001, onIabPurchaseFinishedListener, "bGoa+V7");

			};

		});

	}

	/**
	 * Loads every assignment of the fixed module and opens WordRepeat with them. It writes its
	 * own fields foods and idSession on the background thread, and onPostExecute reads them on
	 * the UI thread.
	 */
	public class DownloadWordClassic extends AsyncTask<String, Integer, String> {

		/**
		 * materials stays null unless the whole query block succeeds. foods is rebuilt on every
		 * run, and idSession stays null if the session step throws.
		 */
		JSONArray materials;
		JSONArray foods;
		String idSession;

		// To use the AsyncTask, it must be subclassed

		// Before running code in the separate thread
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground. onPostExecute hides the bar again on
			// both of its paths.
			bar.setVisibility(View.VISIBLE);

		}

		// Do a task in a background thread
		@Override
		protected String doInBackground(String... params) {

			// The loop keeps the last account name that matches EMAIL_ADDRESS, not the first. With
			// no match it stays null and is sent as usermail and stored as each word's user.
			String possibleEmail = null;
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(thisActivity).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {

					possibleEmail = account.name;
				}
			}

			// Any failure here is printed. materials then stays null, so the loop below adds
			// nothing and onPostExecute shows no_connection.
			try {
				// idSession is read from the session only after save(). If save or the read
				// throws, materials is never assigned either, because it comes later in the same
				// block.
				Session session = new Session();
				session.put("group", "orderR");
				session.put("usermail", possibleEmail);
				session.save();
				idSession = session.get("_id").toString();

				JSONObject constraints = new JSONObject();
				// Both tasks query the same module. This one uses the search result as returned,
				// with no limit or shuffle.
				constraints.put("module", "543e83bae4b0d0972ed74b46");

				TeechQuery query = new TeechQuery("assignments").resolve("material");
				materials = query.search(constraints).get();

			} catch (InvalidRequestException e) {

				e.printStackTrace();

			} catch (TeechAuthenticationException e) {

				e.printStackTrace();

			} catch (APIConnectionException e) {

				e.printStackTrace();

			} catch (TeechException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}

			foods = new JSONArray();
			Material material;

			// The codes are reread on the background thread after the network call, so the words
			// use whatever pair is stored at that moment.
			from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);
			to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);
			fromLanguage = from.getString("from", "");
			toLanguage = to.getString("to", "");

			// materials stays null when the query above failed
			for (int i = 0; materials != null && i < materials.length(); i++) {

				try {

					JSONObject temp = materials.getJSONObject(i);

					material = new Material();
					// Each assignment's material value is passed to fetch as a string. A failure
					// for one item is caught inside the loop, so that item is skipped and the rest
					// continue. For example, 10 assignments with item 3 failing give 9 words and a
					// size of "9".
					material.fetch(temp.get("material").toString());

					JSONObject word = new JSONObject();
					word.put("_id", material.get("_id"));
					// title and description both take the material's value for the target code,
					// and traslate takes the value for the source code. With from "eng" and to
					// "ita", title is the "ita" value and traslate the "eng" value.
					word.put("title", material.get(toLanguage));
					word.put("traslate", material.get(fromLanguage));
					word.put("description", material.get(toLanguage));
					word.put("user", possibleEmail);

					foods.put(word);

				} catch (JSONException e1) {

					e1.printStackTrace();
				} catch (InvalidRequestException e) {

					e.printStackTrace();
				} catch (TeechAuthenticationException e) {

					e.printStackTrace();
				} catch (APIConnectionException e) {

					e.printStackTrace();
				} catch (TeechException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			// The return value is not read; onPostExecute works from the task's fields.
			return "";

		}

		// When all background processing is finished

		@Override
		protected void onPostExecute(String result) {

			bar.setVisibility(View.INVISIBLE);
			// Only a failed query ends here. A query that returns an empty array still opens
			// WordRepeat with size "0".
			if (materials == null) {
				Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			// All extras are strings: the words as JSON array text, their count in decimal, count
			// as "0", and actions as the text of an empty JSON array.
			Intent i = new Intent(thisActivity, WordRepeat.class);
			i.putExtra("words", foods.toString());
			i.putExtra("size", "" + foods.length());
			i.putExtra("count", "0");
			i.putExtra("idSession", idSession);
			i.putExtra("actions", new JSONArray().toString());

			startActivity(i);

		}

	}

	/**
	 * Same flow and fields as DownloadWordClassic, and the same null handling; only the query
	 * chain differs.
	 */
	public class RandomWordClassic extends AsyncTask<String, Integer, String> {

		JSONArray materials;
		JSONArray foods;
		String idSession;

		// To use the AsyncTask, it must be subclassed

		// Before running code in the separate thread
		@Override
		protected void onPreExecute() {

			bar.setVisibility(View.VISIBLE);

		}

		// Do a task in a background thread
		@Override
		protected String doInBackground(String... params) {

			String possibleEmail = null;
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(thisActivity).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {

					possibleEmail = account.name;
				}
			}

			try {
				Session session = new Session();
				session.put("group", "orderR");
				session.put("usermail", possibleEmail);
				session.save();
				idSession = session.get("_id").toString();

				JSONObject constraints = new JSONObject();
				constraints.put("module", "543e83bae4b0d0972ed74b46");

				TeechQuery query = new TeechQuery("assignments").resolve("material");
				// The extra calls limit(200), shuffle(true) and resolve("audio") are the only
				// difference from the order task. The loop below reads only each item's material.
				materials = query.search(constraints).limit(200).shuffle(true).resolve("audio").get();

			} catch (InvalidRequestException e) {

				e.printStackTrace();

			} catch (TeechAuthenticationException e) {

				e.printStackTrace();

			} catch (APIConnectionException e) {

				e.printStackTrace();

			} catch (TeechException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}

			foods = new JSONArray();
			Material material;

			from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);
			to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);
			fromLanguage = from.getString("from", "");
			toLanguage = to.getString("to", "");

			// materials stays null when the query above failed
			for (int i = 0; materials != null && i < materials.length(); i++) {

				try {

					JSONObject temp = materials.getJSONObject(i);

					material = new Material();
					material.fetch(temp.get("material").toString());

					JSONObject word = new JSONObject();
					word.put("_id", material.get("_id"));
					word.put("title", material.get(toLanguage));
					word.put("traslate", material.get(fromLanguage));
					word.put("description", material.get(toLanguage));
					word.put("user", possibleEmail);

					foods.put(word);

				} catch (JSONException e1) {

					e1.printStackTrace();
				} catch (InvalidRequestException e) {

					e.printStackTrace();
				} catch (TeechAuthenticationException e) {

					e.printStackTrace();
				} catch (APIConnectionException e) {

					e.printStackTrace();
				} catch (TeechException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			return "";

		}

		// When all background processing is finished

		@Override
		protected void onPostExecute(String result) {

			bar.setVisibility(View.INVISIBLE);
			if (materials == null) {
				Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			Intent i = new Intent(thisActivity, WordRepeat.class);
			i.putExtra("words", foods.toString());
			i.putExtra("size", "" + foods.length());
			i.putExtra("count", "0");
			i.putExtra("idSession", idSession);
			i.putExtra("actions", new JSONArray().toString());

			startActivity(i);

		}

	}

	/**
	 * A failed query does nothing, so all three action buttons stay hidden. If the item is owned,
	 * buy is hidden and order and random are shown. If not, a second query that asks for details
	 * of the same SKU is chained.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// handle error here
			} else {
				// does the user have the premium upgrade?
				boolean mIsPremium = inventory.hasPurchase("food_01.");

				if (mIsPremium)
				{
					buy.setVisibility(View.GONE);
					random.setVisibility(View.VISIBLE);
					order.setVisibility(View.VISIBLE);
				} else {
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add("food_01.");
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
				}
			}
		}
	};

	/**
	 * On success the SKU's price is appended after a space to the buy button's existing label, and
	 * the button is shown. On failure the button stays hidden.
	 */
	final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// is failure means "couldn't load inventory"
			if (!result.isFailure()) {
				String wordsprice = inventory.getSkuDetails("food_01.").getPrice();
				buy.append(" " + wordsprice);
				buy.setVisibility(View.VISIBLE);
			}
		}
	};
}
