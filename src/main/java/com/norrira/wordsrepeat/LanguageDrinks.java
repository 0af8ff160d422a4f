/*
 * Lets the user pick a source and a target language by tapping flag buttons, and keeps each choice
 * in its own preferences file. Two practice modes unlock once an in-app product has been bought.
 * In onCreate the billing helper is set up asynchronously. Its inventory callback then either
 * reveals the ordered and random buttons, when the product is owned, or looks up the product's
 * price and shows the buy button. Either practice button checks connectivity and the stored
 * languages, then runs a background task that opens a remote session, fetches material records and
 * builds a word list, which is handed to WordRepeat as JSON text inside string extras.
 */
package com.norrira.wordsrepeat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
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

public class LanguageDrinks extends Activity{
	
	/**
	 * Holds this activity so the anonymous listeners and the inner tasks can use it as a Context;
	 * it is set in onCreate before any listener is registered.
	 */
	Activity _tisActivity;
	
	/**
	 * Two separate preference files, "from" and "to", each holding one key of the same name with a
	 * three-letter language code; an empty string means nothing has been chosen yet.
	 */
	SharedPreferences from;
	SharedPreferences to;
	
	ProgressBar bar;
	
	IabHelper mHelper;
	
	protected static final String TAG = null;
	
	/**
	 * Cached language codes; the click handlers and both background tasks reread the preference
	 * files and overwrite these, so they hold the last committed choice rather than the value read
	 * at creation.
	 */
	String fromLanguage = null;
	String toLanguage = null;
	
	/**
	 * All three start GONE in onCreate and only the billing callbacks make them visible, so a
	 * failed setup or inventory query leaves every one of them hidden.
	 */
	Button order;
	Button random;
	Button buy;
	
