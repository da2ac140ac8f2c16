/*
 * Shows a full-screen, themed incoming-call screen for the number passed in the "number" extra.
 * The user can answer, reject or end the call, toggle mute and speaker, or open the dialer,
 * contacts or call log. onCreate resolves the theme, font, colour and contact name, then init
 * applies them to the views. init must run after these fields are set because it reads all of
 * them. The static fields act, timer and the three button rows let the static receiveCall and
 * RejectCall reach the most recently created screen.
 */
package com.ixdanex.caller.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as its own click listener: onClick compares the clicked view by identity against each
 * button field, so init must have filled those fields before any click arrives.
 */
@SuppressLint("NewApi")
public class IncomingScreen extends Activity implements View.OnClickListener {

	TextView txtContactname, txtContactNum;
	/**
	 * Static so receiveCall can change it without an instance; each new screen overwrites it with
	 * its own label.
	 */
	static TextView txtIcomingCall;
	ImageView receive, reject, exit, calllog, endcall, more, keypad, contacts,
			mute, mutepressed, speaker, speakerpressed;
	LinearLayout background, popupwrap;
	/**
	 * The screen created last; RejectCall reads it to get the telephony service.
	 */
	static Activity act;
	static Chronometer timer;
	String phonenumber, contactId, name, foldername;
	/**
	 * Display size in pixels and sizes derived from it; all stay 0 until onCreate calls
	 * getScreenDimension.
	 */
	int swidth = 0, sheight = 0, w100, h100, h60;
	/**
	 * Picks which background setter init uses.
	 */
	int sdk;

	// DataBase Object reference
	DatabaseAdapter objDb;

