/*
 * Plays a full-screen demo of an incoming call styled with a stored theme. onCreate reads the
 * theme id and contact text from the intent extras and loads the theme row through DatabaseAdapter
 * to get its font and text color. It then calls mode(), which chooses between ringtone plus
 * vibration and vibration alone based on the ringer mode. Only when a connection is detected does
 * init() bind the layout views, draw the theme bitmaps held by Common and start the alert. Taps in
 * onClick move the screen from ringing to in call to ended, and onDestroy undoes the wake lock and
 * any mute or speakerphone change.
 */
package com.ixdanex.caller.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class PreviewScreen extends Activity implements View.OnClickListener {

	/**
	 * Shared layout params reused by the views that setView builds. In the two weighted ones the
	 * weight claims free space: height for params_match_weight, width for
	 * params_width_match_weight. Two buttons given the latter therefore split a row half and half.
	 */
	LinearLayout.LayoutParams paramsfillwrap, paramsfill, paramswrap, params_match_weight, params_width_match_weight;

	/**
	 * Set only in mode() when the ringer is normal and stays null in silent and vibrate modes.
	 * That is why the handlers check vibrate_flag or null before touching it.
	 */
	Ringtone rt;
	Vibrator vbr;
	DatabaseAdapter objDb;
	LinearLayout lButton, lButtonEndcall, lButtonExitcalllog, lTimerWrap, popupwrap, background;
	RelativeLayout main;
	TextView txtContactname, txtContactNum, txtIcomingCall;
	Chronometer timer;
	ImageView endcall, exit, calllog, receive, reject, more, keypad, contacts, mute, speaker, mutepressed, speakerpressed;

	Bitmap bmp;
	private AudioManager myAudioManager;
	Bundle bundle = new Bundle();
	/**
	 * These defaults are used only when the intent has no extras at all. When extras exist, a
	 * missing key replaces the default with null.
	 */
	String themeid = "0", download = "";
	ArrayList<ThemeBean> arListTheme = new ArrayList<ThemeBean>();
	/**
	 * dot, dash and the three gaps are milliseconds for the vibration pattern. h100, w100 and h60
	 * are pixel sizes derived from the screen size in onCreate. sdk holds the running API level
	 * for the background call in init.
	 */
	int swidth = 0, sheight = 0, dot = 200, h100, w100, dash = 500, short_gap = 200, medium_gap = 500, long_gap = 1000, sdk, h60;
	// Morse "SOS" vibration pattern, starting without delay
	long[] pattern = { 0, dot, short_gap, dot, short_gap, dot, medium_gap, dash, short_gap, dash, short_gap, dash, medium_gap, dot, short_gap, dot, short_gap, dot, long_gap };
	/**
	 * True when the alert is vibration only, false when the ringtone plays too. Every start and
	 * stop of the alert branches on it, so rt and vbr must be set to match.
	 */
	boolean vibrate_flag = false;
	String defaultid = "0", name, phonenumber;
	Typeface tf;
	String contactId, textcolor;
	/**
	 * Partial wake lock taken in onCreate and released in onDestroy, keeping the CPU running while
	 * the demo rings.
	 */
	PowerManager.WakeLock wl;
	Display display;
	private RequestQueue mVolleyQueue;
	ProgressDialog pDialog;
	JSONObject jsonObj;
	JsonObjectRequest jsonObjectRequest;

	/**
	 * Used once in onCreate to decide whether init() runs.
	 */
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.previewscreen);

		// Any exception below, from a missing view to an empty theme list, ends onCreate silently
		// and leaves the screen as the bare layout.
		try {
			getScreenDimension();

			cd = new ConnectionDetector(PreviewScreen.this);

			pDialog = new ProgressDialog(PreviewScreen.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pDialog.setMessage("Preparing For Preview...");
			pDialog.setCancelable(false);

			// Compared with JELLY_BEAN in init to choose setBackgroundDrawable or setBackground.
			sdk = android.os.Build.VERSION.SDK_INT;
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			wl.acquire();

			mVolleyQueue = GlobalApplication.getInstance().getRequestQueue();

			main = (RelativeLayout) findViewById(R.id.main);
			objDb = new DatabaseAdapter(PreviewScreen.this);
			myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The extras carry the theme id, a default flag, the caller name and the number shown
			// on the demo. getExtras returns null when the intent has none, which keeps the field
			// defaults.
			bundle = getIntent().getExtras();
			if (bundle != null) {
				themeid = bundle.getString("themeid");
				defaultid = bundle.getString("default");
				name = bundle.getString("name");
				phonenumber = bundle.getString("number");
			}

			// Writes to a static view held by Home, so that view must already exist when the
			// preview opens.
			Home.notificationtime.setText("Preview");

			// The theme is looked up by its id, and only the first row is read below. An empty
			// result makes get(0) throw, and the outer catch swallows it.
			arListTheme = objDb.getThemeById(themeid);
			
			Log.e("TAG", "font is : " + arListTheme.get(0).getFont() +  " "+ arListTheme.get(0).getTitle());
			
			// The theme's font is an asset file name. If loading it fails for any reason, such as
			// a missing asset or a null name, the bundled helveticaneue.otf is used instead.
			try {
				tf = Typeface.createFromAsset(getAssets(), arListTheme.get(0).getFont().toString());
			} catch (Exception e) {
				tf = Typeface.createFromAsset(getAssets(), "helveticaneue.otf");
			}

			// Kept as a string and passed to Color.parseColor at each use, so it must be a form
			// parseColor accepts, such as #RRGGBB.
			textcolor = arListTheme.get(0).getTextcolor().toString();

			paramsfillwrap = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsfill = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paramswrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			params_match_weight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			params_width_match_weight = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

			// These are fixed fractions of the screen, so getScreenDimension must have run first.
			// On a 720 by 1280 screen, h100 = 1280 * 18.75 / 100 = 240, w100 = 720 * 31.25 / 100 =
			// 225 and h60 = 1280 * 7.5 / 100 = 96.
			h100 = (int) (sheight * 18.75 / 100);
			w100 = (int) (swidth * 31.25 / 100);
			h60 = (int) (sheight * 7.5 / 100);

			// mode must run before init, because init reads vibrate_flag, rt and vbr to start the
			// alert. Its failures are ignored here.
			try {
				mode(PreviewScreen.this);
			} catch (Exception e) {
			}

			// Without a connection only a toast shows; no view is bound and no alert starts, so
			// later handlers see null views.
			if (cd.isConnectingToInternet())
				init();
			else
				Toast.makeText(PreviewScreen.this, Common.INTERNET_MSG, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {

		}
	}

	/**
	 * Reads the ringer mode once and, for each of the three modes handled, sets vbr and sets
	 * vibrate_flag to say whether rt also plays. In normal mode with a ringtone found,
	 * vibrate_flag is false; in silent and vibrate modes it is true.
	 */
	public void mode(Context context) {
		int mod = myAudioManager.getRingerMode();

		if (mod == AudioManager.RINGER_MODE_NORMAL) {
			Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			rt = RingtoneManager.getRingtone(context, ringtone);
			// getRingtone returns null when there is no ringtone to play; the call then only
			// vibrates.
			vibrate_flag = rt == null;

			vbr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		else if (mod == AudioManager.RINGER_MODE_SILENT) {
			vibrate_flag = true;
			vbr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		else if (mod == AudioManager.RINGER_MODE_VIBRATE) {
			vibrate_flag = true;
			vbr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * The lint suppression covers setBackground, which is only called after the SDK check below.
	 */
	@SuppressLint("NewApi")
	public void init() {
		main = (RelativeLayout) findViewById(R.id.main);
		background = (LinearLayout) findViewById(R.id.background);
		txtContactname = (TextView) findViewById(R.id.lblContName);
		txtContactNum = (TextView) findViewById(R.id.lblContNumber);
		lTimerWrap = (LinearLayout) findViewById(R.id.timerwrap);
		// A bottom padding of h60 lifts the timer and the incoming-call text above the button
		// rows.
		lTimerWrap.setPadding(0, 0, 0, h60);
		txtIcomingCall = (TextView) findViewById(R.id.incomingtxt);
		timer = (Chronometer) findViewById(R.id.chronometer1);

		endcall = (ImageView) findViewById(R.id.btnEndCall);
		lButton = (LinearLayout) findViewById(R.id.lButton);
		lButtonExitcalllog = (LinearLayout) findViewById(R.id.lButtonExitcalllog);
		lButtonEndcall = (LinearLayout) findViewById(R.id.lButtonEndcall);
		exit = (ImageView) findViewById(R.id.btnExit);
		calllog = (ImageView) findViewById(R.id.btnCalllog);
		receive = (ImageView) findViewById(R.id.btnReceive);
		reject = (ImageView) findViewById(R.id.btnReject);
		popupwrap = (LinearLayout) findViewById(R.id.popupwrap);
		// The popup spans the screen width and is two icon rows tall plus 60 px, centered over the
		// call screen. With h100 = 240 that gives 240 * 2 + 60 = 540 px.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h100 * 2 + 60);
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

		// One listener serves every button. onClick tells them apart by comparing the clicked view
		// with these fields, so the fields must hold these exact instances.
		exit.setOnClickListener(this);
		calllog.setOnClickListener(this);
		endcall.setOnClickListener(this);
		receive.setOnClickListener(this);
		reject.setOnClickListener(this);
		more.setOnClickListener(this);
		keypad.setOnClickListener(this);
		contacts.setOnClickListener(this);
		mute.setOnClickListener(this);
		speaker.setOnClickListener(this);
		mutepressed.setOnClickListener(this);
		speakerpressed.setOnClickListener(this);

			// The name view ends up showing the number extra and the number view the name extra.
			// Each falls back to sample text when its extra is null or empty.
			txtContactname.setText(name);
			txtContactname.setTypeface(tf);
			txtContactname.setTextColor(Color.parseColor(textcolor));

			if (phonenumber != null && !phonenumber.equals(""))
				txtContactname.setText(phonenumber);
			else
				txtContactname.setText("Alex Sample");

			txtContactNum.setText(phonenumber);
			txtContactNum.setTypeface(tf);
			txtContactNum.setTextColor(Color.parseColor(textcolor));
			txtContactNum.setLayoutParams(paramsfillwrap);

			if (name != null && !name.equals(""))
				txtContactNum.setText(name);
			else
				txtContactNum.setText("+00 000 000 0000");

			txtIcomingCall.setTypeface(tf);
			txtIcomingCall.setText( "(Demo) Incoming call" );
			txtIcomingCall.setTextColor(Color.parseColor(textcolor));

			timer.setTypeface(tf);
			timer.setTextColor(Color.parseColor(textcolor));

			// Common holds the theme bitmaps by position: 0 background, 1 call log, 2 end call, 3
			// exit, 4 receive, 5 reject. The list needs at least six entries before init runs.
			BitmapDrawable bmpDrawablw = new BitmapDrawable(Common.getArListBitmap().get(0));
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
				background.setBackgroundDrawable(bmpDrawablw);
			else
				background.setBackground(bmpDrawablw);

			receive.setImageBitmap(Common.getArListBitmap().get(4));
			reject.setImageBitmap(Common.getArListBitmap().get(5));
			endcall.setImageBitmap(Common.getArListBitmap().get(2));
			exit.setImageBitmap(Common.getArListBitmap().get(3));
			calllog.setImageBitmap(Common.getArListBitmap().get(1));

			// Initial state: only the receive/reject row is shown. The timer is INVISIBLE
			// rather than GONE, so it still takes its space and the layout does not shift when
			// the call is answered.
			lButtonExitcalllog.setVisibility(View.GONE);
			lButtonEndcall.setVisibility(View.GONE);
			lButton.setVisibility(View.VISIBLE);
			timer.setVisibility(View.INVISIBLE);
			popupwrap.setVisibility(View.GONE);

			// A repeat index of 0 loops the pattern from its start until vbr.cancel(), and one
			// pass of the SOS pattern lasts 5.9 seconds. The ringtone plays along with the
			// vibration only when vibrate_flag is false.
			if (vibrate_flag) {
				vbr.vibrate(pattern, 0);
			}
			else {
				rt.play();
				vbr.vibrate(pattern, 0);
			}

	}

	/**
	 * Joins the directory from Common.CreateDirectory with the given name. decodeFile returns null
	 * if the file is missing or is not an image.
	 */
	public Bitmap getImageFromSdcard(String path) {
		return BitmapFactory.decodeFile(Common.CreateDirectory() + "/" + path);
	}

	/**
	 * Builds in code the same screen that init binds from the layout. A background holds the
	 * contact text on top and, at the bottom, the timer block above the receive/reject, end-call
	 * and exit/call-log rows. setBackground is called here without the SDK check that init makes.
	 */
	@SuppressLint("NewApi")
	private void setView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The more icon sits in the top right corner and toggles the popup of contacts, keypad,
		// mute and speaker icons.
		more = new ImageView(PreviewScreen.this);
		more.setLayoutParams(lp);
		more.setPadding(10, 10, 10, 10);
		more.setAdjustViewBounds(true);
		more.setScaleType(ScaleType.FIT_XY);
		more.setOnClickListener(this);
		more.setImageResource(R.drawable.ic_more_right_corner);

		background = new LinearLayout(PreviewScreen.this);
		background.setLayoutParams(paramsfill);
		background.setOrientation(LinearLayout.VERTICAL);

		BitmapDrawable bmpDrawablw = new BitmapDrawable(Common.getArListBitmap().get(0));

		background.setBackground(bmpDrawablw);

		LinearLayout lcontent = new LinearLayout(PreviewScreen.this);
		lcontent.setLayoutParams(params_match_weight);
		lcontent.setOrientation(LinearLayout.VERTICAL);

		TextView txtContactname = new TextView(PreviewScreen.this);
		txtContactname.setLayoutParams(paramsfillwrap);

		if (phonenumber != null && !phonenumber.equals(""))
			txtContactname.setText(phonenumber);
		else
			txtContactname.setText("Alex Sample");

		txtContactname.setTextSize(22.0f);
		txtContactname.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtContactname.setPadding(0, 40, 0, 0);
		txtContactname.setTypeface(tf);
		txtContactname.setTextColor(Color.parseColor(textcolor));

		TextView txtContactNum = new TextView(PreviewScreen.this);
		txtContactNum.setLayoutParams(paramsfillwrap);

		if (name != null && !name.equals(""))
			txtContactNum.setText(name);
		else
			txtContactNum.setText("+00 000 000 0000");

		txtContactNum.setTextSize(22.0f);
		txtContactNum.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtContactNum.setPadding(0, 10, 0, 0);
		txtContactNum.setTypeface(tf);
		txtContactNum.setTextColor(Color.parseColor(textcolor));

		lcontent.addView(txtContactname);
		lcontent.addView(txtContactNum);

		LinearLayout lBottom = new LinearLayout(PreviewScreen.this);
		lBottom.setLayoutParams(paramsfillwrap);
		lBottom.setGravity(Gravity.BOTTOM);
		lBottom.setOrientation(LinearLayout.VERTICAL);

		lTimerWrap = new LinearLayout(PreviewScreen.this);
		lTimerWrap.setLayoutParams(paramsfillwrap);
		lTimerWrap.setPadding(0, 0, 0, 60);
		lTimerWrap.setOrientation(LinearLayout.VERTICAL);

		txtIcomingCall = new TextView(PreviewScreen.this);
		txtIcomingCall.setLayoutParams(paramsfillwrap);
		txtIcomingCall.setText( "(Demo)Incoming call" );
		txtIcomingCall.setTextSize(20.0f);
		txtIcomingCall.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtIcomingCall.setTypeface(tf);
		txtIcomingCall.setTextColor(Color.parseColor(textcolor));
		lTimerWrap.addView(txtIcomingCall);

		timer = new Chronometer(PreviewScreen.this);
		timer.setLayoutParams(paramsfillwrap);
		timer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		timer.setTextSize(20.0f);
		timer.setTypeface(tf);
		timer.setTextColor(Color.parseColor(textcolor));
		lTimerWrap.addView(timer);

		lButton = new LinearLayout(PreviewScreen.this);
		lButton.setLayoutParams(paramsfillwrap);
		lButton.setOrientation(LinearLayout.HORIZONTAL);

		receive = new ImageView(PreviewScreen.this);
		receive.setLayoutParams(params_width_match_weight);
		receive.setPadding(10, 10, 10, 10);
		receive.setAdjustViewBounds(true);
		receive.setScaleType(ScaleType.FIT_XY);
		receive.setOnClickListener(this);
		receive.setImageBitmap(Common.getArListBitmap().get(4));

		reject = new ImageView(PreviewScreen.this);
		reject.setLayoutParams(params_width_match_weight);
		reject.setPadding(10, 10, 10, 10);
		reject.setAdjustViewBounds(true);
		reject.setScaleType(ScaleType.FIT_XY);
		reject.setOnClickListener(this);
		reject.setImageBitmap(Common.getArListBitmap().get(5));

		lButton.addView(receive);
		lButton.addView(reject);

		lButtonEndcall = new LinearLayout(PreviewScreen.this);
		lButtonEndcall.setLayoutParams(paramsfillwrap);
		lButtonEndcall.setOrientation(LinearLayout.HORIZONTAL);

		endcall = new ImageView(PreviewScreen.this);
		endcall.setLayoutParams(paramsfillwrap);
		endcall.setPadding(10, 10, 10, 10);
		endcall.setAdjustViewBounds(true);
		endcall.setScaleType(ScaleType.FIT_XY);
		endcall.setOnClickListener(this);
		endcall.setImageBitmap(Common.getArListBitmap().get(2));

		lButtonEndcall.addView(endcall);

		lButtonExitcalllog = new LinearLayout(PreviewScreen.this);
		lButtonExitcalllog.setLayoutParams(paramsfillwrap);
		lButtonExitcalllog.setOrientation(LinearLayout.HORIZONTAL);

		exit = new ImageView(PreviewScreen.this);
		exit.setLayoutParams(params_width_match_weight);
		exit.setPadding(10, 10, 10, 10);
		exit.setAdjustViewBounds(true);
		exit.setScaleType(ScaleType.FIT_XY);
		exit.setOnClickListener(this);
		exit.setImageBitmap(Common.getArListBitmap().get(3));

		calllog = new ImageView(PreviewScreen.this);
		calllog.setLayoutParams(params_width_match_weight);
		calllog.setPadding(10, 10, 10, 10);
		calllog.setAdjustViewBounds(true);
		calllog.setScaleType(ScaleType.FIT_XY);
		calllog.setOnClickListener(this);
		calllog.setImageBitmap(Common.getArListBitmap().get(1));

		lButtonExitcalllog.addView(exit);
		lButtonExitcalllog.addView(calllog);

		lBottom.addView(lTimerWrap);
		lBottom.addView(lButton);
		lBottom.addView(lButtonEndcall);
		lBottom.addView(lButtonExitcalllog);

		background.addView(lcontent);
		background.addView(lBottom);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h100 * 2 + 60);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		popupwrap = new LinearLayout(PreviewScreen.this);
		popupwrap.setLayoutParams(rp);
		popupwrap.setOrientation(LinearLayout.VERTICAL);
		popupwrap.setBackgroundResource(R.drawable.bg_dialog_dialer);
		popupwrap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		LinearLayout firstwrap = new LinearLayout(PreviewScreen.this);
		firstwrap.setLayoutParams(paramsfillwrap);
		firstwrap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		contacts = new ImageView(PreviewScreen.this);
		contacts.setLayoutParams(new LinearLayout.LayoutParams(w100, h100));
		contacts.setAdjustViewBounds(true);
		contacts.setScaleType(ScaleType.FIT_XY);
		contacts.setOnClickListener(this);
		contacts.setPadding(10, 10, 10, 10);
		contacts.setImageResource(R.drawable.ic_contacts);

		firstwrap.addView(contacts);

		keypad = new ImageView(PreviewScreen.this);
		keypad.setLayoutParams(new LinearLayout.LayoutParams(w100, h100));
		keypad.setAdjustViewBounds(true);
		keypad.setScaleType(ScaleType.FIT_XY);
		keypad.setOnClickListener(this);
		keypad.setPadding(10, 10, 10, 10);
		keypad.setImageResource(R.drawable.ic_keypad);

		firstwrap.addView(keypad);

		LinearLayout secondwrap = new LinearLayout(PreviewScreen.this);
		secondwrap.setLayoutParams(paramsfillwrap);
		secondwrap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		secondwrap.setPadding(0, 10, 0, 0);

		mute = new ImageView(PreviewScreen.this);
		mute.setLayoutParams(new LinearLayout.LayoutParams(w100, h100));
		mute.setAdjustViewBounds(true);
		mute.setScaleType(ScaleType.FIT_XY);
		mute.setOnClickListener(this);
		mute.setPadding(10, 10, 10, 10);
		mute.setImageResource(R.drawable.ic_mute);

		secondwrap.addView(mute);

		speaker = new ImageView(PreviewScreen.this);
		speaker.setLayoutParams(new LinearLayout.LayoutParams(w100, h100));
		speaker.setAdjustViewBounds(true);
		speaker.setScaleType(ScaleType.FIT_XY);
		speaker.setOnClickListener(this);
		speaker.setPadding(10, 10, 10, 10);
		speaker.setImageResource(R.drawable.ic_speaker);

		secondwrap.addView(speaker);

		popupwrap.addView(firstwrap);
		popupwrap.addView(secondwrap);

		// Child order sets drawing order in a RelativeLayout, so more and then popupwrap are drawn
		// over the background.
		main.addView(background);
		main.addView(more);
		main.addView(popupwrap);

		// Same start state as init: only the receive/reject row shows, and the timer keeps its
		// space while hidden.
		lButtonExitcalllog.setVisibility(View.GONE);
		lButtonEndcall.setVisibility(View.GONE);
		lButton.setVisibility(View.VISIBLE);
		timer.setVisibility(View.INVISIBLE);
		popupwrap.setVisibility(View.GONE);

		if (vibrate_flag) {
			vbr.vibrate(pattern, 0);
		}
		else {
			rt.play();
			vbr.vibrate(pattern, 0);
		}

	}

	/**
	 * show and hide each check isShowing first, so repeated calls do nothing extra.
	 */
	public void showProgressDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	public void hideProgressDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Fetches an image off the main thread and, once done, sets it as the background of the call
	 * screen.
	 */
	@SuppressLint("NewApi")
	private class DownloadImages extends AsyncTask<String, Bitmap, Bitmap> {
		String url;
		String fileName;

		public DownloadImages(String imageUrl, String fileName) {
			this.url = imageUrl;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {

			// The result goes into the activity's shared bmp field, and onPostExecute reads that
			// field rather than its argument, though both hold the same bitmap. If the download
			// fails, it is null.
			bmp = getBitmapFromURL(url);

			return bmp;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			BitmapDrawable bmpDrawablw = new BitmapDrawable(bmp);

			background.setBackground(bmpDrawablw);

		}

	}

	/**
	 * Performs the same download as DownloadImages, but puts the bitmap into the ImageView given
	 * to the constructor. A failed download sets a null bitmap, which clears the view.
	 */
	private class DownloadImagesWithImageview extends AsyncTask<String, Bitmap, Bitmap> {
		String url;
		ImageView img;
		Bitmap imgBitmap;
		String fileName;

		public DownloadImagesWithImageview(String imageUrl, ImageView imageView, String fileName) {
			this.url = imageUrl;
			this.img = imageView;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			try {
				imgBitmap = getBitmapFromURL(url);
			} catch (Exception e) {
			}

			return imgBitmap;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			img.setImageBitmap(imgBitmap);

		}
	}

	/**
	 * A blocking HTTP fetch and decode, so it is called here only from the two tasks'
	 * doInBackground. It returns null when the URL is malformed, the connection fails or the body
	 * is not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String link) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();

		}

		return bitmap;

	}

	/**
	 * Writes bmp as a PNG named filename plus .png into the directory from Common.CreateDirectory,
	 * creating the directory when needed, and returns the file path. A null bmp, or a stream that
	 * could not be opened, raises NullPointerException and gives "".
	 */
	private String saveImageToSD(Bitmap bmp, String filename) {

		String ret = "";

		try {

			FileOutputStream fos = null;

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			File f = new File(Common.CreateDirectory());

			if (!f.exists()) {
				f.mkdirs();
			}

			File file = new File(f, filename + ".png");

			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				fos.write(bytes.toByteArray());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached even when createNewFile or the write failed, since those errors are only
			// printed.
			ret = file.getPath().toString();

		} catch (NullPointerException e) {

			ret = "";

		}

		return ret;
	}

	/**
	 * Moves the demo through three states. Ringing shows receive/reject, in call shows end call
	 * with the timer running, and ended shows exit/call log. The popup buttons act on the device
	 * itself: they start the dialer or contacts and change the microphone mute and speakerphone.
	 * Each branch swallows its own exceptions.
	 */
	@Override
	public void onClick(View v) {
		if (v == receive) {
			try {
				if (vibrate_flag)
					vbr.cancel();
				else {
					rt.stop();
					vbr.cancel();
				}
				// Setting the base to the current elapsed time starts the display from 00:00, and
				// a null format shows the bare elapsed time.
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
		else if (v == reject) {
			try {
				if (vibrate_flag)
					vbr.cancel();
				else {
					rt.stop();
					vbr.cancel();
				}
				// Reject and end call both stop the alert and show the exit/call-log row; end call
				// also stops the timer.
				txtIcomingCall.setText("Call Rejected");
				lButton.setVisibility(View.GONE);
				lButtonEndcall.setVisibility(View.GONE);
				lButtonExitcalllog.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}

		}
		else if (v == endcall) {
			try {
				if (vibrate_flag)
					vbr.cancel();
				else {
					rt.stop();
					vbr.cancel();
				}
				timer.stop();
				txtIcomingCall.setText("Call Ended");
				lButton.setVisibility(View.GONE);
				lButtonEndcall.setVisibility(View.GONE);
				lButtonExitcalllog.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}

		}
		else if (v == exit) {
			try {
				finish();
			} catch (Exception e) {
			}
		}
		else if (v == calllog) {
			try {
				// Opens Home with the extra activity=call and finishes this screen, so back does
				// not return to the demo.
				Intent i = new Intent(PreviewScreen.this, Home.class);
				i.putExtra("activity", "call");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			} catch (Exception e) {
			}
		}
		else if (v == keypad) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {

			}
		}
		else if (v == contacts) {
			try {
				popupwrap.setVisibility(View.GONE);

				// Hides the popup first, so it is closed on return from the contacts app.
				Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {

			}
		}
		else if (v == mute) {
			try {
				mute.setVisibility(View.GONE);
				// Mute and speaker each swap a pair of icons on tap, and a visible pressed icon
				// marks the setting as on. onDestroy reads that icon to turn the setting back off.
				// These calls change the device's audio state, not only the demo.
				mutepressed.setVisibility(View.VISIBLE);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);
			} catch (Exception e) {

			}
		}
		else if (v == speaker) {
			try {
				speakerpressed.setVisibility(View.VISIBLE);
				speaker.setVisibility(View.GONE);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
			} catch (Exception e) {

			}
		}
		else if (v == more) {
			try {
				// Each tap on more toggles the popup.
				if (popupwrap.getVisibility() == View.VISIBLE)
					popupwrap.setVisibility(View.GONE);
				else
					popupwrap.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
		}
		else if (v == mutepressed) {
			try {
				mute.setVisibility(View.VISIBLE);
				mutepressed.setVisibility(View.GONE);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
			} catch (Exception e) {

			}
		}
		else if (v == speakerpressed) {
			try {
				speaker.setVisibility(View.VISIBLE);
				speakerpressed.setVisibility(View.GONE);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// popupwrap is null when init() did not run, as when the preview opened offline.
			if (popupwrap != null && popupwrap.getVisibility() == View.VISIBLE) {
				popupwrap.setVisibility(View.GONE);
			}
			else {
				// rt is null in silent and vibrate modes, so only vbr is cancelled then. Both are
				// stopped before the activity leaves.
				if (rt != null) {
					rt.stop();
					vbr.cancel();
				}

				if (vbr != null)
					vbr.cancel();
				super.onBackPressed();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Lets go of the wake lock taken in onCreate, and turns off the microphone mute and the
	 * speakerphone that the demo popup left on.
	 */
	@Override
	protected void onDestroy() {
		// wl is null when onCreate failed before acquiring it.
		if (wl != null)
			wl.release();
		if (mutepressed != null && mutepressed.getVisibility() == View.VISIBLE)
			myAudioManager.setMicrophoneMute(false);
		if (speakerpressed != null && speakerpressed.getVisibility() == View.VISIBLE)
			myAudioManager.setSpeakerphoneOn(false);
		super.onDestroy();
	}

	/**
	 * Width and height in pixels of the default display; these feed h100, w100 and h60 in
	 * onCreate.
	 */
	public void getScreenDimension() {
		display = getWindowManager().getDefaultDisplay();
		swidth = display.getWidth();
		sheight = display.getHeight();
	}
}