	/**
	 * Runs when the purchase flow started from the buy button ends. On failure it only logs. A
	 * completed purchase of the product starts a fresh instance of this activity and finishes the
	 * current one, so onCreate runs again and the new inventory query finds the purchase and shows
	 * the practice buttons. A purchase with any other SKU changes nothing.
	 */
	final IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			}
			else if (purchase.getSku().equals("drink_01")) {
				
				Intent i = new Intent(_tisActivity,
						LanguageDrinks.class);
				startActivity(i);
				LanguageDrinks.this.finish();
				
			}
		}
	};
	
	/**
	 * Second-stage inventory callback, reached only when the product is not owned: it appends a
	 * space and the product's price to the buy label, so a label "Buy" ends up as "Buy" plus the
	 * price, and then shows the button. A failed query leaves buy hidden.
	 */
	final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (result.isFailure()) {
			} else {
				// show the price on the buy button
				String wordsprice = inventory.getSkuDetails("drink_01").getPrice();
				buy.append(" " + wordsprice);
				buy.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * First-stage callback after setup. If the product is owned, buy is hidden and both practice
	 * buttons are shown. Otherwise a second query that also asks for the product's details is
	 * issued, and its result goes to mQueryFinishedListener.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (result.isFailure()) {
			} else {
				boolean mIsPremium = inventory.hasPurchase("drink_01");
				if (mIsPremium) {
					buy.setVisibility(View.GONE);
					random.setVisibility(View.VISIBLE);
					order.setVisibility(View.VISIBLE);
				} else {
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add("drink_01");
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
				}
			}
		}
	};

	/**
	 * The purchase flow returns here. The helper is offered the result first; when it does not
	 * consume it, for example for a request code other than the 10001 used at launch, the normal
	 * activity handling runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
		super.onActivityResult(requestCode, resultCode, data);
		} else {
		Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	
	}
	
	/**
	 * Releases the billing helper; nulling the field makes the null check skip a second dispose.
	 */
	@Override
	public void onDestroy() {
	super.onDestroy();
	if (mHelper != null) mHelper.dispose();
	mHelper = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		getIntent().getStringExtra("wordspackage");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.languagedrinks);
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		mHelper.enableDebugLogging(true);
		
		_tisActivity = this;
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On a failed setup nothing beyond logging happens, so the inventory is never
				// queried and all three action buttons stay hidden.
				if (!result.isSuccess()) {
					// There was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
				// IAB is fully set up
				else {
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		
		// Stored choices are read so the matching flags can be highlighted below; an empty or
		// unknown code highlights none of them.
		from = _tisActivity.getSharedPreferences("from", MODE_PRIVATE);
		to = _tisActivity.getSharedPreferences("to", MODE_PRIVATE);
		

		fromLanguage = from.getString("from", "");
		toLanguage = to.getString("to", "");
		
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		
		bar.setVisibility(ProgressBar.INVISIBLE);
		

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
		
		// Hidden until the billing callbacks decide which of them apply.
		random.setVisibility(View.GONE);
		order.setVisibility(View.GONE);
		buy.setVisibility(View.GONE);
		
		if(fromLanguage.equals("ita")){
			ita.setBackgroundResource(R.drawable.itaflagselected);
		}
		
		if(fromLanguage.equals("spa")){
			esp.setBackgroundResource(R.drawable.falgspainselected);
		}
		
		if(fromLanguage.equals("eng")){
			eng.setBackgroundResource(R.drawable.flagengselected);
		}
		
		if(fromLanguage.equals("por")){
			por.setBackgroundResource(R.drawable.flagportugalselected);
		}
		
		if(toLanguage.equals("ita")){
			itaT.setBackgroundResource(R.drawable.itaflagselected);
		}
		
		if(toLanguage.equals("spa")){
			espT.setBackgroundResource(R.drawable.falgspainselected);
		}
		
		if(toLanguage.equals("eng")){
			engT.setBackgroundResource(R.drawable.flagengselected);
		}
		
		if(toLanguage.equals("por")){
			porT.setBackgroundResource(R.drawable.flagportugalselected);
		}
		
		// Source language
		
		ita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each source flag handler repaints all four source flags so exactly one shows as
				// selected, then stores its code. commit writes before returning, so a practice
				// button tapped right afterwards reads the new value.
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
			
			@Override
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
			
			@Override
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
			
			@Override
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
		
		////////// Target language
		
		itaT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Target flags follow the same pattern as the source flags but write into the "to"
				// file, so the two choices are independent and may even be the same language.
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
			
			@Override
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
			
			@Override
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
			
			@Override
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
		
		order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no active network, or one that is not connected, only a toast is shown and
				// no task starts.
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				 
				 if (networkInfo != null && networkInfo.isConnected()) {
					 
					// Both files are reread rather than trusting the fields, so a choice committed
					// by a flag tap after onCreate is used. Either code still empty blocks the
					// download with a prompt to select a language.
					from = _tisActivity.getSharedPreferences("from", MODE_PRIVATE);
					to = _tisActivity.getSharedPreferences("to", MODE_PRIVATE);
					
					fromLanguage = from.getString("from", "");
					toLanguage = to.getString("to", "");
					
					if((fromLanguage.equals("")) || (toLanguage.equals(""))){
						Toast toast = Toast.makeText(_tisActivity , R.string.select_language, Toast.LENGTH_SHORT);
						toast.show();
					}
					else{
					
					// A new task instance is created on every tap, since an AsyncTask can be
					// executed only once.
					new DownloadWordClassic().execute();

					}
					
				 }
				 
				 else{
					 Toast toast = Toast.makeText(_tisActivity , R.string.no_connection, Toast.LENGTH_SHORT);
						toast.show();
				 }
				
			}
		});
		
		
		random.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same connectivity and language checks as the ordered button; only the task that
				// runs differs.
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				 
				 if (networkInfo != null && networkInfo.isConnected()) {
					 
					 from = _tisActivity.getSharedPreferences("from", MODE_PRIVATE);
						to = _tisActivity.getSharedPreferences("to", MODE_PRIVATE);

						fromLanguage = from.getString("from", "");
						toLanguage = to.getString("to", "");
						
						if((fromLanguage.equals("")) || (toLanguage.equals(""))){
							Toast toast = Toast.makeText(_tisActivity , R.string.select_language, Toast.LENGTH_SHORT);
							toast.show();
						}
						else{
						
						new RandomWordClassic().execute();
						
						}
				 }
				 
				 else{
					 Toast toast = Toast.makeText(_tisActivity , R.string.no_connection, Toast.LENGTH_SHORT);
						toast.show();
				 }
				
				
			}
		});
		
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts the purchase of the product with request code 10001. onActivityResult
				// passes that code back to the helper, which reports to
				// onIabPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(_tisActivity, "drink_01", 10001, onIabPurchaseFinishedListener, "bGoa+V7");
				
			}
		});
		
		
	}
	
