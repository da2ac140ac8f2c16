/*
 * Shows an in-call screen for the number passed in the launching intent's "number" extra, styled
 * by a theme from the local database: a per-contact theme when one is stored for the number,
 * otherwise the default theme named in preferences. onCreate measures the screen, picks the theme
 * and its image folder, and resolves the contact's name. init then binds the views, applies the
 * theme font and colour, and loads background and button images from that folder. Clicks end the
 * call through the telephony service, toggle mute and speaker through AudioManager, or open the
 * dialer, contacts or Home. The activity and several views are held in static fields so the static
 * RejectCall can reach the screen; onCreate must have run first.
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
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class OutgoingScreen extends Activity implements View.OnClickListener {

	ImageView keypad, more, contacts, mute, speaker, reject, receive;
	/**
	 * Number from the intent extra, plus the display name and contact id found by contactslookup;
	 * both stay null when no contact matches.
	 */
	String phonenumber, name, contactId;
	/**
	 * Static so that code outside this instance can reach the timer of the last-created screen.
	 */
	static Chronometer timer;
	Bundle bundle;
	DatabaseAdapter objDb;
	/**
	 * Theme rows from the database; only the first row's title, font and text colour are read.
	 */
	ArrayList<ThemeBean> arListTheme = new ArrayList<ThemeBean>();
	/**
	 * Path of the theme's image folder relative to Common.CreateDirectory(), always ending in "/"
	 * so file names can be appended.
	 */
	String foldername;
	ImageView endcall;
	ImageView exit, calllog;
	Typeface tf;
	String textcolor;
	static TextView txtContactname, txtContactNum, txtIcomingCall;
	LinearLayout popupwrap;
	static LinearLayout lButtonEndcall, lButtonExitcalllog,
			lTimerWrap, background;
	/**
	 * Set in onCreate and used by RejectCall as the Context for the telephony service; it keeps
	 * pointing at the last screen created.
	 */
	static Activity act;
	CallerPrefs objPref;
	ConnectionDetector cd;
	ImageView speakerpressed,mutepressed;
	int sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outgoing);
		act = this;
		objDb = new DatabaseAdapter(this);
		objPref = new CallerPrefs(this);
		cd = new ConnectionDetector(OutgoingScreen.this);
		sdk = android.os.Build.VERSION.SDK_INT;
		// Must run before the three sizes below, which are fractions of the measured screen; e.g.
		// a 720x1280 display gives h100 = 240, w100 = 225 and h60 = 80 pixels.
		getScreenDimension();
		h100 = (int) (sheight * 18.75 / 100);
		w100 = (int) (swidth * 31.25 / 100);
		h60 = (int) (sheight * 6.25 / 100);
		cd.isConnectingToInternet();
		
	
		// A failure here, such as a malformed theme colour, is swallowed, so the screen can show
		// with no views bound and later clicks may hit null fields.
		try {
			bundle = getIntent().getExtras();
			if (bundle != null) {
				phonenumber = bundle.getString("number");
			}

			arListTheme = objDb
					.getThemeById(objPref.getDefault_theme().toString());

			// The per-contact lookup key is the normalised number with its first "0" removed, so
			// it must match the form in which contact themes were stored. A call without a number
			// takes the default theme.
			if (phonenumber != null && objDb.getContactTheme(
					Common.FixPhoneNumber(OutgoingScreen.this, phonenumber)
							.replaceFirst("0", "")).size() > 0) {
				arListTheme = objDb.getContactTheme(Common.FixPhoneNumber(
						OutgoingScreen.this, phonenumber).replaceFirst("0", ""));
				// A contact theme's images sit in a dot-prefixed folder named after the theme
				// title, e.g. title "Ocean" gives ".Ocean/".
				foldername = "." + arListTheme.get(0).getTitle() + "/";
			} else {
				arListTheme = objDb.getThemeById(objPref.getDefault_theme()
						.toString());
				foldername = Common.DEFAULTFOLDERNAME + "/";
			}
			Log.e("TAG", "folder name : " + foldername);
			// The font and text colour come from the first theme row. With no row yet (no
			// catalogue fetched) the default font and the layout's white are kept.
			if (arListTheme.size() > 0) {
				tf = Typeface.createFromAsset(getAssets(), arListTheme.get(0)
						.getFont().toString());
				textcolor = arListTheme.get(0).getTextcolor().toString();
			} else {
				textcolor = "#FFFFFF";
			}
			// Must run before init so that name is set when the label is filled; with no match
			// name stays null and the label shows empty text.
			contactslookup(phonenumber);
		
			init();
			txtContactname.setText(name);
			txtContactNum.setText(phonenumber);
		} catch (Exception e) {
		}

	}

	@SuppressLint("NewApi")
	private void init() {
		background = (LinearLayout) findViewById(R.id.background);
		txtContactname = (TextView) findViewById(R.id.lblContName);
		txtContactNum = (TextView) findViewById(R.id.lblContNumber);
		lTimerWrap = (LinearLayout) findViewById(R.id.timerwrap);
		// Bottom padding of the timer row scales with screen height (h60).
		lTimerWrap.setPadding(0, 0, 0, h60);
		txtIcomingCall = (TextView) findViewById(R.id.incomingtxt);
		

		timer = (Chronometer) findViewById(R.id.chronometer1);

		endcall = (ImageView) findViewById(R.id.btnEndCall);
		lButtonExitcalllog = (LinearLayout) findViewById(R.id.lButtonExitcalllog);
		lButtonEndcall = (LinearLayout) findViewById(R.id.lButtonEndcall);

		exit = (ImageView) findViewById(R.id.btnExit);
		calllog = (ImageView) findViewById(R.id.btnCalllog);

		popupwrap = (LinearLayout) findViewById(R.id.popupwrap);
		
		
		// Popup height is two h100 rows plus 60 pixels, e.g. 2 * 240 + 60 = 540 on a
		// 1280-pixel-high screen.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h100*2+60);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		popupwrap.setLayoutParams(rp);
		
		keypad = (ImageView) findViewById(R.id.keypad);
		more = (ImageView) findViewById(R.id.more);
		contacts = (ImageView) findViewById(R.id.contacts);
		mute = (ImageView) findViewById(R.id.mute);
		speaker = (ImageView) findViewById(R.id.loudspeaker);
		mutepressed = (ImageView) findViewById(R.id.mutepressed);
		speakerpressed = (ImageView) findViewById(R.id.loudspeakerpressed);
		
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

		txtContactname.setTypeface(tf);
		txtContactname.setTextColor(Color.parseColor(textcolor));
		txtContactNum.setTypeface(tf);
		txtContactNum.setTextColor(Color.parseColor(textcolor));
		txtIcomingCall.setTypeface(tf);
		txtIcomingCall.setTextColor(Color.parseColor(textcolor));
		timer.setTypeface(tf);
		timer.setTextColor(Color.parseColor(textcolor));

		// A missing or undecodable background.png yields a null bitmap, so the background drawable
		// shows nothing.
		Drawable drawableImage = new BitmapDrawable(
				getImageFromSdcard(foldername + "background.png"));

		// setBackground only exists from API 16 (Jelly Bean); older devices need the deprecated
		// setBackgroundDrawable.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			background.setBackgroundDrawable(drawableImage);
		} else {
			background.setBackground(drawableImage);
		}

		endcall.setImageBitmap(getImageFromSdcard(foldername + "endcall.png"));
		exit.setImageBitmap(getImageFromSdcard(foldername + "exit.png"));
		calllog.setImageBitmap(getImageFromSdcard(foldername + "calllog.png"));

		// Initial state: the end-call row is shown, the exit and call-log row hidden, the timer
		// invisible until a call is answered, and the options popup closed.
		lButtonExitcalllog.setVisibility(View.GONE);
		lButtonEndcall.setVisibility(View.VISIBLE);

		timer.setVisibility(View.INVISIBLE);
		popupwrap.setVisibility(View.GONE);
	}

	/**
	 * Resolves the path under Common.CreateDirectory() and returns null when the file is absent or
	 * cannot be decoded, which leaves the target view without an image.
	 */
	public Bitmap getImageFromSdcard(String path) {
		Log.e("TAG", "path :" + path);
		return BitmapFactory.decodeFile(Common.CreateDirectory()
				+ "/" + path);
	}

	/**
	 * PhoneLookup's filter URI matches the number in whatever format it was dialled; only the
	 * first matching row is used. Any failure, such as a null cursor, is swallowed and leaves name
	 * and contactId unchanged.
	 */
	private void contactslookup(String num) {
		try {
			String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID };
			Uri contactUri = Uri
					.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(num));
			Cursor cursor = getContentResolver().query(contactUri, projection,
					null, null, null);

			if (cursor.moveToFirst()) {
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
				name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		if (v == receive) {
			try {
				// Resetting the base to the current elapsed time makes the timer count from 00:00;
				// setFormat(null) keeps the plain minutes and seconds display.
				timer.setBase(SystemClock.elapsedRealtime());
				timer.setVisibility(View.VISIBLE);
				timer.setFormat(null);
				timer.start();
				
				lButtonEndcall.setVisibility(View.VISIBLE);
				lButtonExitcalllog.setVisibility(View.GONE);
				
				txtContactname.clearAnimation();
				
				// Simulate a headset button press and release to answer the call
				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON);
				KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
				// Sent as ordered broadcasts that only receivers holding CALL_PRIVILEGED can get,
				// first the key-down then the key-up.
				sendOrderedBroadcast(downIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent upIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON);
				KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
				sendOrderedBroadcast(upIntent,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
			}
		} else if (v == reject) {
			try {
				// The row holding end call is swapped for exit and call log before the call is
				// ended.
				txtIcomingCall.setText("Call Rejected");
				lButtonEndcall.setVisibility(View.GONE);
				lButtonExitcalllog.setVisibility(View.VISIBLE);
				
				RejectCall();
			} catch (Exception e) {
			}
		}

		else if (v == endcall) {
			try {
				// The label is set to "Call Ended" before RejectCall runs, and RejectCall swallows
				// its own errors, so the screen shows this text whether or not the call actually
				// ended.
				timer.stop();
				txtIcomingCall.setText("Call Ended");
				lButtonEndcall.setVisibility(View.GONE);
				lButtonExitcalllog.setVisibility(View.VISIBLE);
				
				RejectCall();
			} catch (Exception e) {
			}
		}

		else if (v == calllog) {
			try {
				Intent i = new Intent(OutgoingScreen.this,
						Home.class);
				// Home receives the "activity" extra "call"; this screen then finishes.
				i.putExtra("activity", "call");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			} catch (Exception e) {
			}
		} else if (v == exit) {
			finish();
		} else if (v == keypad) {
			try {
				// ACTION_DIAL with no data opens the dialer with an empty number.
				Intent i10 = new Intent(Intent.ACTION_DIAL);
				i10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i10);
			} catch (Exception e) {
			}
		} else if (v == contacts) {
			try {
				Intent i4 = new Intent(Intent.ACTION_VIEW,
						ContactsContract.Contacts.CONTENT_URI);
				// Together with NEW_TASK, CLEAR_TASK clears the contacts task before the list is
				// shown.
				i4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i4);
			} catch (Exception e) {
			}
		} else if (v == mute) {
			try {
				// The two mute icons swap visibility to show the state, and each one undoes the
				// other; the same pairing is used for speaker and speakerpressed.
				mute.setVisibility(View.GONE);
				mutepressed.setVisibility(View.VISIBLE);
				AudioManager diableMicrophoneAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				diableMicrophoneAudioManager.setMicrophoneMute(true);
			} catch (Exception e) {
			}
		} else if (v == speaker) {
			try {
				speakerpressed.setVisibility(View.VISIBLE);
				speaker.setVisibility(View.GONE);
				AudioManager speakerAmanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				speakerAmanager.setSpeakerphoneOn(true);
			} catch (Exception e) {
			}
		} else if (v == more) {
			try {
				if (popupwrap.getVisibility() == View.VISIBLE) {
					popupwrap.setVisibility(View.GONE);
				} else {
					popupwrap.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
			}
		}
		else if(v==mutepressed){
			try {
				mute.setVisibility(View.VISIBLE);
				mutepressed.setVisibility(View.GONE);
				AudioManager diableMicrophoneAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				diableMicrophoneAudioManager.setMicrophoneMute(false);
			} catch (Exception e) {
			}
		}
		else if(v==speakerpressed){
			try {
				speaker.setVisibility(View.VISIBLE);
				speakerpressed.setVisibility(View.GONE);
				AudioManager speakerAmanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				speakerAmanager.setSpeakerphoneOn(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Looks up the telephony manager's private getITelephony method by reflection, opens its
	 * access and calls endCall on the returned interface. Any failure is printed and ignored. act
	 * must have been set by onCreate, or a NullPointerException is thrown before the try.
	 */
	public static void RejectCall() {

		TelephonyManager telephonyManager = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			// Get the internal ITelephony object
			ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
			telephonyService.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getScreenDimension() {

		// Width and height are the default display's size in pixels, read through the deprecated
		// Display getters.
		display = getWindowManager().getDefaultDisplay();
		swidth = display.getWidth();
		sheight = display.getHeight();

	}
	
	int swidth = 0;
	int sheight = 0;
	Display display;
	int h100;
	int w100;
	int h60;

	@Override
	public void onBackPressed() {
		// Back first closes an open options popup; only a second press leaves the screen.
		if (popupwrap.getVisibility() == View.VISIBLE) {
			popupwrap.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}
}
