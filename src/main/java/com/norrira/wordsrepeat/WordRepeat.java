/*
 * Runs one step of a vocabulary drill: each instance shows the translation of the word at index
 * count in the words JSON passed in the intent, and checks the user's typed original against that
 * word's lowercased title. Answers, hint counts and timings are appended to the actions array,
 * which travels from instance to instance as a JSON string extra. A correct answer starts a fresh
 * WordRepeat with count + 1 and finishes this one. When count equals size, or on back press, the
 * accumulated actions go to Actions.bulk and the session is closed. An audio button looks up the
 * word's file by id and streams it off the UI thread.
 */
package com.norrira.wordsrepeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teech.sdk.Actions;
import teech.sdk.Session;
import teech.sdk.TeechQuery;
import teech.sdk.exceptions.APIConnectionException;
import teech.sdk.exceptions.InvalidRequestException;
import teech.sdk.exceptions.TeechAuthenticationException;
import teech.sdk.exceptions.TeechException;

public class WordRepeat extends Activity {
	
	Context context;
	String title;
	ProgressBar bar;
	/**
	 * Number of letters of the title revealed by the hint button so far; also reported as
	 * hintNumber when the answer is right.
	 */
	int hintIndex = 0;
	/**
	 * Only tells whether the hint button has been pressed yet; it stops at 1 after the field is
	 * cleared on the first press.
	 */
	int hintClicks = 0;
	String idSession;
	/**
	 * Action log for the whole session, rebuilt from the actions extra and handed on to the next
	 * instance after each correct answer.
	 */
	JSONArray actions;
	/**
	 * Milliseconds since the epoch when this word was shown; used as startedAt for responses and
	 * as createdAt for the hint action.
	 */
	Long timeStart;
	String type;
	TextToSpeech ttobj;
	String idAudio;
	String idWord;
	String url;
	
	//Google Analytics
	GoogleAnalytics analytics;
	
