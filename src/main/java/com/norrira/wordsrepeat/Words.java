/*
 * Fragment that lists the words saved for the device account's email and opens UpdateWord for the
 * one tapped. LoadWords picks an email-shaped account name, searches the materials collection for
 * that user in the background, then on the UI thread fills a CustomAdapter with title and
 * translation pairs and wires item clicks. A load starts when the view is created and whenever the
 * fragment resumes with a connected network; otherwise a no-connection toast is shown.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teech.sdk.TeechQuery;
import teech.sdk.exceptions.APIConnectionException;
import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechAuthenticationException;
import teech.sdk.exceptions.TeechException;

public class Words extends Fragment {
	View rootView;
	ProgressBar bar;
	/**
	 * Application context set in onCreateView; used for toasts, the account lookup and the
	 * adapter, so onResume relies on onCreateView having run first.
	 */
	Context context;
	ProgressDialog dialog;
	RelativeLayout mLayout;
	
	//Google Analytics
	GoogleAnalytics analytics;
	
	@Override
	public void onStop() {
		analytics.newTracker("UA-00000000-0");
		analytics.reportActivityStop(getActivity());
		super.onStop();
	}
	
	@Override
	public void onStart() {
		analytics =  GoogleAnalytics.getInstance(getActivity().getApplication());
		analytics.reportActivityStart(getActivity());
		Tracker mTracker = analytics.newTracker("UA-00000000-0");
		mTracker.setScreenName("Words");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		super.onStart();
	}
	
	@Override
	public void onResume() {
	    // On first display onCreateView and onResume both run, so each starts its own LoadWords
	    // when online.
	    super.onResume();
		ConnectivityManager connMgr = (ConnectivityManager) 
			getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			new LoadWords().execute();
		} else {
			Toast toast = Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.words, container, false);
		bar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_main, container, false);
		context = getActivity().getApplicationContext();
		ConnectivityManager connMgr = (ConnectivityManager) 
				getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			new LoadWords().execute();
		} else {
			Toast toast = Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT);
			toast.show();
		}
		return rootView;
	}

	public class LoadWords extends AsyncTask<String, Integer, String> {
		JSONArray materials;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the search; onPostExecute hides the bar again.
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// If several accounts look like email addresses, the last one in the returned order is
			// used; if none does, emailAddress stays null and org.json's put with a null value
			// leaves the user key out of the query.
			String emailAddress = null;
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					emailAddress = account.name;
				}
			}

	        try {
	        	JSONObject q = new JSONObject();
	        	q.put("user", emailAddress);
				TeechQuery query = new TeechQuery("materials");
	        	// On any failure materials stays null, which onPostExecute treats like an empty
	        	// result.
	        	materials = query.search(q).get();
	        	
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

			// The result string is not read; the data reaches onPostExecute through the materials
			// field.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result shows the no_words message instead of a list.
			if (materials != null && materials.length() !=0) {
				ArrayList<CustomObject> customObjectsList = new ArrayList<CustomObject>();
				// Keeps each material at its index in the response so the click listener can read
				// its _id, title and translation back by list position.
				final JSONObject jsonObjects[] = new JSONObject[materials.length()];
				for (int i=0; i < materials.length(); ++i) {
				      try {
				    	JSONObject jsonObject = materials.getJSONObject(i);
				    	jsonObjects[i] = jsonObject;
				    	String title = jsonObject.getString("title");
				    	String traslate = jsonObject.getString("traslate");
				    	CustomObject customObject = new CustomObject(title, traslate);
				    	customObjectsList.add(customObject);
				      } catch (JSONException e) {
				        e.printStackTrace();
				      }
				}
				final ListView listview = (ListView) rootView.findViewById(R.id.listview); 
				CustomAdapter customAdapter = new CustomAdapter(context, customObjectsList);
				listview.setAdapter(customAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							final String title = jsonObjects[position].getString("title");
							final String traslate = jsonObjects[position].getString("traslate");
							final String idword = jsonObjects[position].getString("_id");
							// UpdateWord receives the title, translation and id as string extras.
							Intent intent = new Intent(context, UpdateWord.class);
							intent.putExtra("title", title);
							intent.putExtra("traslate", traslate);
							intent.putExtra("idword", idword);
				            startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		             }
				});	
			} else {
				TextView myAwesomeTextView = (TextView)rootView.findViewById(R.id.textView1);

			    myAwesomeTextView.setText(R.string.no_words);
			}
			// Hidden after either branch, once the list or the empty message is in place.
			bar.setVisibility(View.GONE);
		}
	  }
}
