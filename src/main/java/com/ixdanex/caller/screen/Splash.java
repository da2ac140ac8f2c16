/*
 * Shows a full-screen splash with staggered floating images and, depending on saved state and
 * connectivity, sends the user to Disclaimer, or checks GCM registration and requests the theme
 * catalogue before handing off to Home. onCreate picks the route. With a connection it registers
 * the message receiver, registers with GCM or with the server on a background task, and queues the
 * theme request on the shared Volley queue. Without a connection it shows an alert and schedules
 * Home. The static flag, set by startAnimation 7000 ms after onCreate, holds back
 * startHomeActivity and startSplashActivity, which re-check it every 2000 ms. onDestroy cancels
 * any pending registration task and unregisters the receiver.
 */
package com.ixdanex.caller.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gcm.GCMRegistrar;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class Splash extends Activity {

	JsonObjectRequest jsonObjectRequest;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Holds the theme catalogue request built in getAllTheme, which tags it with TAG_REQUEST.
	 */
	JsonObjectRequest jsonObjRequest;
	private final String TAG_REQUEST = "MY_TAG";
	ImageView img1, img2, img3, img4, img5, img6, img7;
	ConnectionDetector cd;
	DatabaseAdapter objDb;
	CallerPrefs objPref;
	AlertDialogManager alert = new AlertDialogManager();
	private RequestQueue mVolleyQueue;
	String name = "", email = "";

	/**
	 * Every step after setContentView runs inside one catch-all; a failure part-way, such as a
	 * failed GCM device or manifest check, opens Home after the splash time, as offline.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they come
		// after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		// Runs before the try, so the seven-second timer starts whichever route onCreate takes,
		// including the catch path.
		startAnimation();
		cd = new ConnectionDetector(this);

		objDb = new DatabaseAdapter(this);
		// The database is created before any response can reach
		// DatabaseAdapter.startDecodingLatestData.
		objDb.createDatabase();
		objPref = new CallerPrefs(this);

		// Uses the application-wide queue, not a queue owned by this activity.
		mVolleyQueue = GlobalApplication.getInstance().getRequestQueue();

		try {
			// Only the stored string "false" sends the user to Disclaimer. finish() removes the
			// splash from the back stack, and init() does not run on this route.
			if (objPref.getDisclaimer_flag().equals("false")) {
				Intent i = new Intent(Splash.this, Disclaimer.class);
				startActivity(i);
				finish();
			} else {

				if (cd.isConnectingToInternet()) {
					Intent i = getIntent();
					// Either extra is null when absent; the values go unchanged to
					// ServerUtilities.register.
					name = i.getStringExtra("name");
					email = i.getStringExtra("email");

					// Make sure the device has the proper dependencies.
					GCMRegistrar.checkDevice(this);

					// Make sure the manifest was properly set.
					GCMRegistrar.checkManifest(Splash.this);

					// The receiver is registered only on this connected route, which is why
					// onDestroy guards the unregister call.
					registerReceiver(mHandleMessageReceiver, new IntentFilter(
							CommonUtilities.DISPLAY_MESSAGE_ACTION));

					// Get GCM registration id
					final String regId = GCMRegistrar
							.getRegistrationId(Splash.this);

					// Check if regid already presents
					if (regId.equals("")) {
						// Registration is not present, register now with GCM
						GCMRegistrar.register(Splash.this,
								CommonUtilities.SENDER_ID);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
							}
						}, 2000);
					} else {
						// Device is already registered on GCM
						if (GCMRegistrar.isRegisteredOnServer(Splash.this)) {
							// Skips registration.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 2000);
						} else {
							// Try to register again, but not in the UI thread.
							final Context context = this;
							// Server registration is a network call, so it runs on a background
							// task instead of the UI thread.
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									// Register on our server
									ServerUtilities.register(context, name,
											email, regId);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Clearing the reference lets onDestroy skip cancelling a task
									// that has already finished.
									mRegisterTask = null;
								}

							};
							mRegisterTask.execute(null, null, null);
						}
					}
					// The catalogue is requested on every connected route, whatever the GCM
					// registration state.
					getAllTheme();
				} else {
					// Internet Connection is not present
					alert.showAlertDialog(Splash.this,
							"Internet Connection Error",
							"Please connect to working Internet connection",
							false);

					// Home is scheduled right after the alert; it opens once the flag is set.
					startHomeActivity(Splash.this);
				}
				// Runs on both the connected and offline routes. It is skipped when an exception
				// sends control to the catch block.
				init();
			}

		} catch (Exception e) {
			startHomeActivity(Splash.this);
		}

	}

	/**
	 * Staggers the seven images over 200 to 3000 ms so they appear one after another, cycling
	 * through the three floating animations.
	 */
	private void init() {
		img1 = (ImageView) findViewById(R.id.img1);
		startSingleAnimation(200, img1, R.anim.floating6000);
		img2 = (ImageView) findViewById(R.id.img2);
		startSingleAnimation(500, img2, R.anim.floating);
		img3 = (ImageView) findViewById(R.id.img3);
		startSingleAnimation(1000, img3, R.anim.floating14000);
		img4 = (ImageView) findViewById(R.id.img4);
		startSingleAnimation(1500, img4, R.anim.floating6000);
		img5 = (ImageView) findViewById(R.id.img5);
		startSingleAnimation(2000, img5, R.anim.floating);
		img6 = (ImageView) findViewById(R.id.img6);
		startSingleAnimation(2500, img6, R.anim.floating14000);
		img7 = (ImageView) findViewById(R.id.img7);
		startSingleAnimation(3000, img7, R.anim.floating6000);
	}

	private void startSingleAnimation(int delay, final ImageView img,
			final int xmlID) {
		// Each Handler posts to the UI thread's looper, because init runs from onCreate; the image
		// is made visible only when its delay expires.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				img.setVisibility(View.VISIBLE);
				final Animation animFadein = AnimationUtils.loadAnimation(
						getApplicationContext(), xmlID);
				img.startAnimation(animFadein);
			}
		}, delay);
	}

	/**
	 * Gets all theme.
	 */
	private void getAllTheme() {

		// The endpoint path is appended directly to the base service URL.
		String url = Common.WEBSERVICE_URL + Common.GETALLTHEME;
		Uri baseUri = Uri.parse(url);
		Uri.Builder builder = baseUri.buildUpon();
		// The Builder URL-encodes the value; for example, a theme id of 5 gives
		// base+path?theme_id=5.
		builder.appendQueryParameter("theme_id", objPref.getTheme_id());
		jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// On success the response is only decoded into the database; this
							// listener does not open Home. A decoding failure is printed and
							// otherwise ignored.
							DatabaseAdapter.startDecodingLatestData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Every error type falls through to the same step below.
						if (error instanceof NetworkError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {
						}
						// No catalogue: Home opens after the splash time, as offline.
						startHomeActivity(Splash.this);
					}
				});
		// The initial timeout is 30000 ms. Volley's default retry count and backoff multiplier
		// grow the timeout on each retry.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30),
		        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The tag lets the queue cancel this request with cancelAll(TAG_REQUEST).
		jsonObjRequest.setTag(TAG_REQUEST);
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Builds an error listener that takes no action for any error type.
	 */
	private Response.ErrorListener createRequestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (error instanceof NetworkError) {
				} else if (error instanceof ServerError) {
				} else if (error instanceof TimeoutError) {
				}

			}
		};
	}

	/**
	 * Builds a success listener that decodes the response the same way getAllTheme's listener
	 * does, but discards any exception without printing it.
	 */
	private Response.Listener<JSONObject> createRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					DatabaseAdapter.startDecodingLatestData(response);
				} catch (Exception e) {
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			// Passing true interrupts the background thread if registration is still running.
			mRegisterTask.cancel(true);
		}
		// Unregister receiver
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered (the disclaimer, offline and catch routes). Because both calls share one
			// try, GCMRegistrar.onDestroy is skipped in that case.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(Splash.this);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The message extra is read but not used. The wake lock is acquired and released
			// straight away.
			intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};

	// Set once the minimum splash time has elapsed.
	static boolean flag = false;

	/**
	 * The flag is static, so it stays true for the rest of the process. A later Splash instance
	 * then hands off on the first 2000 ms check.
	 */
	public void startAnimation() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flag = true;
			}
		}, 7000);
	}

	/**
	 * Re-posts itself every 2000 ms until the flag is true. For example, if called at t=0 with the
	 * flag set at 7000 ms, the checks at 2000, 4000 and 6000 fail and Home starts at 8000. The
	 * Handler uses the calling thread's looper. If ctx is not an Activity, the cast throws after
	 * Home has started and the exception is swallowed.
	 */
	public static void startHomeActivity(final Context ctx) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (flag) {
						Intent i = new Intent(ctx, Home.class);
						ctx.startActivity(i);
						((Activity) ctx).finish();
					} else {
						Splash.startHomeActivity(ctx);
					}
				} catch (Exception e) {
				}
			}
		}, 2000);

	}

	/**
	 * Same polling as startHomeActivity, but the target is SplashTerms.
	 */
	public static void startSplashActivity(final Context ctx) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (flag) {
						Intent i = new Intent(ctx, SplashTerms.class);
						ctx.startActivity(i);
						((Activity) ctx).finish();
					} else {
						Splash.startSplashActivity(ctx);
					}
				} catch (Exception e) {

				}

			}
		}, 2000);

	}
}
