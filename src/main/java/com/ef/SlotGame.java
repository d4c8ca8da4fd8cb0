/*
 * Runs a three-reel slot machine screen. A downward fling spends one credit and starts a chain of
 * delayed Handler callbacks for each unheld reel; each callback steps that reel's ViewFlipper back
 * one image with a slowing slide until its step count runs out. When the last moving reel stops,
 * updateScore reads the displayed child indices as symbols, pays out, commits the total to default
 * SharedPreferences and re-runs the daily-credit check. Credits are also synced with a server
 * through two AsyncTasks: on create the stored score is pushed or pulled depending on the
 * slotScoreSaved preference, and onPause pushes it again. The static mAnimating flags are the
 * state shared by the fling handler, the first hold toggle, the reel runnables and the scoring.
 */
package com.ef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.ef.library.JSONParser;

public class SlotGame extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * JSON key whose integer value 1 marks a successful server reply; the save task also treats a
	 * missing key as a failure.
	 */
	private static final String TAG_SUCCESS = "success";

	/**
	 * Text shown in the high-score popup; it is read right after the high-score task has finished.
	 */
	public static String highscores;

	int[][][] wheel;

	// Symbols
	private static int BELL = 0;
	/**
	 * The symbol values equal the child indices of each ViewFlipper, because onCreate adds
	 * orig_slot_Images in this same order, so getDisplayedChild() can be compared with them
	 * directly.
	 */
	private static int DRUIF = 1;
	private static int KERS = 2;
	private static int POT = 3;
	private static int SEVEN = 4;
	private static int SINGLEBAR = 5;
	private static int DOUBLEBAR = 6;
	private static int TRIPLEBAR = 7;
	
	/**
	 * Credits added once per calendar day by addNewDayCredits.
	 */
	private static int DAILY_START_CREDIT=50;

	private static String url_saveSlotScore = "https://www.slots-server.example/c/api/gcmtest/saveSlotScore.php";
	private static String url_loadSlotScore = "https://www.slots-server.example/c/api/gcmtest/loadSlotScore.php";
	private static String TAG = "SlotGame -->";

	private static boolean mSpinning = false;
	/**
	 * Each mAnimating flag is true from the moment a reel's spin chain is scheduled until its last
	 * step; scoring and new flings wait until all three are false. mScoreSaved mirrors the
	 * slotScoreSaved preference and is cleared when local credits change.
	 */
	public static boolean mAnimating1 = false, mAnimating2 = false,
			mAnimating3 = false, mScoreSaved=true;
	/**
	 * The mBlocked flags are set by the hold toggle listeners; mTurn is set by each accepted fling
	 * and cleared once its single credit has been taken.
	 */
	public static boolean mBlocked1 = false, mBlocked2 = false,
			mBlocked3 = false, mTurn = false;

	/**
	 * Current credit total; each change made in this class is also written to the slotScore
	 * preference.
	 */
	public int slotScore = 0;
	
	public int slotCredits = 0;
	
	private Button mbtnHighscores;

	Random rand = new Random();

	private ViewFlipper mViewFlipper1 = null;
	private ViewFlipper mViewFlipper2 = null;
	private ViewFlipper mViewFlipper3 = null;
	private ToggleButton mTgbutton1, mTgbutton2, mTgbutton3;

	private ProgressDialog pDialog;

	/**
	 * Steps left for each reel; every step shows the previous image once.
	 */
	private int mCount, mCount2, mCount3;
	/**
	 * Current step delay and slide duration in milliseconds; it grows by the matching factor on
	 * every step, so the reel slows down.
	 */
	private int mSpeed, mSpeed2, mSpeed3;
	/**
	 * Per-step increase, 100 divided by the reel's step count, so a reel with fewer steps slows
	 * down faster.
	 */
	private int mFactor, mFactor2, mFactor3;

	private GestureDetector mDetector;

	SoundPool soundPool;
	/**
	 * SoundPool ids, -1 while not loaded; every play call checks for -1 so a missing asset only
	 * silences that one effect.
	 */
	int sSpinStop = -1, sSpinStop2 = -1, sSpinStop3 = -1, sSmallWin = -1, sBarWin = -1;
	int sEngelBeltone = -1, sButtonClick = -1,sSpinStart=-1,sSpinning=-1;
	public String slotLastDate;
	public String currentDate;

	String username = "";
	String password = "";

	JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.slotgame);
		mViewFlipper1 = (ViewFlipper) this.findViewById(R.id.view_flipper);
		mViewFlipper2 = (ViewFlipper) this.findViewById(R.id.view_flipper2);
		mViewFlipper3 = (ViewFlipper) this.findViewById(R.id.view_flipper3);
		mTgbutton1 = (ToggleButton) findViewById(R.id.toggleButton1);
		mTgbutton2 = (ToggleButton) findViewById(R.id.toggleButton2);
		mTgbutton3 = (ToggleButton) findViewById(R.id.toggleButton3);
		mbtnHighscores = (Button) findViewById(R.id.btnHighscores);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 10 streams at once on the music stream, matching the volume-control stream set
		// above so the volume keys adjust the effects.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// load slot theme from settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default theme "orig" rebuilds the reels from orig_slot_Images and uses spinstop2 for
		// the stop sounds; any other value keeps the flippers' children from the layout and uses
		// gem2 instead.
		String slottheme = prefs.getString("slottheme", "orig");
		Log.d(TAG, "--> slottheme: " + slottheme);

		if (slottheme.equals("orig")) {
			ImageView image = (ImageView) this.findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.scorecard_orig);

			// Children are cleared first so each flipper ends up with exactly the eight images in
			// symbol order, which keeps the index-to-symbol mapping and the wrap to child 7 in the
			// down methods correct.
			mViewFlipper1.removeAllViews();
			mViewFlipper2.removeAllViews();
			mViewFlipper3.removeAllViews();

			for (int i = 0; i < orig_slot_Images.length; i++) {
				setFlipperImages1(orig_slot_Images[i]);
				setFlipperImages2(orig_slot_Images[i]);
				setFlipperImages3(orig_slot_Images[i]);
			}

			// All loads run in one try block, so an IOException on one asset leaves that id and
			// every later id at -1.
			try {
				AssetManager assetManager = getAssets();
				AssetFileDescriptor descriptor = assetManager.openFd("spinstop2.ogg");
				sSpinStop = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("spinstop2.ogg");
				sSpinStop2 = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("spinstop2.ogg");
				sSpinStop3 = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("s_2.ogg");
				sSmallWin = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("fallbackring.ogg");
				sBarWin = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("engelbeltone.ogg");
				sEngelBeltone = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("buttonclick.ogg");
				sButtonClick = soundPool.load(descriptor, 1);

				descriptor = assetManager.openFd("spinstart.ogg");
				sSpinStart = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("spinning2.ogg");
				sSpinning = soundPool.load(descriptor, 1);
				

			} catch (IOException e) {
				Log.d(TAG, "Couldn't load sound effect from asset, " + e.getMessage());

			}

		} else {
			try {
				AssetManager assetManager = getAssets();
				AssetFileDescriptor descriptor = assetManager.openFd("gem2.ogg");
				sSpinStop = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("gem2.ogg");
				sSpinStop2 = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("gem2.ogg");
				sSpinStop3 = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("s_2.ogg");
				sSmallWin = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("fallbackring.ogg");
				sBarWin = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("engelbeltone.ogg");
				sEngelBeltone = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("buttonclick.ogg");
				sButtonClick = soundPool.load(descriptor, 1);

				descriptor = assetManager.openFd("spinstart.ogg");
				sSpinStart = soundPool.load(descriptor, 1);
				descriptor = assetManager.openFd("spinning2.ogg");
				sSpinning = soundPool.load(descriptor, 1);


			} catch (IOException e) {
				Log.d(TAG, "Couldn't load sound effect from asset, " + e.getMessage());
			}
		}

		// Holding reel 1 is accepted only while no reel spins, and the check is undone when the
		// other two are already checked, so at most two reels can be held and a spin always moves
		// at least one reel.
		mTgbutton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAnimating1 && !mAnimating2 && !mAnimating3) {
					if (mTgbutton1.isChecked()) {
						Log.d(TAG, "mTbutton1 = Checked");
						if (mTgbutton2.isChecked() && mTgbutton3.isChecked()) {
							mTgbutton1.setChecked(false); // not all three reels can be held
						} else {
							mBlocked1 = true;
							if (sButtonClick != -1)
								soundPool.play(sButtonClick, 1, 1, 0, 0, 1);
						}
					} else {
						Log.d(TAG, "mTbutton1 = Not Checked");
						mBlocked1 = false;
						if (sButtonClick != -1)
							soundPool.play(sButtonClick, 1, 1, 0, 0, 1);
					}

				}
			}
		});

		// Same hold rule for reel 2, without the animating check; during a spin the toggles are
		// kept unclickable by setNotClickable.
		mTgbutton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTgbutton2.isChecked()) {
					Log.d(TAG, "mTbutton2 = Checked");
					if (mTgbutton1.isChecked() && mTgbutton3.isChecked()) {
						mTgbutton2.setChecked(false); // not all three reels can be held
					} else {
						mBlocked2 = true;
						if (sButtonClick != -1)
							soundPool.play(sButtonClick, 1, 1, 0, 0, 1);
					}
				} else {
					Log.d(TAG, "mTbutton2 = Not Checked");
					mBlocked2 = false;
					if (sButtonClick != -1)
						soundPool.play(sButtonClick, 1, 1, 0, 0, 1);
				}
			}
		});

		// Same hold rule for reel 3.
		mTgbutton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTgbutton3.isChecked()) {
					if (mTgbutton1.isChecked() && mTgbutton2.isChecked()) {
						mTgbutton3.setChecked(false); // not all three reels can
														// be held
					} else {
						mBlocked3 = true;
						if (sButtonClick != -1)
							soundPool.play(sButtonClick, 1, 1, 0, 0, 1);
					}
				} else {
					Log.d(TAG, "mTbutton3 = Not Checked");
					mBlocked3 = false;
					if (sButtonClick != -1)
						soundPool.play(sButtonClick, 1, 1, 0, 0, 1);
				}
			}
		});
		// Creating the Highscores button
		mbtnHighscores.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// We need to get the instance of the LayoutInflater
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.slothighscorepopup, null);
				final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Button btnDismiss = (Button) popupView.findViewById(R.id.dismiss);
				// Both calls run on the UI thread and get() blocks until the high-score task ends,
				// so the highscores field is only read after it completes.
				try {
					UpdateScoreToServer();
					new Utils.gethighscores().execute().get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				final TextView highscorestext = (TextView) popupWindow.getContentView().findViewById(R.id.highscores);
				highscorestext.setText(highscores);
				btnDismiss.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				// Negative offsets place the popup above and to the left of the button.
				popupWindow.showAsDropDown(mbtnHighscores, -250, -330);
			}
		});

		// The activity itself is the gesture listener; of its callbacks only onFling does any
		// work.
		mDetector = new GestureDetector(this);

		// The flags are static and live as long as the process, so they are reset here to stop a
		// new screen from acting as if a reel were still spinning.
		mAnimating1 = false;
		mAnimating2 = false;
		mAnimating3 = false;
		mCount = 0;
		mCount2 = 0;
		mCount3 = 0;
		mSpeed = 0;
		mTurn = false;

		Log.d(TAG, "--> update score to Server");
		// Order matters: when loading from the server this waits for the reply and stores it in
		// preferences, and addNewDayCredits then reads slotScore back from preferences before
		// adding the daily credit.
		UpdateScoreToServer();
		Log.d(TAG, "--> update score to Server - done");

		Log.d(TAG, "--> addNewDayCredits");
		addNewDayCredits();
		Log.d(TAG, "--> addNewDayCredits - done");

		// Hold toggles start disabled; they become usable only after a spin that ends with no
		// holds.
		setNotClickable();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Appends one image to reel 1; images must be added in symbol order because the displayed
	 * index is read as the symbol.
	 */
	private void setFlipperImages1(int res) {
		Log.i("Set Filpper Called", String.valueOf(res));
		ImageView image = new ImageView(getApplicationContext());
		image.setBackgroundResource(res);

		mViewFlipper1.addView(image);
	}

	private void setFlipperImages2(int res) {
		Log.i("Set Filpper Called", String.valueOf(res));
		ImageView image = new ImageView(getApplicationContext());
		image.setBackgroundResource(res);


		mViewFlipper2.addView(image);
	}

	private void setFlipperImages3(int res) {
		Log.i("Set Filpper Called", String.valueOf(res));
		ImageView image = new ImageView(getApplicationContext());
		image.setBackgroundResource(res);


		mViewFlipper3.addView(image);
	}

	/**
	 * Order BELL, DRUIF, KERS, POT, SEVEN, SINGLEBAR, DOUBLEBAR, TRIPLEBAR matches the symbol
	 * constants 0 to 7.
	 */
	int[] orig_slot_Images = { R.drawable.bell_orig, R.drawable.druif_orig, R.drawable.kers_orig,
			R.drawable.pot_orig, R.drawable.seven_orig, R.drawable.singlebar_orig,
			R.drawable.soublebar_orig, R.drawable.triplebar_orig };
	
	/**
	 * Reloads slotScore from preferences, dropping any unsaved in-memory value. When the stored
	 * yyyyMMdd date differs from today's, it writes today's date and the score plus 50 in one
	 * commit. For example, a stored 12 on a new day becomes 62 in preferences and on screen; a
	 * later call on the same day finds matching dates and changes nothing.
	 */
	private void addNewDayCredits() {

		// use last used slot score
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		slotLastDate = prefs.getString("slotLastDate", "");
		slotScore =  prefs.getInt("slotScore", 0);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		
		// compare current date with last date to see if the daily credit is due
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		currentDate = sdf.format(new Date());


		if (!currentDate.equals(slotLastDate)) {
			// last date was other day -> add daily credit to prefs:
			slotScore =  prefs.getInt("slotScore", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("slotLastDate", currentDate );
			editor.putInt("slotScore", slotScore + DAILY_START_CREDIT);
			editor.commit();	
			
			slotScore += DAILY_START_CREDIT;
			// Marks the in-memory credits as changed since the last server save.
			mScoreSaved=false;
			Log.d(TAG, "add daily credit, total credit now: "+slotScore+"("+slotLastDate+")");
		}
		
		TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotScore);
		tv.setText("Credits => " + slotScore);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch goes to the gesture detector, whose onFling callback starts the spins.
		return mDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish, float xVelocity, float yVelocity) {

		try {
			// A fling during a spin is ignored, apart from keeping the hold toggles disabled.
			if (!mAnimating1 && !mAnimating2 && !mAnimating3) {
				mTurn = true;
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("");

				
				// Step counts grow with fling speed plus a random extra of 0 to 9, 0 to 16 and 0
				// to 25. For example, yVelocity 1000 with random 3 gives mCount 8, mFactor 100/8 =
				// 12 and mSpeed 12; each step then adds 12, so the delays run 24, 36 and so on up
				// to 108 ms over 8 steps.
				mCount = (int) (Math.abs(yVelocity) / 200.0f) + rand.nextInt(10);
				mCount2 = (int) (Math.abs(yVelocity) / 200.0f) + rand.nextInt(17);
				mCount3 = (int) (Math.abs(yVelocity) / 200.0f) + rand.nextInt(26);
				// A count of 0, from a fling under 200 px/s combined with a random 0, divides by
				// zero here; the catch below then clears the animating flags and nothing spins.
				mFactor = 100 / mCount;
				mFactor2 = 100 / mCount2;
				mFactor3 = 100 / mCount3;
				mSpeed = mFactor;
				// Reels 2 and 3 get larger random first delays, so they start after reel 1.
				mSpeed2 = mFactor2 + rand.nextInt(10) + 5;
				mSpeed3 = mFactor3 + rand.nextInt(14) + 16;
			
				// Only a downward fling, with positive y velocity, spins the reels; an upward
				// fling just clears the flags.
				if (yVelocity > 0) {
					
					if (sSpinStart != -1)
						soundPool.play(sSpinStart, 1, 1, 0, 0, 1);
				

					// A spin needs at least one credit; with none, the reels stay still and the
					// message says so.
					if (slotScore > 0) {
						setNotClickable();
						Handler h = new Handler();// time delay for animation
						// Held reels are skipped and their animating flag stays false, so
						// updateScore does not wait for them.
						if (mTgbutton1.isChecked() == false) {
							mAnimating1 = true;
							h.postDelayed(spinReel1, mSpeed);
						}
						if (mTgbutton2.isChecked() == false) {
							mAnimating2 = true;
							h.postDelayed(spinReel2, mSpeed2);
						}
						if (mTgbutton3.isChecked() == false) {
							mAnimating3 = true;
							h.postDelayed(spinReel3, mSpeed3);
						}

						// mTurn limits the deduction to one credit per accepted fling; the new
						// total is committed at once rather than waiting for the spin to end.
						if (mTurn) {
							slotScore -= 1;
							mScoreSaved=false;
							mTurn = false;
							
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("slotScore", slotScore );
							editor.commit();
						
							tv = (TextView) SlotGame.this.findViewById(R.id.slotScore);
							tv.setText("CREDITS => " + slotScore);
						}
					} else {

						tv = (TextView) SlotGame.this.findViewById(R.id.slotScore);
						tv.setText("CREDITS => No Credits (Buys credits :P)");
					}
				} else {

					mAnimating1 = false;
					mAnimating2 = false;
					mAnimating3 = false;
				}

				// Debug readout of the fling speed.
				tv = (TextView) SlotGame.this.findViewById(R.id.velocity);
				tv.setText("VELOCITY => " + Float.toString(yVelocity));
			} else {
				setNotClickable();
			}
		} catch (ArithmeticException e) {

			mAnimating1 = false;
			mAnimating2 = false;
			mAnimating3 = false;

		}
		return true;
	}

	private void setClickable() {
		mTgbutton1.setClickable(true);
		mTgbutton2.setClickable(true);
		mTgbutton3.setClickable(true);
	}

	private void setNotClickable() {
		mTgbutton1.setClickable(false);
		mTgbutton2.setClickable(false);
		mTgbutton3.setClickable(false);
	}

	/**
	 * Unchecks the toggles without firing their click listeners, so the mBlocked flags keep their
	 * last values.
	 */
	private void ReleaseButtons() {
		mTgbutton1.setChecked(false);
		mTgbutton2.setChecked(false);
		mTgbutton3.setChecked(false);
	}

	/**
	 * Flashes the win text and the first blinkbuttons hold toggles (1, 2 or 3) with 20 ms fades
	 * that repeat without end, then stops all these animations after 700 ms; any other value
	 * flashes only the text.
	 */
	private void blink(int blinkbuttons) {
		final TextView myText = (TextView) findViewById(R.id.slotWon);
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(20);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);

		myText.startAnimation(anim);

		Animation mAnimation = new AlphaAnimation(1, 0);
		mAnimation.setDuration(20);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);

		switch (blinkbuttons) {
		case 1:
			mTgbutton1.startAnimation(mAnimation);
			break;
		case 2:
			mTgbutton1.startAnimation(mAnimation);
			mTgbutton2.startAnimation(mAnimation);
			break;
		case 3:
			mTgbutton1.startAnimation(mAnimation);
			mTgbutton2.startAnimation(mAnimation);
			mTgbutton3.startAnimation(mAnimation);
			break;

		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				myText.clearAnimation();
				mTgbutton1.clearAnimation();
				mTgbutton2.clearAnimation();
				mTgbutton3.clearAnimation();
			}
		}, 700);

	}

	/**
	 * Called from each reel's final step, but scores only when every animating flag is false, so
	 * in a normal spin only the last reel to stop pays out. The win is saved before
	 * addNewDayCredits runs, because that method reloads slotScore from preferences and would
	 * otherwise drop it.
	 */
	private void updateScore() {
		int rol1, rol2, rol3;

		if (!mAnimating1 && !mAnimating2 && !mAnimating3) {
			// The displayed child index equals the symbol because of the image order in
			// orig_slot_Images.
			rol1 = mViewFlipper1.getDisplayedChild();
			rol2 = mViewFlipper2.getDisplayedChild();
			rol3 = mViewFlipper3.getDisplayedChild();

			// Release Button and set clickable.
			if (mTgbutton1.isChecked() || mTgbutton2.isChecked() || mTgbutton3.isChecked()) {
				ReleaseButtons();
				setNotClickable();
			} else {
				setClickable();
			}

			// The pay lines exclude each other, so at most one pays: three SEVEN 200, three
			// TRIPLEBAR 100, three DOUBLEBAR 50, three SINGLEBAR 30, any other triple 20, KERS on
			// reels 1 and 2 but not 3 pays 5, and KERS on reel 1 alone pays 1. For example, KERS,
			// KERS, BELL matches only the 5 line, while three KERS pay 20 because both KERS lines
			// need a later reel to differ.
			if (rol1 == SEVEN && rol2 == SEVEN && rol3 == SEVEN) {
				slotScore += 200;
				if (sEngelBeltone != -1)
					soundPool.play(sEngelBeltone, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 3x SEVEN " + "--> " + slotScore);
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 200");
				blink(3);
			}
			if (rol1 == TRIPLEBAR && rol2 == TRIPLEBAR && rol3 == TRIPLEBAR) {
				slotScore += 100;
				if (sBarWin != -1)
					soundPool.play(sBarWin, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 3x TRIPPLE BAR" + "--> " + slotScore);
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 100");
				blink(3);
			}
			if (rol1 == DOUBLEBAR && rol2 == DOUBLEBAR && rol3 == DOUBLEBAR) {
				slotScore += 50;
				if (sBarWin != -1)
					soundPool.play(sBarWin, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 3x DOUBLE BAR" + "--> " + slotScore);
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 50");
				blink(3);
			}

			if (rol1 == SINGLEBAR && rol2 == SINGLEBAR && rol3 == SINGLEBAR) {
				slotScore += 30;
				if (sBarWin != -1)
					soundPool.play(sBarWin, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 3x SINGLE BAR " + "--> " + slotScore);
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 30");
				blink(3);
			}

			// Catch-all triple for BELL, DRUIF, KERS and POT.
			if (rol1 == rol2 && rol2 == rol3 && rol3 != SINGLEBAR && rol3 != DOUBLEBAR && rol3 != TRIPLEBAR
					&& rol3 != SEVEN) {
				slotScore += 20;
				if (sSmallWin != -1)
					soundPool.play(sSmallWin, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 3X SAME " + "--> " + slotScore);
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 20");
				blink(3);
			}

			if (rol1 == KERS && rol2 == KERS && rol3 != KERS) {
				slotScore += 5;
				if (sSmallWin != -1)
					soundPool.play(sSmallWin, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 2x KERS " + "--> " + slotScore);
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 5");
				blink(2);
			}

			if (rol1 == KERS && rol2 != KERS) {
				slotScore += 1;
				if (sSmallWin != -1)
					soundPool.play(sSmallWin, 1, 1, 0, 0, 1);
				Log.d(TAG, "win : 1x KERS");
				ReleaseButtons();
				setNotClickable();
				TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotWon);
				tv.setText("Won => 1");
				blink(1);
			}
			
			// re-save the totalscore (dayscore + won)
			saveCredits();
			// re-add daily credits if it is needed
			addNewDayCredits();

			Log.d(TAG, "Result :" + mViewFlipper1.getDisplayedChild() + " - " + mViewFlipper2.getDisplayedChild() + " - "
					+ mViewFlipper3.getDisplayedChild());

			Log.d(TAG, "Score :" + slotScore);

			// Shows the total after any daily credit has been added.
			TextView tv = (TextView) SlotGame.this.findViewById(R.id.slotScore);
			tv.setText("CREDITS => " + slotScore);
			
		}
	}

	
	//save score again because it has changed (added some win)
	private void saveCredits() {
		// The commit finishes before this returns, so the value is already in preferences when
		// addNewDayCredits reads it back.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();	
		editor.putInt("slotScore", slotScore );
		editor.commit();	
	}

	/**
	 * Gesture callbacks the listener interface requires; none of them acts on the touch.
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {


	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {

		return false;
	}

	/**
	 * One step of reel 1: it reschedules itself with the grown mSpeed until mCount reaches 0, then
	 * clears its flag, tries to score and plays the stop sound 250 ms later. The spinning sound
	 * plays only once at least one of the other reels has stopped animating.
	 */
	private Runnable spinReel1 = new Runnable() {
		public void run() {
			down1();

			if ((!mAnimating2 || !mAnimating3) && sSpinning != -1)
				soundPool.play(sSpinning, 1, 1, 0, 0, 1);

			if (mCount < 1) {

				mAnimating1 = false;
				updateScore();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						if (sSpinStop != -1)
							soundPool.play(sSpinStop, 1, 1, 0, 0, 1);
					}
				}, 250);

			} else {
				Handler h = new Handler();
				h.postDelayed(spinReel1, mSpeed);
			}

		}
	};

	/**
	 * Reel 2 version: the spinning sound plays only once reel 3 has stopped, and the stop sound
	 * follows 250 ms after the last step.
	 */
	private Runnable spinReel2 = new Runnable() {
		public void run() {
			down2();

			if (!mAnimating3 && sSpinning != -1)
				soundPool.play(sSpinning, 1, 1, 0, 0, 1);

			if (mCount2 < 1) {
				mAnimating2 = false;
				updateScore();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						if (sSpinStop != -1)
							soundPool.play(sSpinStop, 1, 1, 0, 0, 1);
					}
				}, 250);
			} else {
				Handler h = new Handler();
				h.postDelayed(spinReel2, mSpeed2);
			}

		}
	};

	/**
	 * Reel 3 plays the spinning sound on every step and its stop sound 200 ms after the last step.
	 */
	private Runnable spinReel3 = new Runnable() {
		public void run() {

			down3();
			
			if (sSpinning != -1)
				soundPool.play(sSpinning, 1, 1, 0, 0, 1);

			if (mCount3 < 1) {

				mAnimating3 = false;
				updateScore();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						if (sSpinStop != -1)
							soundPool.play(sSpinStop, 1, 1, 0, 0, 1);
					}

				}, 200);
			} else {
				Handler h = new Handler();
				h.postDelayed(spinReel3, mSpeed3);
			}

		}
	};

	/**
	 * Uses up one step, lengthens the step by mFactor and shows the previous image with matching
	 * slides, so the reel appears to roll downward. After mCount steps the reel rests mCount
	 * images back from where it started, counted modulo 8.
	 */
	private void down1() {
		mCount--;
		mSpeed += mFactor;

		// The old image slides down one parent height from its place while the new one enters from
		// one height above.
		Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		outToBottom.setDuration(mSpeed);

		Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromTop.setInterpolator(new AccelerateInterpolator());
		inFromTop.setDuration(mSpeed);

		mViewFlipper1.clearAnimation();
		mViewFlipper1.setInAnimation(inFromTop);
		mViewFlipper1.setOutAnimation(outToBottom);

		// Going back from child 0 wraps to child 7, which relies on the flipper holding exactly
		// eight images.
		if (mViewFlipper1.getDisplayedChild() == 0)
			mViewFlipper1.setDisplayedChild(7);
		else
			mViewFlipper1.showPrevious();

		// Debug readout, shown for reel 1 only.
		TextView tv = (TextView) SlotGame.this.findViewById(R.id.counter);
		tv.setText("COUNTER => " + Integer.toString(mCount));
		tv = (TextView) SlotGame.this.findViewById(R.id.speed);
		tv.setText("SPEED => " + Integer.toString(mSpeed));
	}

	/**
	 * Same step as down1 for reel 2, without the readout.
	 */
	private void down2() {

		mCount2--;
		mSpeed2 += mFactor2;
		Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		outToBottom.setDuration(mSpeed2);

		Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromTop.setInterpolator(new AccelerateInterpolator());
		inFromTop.setDuration(mSpeed2);
		mViewFlipper2.clearAnimation();

		mViewFlipper2.setInAnimation(inFromTop);
		mViewFlipper2.setOutAnimation(outToBottom);

		if (mViewFlipper2.getDisplayedChild() == 0)
			mViewFlipper2.setDisplayedChild(7);
		else
			mViewFlipper2.showPrevious();
	}

	/**
	 * Same step as down1 for reel 3, without the readout.
	 */
	private void down3() {
		mCount3--;
		mSpeed3 += mFactor3;
		Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		outToBottom.setDuration(mSpeed3);

		Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromTop.setInterpolator(new AccelerateInterpolator());
		inFromTop.setDuration(mSpeed3);

		mViewFlipper3.clearAnimation();
		mViewFlipper3.setInAnimation(inFromTop);
		mViewFlipper3.setOutAnimation(outToBottom);

		if (mViewFlipper3.getDisplayedChild() == 0)
			mViewFlipper3.setDisplayedChild(7);
		else
			mViewFlipper3.showPrevious();
	}


	/**
	 * Syncs credits through the slotScoreSaved preference. False with a network available pushes
	 * the local score in the background; in every other case a server load is attempted, and this
	 * call waits until it is stored. Either way the flag is then set to false, so only onPause
	 * setting it back to true makes the next call load instead of save.
	 */
	private void UpdateScoreToServer (){
		
		// if score is not saved yet, we will do it now
		// if it is saved, we only get the last score
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		slotScore = prefs.getInt("slotScore", 0);
		mScoreSaved = prefs.getBoolean("slotScoreSaved", true);
		if (!mScoreSaved && isNetworkAvailable()) {
			Log.d(TAG, "score was not saved. so do it now");
			// runOnUiThread runs the block at once when called on the UI thread, as from onCreate,
			// so the task is started from the main thread.
			this.runOnUiThread(new Runnable() {
				public void run() {	
					new saveScoreToServer().execute();
				}
			});
			

		} else {
			// get() waits for the load, so slotScore and the preference hold the server value
			// before the flag below is written.
			try {
				new getScoreFromServer().execute().get(); // addNewDayCredits goes on from the loaded score
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("slotScoreSaved", false );
		editor.commit();
	
	}
	
	
	@Override
	protected void onPause() {
		// Without a network nothing is sent and the flag keeps the false value UpdateScoreToServer
		// left, so the next start pushes the local score.
		if ( isNetworkAvailable()) {		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("slotScoreSaved", true ); // the save below sets it back if the server does not take the score
			editor.commit();
			// execute() runs onPreExecute on this thread before returning, so pDialog is the
			// dialog just shown, and it is closed before the activity pauses.
			new saveScoreToServer().execute();
			if (pDialog != null) {
				pDialog.dismiss();
			}		
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees all loaded sounds; the pool is not recreated afterwards.
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void onClick(View v) {

	}

	/**
	 * Background Async Task to save slot score to server
	 * */
	class saveScoreToServer extends AsyncTask<String, String, String> {

		/**
		 * Shows a cancelable progress dialog kept in pDialog, which onPause and onPostExecute
		 * dismiss.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SlotGame.this);
			pDialog.setMessage("Saving Score..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Credentials are read from preferences on the background thread, not from the
			// username and password fields.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SlotGame.this);
			String name = prefs.getString("username", "");
			String password = prefs.getString("password", "");

			PackageInfo pInfo = null;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String mVersionName = pInfo.versionName;
			int mVersionCode = pInfo.versionCode;

			// Device description sent with the score: app version name and code, then the build
			// manufacturer, model, display and brand.
			String mDeviceInfo = "APPVersion: " + mVersionName + "(" + mVersionCode + ")," + Build.MANUFACTURER + ","
					+ Build.MODEL + "," + Build.DISPLAY + "," + Build.BRAND;

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("slotScore", String.valueOf(slotScore)));
			params.add(new BasicNameValuePair("deviceinfo", mDeviceInfo));

			// optInt yields 0 when the key is missing, so any reply without success 1 marks the
			// score as unsaved.
			JSONObject json = jsonParser.makeHttpRequest(url_saveSlotScore, "POST", params);
			if (json.optInt(TAG_SUCCESS) != 1)
				prefs.edit().putBoolean("slotScoreSaved", false).commit(); // the next start saves it again
			try {
				if (json.getInt(TAG_SUCCESS) == 1) {

					// nothing to do on success
					
				} else {
					Log.d(TAG, "--> failed save score to server: " + json.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}
	}

	/**
	 * Background Async Task to get score from server
	 * */
	class getScoreFromServer extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SlotGame.this);
			pDialog.setMessage("Reading last Score..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting last score in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Posts the stored credentials; on success 1 it replaces slotScore and its preference
			// with the server's slotDollars value, and on any other reply it keeps the local
			// score.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SlotGame.this);
			String name = prefs.getString("username", "");
			String password = prefs.getString("password", "");

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("password", password));

			JSONObject json = jsonParser.makeHttpRequest(url_loadSlotScore, "POST", params);
			try {

				if (json.getInt(TAG_SUCCESS) == 1) {
					slotScore = json.getInt("slotDollars");
					prefs.edit().putInt("slotScore", slotScore).commit();
				

				} else {
					Log.d(TAG, "--> failed save slot score: " + json.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Closes the dialog opened in onPreExecute.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}
	}
}
