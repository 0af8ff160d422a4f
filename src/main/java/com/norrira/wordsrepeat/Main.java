/*
 * Records one voice clip from the microphone to a fixed file on external storage, plays it back,
 * and saves a word with its translation to the Teech backend. The Rec, Stop and Play buttons are
 * enabled in turn, which enforces the order start, stop, then play on the one recorder built in
 * onCreateView. Stop sets the recorded flag, and SaveWord reads it to decide whether to upload the
 * file first and attach its id. SaveWord trims the two fields and saves a Material tagged with the
 * device's e-mail account. On success it switches to the Words screen.
 */
package com.norrira.wordsrepeat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import teech.sdk.Material;
import teech.sdk.TeechFile;
import teech.sdk.exceptions.APIConnectionException;
import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechAuthenticationException;
import teech.sdk.exceptions.TeechException;

public class Main extends Fragment {
	private MediaRecorder myAudioRecorder;
	private Button start, stop, play;
	/**
	 * Set once in onCreateView; the recorder writes to this path, and the player and the upload in
	 * SaveWord read from it.
	 */
	String outputFile = null;
	View rootView;
	Context context;
	Application _tis;
	GoogleAnalytics analytics;
	ProgressBar bar;
	ProgressDialog dialog;
	/**
	 * Becomes true only when Stop is pressed, and nothing resets it in this class; SaveWord
	 * uploads the file only when it is true.
	 */
	boolean recorded=false;
	RelativeLayout mLayout;
	@Override
	public void onStop() {
    	analytics.newTracker("UA-00000000-0");
		analytics.reportActivityStop(getActivity());
        super.onStop();
	}
	@Override
	public void onStart() {
		// onStop uses this instance, so it relies on onStart having run first, which the fragment
		// lifecycle ensures.
		analytics = GoogleAnalytics.getInstance(getActivity().getApplication());
		analytics.reportActivityStart(getActivity());
		Tracker t = analytics.newTracker("UA-00000000-0");
		// Set screen name.
		t.setScreenName("Save");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		super.onStart();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		rootView = inflater.inflate(R.layout.saveword, container, false);
		context = getActivity().getApplicationContext();
		
		start = (Button) rootView.findViewById(R.id.button1);
		stop = (Button) rootView.findViewById(R.id.button2);
		play = (Button)rootView.findViewById(R.id.button3);
		stop.setEnabled(false);
		play.setEnabled(false);
		
		// The same fixed file name is used on every visit to this screen.
		outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myrecording.mp4";
		
		// MediaRecorder needs the audio source set before the output format, and the format before
		// the encoder and the file. That is why these calls run in this order, and all of them
		// must run before prepare() in the Rec handler.
		myAudioRecorder = new MediaRecorder();
		myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		myAudioRecorder.setOutputFile(outputFile);
		
		bar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);
		
		 start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start.setBackgroundResource(R.drawable.recbuttonpush);
				play.setBackgroundResource(R.drawable.playbutton);
				try {
					// prepare() must follow the configuration above and come before start().
					// A failure is printed and leaves Rec as it was and Stop disabled.
					myAudioRecorder.prepare();
					myAudioRecorder.start();
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
					start.setBackgroundResource(R.drawable.recbutton);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					start.setBackgroundResource(R.drawable.recbutton);
					return;
				}
				
				// Rec is never re-enabled in this class and Stop releases the recorder, so each
				// view allows only one recording.
				start.setEnabled(false);
				stop.setEnabled(true);
				