	// PreferenceClass For getting & settting preferences
	CallerPrefs objPref;
	// ArrayListObject
	ArrayList<ThemeBean> arListTheme = new ArrayList<ThemeBean>();
	static LinearLayout lButton, lButtonExitcalllog, lButtonEndcall;
	Bundle bundle;
	String textcolor;
	Typeface tf;
	Display display;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incomingcall);
		// Published before any call can reach RejectCall, which uses act for getSystemService.
		act = this;

		/* Intializing The Objects */
		objDb = new DatabaseAdapter(this);
		objPref = new CallerPrefs(this);
		cd = new ConnectionDetector(this);

		// Must run before the next lines, or every derived size would be 0.
		getScreenDimension();
		// For a 480x800 display: h100 = 800 * 18.75 / 100 = 150, w100 = 480 * 31.25 / 100 = 150,
		// and h60 = 800 * 6.25 / 100 = 50.
		h100 = (int) (sheight * 18.75 / 100);
		w100 = (int) (swidth * 31.25 / 100);
		h60 = (int) (sheight * 6.25 / 100);
		sdk = android.os.Build.VERSION.SDK_INT;

		
		// An exception anywhere in this block ends setup at that point and is ignored, so init is
		// skipped if an earlier step throws.
		try
		{
		// Null when the activity is started without extras; phonenumber then stays null and the
		// default theme is used.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			phonenumber = bundle.getString("number");
			
		}
		// Themes are looked up by the normalized number with its first "0" removed, so "0123" is
		// looked up as "123". A call without a number takes the default theme.
		if (phonenumber != null && objDb.getContactTheme(
				Common.FixPhoneNumber(this, phonenumber).replaceFirst("0", ""))
				.size() > 0) {
			arListTheme = objDb.getContactTheme(Common.FixPhoneNumber(this,
					phonenumber).replaceFirst("0", ""));
			// Theme images are read from a dot-prefixed subfolder named after the theme title, so
			// a title "Ocean" gives ".Ocean/" under the directory from Common.CreateDirectory.
			foldername = "."+arListTheme.get(0).getTitle() + "/";
		} else {
			// Looks up the default theme by the id stored in preferences; its images come from the
			// shared default folder.
			arListTheme = objDb.getThemeById(objPref.getDefault_theme()
					.toString());
			foldername =  Common.DEFAULTFOLDERNAME + "/";
		}
		

		// Fills name before init writes it to the label; when no contact matches, name stays null
		// and the label shows empty.
		contactslookup(phonenumber);
		// Any failure here, such as an empty theme list, a null font or a missing asset, falls
		// back to the bundled helveticaneue.otf font.
		try {
			tf = Typeface.createFromAsset(IncomingScreen.this.getAssets(),
					arListTheme.get(0).getFont().toString());
		} catch (Exception e) {
			tf = Typeface.createFromAsset(IncomingScreen.this.getAssets(),
					"helveticaneue.otf");
		}

		// This must be a colour string that Color.parseColor accepts. Otherwise init() throws and
		// the outer catch leaves the screen without listeners. With no theme row yet (no catalogue
		// fetched) the layout's white is kept.
		if (arListTheme.size() > 0)
			textcolor = arListTheme.get(0).getTextcolor().toString();
		else
			textcolor = "#FFFFFF";
		// Runs last because it reads tf, textcolor, name, phonenumber, foldername and h100.
		init();
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Binds the views, registers the listeners, applies the font and colour, loads the theme
	 * images and sets the starting button visibility.
	 */
	private void init() {

		background = (LinearLayout) findViewById(R.id.background);
		// Labels
		txtContactname = (TextView) findViewById(R.id.lblContName);
		txtContactNum = (TextView) findViewById(R.id.lblContNumber);
		txtIcomingCall = (TextView) findViewById(R.id.incomingtxt);
		timer = (Chronometer) findViewById(R.id.chronometer1);

		// Buttons
		receive = (ImageView) findViewById(R.id.btnReceive);
		reject = (ImageView) findViewById(R.id.btnReject);
		exit = (ImageView) findViewById(R.id.btnExit);
		calllog = (ImageView) findViewById(R.id.btnCalllog);
		endcall = (ImageView) findViewById(R.id.btnEndCall);
		keypad = (ImageView) findViewById(R.id.keypad);
		more = (ImageView) findViewById(R.id.more);
		contacts = (ImageView) findViewById(R.id.contacts);
		mute = (ImageView) findViewById(R.id.mute);
		speaker = (ImageView) findViewById(R.id.loudspeaker);

		mutepressed = (ImageView) findViewById(R.id.mutepressed);
		speakerpressed = (ImageView) findViewById(R.id.loudspeakerpressed);

		// LinearLayout
		lButton = (LinearLayout) findViewById(R.id.lButton);
		lButtonExitcalllog = (LinearLayout) findViewById(R.id.lButtonExitcalllog);
		lButtonEndcall = (LinearLayout) findViewById(R.id.lButtonEndcall);
		popupwrap = (LinearLayout) findViewById(R.id.popupwrap);

		// The popup gets full width and a height of h100 * 2 + 60; with h100 = 150 that is 360 px,
		// centred in the parent.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, h100 * 2 + 60);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		popupwrap.setLayoutParams(rp);

		// ClickListeners for the buttons
		receive.setOnClickListener(this);
		reject.setOnClickListener(this);
		exit.setOnClickListener(this);
		calllog.setOnClickListener(this);
		endcall.setOnClickListener(this);
		more.setOnClickListener(this);
		keypad.setOnClickListener(this);
		contacts.setOnClickListener(this);
		mute.setOnClickListener(this);
		speaker.setOnClickListener(this);
		mutepressed.setOnClickListener(this);
		speakerpressed.setOnClickListener(this);
		timer.setTypeface(tf);

		// Initializing Labels
		txtContactname.setText(name);
		txtContactname.setTypeface(tf);
		txtContactname.setTextColor(Color.parseColor(textcolor));

		txtContactNum.setText(phonenumber);
		txtContactNum.setTypeface(tf);
		txtContactNum.setTextColor(Color.parseColor(textcolor));
		txtIcomingCall.setTypeface(tf);
		txtIcomingCall.setTextColor(Color.parseColor(textcolor));

		// Hide exitbutton
		lButtonExitcalllog.setVisibility(View.GONE);
		lButton.setVisibility(View.VISIBLE);

		// setting background
		try {
			// A missing image file makes decodeFile return null. If any step here throws, the
			// remaining images are skipped, but the popup is still hidden below.
			Drawable drawableImage = new BitmapDrawable(
					getImageFromSdcard(foldername + "background.png"));
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)

				background.setBackgroundDrawable(drawableImage);
			else
				background.setBackground(drawableImage);
			endcall.setImageBitmap(getImageFromSdcard(foldername + "endcall.png"));
			exit.setImageBitmap(getImageFromSdcard(foldername + "exit.png"));
			calllog.setImageBitmap(getImageFromSdcard(foldername + "calllog.png"));
			receive.setImageBitmap(getImageFromSdcard(foldername + "receive.png"));
			reject.setImageBitmap(getImageFromSdcard(foldername + "reject.png"));

		} catch (Exception e) {
		}

		popupwrap.setVisibility(View.GONE);

	}

	/******************************************************************************************
	 * METHODNAME : contactslookup
	 * 
	 * PURPOSE : For Getting The contact id & contact name From Phonenumber
	 * 
	 *******************************************************************************************/
	private void contactslookup(String number) {
		// Uses PhoneLookup to match the number as stored in contacts and takes the first row only.
		// With no match, contactId and name keep their earlier values. Any exception, such as
		// missing contacts permission, is ignored.
		try {
			String[] projection = new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID };
			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			Cursor cursor = getContentResolver().query(contactUri, projection,
					null, null, null);
			if (cursor.moveToFirst()) {
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup._ID));

				name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		} catch (Exception e) {
		}
	}

	/******************************************************************************************
	 * METHODNAME : getScreenDimension
	 * 
	 * PURPOSE : To GetFrom Screen [Width & Height]
	 * 
	 *******************************************************************************************/
	@SuppressWarnings("deprecation")
	public void getScreenDimension() {
		// Raw pixel size of the default display in the current orientation.
		display = getWindowManager().getDefaultDisplay();
		swidth = display.getWidth();
		sheight = display.getHeight();
	}

	/******************************************************************************************
	 * METHODNAME : getImageFromSdcard
	 * 
	 * PURPOSE : To GetBitmapfromSdcard
	 * 
	 *******************************************************************************************/

	public Bitmap getImageFromSdcard(String path) {
			// Resolves path under the folder from Common.CreateDirectory; BitmapFactory.decodeFile
			// returns null when the file is missing or cannot be decoded.
			return BitmapFactory.decodeFile(Common
					.CreateDirectory() + "/" + path);
	}

	/******************************************************************************************
	 * METHODNAME : unlockScreen
	 * 
	 * PURPOSE : Dismisses the keyguard, shows this screen when locked and
	 * turns the screen on
	 * 
	 *******************************************************************************************/
	private void unlockScreen() {
		// Lets a call arriving on a locked, dark device show this screen above the lock screen
		// with the display turned on.
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/******************************************************************************************
	 * METHODNAME : onResume
	 * 
	 * PURPOSE : For Invoking Unlock Screen function
	 * 
	 *******************************************************************************************/
	@Override
	protected void onResume() {
		// Runs on every resume, so the flags are in place whenever the screen comes back to the
		// front.
		unlockScreen();
		super.onResume();
	}

	/******************************************************************************************
	 * METHODNAME : onBackPressed
	 * 
	 * PURPOSE : Closes the popup if it is shown, otherwise goes back
	 * 
	 *******************************************************************************************/
	@Override
	public void onBackPressed() {
		try {
			// Back first closes the popup; only a second press leaves the screen.
			if (popupwrap.getVisibility() == View.VISIBLE)
				popupwrap.setVisibility(View.GONE);
			else
				super.onBackPressed();
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {

		// Answers by simulating a headset-hook key press, first through the shell "input keyevent"
		// command. If starting that process throws IOException, it broadcasts media-button events
		// instead. Either way, receiveCall then switches the UI 50 ms after the tap.
		if (v == receive) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {

						String keyCommand = "input keyevent "
								+ Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
						Runtime.getRuntime().exec(keyCommand);

					} catch (IOException e) {

						String enforcedPerm = "android.permission.CALL_PRIVILEGED";
						Intent btnDown = new Intent(
								Intent.ACTION_MEDIA_BUTTON)
								.putExtra(
										Intent.EXTRA_KEY_EVENT,
										new KeyEvent(
												KeyEvent.ACTION_DOWN,
												KeyEvent.KEYCODE_HEADSETHOOK));

						Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON)
								.putExtra(
										Intent.EXTRA_KEY_EVENT,
										new KeyEvent(
												KeyEvent.ACTION_UP,
												KeyEvent.KEYCODE_HEADSETHOOK));

						// The down event is sent before the up event so receivers see one complete
						// press.
						sendOrderedBroadcast(btnDown, enforcedPerm);
						sendOrderedBroadcast(btnUp, enforcedPerm);
					}
					// The Handler was created on the UI thread, so this runs there and may touch
					// the views.
					IncomingScreen.receiveCall();
				}
			}, 50);

		} else if (v == reject) {
			try {
				// Setting text after rejecting
				txtIcomingCall.setText("Call Rejected");

				// Hiding Button(Receive&Reject) added some style & view to the
				// layout
				lButton.setVisibility(View.GONE);
				lButtonEndcall.setVisibility(View.GONE);
				lButtonExitcalllog.setVisibility(View.VISIBLE);
				
				RejectCall();
			} catch (Exception e) {
			}

		} else if (v == endcall) {
			// Same steps as reject, but the timer started by receiveCall is stopped first so it
			// shows the call length.
			try {
				// Stop timer
				timer.stop();
				// Setting text after ending the call
				txtIcomingCall.setText("Call Ended");
				// Hiding Button(Receive&Reject) added some style & view to the
				// layout
				lButton.setVisibility(View.GONE);
				lButtonEndcall.setVisibility(View.GONE);
				lButtonExitcalllog.setVisibility(View.VISIBLE);
				RejectCall();
			} catch (Exception e) {
			}
		} else if (v == calllog) {
			try {
				// Opens Home with "activity" set to "call", then closes this screen.
				Intent i = new Intent(IncomingScreen.this, Home.class);
				i.putExtra("activity", "call");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				IncomingScreen.this.finish();
			} catch (Exception e) {
			}
		} else if (v == exit) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
				}
			}, 200);

			// exit button
			finish();

		} else if (v == keypad) {
			try {
				// Opens the dialer in its own task.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
			}
		} else if (v == contacts) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						ContactsContract.Contacts.CONTENT_URI);
				// FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK; together they
				// replace any existing task of the contacts app.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} catch (Exception e) {
			}
		} else if (v == mute) {
			try {
				// Swaps in the pressed icon and mutes the microphone; the mutepressed branch
				// reverses both.
				mute.setVisibility(View.GONE);
				mutepressed.setVisibility(View.VISIBLE);
				AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioMgr.setMicrophoneMute(true);
			} catch (Exception e) {
			}
		} else if (v == speaker) {
			try {
				// Swaps in the pressed icon and turns on the speakerphone; the speakerpressed
				// branch reverses both.
				speakerpressed.setVisibility(View.VISIBLE);
				speaker.setVisibility(View.GONE);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.setSpeakerphoneOn(true);
			} catch (Exception e) {
			}
		}
		// Begins a second if-chain; each view matches at most one branch, so the split doesn't
		// change which handler runs.
		if (v == more) {
			try {
				if (popupwrap.getVisibility() == View.VISIBLE) {
					popupwrap.setVisibility(View.GONE);
				} else {
					popupwrap.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		} else if (v == mutepressed) {
			try {
				mute.setVisibility(View.VISIBLE);
				mutepressed.setVisibility(View.GONE);
				AudioManager audioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
				audioMgr.setMicrophoneMute(false);
			} catch (Exception e) {
			}
		} else if (v == speakerpressed) {
			try {
				speaker.setVisibility(View.VISIBLE);
				speakerpressed.setVisibility(View.GONE);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.setSpeakerphoneOn(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses reflection to call the hidden getITelephony method on the TelephonyManager, then
	 * silences the ringer before answering the ringing call.
	 */
	private void answerPhoneAidl(Context context) throws Exception {

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Class c = Class.forName(tm.getClass().getName());
		// getITelephony is not public API, so it is found by name and made accessible before
		// invoking.
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		com.android.internal.telephony.ITelephony telephonyService = (com.android.internal.telephony.ITelephony) m
				.invoke(tm);
		telephonyService.silenceRinger();
		telephonyService.answerRingingCall();
	}

	/**
	 * Resets the chronometer base to now so it counts up from 00:00; a null format shows the plain
	 * elapsed time. It then shows only the end-call row. Exceptions, such as a null timer before
	 * any screen exists, are ignored.
	 */
	public static void receiveCall() {
		try {
			timer.setBase(SystemClock.elapsedRealtime());
			timer.setVisibility(View.VISIBLE);
			timer.setFormat(null);
			timer.start();
			
			lButton.setVisibility(View.GONE);
			lButtonEndcall.setVisibility(View.VISIBLE);
			lButtonExitcalllog.setVisibility(View.GONE);

		} catch (Exception e) {

		}

	}

	/**
	 * Ends the current call through the same reflective ITelephony lookup. act must already be
	 * set, because getSystemService runs outside the try. Reflection or call failures are printed
	 * and otherwise ignored.
	 */
	public static void RejectCall() {
		
		TelephonyManager telephony = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class c = Class.forName(telephony.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			com.android.internal.telephony.ITelephony telephonyService = (com.android.internal.telephony.ITelephony) m
					.invoke(telephony);
			telephonyService.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
