/*
 * Lets the user choose a source and a target language from two rows of four flag buttons, keeps
 * each choice in its own SharedPreferences file, and then loads the word list of one module
 * through the SDK's Session, TeechQuery and Material classes. The Order and Random buttons first
 * check for an active network and that both languages are set, then start DownloadWordClassic or
 * RandomWordClassic. Each task saves a Session, queries the module's assignments, fetches each
 * referenced Material and builds one JSON word per material from its two language fields. Back on
 * the UI thread the task packs the words and session id into an Intent and opens WordRepeat, or
 * shows a no-connection toast when the query failed.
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
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;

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

/**
 * The listeners and both inner tasks share this activity's state: the tasks read module,
 * thisActivity and bar, and they rewrite from, to, fromLanguage and toLanguage before building
 * words.
 */
public class Language extends Activity {
	protected static final String TAG = null;
	/**
	 * Holds this activity so the anonymous listeners and the inner AsyncTasks can use it as the
	 * Context for preferences, accounts, toasts and Intents.
	 */
	Activity thisActivity;
	Button order; 
	Button random;
	Button buy;
	/**
	 * Holds one of the codes "ita", "spa", "eng" or "por", or "" while nothing is chosen; the same
	 * code is used as the field name read from each Material.
	 */
	String fromLanguage =null;
	String toLanguage = null;
	/**
	 * Two separate preference files, "from" and "to", each holding one key with the same name as
	 * its file.
	 */
	SharedPreferences from;
	SharedPreferences to;
	/**
	 * Made visible by each task's onPreExecute and hidden again in onPostExecute, on the failure
	 * path as well.
	 */
	ProgressBar bar;
	IabHelper mHelper;
	