				Toast.makeText(context, "Recording started", 
						Toast.LENGTH_LONG).show();
			
			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View arg0) {
				start.setBackgroundResource(R.drawable.recbutton);
				recorded = true;
				// Stop is enabled only after a successful start(), so stop() is reached only on a
				// recorder that is recording.
				myAudioRecorder.stop();
				myAudioRecorder.release();
				// Nulling the field tells onDestroyView that there is nothing left to release.
				myAudioRecorder  = null;
				
				stop.setEnabled(false);
				play.setEnabled(true);
				
				Toast.makeText(context, "Audio recorded successfully",
						Toast.LENGTH_LONG).show();
			}
		});
		
		// Play becomes enabled only after Stop, so playback reads a finished file.
		play.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View arg0) {
				play.setBackgroundResource(R.drawable.playbuttonpush);
				// The player is released once it has played, or at once when the recording can't
				// be played.
				MediaPlayer m = new MediaPlayer();
				m.setOnCompletionListener(MediaPlayer::release);
				try {
					m.setDataSource(outputFile);
					m.prepare();
					m.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					m.release();
				}

				
			}
		});
		
		Button save = (Button) rootView.findViewById(R.id.save);  
		save.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				
				EditText originalwordet = (EditText) rootView.findViewById(R.id.originalword);
				EditText traslateet = (EditText) rootView.findViewById(R.id.traslateword);
				
				String original = originalwordet.getText().toString();
				String traslate = traslateet.getText().toString();
				
			
			
				
				// Only empty text is rejected here; whitespace-only input passes this check and is
				// trimmed later in SaveWord.
				if ((original.equals(""))||(traslate.equals(""))) {
					Toast toast = Toast.makeText(context, "Insert a word and a traslate word!",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					ConnectivityManager connMgr = (ConnectivityManager) 
						    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
						// Without an active connected network, a toast is shown and no task
						// starts.
						if (networkInfo != null && networkInfo.isConnected()) {
							    new SaveWord().execute();
						} else {
							Toast toast = Toast.makeText(context, R.string.no_connection,
									Toast.LENGTH_SHORT);
							toast.show();
						}

				}
			}

		    
		});
         
		return rootView;
	}		

	@Override
	public void onDestroyView() {
		// A recording that was never stopped still holds the recorder and the microphone, and
		// onCreateView makes a new recorder when the view comes back.
		if (myAudioRecorder != null) {
			myAudioRecorder.release();
			myAudioRecorder = null;
		}
		super.onDestroyView();
	}

		/**
		 * Runs the save off the UI thread. onPreExecute shows the bar, doInBackground uploads and
		 * saves, and onPostExecute either reports failure or moves to the Words screen.
		 */
		public class SaveWord extends AsyncTask<String, Integer, String> {
			
			@Override protected void onPreExecute() {
				 bar.setVisibility(View.VISIBLE);
			 }
			
		   @Override
		   protected String doInBackground(String... urls) {
				
				// Stays null when nothing was recorded or the upload threw. In that case the word
				// is still saved, just without an audio reference.
				String id_audio = null;
				if (recorded) {
					TeechFile recording = new TeechFile();
					try {
						recording.upload("myrecord.mp4", outputFile);
						id_audio = recording.get("_id").toString();
					} catch (InvalidRequestException e) {
						e.printStackTrace();
					} catch (TeechAuthenticationException e) {
						e.printStackTrace();
					} catch (APIConnectionException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TeechException e) {
						e.printStackTrace();
					}
				}
				// This is a reference to the uploaded file in the "files" collection. It is
				// attached under "audio" only when the upload gave an id.
				HashMap<String, String> relationAudio = new HashMap<String, String>();
				relationAudio.put("_id", id_audio);
				relationAudio.put("_collection", "files");
				relationAudio.put("_type", "ref");
						
				// execute() is called with no arguments, so the task reads the two fields again
				// from rootView here.
				EditText originalwordet = (EditText) rootView.findViewById(R.id.originalword);
				EditText traslateet = (EditText) rootView.findViewById(R.id.traslateword);
				String original = originalwordet.getText().toString();
				String traslate = traslateet.getText().toString();
				
				// These four replacements strip leading and trailing whitespace, so "  casa "
				// becomes "casa".
				original = original.replaceAll("^\\s+", "");
				original = original.replaceAll("\\s+$", "");
				traslate = traslate.replaceAll("^\\s+", "");
				traslate = traslate.replaceAll("\\s+$", "");
				
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				Account[] accounts = AccountManager.get(context).getAccounts();
				String possibleEmail=null;
				for (Account account : accounts) {
				    if (emailPattern.matcher(account.name).matches()) {
				         possibleEmail = account.name;
				    }
				}
				
				// A save happens when at least one trimmed field is non-blank. For example, "dog"
				// with a translation of "  " is saved with traslate "".
				if ((!original.equals(""))||(!traslate.equals(""))){
					System.out.println(original + " - " + traslate);
					Material m = new Material();
					m.put("title", original);
					// The original word fills both title and description.
					m.put("description", original);
					m.put("traslate", traslate);
					m.put("user", possibleEmail);
					if (id_audio != null) 
						m.put("audio", new JSONObject(relationAudio));
					m.put("type", "other");
					
					// La guardamos en la bd
					try {
						// A failed save is printed and returns null, so onPostExecute stays on
						// this screen.
						m.save();
						return "";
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
					return null;
				}
				
				
				// Both fields blank after trimming: nothing to save. Only a failed save gives null.
				return "";
		   }

			
		     
		   /**
		    * A null result hides the bar and shows not_saved. Otherwise the task selects
		    * navigation item 1 on MainActivity's static actionBar and replaces the content with
		    * Words.
		    */
		   @Override protected void onPostExecute(String msg) {
		  	 if (msg == null) {
		  		 bar.setVisibility(View.INVISIBLE);
		  		 Toast.makeText(context, R.string.not_saved, Toast.LENGTH_SHORT).show();
		  		 return;
		  	 }
		  	 MainActivity.actionBar.setSelectedNavigationItem(1);
		  	 FragmentTransaction ft = getFragmentManager().beginTransaction();
			 ft.replace(android.R.id.content, new Words());
			 ft.commit();
		     }
		 }

		
	
}