/**
 * Background job for ordered practice. It opens a session, loads every assignment of one module
 * with its material resolved, and turns each material into a word entry for the chosen language
 * pair. Its fields carry results from doInBackground to onPostExecute.
 */
public class DownloadWordClassic extends AsyncTask <String, Integer, String> {	
		
		
		
		JSONArray materials;
		JSONArray foods;
		String idSession;
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the work starts; onPostExecute hides the bar again on
			// both outcomes.
			bar.setVisibility(ProgressBar.VISIBLE);
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			//get user email
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			// Of all device accounts whose name has email form, the last one in the array is kept.
			// With none, the value stays null, and null is what the session and every entry
			// receive.
			Account[] accounts = AccountManager.get(_tisActivity).getAccounts();
			String possibleEmail = null;
			for (Account account : accounts) {
			    if (emailPattern.matcher(account.name).matches()) {
			        possibleEmail = account.name;
			    }
			}
			
			// Any failure here is logged and swallowed. If it happens before the search returns,
			// materials stays null and onPostExecute reports no connection instead of opening
			// practice.
			try{
				
			// The session is saved before the search so its generated "_id" can be passed to
			// WordRepeat.
			Session s = new Session();
			s.put("group", "orderR");
			s.put("usermail", possibleEmail);
			s.save();
			
			idSession = s.get("_id").toString();
			
			JSONObject constraints = new JSONObject();
			constraints.put("module", "543f90f9e4b0d0972ed75044");
			TeechQuery query = new TeechQuery("assignments").resolve("material");
			
			// The result stays in materials for the loop below and for the null check in
			// onPostExecute.
			materials = query.search(constraints).get();
			
			}
			
			catch (InvalidRequestException ire) {
			   ire.printStackTrace(); 
			} catch (TeechAuthenticationException tae) {
				tae.printStackTrace(); 
			} catch (APIConnectionException ace) {
				ace.printStackTrace(); 
			} catch (TeechException te) {
				te.printStackTrace(); 
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}	
			
			foods = new JSONArray();
			
			// Preferences are reread here, on the background thread, and the codes are written
			// into the activity's fields.
			from = _tisActivity.getSharedPreferences("from", MODE_PRIVATE);
			to = _tisActivity.getSharedPreferences("to", MODE_PRIVATE);
			
			fromLanguage = from.getString("from", "");
			toLanguage = to.getString("to", "");
			