	// The module whose words Order and Random load; LanguagePartsBody sets its own.
	String module = "543ce6d3e4b0d0972ed746c1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		getIntent().getStringExtra("wordspackage");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);
		thisActivity = this;
		from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);  
		to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);  
		// The empty default marks a language as not chosen yet; the Order and Random handlers
		// start no task in that case.
		fromLanguage = from.getString("from","");
		toLanguage =to.getString("to","");
		// button1 to button4 pick the source language and Button01 to Button04 the target; they
		// are final so the anonymous listeners below can reset the other flags of their row.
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
		// GONE removes the buy button from the layout entirely, so it takes no space.
		buy.setVisibility(View.GONE);
		// Restores the look of the choice stored by an earlier run; an empty or unknown code
		// leaves every flag in its plain drawable.
		if(fromLanguage.equals("ita"))
			ita.setBackgroundResource(R.drawable.itaflagselected);
		if(fromLanguage.equals("spa"))
			esp.setBackgroundResource(R.drawable.falgspainselected);
		if(fromLanguage.equals("eng"))
			eng.setBackgroundResource(R.drawable.flagengselected);
		if(fromLanguage.equals("por"))
			por.setBackgroundResource(R.drawable.flagportugalselected);
		
		if(toLanguage.equals("ita"))
			itaT.setBackgroundResource(R.drawable.itaflagselected);
		if(toLanguage.equals("spa"))
			espT.setBackgroundResource(R.drawable.falgspainselected);
		if(toLanguage.equals("eng"))
			engT.setBackgroundResource(R.drawable.flagengselected);
		if(toLanguage.equals("por"))
			porT.setBackgroundResource(R.drawable.flagportugalselected);
		
		// Each source-row handler gives the clicked flag its selected drawable, resets the other
		// three to the plain one and commits the code. commit writes synchronously, so a later
		// Order or Random click reads the new value.
		ita.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    ((Button) v).setBackgroundResource(R.drawable.itaflagselected);
			    esp.setBackgroundResource(R.drawable.falgspain);
			    eng.setBackgroundResource(R.drawable.flageng);
			    por.setBackgroundResource(R.drawable.flagportugal);
			    SharedPreferences.Editor editor = from.edit();
			    editor.putString("from", "ita");
			    editor.commit();
			 }
		});
		
		esp.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    ita.setBackgroundResource(R.drawable.itaflag);
			    ((Button) v).setBackgroundResource(R.drawable.falgspainselected);
			    eng.setBackgroundResource(R.drawable.flageng);
			    por.setBackgroundResource(R.drawable.flagportugal);
			    SharedPreferences.Editor editor = from.edit();
			    editor.putString("from", "spa");
			    editor.commit();
			 }
		});
		
		eng.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    ita.setBackgroundResource(R.drawable.itaflag);
			    esp.setBackgroundResource(R.drawable.falgspain);
			    ((Button) v).setBackgroundResource(R.drawable.flagengselected);
			    por.setBackgroundResource(R.drawable.flagportugal);
			    SharedPreferences.Editor editor = from.edit();
			    editor.putString("from", "eng");
			    editor.commit();
			 }
		});
		
		por.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    ita.setBackgroundResource(R.drawable.itaflag);
			    esp.setBackgroundResource(R.drawable.falgspain);
			    eng.setBackgroundResource(R.drawable.flageng);
			    ((Button) v).setBackgroundResource(R.drawable.flagportugalselected);
			    SharedPreferences.Editor editor = from.edit();
			    editor.putString("from", "por");
			    editor.commit();
			 }
		});
		
		// The target row works the same way, but writes to the "to" preferences under the key
		// "to".
		itaT.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    ((Button) v).setBackgroundResource(R.drawable.itaflagselected);
			    espT.setBackgroundResource(R.drawable.falgspain);
			    engT.setBackgroundResource(R.drawable.flageng);
			    porT.setBackgroundResource(R.drawable.flagportugal);
			    SharedPreferences.Editor editor = to.edit();
			    editor.putString("to", "ita");
			    editor.commit();
			 }
		});
		
		espT.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    itaT.setBackgroundResource(R.drawable.itaflag);
			    ((Button) v).setBackgroundResource(R.drawable.falgspainselected);
			    engT.setBackgroundResource(R.drawable.flageng);
			    porT.setBackgroundResource(R.drawable.flagportugal);
			    SharedPreferences.Editor editor = to.edit();
			    editor.putString("to", "spa");
			    editor.commit();
			 }
		});
		
		engT.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    itaT.setBackgroundResource(R.drawable.itaflag);
			    espT.setBackgroundResource(R.drawable.falgspain);
			    ((Button) v).setBackgroundResource(R.drawable.flagengselected);
			    porT.setBackgroundResource(R.drawable.flagportugal);
			    SharedPreferences.Editor editor = to.edit();
			    editor.putString("to", "eng");
			    editor.commit();
			 }
		});
		
		porT.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    itaT.setBackgroundResource(R.drawable.itaflag);
			    espT.setBackgroundResource(R.drawable.falgspain);
			    engT.setBackgroundResource(R.drawable.flageng);
			    ((Button) v).setBackgroundResource(R.drawable.flagportugalselected);
			    SharedPreferences.Editor editor = to.edit();
			    editor.putString("to", "por");
			    editor.commit();
			 }
		});
		
		order.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    // getActiveNetworkInfo returns null when there is no active network, so the null
			    // test must come before isConnected; without a connection no task starts and
			    // no_connection is shown.
			    ConnectivityManager connMgr = (ConnectivityManager) 
			        getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			    if (networkInfo != null && networkInfo.isConnected()) {
			    	from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);  
					to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);  
					fromLanguage = from.getString("from","");
					toLanguage =to.getString("to","");
			    	// The flag click handlers write only to the preferences and never update
			    	// fromLanguage or toLanguage, so both values are read again here; a task starts
			    	// only when both a source and a target language are set.
			    	if((fromLanguage.equals(""))==false &&(toLanguage.equals(""))==false)
			        	new DownloadWordClassic().execute();
			    	else{
			    		Toast toast = Toast.makeText(thisActivity, R.string.select_language, Toast.LENGTH_SHORT);
			    		toast.show();
			    	}
			    } else {
	        		Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
	        		toast.show();
			    }
				
			 }
		});
		
		// Runs the same network and language checks as Order, but starts RandomWordClassic.
		random.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			    ConnectivityManager connMgr = (ConnectivityManager) 
			        getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			    if (networkInfo != null && networkInfo.isConnected()) {
			    	from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);  
					to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);  
					fromLanguage = from.getString("from","");
					toLanguage =to.getString("to","");
			    	if((fromLanguage.equals(""))==false &&(toLanguage.equals(""))==false)
			        	new RandomWordClassic().execute();
			    	else{
			    		Toast toast = Toast.makeText(thisActivity, R.string.select_language, Toast.LENGTH_SHORT);
			    		toast.show();
			    	}
			    } else {
	        		Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
	        		toast.show();
			    }
			 }
		});

		
	}
	
	
	/**
	 * This task fetches the assignments for one module in the order the query returns them and
	 * turns them into the word list for WordRepeat. The network work runs in doInBackground, and
	 * the result reaches the UI thread through the task's own foods and idSession fields.
	 */
	public class DownloadWordClassic extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null when the session save or the query throws; onPostExecute uses that null to
		 * choose the toast over opening WordRepeat.
		 */
		JSONArray materials;
		JSONArray foods;
		String idSession;
		@Override
		protected void onPreExecute (){
			// onPreExecute runs on the UI thread before doInBackground, so the progress bar can be
			// changed here.
			bar.setVisibility(View.VISIBLE);
		}
	     protected String doInBackground(String... urls) {
	    	// possibleEmail ends as the last account name that matches the e-mail pattern, or null
	    	// when none matches; it goes into the session's "usermail" and each word's "user".
	    	Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
	  	    Account[] accounts = AccountManager.get(thisActivity).getAccounts();
	  	    String possibleEmail = null;
	  	    for (Account account : accounts) {
	  	        if (emailPattern.matcher(account.name).matches()) {
	  	            possibleEmail = account.name;
	  	        }
	  	    }
	    	TeechQuery query =null;

			// Each catch below only prints the stack trace. Since materials is assigned last, any
			// failure in this block leaves it null; if save succeeds and the query then fails,
			// idSession is already set.
			try {
				Session s = new Session();
		    	s.put("group", "orderR");
		    	s.put("usermail", possibleEmail );
		    	s.save();
		    	// idSession is this task's field, set here on the worker thread and read in
		    	// onPostExecute on the UI thread.
		    	idSession = s.get("_id").toString();
		    	JSONObject constraints = new JSONObject();
            	constraints.put("module", module);
			    query =  new TeechQuery("assignments").resolve("material");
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
	    	
	    	// foods is created before the loop even on failure, which onPostExecute needs because
	    	// it serializes foods before it checks materials.
	    	foods = new JSONArray();
	    	// The languages are read again from the preferences on the worker thread, so the task
	    	// uses whatever choice was committed before it ran.
	    	from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);  
	    	to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);  
	    	fromLanguage = from.getString("from","");
	    	toLanguage =to.getString("to","");
	    	// materials stays null when the query above failed
	    	for(int index = 0; materials != null && index < materials.length(); index++){
	    		// Each material has its own try, and foods.put is the last step, so a failing step
	    		// drops only that word: five assignments with one failed fetch give foods of
	    		// length 4 and a "size" extra of "4".
	    		try {
					JSONObject material = materials.getJSONObject(index);
					Material m = new Material();
					// fetch receives the string form of the assignment's "material" value; m.get
					// then reads "_id" and the two language fields from m.
					m.fetch(material.get("material").toString());
					JSONObject w = new JSONObject();
					w.put("_id", m.get("_id"));
					// toLanguage fills both title and description, and fromLanguage fills
					// "traslate"; for example, from "ita" and to "eng" gives the English field as
					// title and the Italian field as "traslate".
					w.put("title", m.get(toLanguage));
					w.put("traslate", m.get(fromLanguage));
					w.put("description", m.get(toLanguage));
	        	    // org.json's put removes the key when the value is null, so with no matching
	        	    // account the word has no "user" field; the same holds for a language field m
	        	    // returns as null.
	        	    w.put("user",possibleEmail);
					foods.put(w);
				} catch (JSONException e) {
					e.printStackTrace();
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
	     
	     protected void onPostExecute(String result) {

	    	 // When the session or the query failed (materials is null), no_connection is shown
	    	 // and WordRepeat is not started.
	    	 Intent i = new Intent(thisActivity, WordRepeat.class);
 			// All extras are strings: the words as JSON text, their count as decimal text, an
 			// empty "actions" array "[]" and a start count of "0".
 			i.putExtra("words",foods.toString());
 			i.putExtra("size", ""+ foods.length());
 			i.putExtra("actions",  new JSONArray().toString());
 			i.putExtra("count", "0");
 		    i.putExtra("idSession",  idSession);
 			// The bar is hidden before the branch, so it is cleared on both the success and the
 			// failure path.
 			bar.setVisibility(View.INVISIBLE);
 			if (materials == null) {
 				Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
 				toast.show();
 				return;
 			}
 			startActivity(i);
	     }
	 }
	
	/**
	 * Follows the same flow as DownloadWordClassic and its fields play the same roles; only the
	 * query built in doInBackground differs.
	 */
	public class RandomWordClassic extends AsyncTask<String, Integer, String> {
		JSONArray materials;
		JSONArray foods;
		String idSession;
		@Override
		protected void onPreExecute (){
			bar.setVisibility(View.VISIBLE);
		}
	     protected String doInBackground(String... urls) {

	    	 // Same account scan as in DownloadWordClassic: the last account name matching the
	    	 // e-mail pattern wins, or null stays when none does.
	    	 Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
	    	    Account[] accounts = AccountManager.get(thisActivity).getAccounts();
	    	    String possibleEmail = null;
	    	    for (Account account : accounts) {
	    	        if (emailPattern.matcher(account.name).matches()) {
	    	            possibleEmail = account.name;
	    	        }
	    	    }
	    	    
	    	TeechQuery query = null;
	    		try {
	    			// The session is saved with the same "group" value, "orderR", as in
	    			// DownloadWordClassic, so sessions from both tasks share that group.
	    			Session s = new Session();
	    	    	s.put("group", "orderR");
	    	    	s.put("usermail", possibleEmail );
	    	    	s.save();
	    	    	idSession = s.get("_id").toString();
	    	    	JSONObject constraints = new JSONObject();
	            		constraints.put("module", module);
				    query =  new TeechQuery("assignments").resolve("material");
				    // Adds limit(200), shuffle(true) and resolve("audio") to the same module
				    // constraint and "material" resolution that DownloadWordClassic uses.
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
	    	
	    	// As in DownloadWordClassic, foods exists even when materials is null, because
	    	// onPostExecute serializes it before its null check.
	    	foods = new JSONArray();
	    	from = thisActivity.getSharedPreferences("from", MODE_PRIVATE);  
	    	to = thisActivity.getSharedPreferences("to", MODE_PRIVATE);  
	    	fromLanguage = from.getString("from","");
	    	toLanguage =to.getString("to","");
 
	    	
	    	// materials stays null when the query above failed
	    	for(int index = 0; materials != null && index < materials.length(); index++){
	    		// Builds each word exactly as DownloadWordClassic does, and a failing step skips
	    		// only that entry, so foods can be shorter than materials.
	    		try {
					JSONObject material = materials.getJSONObject(index);
					Material m = new Material();
					m.fetch(material.get("material").toString());
					JSONObject w = new JSONObject();
					w.put("_id", m.get("_id"));
					w.put("title", m.get(toLanguage));
					w.put("traslate", m.get(fromLanguage));
					w.put("description", m.get(toLanguage));
	        	    w.put("user",possibleEmail);
	        	    foods.put(w);
				} catch (JSONException e) {
					e.printStackTrace();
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
	        // onPostExecute does not read this value; the results travel in foods, materials and
	        // idSession.
	        return "";
	     }
	     
	     /**
	      * Matches DownloadWordClassic.onPostExecute: WordRepeat opens only when materials is
	      * non-null, otherwise no_connection is shown.
	      */
	     protected void onPostExecute(String result) {

	    	 Intent i = new Intent(thisActivity, WordRepeat.class);
 			i.putExtra("words",foods.toString());
 			i.putExtra("size", ""+ foods.length());
 			i.putExtra("actions",  new JSONArray().toString());
 			i.putExtra("count", "0");
 		    i.putExtra("idSession",  idSession);
 			bar.setVisibility(View.INVISIBLE);
 			// Failure is judged only by materials being null; a query that succeeds with no
 			// assignments still opens WordRepeat with words "[]" and size "0".
 			if (materials == null) {
 				Toast toast = Toast.makeText(thisActivity, R.string.no_connection, Toast.LENGTH_SHORT);
 				toast.show();
 				return;
 			}
 			startActivity(i);
	     }
	 }

	}
