/*
 * Runs a full-screen home screen whose footer of image buttons swaps fragments into the single
 * container R.id.fragment1. The first fragment is picked from the "activity" intent extra. The
 * screen also shows a battery readout and drives banner and interstitial ads. A shared counter,
 * Common.ADD_COUNTER, throttles the interstitials: one is requested when the counter reaches 1,
 * and the counter wraps to 0 once it passes 5. The demo button decodes six stored theme images
 * through a chain of asyncImageDownloader tasks, then passes the bitmaps to Common and opens
 * PreviewScreen. The static act and interstitial fields let the static ad helpers reach the
 * activity, so onCreate must set act before any of them run.
 */
package com.ixdanex.caller.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Home extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds the most recently created Home; the static ad helpers use it as their context and to
	 * find the banner view.
	 */
	static Activity act;
	public static final String TAG = CallLogList.class.getSimpleName();
	SimpleDateFormat outputFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	Handler mhandler = new Handler();
	TextView batterystatus;
	static TextView notificationtime;
	ImageView notificationbattery, btnTheme, btnFavourite, btnContact, btnCalllog,
			btnDemo, btnDollar, btnFacebook, btnRateme, btnMoreapp;
	LinearLayout footerbg;
	Typeface tf;
	String classname = "";
	/**
	 * Screen size in pixels, filled by getScreenDimension and used only to derive the footer sizes
	 * h60 and h5.
	 */
	int swidth = 0, sheight = 0;
	Display display;
	LinearLayout addwrapper;
	public static InterstitialAd interstitial;
	CallerPrefs objPref;
	ProgressDialog pDialog;
	DatabaseAdapter objDb;
	/**
	 * Image paths for the demo preview; each asyncImageDownloader reads the entry at its own pos
	 * index.
	 */
	ArrayList<String> arListpath = new ArrayList<String>();
	Bundle bundle;
	ArrayList<ThemeBean> arListTheme = new ArrayList<ThemeBean>();
	ViewGroup.LayoutParams params;
	/**
	 * cnt is the starting index (0) of the demo download chain; h60 is the footer height and h5
	 * the footer's top padding, both derived from sheight.
	 */
	int cnt = 0, h60, h5;
	ConnectionDetector cd;
	Date currentdate;
	/**
	 * Decoded demo bitmaps, appended in path order by asyncImageDownloader.onPostExecute and
	 * handed to Common once the sixth arrives.
	 */
	public ArrayList<Bitmap> arListBitmap = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);
		act = this;
		try {
			cd = new ConnectionDetector(Home.this);
			pDialog = new ProgressDialog(Home.this,
					ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			pDialog.setMessage("Preparing For Preview...");
			pDialog.setCancelable(false);

			objPref = new CallerPrefs(this);
			objDb = new DatabaseAdapter(this);

			tf = Typeface.createFromAsset(getAssets(),
					"proximanovalight.ttf");

			addwrapper = (LinearLayout) findViewById(R.id.addwrap);
			// Pro users get the ad wrapper removed from layout entirely; everyone else sees it.
			if (objPref.isIsinapppro()) {
				addwrapper.setVisibility(View.GONE);
			} else {
				addwrapper.setVisibility(View.VISIBLE);
			}

			bundle = getIntent().getExtras();
			if (bundle != null) {
				classname = bundle.getString("activity");
			}
			// Dimensions must be read before initView, which sizes the footer from h60 and h5; for
			// example, sheight 1280 gives h60 = 112 and h5 = 8 (8.064 truncated).
			getScreenDimension();
			h60 = (int) (sheight * 8.75 / 100);
			h5 = (int) (sheight * 0.63 / 100);
			initView();
			notificationtime.setText("Themes");
			setBatteryIcon();
			if (cd.isConnectingToInternet()) {
				try {
					if (!objPref.isIsinapppro()) {
						loadBannerAd();
					}
					// Counter trace: 0→1 requests an interstitial, 2 to 5 do nothing, and 6 resets
					// to 0, so the next increment reaches 1 again and one interstitial is
					// requested every sixth increment.
					Common.ADD_COUNTER = Common.ADD_COUNTER + 1;
					if (Common.ADD_COUNTER == 1) {
						if (!objPref.isIsinapppro()) {
							displayAdMobInAd();
						}
					} else {
						if (Common.ADD_COUNTER > 5) {
							Common.ADD_COUNTER = 0;
						}
					}
				} catch (Exception e) {
				}
			}
			// Entries from the "call" extra open the call log fragment and request an interstitial
			// regardless of the counter value.
			if (classname.equalsIgnoreCase("call")) {
				// As on the other entries, the interstitial is asked for only online and without pro.
				if (cd.isConnectingToInternet() && !objPref.isIsinapppro()) {
					displayAdMobInAd();
				}
				CallLogList fm = new CallLogList();
				callFragment(fm);
			} else if (classname.equalsIgnoreCase("contact")) {
				ThemeForContact fm = new ThemeForContact();
				// Reuses the launching intent's extras as the fragment arguments, rewriting name
				// and number under the same keys, so ThemeForContact also receives every other
				// extra.
				Bundle bundle = getIntent().getExtras();
				bundle.putString("contact_name",
						bundle.getString("contact_name"));
				bundle.putString("contact_number",
						bundle.getString("contact_number"));
				fm.setArguments(bundle);
				callFragment(fm);
			} else {
				// Any other or absent extra falls back to the theme list.
				callThemes();
			}

		} catch(Exception e) {}
	}

	/**
	 * Uses replace with no back stack, so the system back key never pops fragments; onBackPressed
	 * handles returning to this list instead.
	 */
	private void callThemes() {
		try {
			Fragment fm = new ThemeList();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment1, fm);
			fragmentTransaction.commit();
		} catch (Exception e) {}
	}

	private void callFragment(Fragment fm) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment1, fm);
			fragmentTransaction.commit();
		} catch (Exception e) {}
	}

	/**
	 * Must run after tf and h60/h5 are set, since it applies the typeface and footer sizes here.
	 */
	private void initView() {
		notificationtime = (TextView) findViewById(R.id.notificationtime);
		batterystatus = (TextView) findViewById(R.id.txtBatterystatus);
		notificationbattery = (ImageView) findViewById(R.id.notificationbattery);
		btnTheme = (ImageView) findViewById(R.id.imgTheme);
		btnFavourite = (ImageView) findViewById(R.id.imgFavourite);
		btnContact = (ImageView) findViewById(R.id.imgContact);
		btnCalllog = (ImageView) findViewById(R.id.imgCallog);
		btnDemo = (ImageView) findViewById(R.id.imgDemo);
		btnDollar = (ImageView) findViewById(R.id.imgDollar);
		btnFacebook = (ImageView) findViewById(R.id.imgFacebook);
		btnRateme = (ImageView) findViewById(R.id.imgRateme);
		btnMoreapp = (ImageView) findViewById(R.id.imgMoreApp);

		footerbg = (LinearLayout) findViewById(R.id.footerbg);

		btnTheme.setOnClickListener(this);
		btnFavourite.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnCalllog.setOnClickListener(this);
		btnDemo.setOnClickListener(this);
		btnDollar.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnRateme.setOnClickListener(this);
		btnMoreapp.setOnClickListener(this);

		notificationtime.setTypeface(tf);
		batterystatus.setTypeface(tf);
		notificationtime.setText("Themes");
		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, h60);
		// The footer height is set in place on its existing layout params, so the size takes
		// effect when the layout is next measured.
		footerbg.getLayoutParams().height = h60;
		footerbg.setPadding(0, h5, 0, 0);
	}

	/**
	 * Buckets the percentage: up to 10 shows battery0, up to 25 battery25, up to 50 battery50, up
	 * to 75 battery75, and anything above that battery100; for example 60% shows battery75. The
	 * text truncates, so 67.8 shows "67%". onCreate is the only caller, so the readout is not
	 * refreshed afterwards.
	 */
	private void setBatteryIcon() {
		try {
			batterystatus.setText((int) getBatteryLevel() + "%");
			if (getBatteryLevel() <= 10) {
				notificationbattery.setImageResource(R.drawable.battery0);
			} else {
				if (getBatteryLevel() <= 25) {
					notificationbattery.setImageResource(R.drawable.battery25);
				} else {
					if (getBatteryLevel() > 25 && getBatteryLevel() <= 50) {
						notificationbattery.setImageResource(R.drawable.battery50);
					} else {
						if (getBatteryLevel() > 50 && getBatteryLevel() <= 75) {
							notificationbattery
									.setImageResource(R.drawable.battery75);
						} else {
							notificationbattery
									.setImageResource(R.drawable.battery100);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
	 * battery intent without subscribing; for example level 45 with scale 50 gives 90.0.
	 */
	public float getBatteryLevel() {
		Intent batteryIntent = this.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Fall back to 50% when the level or scale is unavailable.
		if (level == -1 || scale == -1) {
			return 50.0f;
		}

		return ((float) level / (float) scale) * 100.0f;
	}

	/**
	 * Every button press increments the shared ad counter first, including demo, dollar and share,
	 * which never request an ad themselves.
	 */
	public void onClick(View v) {
		Common.ADD_COUNTER = Common.ADD_COUNTER + 1;
		if (v == btnTheme) {
			try {
				if (Common.ADD_COUNTER == 1) {
					if (!objPref.isIsinapppro()) {
						displayAdMobInAd();
					}
				} else {
					if (Common.ADD_COUNTER > 5) {
						Common.ADD_COUNTER = 0;
					}
				}
				callThemes();
			} catch (Exception e) {
			}
		} else if (v == btnFavourite) {
			try {
				if (Common.ADD_COUNTER == 1) {
					if (!objPref.isIsinapppro()) {
						displayAdMobInAd();
					}
				} else {
					if (Common.ADD_COUNTER > 5) {
						Common.ADD_COUNTER = 0;
					}
				}
				FavouriteList fm = new FavouriteList();
				callFragment(fm);
			} catch (Exception e) {
			}
		} else if (v == btnContact) {
			try {
				if (Common.ADD_COUNTER == 1) {
					if (!objPref.isIsinapppro()) {
						displayAdMobInAd();
					}
					// Contact and call-log presses add a second increment after the request,
					// moving the counter from 1 to 2.
					Common.ADD_COUNTER = Common.ADD_COUNTER + 1;
				} else {
					if (Common.ADD_COUNTER > 5) {
						Common.ADD_COUNTER = 0;
					}
				}
				ContactList fm = new ContactList();
				callFragment(fm);
			} catch (Exception e) {
			}
		} else if (v == btnCalllog) {
			try {
				if (Common.ADD_COUNTER == 1) {
					if (!objPref.isIsinapppro()) {
						displayAdMobInAd();
					}
					Common.ADD_COUNTER = Common.ADD_COUNTER + 1;
				} else {
					if (Common.ADD_COUNTER > 5) {
						Common.ADD_COUNTER = 0;
					}
				}
				CallLogList fm = new CallLogList();
				callFragment(fm);
			} catch (Exception e) {
			}
		} else if (v == btnDemo) {
			try {
				if (!cd.isConnectingToInternet()) {
					Toast.makeText(this, Common.INTERNET_MSG, Toast.LENGTH_LONG).show();
				} else {
					// The dialog is not cancelable, so every path after this point must reach
					// hideProgressDialog.
					showProgressDialog();

					// Looks up the theme row for the stored default theme id; only the first
					// returned row's id is used below.
					if (objPref.getDefault_theme().toString().equals("0")) {
						arListTheme = objDb.getThemeById("0");
					} else {
						arListTheme = objDb.getThemeById(objPref.getDefault_theme().toString());
					}
					// The order of these six paths fixes the order of the bitmaps that
					// PreviewScreen receives: background, calllog, endcall, exit, receive, reject.
					arListpath.add(Common.CreateDirectory() + "/" + Common.DEFAULTFOLDERNAME + "/background.png");
					arListpath.add(Common.CreateDirectory() + "/" + Common.DEFAULTFOLDERNAME + "/calllog.png");
					arListpath.add(Common.CreateDirectory() + "/" + Common.DEFAULTFOLDERNAME + "/endcall.png");
					arListpath.add(Common.CreateDirectory() + "/" + Common.DEFAULTFOLDERNAME + "/exit.png");
					arListpath.add(Common.CreateDirectory() + "/" + Common.DEFAULTFOLDERNAME + "/receive.png");
					arListpath.add(Common.CreateDirectory() + "/" + Common.DEFAULTFOLDERNAME + "/reject.png");

					// Clears the shared list before the chain starts; Common.setArListBitmap
					// replaces it when the sixth image is done.
					Common.arListBitmap.clear();
					// Starts the chain at index cnt (0); each task starts the next one, so the
					// images load one at a time and in order.
					asyncImageDownloader asynctask = new asyncImageDownloader(
							"", cnt, arListTheme.get(0).getId());
					asynctask.execute();
				}
			} catch (Exception e) {
				// With no theme row get(0) throws; the non-cancelable dialog must not stay up.
				hideProgressDialog();
			}
		} else if (v == btnDollar) {
			// This button has no action.
		} else if (v == btnFacebook) {
			try {
				ShareMsg();
			} catch (Exception e) {
			}
		} else if (v == btnRateme) {
			try {
				if (Common.ADD_COUNTER == 1) {
					if (!objPref.isIsinapppro()) {
						displayAdMobInAd();
					}
				} else {
					if (Common.ADD_COUNTER > 5) {
						Common.ADD_COUNTER = 0;
					}
				}
				TermsCondition fm = new TermsCondition();
				callFragment(fm);
			} catch (Exception e) {
			}
		} else if (v == btnMoreapp) {
			try {
				if (Common.ADD_COUNTER == 1) {
					if (!objPref.isIsinapppro()) {
						displayAdMobInAd();
					}
				} else {
					if (Common.ADD_COUNTER > 5) {
						Common.ADD_COUNTER = 0;
					}
				}
				Settings fm = new Settings();
				callFragment(fm);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The isShowing guards let the show and hide calls be repeated without showing the dialog
	 * twice or dismissing a hidden one.
	 */
	public void showProgressDialog() {
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * The shared text is Common.SHAREMSG followed by this app's package name, offered through a
	 * system chooser.
	 */
	private void ShareMsg() {
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.setType("text/plain");
			// Add data to the intent, the receiving app will decide what to do
			// with it.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Common.SHAREMSG + getPackageName());
			startActivity(Intent.createChooser(shareIntent, "Share This via?"));
		} catch (Exception e) {
		}
	}

	/**
	 * Back from the theme list closes the activity; back from any other fragment returns to the
	 * theme list first.
	 */
	public void onBackPressed() {
		try {
			Fragment frag = getSupportFragmentManager().findFragmentById(
					R.id.fragment1);
			if (frag instanceof ThemeList) {
				finish();
			} else {
				callThemes();
			}
		} catch (Exception e) {}
	}

	/**
	 * Reads the default display's full pixel size, which onCreate then turns into footer
	 * measurements.
	 */
	public void getScreenDimension() {
		display = getWindowManager().getDefaultDisplay();
		swidth = display.getWidth();
		sheight = display.getHeight();
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getImageFromSdcard(String path) {

		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Blocking network read that returns null on an I/O error or undecodable data; Android forbids
	 * calling it on the main thread.
	 */
	public static Bitmap getBitmapFromURL(String link) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("getBmpFromUrl error: ", e.getMessage().toString());
		}
		return bitmap;

	}

	/**
	 * Encodes the bitmap as PNG, creating the folder under Common.CreateDirectory() if needed, and
	 * writes it to filename.png. It returns that path. It returns "" when a NullPointerException
	 * occurs, for example when bmp is null or the output stream could not be opened.
	 */
	private String saveImageToSD(Bitmap bmp, String filename, String foldername) {

		String imagePath = "";
		try {
			FileOutputStream fos = null;

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			File file1 = new File(Common.CreateDirectory() + "/" + foldername);
			if (!file1.exists()) {
				file1.mkdirs();
			}
			File imagefile = new File(file1, filename + ".png");

			try {
				imagefile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				fos = new FileOutputStream(imagefile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				try {
					fos.write(bytes.toByteArray());
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			imagePath = imagefile.getPath().toString();
		} catch (NullPointerException e) {
		}
		return imagePath;
	}

	/**
	 * Requires act to be set and its layout to contain R.id.adView.
	 */
	public static void loadBannerAd() {
		// Look up the AdView as a resource and load a request.
		AdView layout = (AdView) act.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		layout.loadAd(adRequest);
	}

	/**
	 * Each call replaces the static interstitial with a new one. Because the listener's onAdLoaded
	 * calls displayInterstitial, the ad is shown as soon as it loads rather than being kept for
	 * later.
	 */
	public static void displayAdMobInAd() {
		interstitial = new InterstitialAd(act);
		// Set the ad unit ID
		interstitial.setAdUnitId(Common.AM_KEY);
		// Create ad request
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				displayInterstitial();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	/**
	 * The isLoaded check means a call before loading finishes shows nothing.
	 */
	public static void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Each task decodes one image, the one at index pos of arListpath, off the main thread. Its
	 * onPostExecute runs on the main thread, appends the result and then starts the task for
	 * pos+1. The task at pos 5 (the sixth) instead publishes the list, hides the dialog and opens
	 * PreviewScreen.
	 */
	public class asyncImageDownloader extends
			AsyncTask<Integer, Integer, Bitmap> {
		String Path, getthemeid;
		int pos;
		Bitmap bmp = null;

		public asyncImageDownloader(String _Path, int _pos, String _theme) {
			Path = _Path;
			pos = _pos;
			getthemeid = _theme;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			try {
				// A failed decode yields null, which is still appended, so bitmap positions stay
				// aligned with path positions.
				bmp = getImageFromSdcard(arListpath.get(pos));
			} catch (Exception e) {
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				arListBitmap.add(result);
				if(pos==5) {
					Common.setArListBitmap(arListBitmap);
					hideProgressDialog();
					Intent intent = new Intent(Home.this, PreviewScreen.class);
					// PreviewScreen gets download "0", the theme id, and empty name and number
					// extras for this demo launch.
					intent.putExtra("download", "0");
					intent.putExtra("themeid", getthemeid);
					intent.putExtra("name", "");
					intent.putExtra("number", "");
					startActivity(intent);
				}else{
					// The chain carries the same theme id forward so that the final task can pass
					// it to PreviewScreen.
					asyncImageDownloader asynctask = new asyncImageDownloader(
							"", pos+1, getthemeid);
					asynctask.execute();
				}
			} catch (Exception e) {
			}
		}
	}
}