	@Override
	public void onStop() {
		analytics.newTracker("UA-00000000-0");
		analytics.reportActivityStop(this);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		// Each start reports an app view for the Words_Repeat screen; onStop reports the matching
		// activity stop.
		analytics =  GoogleAnalytics.getInstance(getApplication());
		analytics.reportActivityStart(this);
		Tracker mTracker = analytics.newTracker("UA-00000000-0");
		mTracker.setScreenName("Words_Repeat");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with back flushes the log gathered so far and closes the session; every failure
		// is only printed, so the activity still goes back.
		Actions actionsApi = new Actions(idSession);
		try {
			actionsApi.bulk(actions);
			Session.close(idSession);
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
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		final String wordsJson = intent.getStringExtra("words");
		// count and size arrive as strings and are parsed here; a missing or non-numeric extra
		// makes parseInt throw NumberFormatException.
		final int count = Integer.parseInt(intent.getStringExtra("count"));
		final int size = Integer.parseInt(intent.getStringExtra("size"));
		String actionsJson = intent.getStringExtra("actions");
		try {
			actions = new JSONArray(actionsJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		idSession = intent.getStringExtra("idSession");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wordrepeat);
		bar = (ProgressBar)findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);
		Date date = new Date();
		// Taken before any input, so startedAt covers the whole time spent on this word.
		timeStart = date.getTime();
		context = this;
		EditText text = (EditText)findViewById(R.id.originalword);
		text.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		final Button aud = (Button)findViewById(R.id.button3);
		Button hint = (Button)findViewById(R.id.button2);
		
		// Each click reveals the next letter of the word
		hint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText text = (EditText)findViewById(R.id.originalword);
				// The first press clears the field, so hints start from an empty answer; later
				// presses append the next letter to whatever is typed. For the title "casa", three
				// presses give "cas" and hintIndex 3.
				if (hintClicks == 0) {
					text.setText("");
					hintClicks++;
				}
				String typed = text.getText().toString();
				try {
					JSONArray ary = new JSONArray(wordsJson);
					JSONObject jsonObject = ary.getJSONObject(count);
					title = jsonObject.getString("title").toLowerCase();
					
					// Once every letter has been revealed, further presses leave the field
					// unchanged.
					if (hintIndex < title.length()) {
						text.setText(typed + title.charAt(hintIndex));
						hintIndex++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Reaching size ends the drill the same way back does, then closes the activity; finish()
		// only schedules the close, so the setup below still runs for this instance.
		if (count == size) {
			Actions actionsApi = new Actions(idSession);
			try {
				actionsApi.bulk(actions);
				Session.close(idSession);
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
			Toast toast = Toast.makeText(context, "Session finished!", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
		
		try {
			JSONArray ary = new JSONArray(wordsJson);
			JSONObject jsonObject = ary.getJSONObject(count);
			JSONObject audioObject = jsonObject.getJSONObject("audio");
			
			// A word without an audio object or an _id throws here, which disables the audio
			// button and shows the no-play background.
			idAudio = audioObject.getString("_id");
			System.out.println("AUDIO_ID"+idAudio);
		} catch (JSONException e) {
			aud.setBackgroundResource(R.drawable.noplaybutton);
			aud.setEnabled(false);
		  e.printStackTrace();
		}
		
		
		try {
			JSONArray ary = new JSONArray(wordsJson);
			JSONObject jsonObject = ary.getJSONObject(count);
			final String title = jsonObject.getString("title").toLowerCase();
			final String traslate = jsonObject.getString("traslate").toLowerCase();
			idWord = jsonObject.getString("_id");

			   TextView myAwesomeTextView = (TextView)findViewById(R.id.textView1);

			   myAwesomeTextView.setText(traslate);
			   
			   Button button = (Button) findViewById(R.id.button1);
				// Checks the answer against title; a right one moves on, a wrong one stays on this
				// word so the user can retry.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditText text = (EditText)findViewById(R.id.originalword);
						String typed = text.getText().toString();
						// Lowercases and strips leading and trailing whitespace but keeps inner
						// spaces, so "  Casa " matches "casa" while "ca sa" does not.
						String trim = typed.toLowerCase().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
						System.out.println(traslate+"-"+trim);
						// Passed on as a string because onCreate parses count from a string extra.
						String nextCount = "" + (count + 1);
						if (title.equals(trim)) {
							Date date = new Date();
							Long timeEnd = date.getTime();
							bar.setVisibility(View.VISIBLE);
							JSONObject responseAction = new JSONObject();
							JSONObject hintAction = new JSONObject();
							try {
								responseAction.put("material", idWord);
								responseAction.put("action", "responseTrue");
								responseAction.put("startedAt", timeStart);
								responseAction.put("completedAt", timeEnd);
								responseAction.put("anonymous", true);
								
								actions.put(responseAction);
								
								// The hint action is logged only together with a correct answer,
								// right after the response.
								hintAction.put("material", idWord);
								hintAction.put("action", "hint");
								// Records how many letters were revealed, 0 if the hint button was
								// never used.
								hintAction.put("hintNumber", hintIndex);
								hintAction.put("createdAt", timeStart);
								hintAction.put("anonymous", true);
							
								actions.put(hintAction);
							
							} catch ( JSONException e) {
								e.printStackTrace();
							}
							// Each word gets a new activity carrying the same words and size, the
							// next index and the log serialized with this answer; finishing this
							// one keeps back from returning to the answered word.
							Intent intent = new Intent(getApplicationContext(), WordRepeat.class);
							intent.putExtra("words", wordsJson);
							intent.putExtra("count", nextCount);
							intent.putExtra("size", size+"");
							intent.putExtra("actions", actions.toString());
							intent.putExtra("idSession", idSession);
				            startActivity(intent);
				            finish();
						} else {
							TextView textView = 
								(TextView)findViewById(R.id.textView3);
							textView.setText(R.string.try_again);
							MediaPlayer mediaPlayer = MediaPlayer.create(WordRepeat.this, R.raw.error);
							// The one-shot error sound player releases itself when playback ends.
							mediaPlayer.setOnCompletionListener(MediaPlayer::release);
							mediaPlayer.start();
							Date date = new Date();
							Long timeEnd = date.getTime();
							JSONObject responseAction = new JSONObject();
							try {
								responseAction.put("material", idWord);
								responseAction.put("action", "responseFalse");
								responseAction.put("startedAt", timeStart);
								// Stores the normalized answer rather than the raw text typed.
								responseAction.put("response", trim);
								responseAction.put("completedAt", timeEnd);
								responseAction.put("anonymous", true);
								
								actions.put(responseAction);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			  
		} catch (JSONException e) {
		  e.printStackTrace();
		}
		
		aud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				ConnectivityManager connMgr = (ConnectivityManager) 
					getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					// Without an active, connected network the click does nothing.
					if (networkInfo != null && networkInfo.isConnected()) {
				
					// The search and the file's prepare block, so they run off the UI thread.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								JSONObject q = new JSONObject();
								q.put("_id", idAudio);
								TeechQuery query = new TeechQuery("files");
								// Searches the files collection by the audio id and takes the
								// first match.
								JSONObject audio = query.search(q).get().getJSONObject(0);
						
								url = audio.getString("url");
								// Each click creates a new MediaPlayer for the file's URL, released once it
								// has played or has failed to.
								if (!url.isEmpty()) {
				                    MediaPlayer mp = new MediaPlayer();
				                    mp.setOnCompletionListener(MediaPlayer::release);
				                    try {
										mp.setDataSource(url);
										mp.prepare();
										mp.start();
									} catch (IOException e) {
										// Playback failures are ignored
										mp.release();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (InvalidRequestException e) {
								e.printStackTrace();
							} catch (TeechAuthenticationException e) {
								e.printStackTrace();
							} catch (APIConnectionException e) {
								e.printStackTrace();
							} catch (TeechException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
						
							}
							return null;
						}
					}.execute();
				}
			}
		});
		
	} 
}