			// Each assignment's material is fetched separately, and a failure inside one iteration
			// skips only that entry, so the list can be shorter than materials: 5 assignments with
			// one failed fetch give 4 entries and a size of "4".
			for(int j= 0; materials != null && j< materials.length(); j++){
				
				try {
					
				JSONObject material = materials.getJSONObject(j);
				
				Material m = new Material();
				m.fetch(material.get("material").toString());				
				
				JSONObject w = new JSONObject();
				// Title and description both take the target-language text, and "traslate" takes
				// the source-language text. With from "ita" and to "eng", title is the material's
				// "eng" value and traslate its "ita" value.
				w.put("_id", m.get("_id"));
				w.put("title", m.get(toLanguage));
				w.put("traslate", m.get(fromLanguage));
				w.put("description", m.get(toLanguage));
				w.put("user", possibleEmail);
				foods.put(w);
				
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (InvalidRequestException ire) {
					ire.printStackTrace(); 
				} catch (TeechAuthenticationException tae) {
					tae.printStackTrace(); 
				} catch (APIConnectionException ace) {
					ace.printStackTrace(); 
				} catch (TeechException te) {
					te.printStackTrace(); 
				} catch (Exception ex) {
					ex.printStackTrace(); 
				}	
				
				
				
			}
			
			return "";
		}
		
		
		protected void onPostExecute(final String result) {
			
			bar.setVisibility(ProgressBar.INVISIBLE);
			// A null materials means the search failed. An empty result still opens WordRepeat,
			// with words "[]" and size "0".
			if (materials == null) {
				Toast toast = Toast.makeText(_tisActivity , R.string.no_connection, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			// Every extra is a string: the entries as JSON text, their count as decimal text, a
			// starting count of "0", the session id, and an empty actions array "[]".
			Intent i = new Intent(_tisActivity, WordRepeat.class);
			i.putExtra("words", foods.toString());
			i.putExtra("size", "" + foods.length());
			i.putExtra("count", "0");
			i.putExtra("idSession", idSession);
			i.putExtra("actions", new JSONArray().toString());
			startActivity(i);
			
		}
		
}

/**
 * Same pipeline as DownloadWordClassic; only the query differs.
 */
public class RandomWordClassic extends AsyncTask <String, Integer, String> {	
	
	
	
	JSONArray materials;
	JSONArray foods;
	String idSession;
	
	@Override
	protected void onPreExecute() {
		bar.setVisibility(ProgressBar.VISIBLE);
		
	}

	@Override
	protected String doInBackground(String... params) {
		
		//get user email
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(_tisActivity).getAccounts();
		String possibleEmail = null;
		for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		        possibleEmail = account.name;
		    }
		}
		
		try{
			
		Session s = new Session();
		s.put("group", "orderR");
		s.put("usermail", possibleEmail);
		s.save();
		
		idSession = s.get("_id").toString();
		
		JSONObject constraints = new JSONObject();
		constraints.put("module", "543f90f9e4b0d0972ed75044");
		TeechQuery query = new TeechQuery("assignments").resolve("material");
	
		
		// Unlike the ordered task, the query caps results at 200, asks for them shuffled, and also
		// resolves the audio reference of each assignment.
		materials = query.search(constraints).limit(200).shuffle(true).resolve("audio").get();
		
		}
		
		catch (InvalidRequestException ire) {
		   ire.printStackTrace(); 
		} catch (TeechAuthenticationException tae) {
			tae.printStackTrace(); 
		} catch (APIConnectionException ace) {
			ace.printStackTrace(); 
		} catch (TeechException te) {
			te.printStackTrace(); 
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}	
		
		foods = new JSONArray();
		
		from = _tisActivity.getSharedPreferences("from", MODE_PRIVATE);
		to = _tisActivity.getSharedPreferences("to", MODE_PRIVATE);
		
		fromLanguage = from.getString("from", "");
		toLanguage = to.getString("to", "");
		
		for(int j= 0; materials != null && j< materials.length(); j++){
			
			try {
				
			JSONObject material = materials.getJSONObject(j);
			
			Material m = new Material();
			m.fetch(material.get("material").toString());				
			
			JSONObject w = new JSONObject();
			w.put("_id", m.get("_id"));
			w.put("title", m.get(toLanguage));
			w.put("traslate", m.get(fromLanguage));
			w.put("description", m.get(toLanguage));
			w.put("user", possibleEmail);
			foods.put(w);
			
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (InvalidRequestException ire) {
				ire.printStackTrace(); 
			} catch (TeechAuthenticationException tae) {
				tae.printStackTrace(); 
			} catch (APIConnectionException ace) {
				ace.printStackTrace(); 
			} catch (TeechException te) {
				te.printStackTrace(); 
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}	
			
			
			
		}
		
		return "";
	}
	
	
	protected void onPostExecute(final String result) {
		
		bar.setVisibility(ProgressBar.INVISIBLE);
		// Same outcome rule as the ordered task: a failed search only shows a toast, while any
		// result, even an empty one, opens practice.
		if (materials == null) {
			Toast toast = Toast.makeText(_tisActivity , R.string.no_connection, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		// The extras have the same keys and form as the ordered task's, so WordRepeat receives the
		// shuffled entries exactly as it receives ordered ones.
		Intent i = new Intent(_tisActivity, WordRepeat.class);
		i.putExtra("words", foods.toString());
		i.putExtra("size", "" + foods.length());
		i.putExtra("count", "0");
		i.putExtra("idSession", idSession);
		i.putExtra("actions", new JSONArray().toString());
		startActivity(i);
		
	}
	
}

}
