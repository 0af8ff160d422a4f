/*
 * Starts a word-practice session in one of two ways, and opens topic activities from four other
 * buttons. Each session button checks connectivity and then runs an AsyncTask. The task finds the
 * device's e-mail account, saves a Session tagged "orderR" with that address, and queries the
 * "materials" collection for that user. The classic task takes the results as returned, while the
 * random one caps them at 200, shuffles them and resolves audio. Both pass the results and the
 * session id to WordRepeat as string extras.
 */
package com.norrira.wordsrepeat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import teech.sdk.Session;
import teech.sdk.TeechQuery;
import teech.sdk.exceptions.APIConnectionException;
import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechAuthenticationException;
import teech.sdk.exceptions.TeechException;

public class Repeat extends Fragment {
	View rootView;
	Context context;
	GoogleAnalytics analytics;
	ProgressBar bar;
	ProgressDialog dialog;

	@Override
	public void onStop() {
    	analytics.newTracker("UA-00000000-0");
		analytics.reportActivityStop(getActivity());
        super.onStop();
	}
	@Override
	public void onStart() {
		// onStop reuses this instance, so it depends on onStart having run first.
		analytics = GoogleAnalytics.getInstance(getActivity().getApplication());
		analytics.reportActivityStart(getActivity());
		Tracker t = analytics.newTracker("UA-00000000-0");
		// Set screen name.
		t.setScreenName("Repeat");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		super.onStart();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		rootView = inflater.inflate(R.layout.repeat, container, false);
		RelativeLayout mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_main, container, false);
		context = getActivity().getApplicationContext();
		bar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);	
		
		// button2 starts the plain session, and button1 below starts the shuffled one; both need
		// an active connected network.
		Button buttonSession = (Button) rootView.findViewById(R.id.button2);  
		buttonSession.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				ConnectivityManager connMgr = (ConnectivityManager) 
					    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {
						    new DownloadWordClassic().execute();
					} else {
						Toast toast = Toast.makeText(context,R.string.no_connection, Toast.LENGTH_SHORT);
						toast.show();
					}
			
			}
		});
		
		Button buttonRandom= (Button) rootView.findViewById(R.id.button1);  
		buttonRandom.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				ConnectivityManager connMgr = (ConnectivityManager) 
					    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {
						    new DownloadWordRandom().execute();
					} else {
						Toast toast = Toast.makeText(context,R.string.no_connection,
								Toast.LENGTH_SHORT);
						toast.show();
					}
		
			}
		});
		
		// The four topic buttons open their activities directly, with no network check.
		Button butfruit= (Button) rootView.findViewById(R.id.food);  
		butfruit.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				Intent i = new Intent(context, Language.class);
				startActivity(i);
			}
		});
		
		Button butvegs= (Button) rootView.findViewById(R.id.button3);  
		butvegs.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				Intent i = new Intent(context, LanguageFoods.class);
				startActivity(i);
			}
		});
		
		Button butdrinks= (Button) rootView.findViewById(R.id.button4);  
		butdrinks.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				Intent i = new Intent(context, LanguageDrinks.class);
				startActivity(i);
				
			}
		});
		
		Button butparts= (Button) rootView.findViewById(R.id.button5);  
		butparts.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				Intent i = new Intent(context, LanguagePartsBody.class);
				startActivity(i);
				
			}
		});
		
		return rootView;
	}		

	// Creates a session and loads the user's materials in order, then opens WordRepeat.
	public class DownloadWordClassic extends AsyncTask<String, Integer, String> {
		/**
		 * Assigned in doInBackground and read in onPostExecute. It is set only if both the session
		 * save and the query succeed; null makes onPostExecute show no_connection.
		 */
		JSONArray materials;
		/**
		 * Taken from the saved Session's _id and passed to WordRepeat as "idSession".
		 */
		String idSession;

		
		@Override protected void onPreExecute() {
			 bar.setVisibility(View.VISIBLE);
		 }
		
		@Override
		protected String doInBackground(String... urls) {
			
			// Same lookup as in Main: the last account name matching the e-mail pattern, or null
			// if none matches.
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(context).getAccounts();
			String possibleEmail=null;
			for (Account account : accounts) {
			    if (emailPattern.matcher(account.name).matches()) {
			         possibleEmail = account.name;
			    }
			}
			
			try {
				// The session is saved before the query. If the save throws, the query never runs
				// and materials stays null.
				Session s = new Session();
				s.put("group", "orderR");
				s.put("usermail",possibleEmail);
				s.save();
				idSession = s.get("_id").toString();
				
				JSONObject query = new JSONObject();
				query.put("user", possibleEmail);
				TeechQuery q = new TeechQuery("materials");
				// No limit or shuffle is applied here, so WordRepeat gets the materials in the
				// order the backend returns them.
				materials = q.search(query).get();
				
			} catch (InvalidRequestException e) {
				e.printStackTrace();
			} catch (TeechAuthenticationException e1) {
				e1.printStackTrace();
			} catch (APIConnectionException e1) {
				e1.printStackTrace();
			} catch (TeechException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The return value is always "" and carries nothing; results reach onPostExecute
			// through the fields.
			return "";
		}
	     
		@Override protected void onPostExecute(String msg) {
			bar.setVisibility(View.INVISIBLE);	
			// Only a null result is treated as a failure; an empty array still opens WordRepeat
			// with size "0".
			if (materials == null) {
				Toast toast = Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			JSONArray actions = new JSONArray();
			
			// Every extra is a string. For 12 materials, "words" is the JSON array text, "size" is
			// "12", "count" is "0", and "actions" is "[]".
			Intent in=new Intent(context,WordRepeat.class);
			in.putExtra("words",materials.toString());
			in.putExtra("size",""+materials.length());
			in.putExtra("count","0");
			in.putExtra("actions",actions.toString());
			in.putExtra("idSession",idSession);
			startActivity(in);
	  	}
	}
	
	/**
	 * The same flow as DownloadWordClassic; only the query differs.
	 */
	public class DownloadWordRandom extends AsyncTask<String, Integer, String> {
		JSONArray materials;
		String idSession;

	    @Override protected void onPreExecute() {
	    	bar.setVisibility(View.VISIBLE);
	    }
		 
		@Override
		protected String doInBackground(String... urls) {
			
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(context).getAccounts();
			String possibleEmail=null;
			for (Account account : accounts) {
			    if (emailPattern.matcher(account.name).matches()) {
			         possibleEmail = account.name;
			    }
			}
			
			try {
				Session s = new Session();
				s.put("group", "orderR");
				s.put("usermail",possibleEmail);
				s.save();
				idSession = s.get("_id").toString();
				
				JSONObject query = new JSONObject();
				query.put("user", possibleEmail);
				TeechQuery q = new TeechQuery("materials");
				// The query returns at most 200 of the user's materials in shuffled order, with
				// each "audio" reference resolved into its file record.
				materials = q.search(query).limit(200).shuffle(true).resolve("audio").get();
				
			} catch (InvalidRequestException e) {
				e.printStackTrace();
			} catch (TeechAuthenticationException e1) {
				e1.printStackTrace();
			} catch (APIConnectionException e1) {
				e1.printStackTrace();
			} catch (TeechException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return "";
		}
	     
		@Override
		protected void onPostExecute(String msg) {
			
			// The empty actions array is built before the null check, so it is simply discarded
			// when the query failed.
			JSONArray actions = new JSONArray();
			bar.setVisibility(View.INVISIBLE);			
			if (materials == null) {
				Toast toast = Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			Intent in=new Intent(context,WordRepeat.class);
			in.putExtra("words",materials.toString());
			in.putExtra("size",""+materials.length());
			in.putExtra("count","0");
			in.putExtra("actions",actions.toString());
			in.putExtra("idSession",idSession);
			startActivity(in);
	  
		}

	}

}
