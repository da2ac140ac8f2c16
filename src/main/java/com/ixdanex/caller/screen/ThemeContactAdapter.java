/*
 * Backs a list of themes for one contact, binding each ThemeBean to a theme_row view with its
 * title, download count, preview image and a favourite toggle kept through DatabaseAdapter.
 * Tapping a free theme's button asks for confirmation. When online, it then posts the theme id to
 * the update-download service and, on a success reply, saves the theme's six images to storage and
 * records the theme for the contact before opening Home; offline, it records the theme without
 * fetching images. Preview downloads the same six images one after another through a chain of
 * asyncImageDownloader tasks and then opens PreviewScreen with them. The preview and setup flows
 * share one ProgressDialog and the fields themeid, position, arListpath and arListBitmap.
 */
package com.ixdanex.caller.screen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeContactAdapter extends BaseAdapter {

	/**
	 * Holds the list passed to the constructor; the constructor replaces the empty list created
	 * here.
	 */
	ArrayList<ThemeBean> arListTheme = new ArrayList<ThemeBean>();
	Context ctx;
	String contactnumber,contactname;
	JSONObject jsonObj;
	CustomJsonPostRequest jsObjRequest;
	private RequestQueue mVolleyQueue;
	ProgressDialog pDialog;
	ConnectionDetector cd;
	Typeface tf;
	DatabaseAdapter objDb;
	String themeid;
	/**
	 * Image URLs for the preview in a fixed order: background, call log, end, exit, receive,
	 * reject. asyncImageDownloader reads index pos from this list.
	 */
	ArrayList<String> arListpath = new ArrayList<String>();
	/**
	 * cnt is the index the preview chain starts from; position is the row index that
	 * updateDownload stores for the success listener.
	 */
	int cnt = 0,position=0;
	/**
	 * Bitmaps collected by the preview chain in the same order as arListpath, including null for
	 * any image that failed to download; they are handed to Common when index 5 arrives.
	 */
	public ArrayList<Bitmap> arListBitmap = new ArrayList<Bitmap>();
	CallerPrefs objPref;
	
	/**
	 * Creates the database, preferences and connection helpers and loads the typeface from assets
	 * once per adapter. ThemeForContact builds a new adapter on every sort change, so this work
	 * repeats each time.
	 */
	public ThemeContactAdapter(Context ctx, int resource,
			ArrayList<ThemeBean> arListTheme, String contactnumber,String contname) {

		this.arListTheme = arListTheme;
		this.ctx = ctx;
		this.contactnumber = contactnumber;
		this.contactname=contname;
		cd=new ConnectionDetector(ctx);
		tf = Typeface.createFromAsset(ctx.getAssets(), "proximanovalight.ttf");
		objDb=new DatabaseAdapter(ctx);
		objPref=new CallerPrefs(ctx);
		
		// One dialog serves both preview and theme setup; each sets its own message.
		pDialog = new ProgressDialog(this.ctx,ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
		pDialog.setMessage("Preparing For Preview...");
		pDialog.setCancelable(false);
		
	}

	@Override
	public int getCount() {
		return arListTheme.size();
	}

	@Override
	public Object getItem(int position) {
		return arListTheme.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A new holder is built on every call, even for a recycled convertView, and all listeners
		// are set again so that each one captures the current pos.
		final ViewHolder view;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.theme_row, null);
		}
		try {
			view = new ViewHolder();

			view.imgTheme = (ImageView) convertView
					.findViewById(R.id.imgThemeimage);
			view.imgFavourite = (ImageView) convertView
					.findViewById(R.id.imgFavourite);
			view.imgUnFavourite = (ImageView) convertView
					.findViewById(R.id.imgUnFavourite);
			view.txtThemeTitle = (TextView) convertView
					.findViewById(R.id.txtThemename);
			view.txtDownloads = (TextView) convertView
					.findViewById(R.id.txtDownlaods);
			view.btnSetas = (TextView) convertView.findViewById(R.id.txtSetdefault);
			view.btnPreview = (TextView) convertView.findViewById(R.id.txtPreview);
			view.lblDownloads = (TextView) convertView.findViewById(R.id.lblDownloads);
			
			view.txtThemeTitle.setText(arListTheme.get(pos).getTitle());
			view.txtDownloads.setText(arListTheme.get(pos).getDownloads());
			
			view.lblDownloads.setTypeface(tf);
			view.txtThemeTitle.setTypeface(tf);
			view.txtDownloads.setTypeface(tf);
			view.btnSetas.setTypeface(tf);
			view.btnPreview.setTypeface(tf);
			
			// Price is compared as text: only the exact string "0" counts as free, so a value such
			// as "0.00" shows Buy.
			if(arListTheme.get(pos).getPrice().toString().equals("0")) {
				view.btnSetas.setText("Select");
			} else {
				view.btnSetas.setText("Buy");	
			}
			
			// to set image
			Common.makeImageRequest(view.imgTheme,
					arListTheme.get(pos).getPreview());
			// to check whether the theme was added to favourite or not
			if (objDb.checkFavourite(arListTheme.get(pos).getId()) == 1) {
				view.imgUnFavourite.setVisibility(View.VISIBLE);
				view.imgFavourite.setVisibility(View.GONE);
			} else {
				view.imgUnFavourite.setVisibility(View.GONE);
				view.imgFavourite.setVisibility(View.VISIBLE);
			}
			
			view.imgFavourite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					objDb.addFavourite(arListTheme.get(pos).getId());
					view.imgUnFavourite.setVisibility(View.VISIBLE);
					view.imgFavourite.setVisibility(View.GONE);
				}
			});
			
			view.imgUnFavourite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					objDb.deleteFavourite(arListTheme.get(pos).getId());
					view.imgUnFavourite.setVisibility(View.GONE);
					view.imgFavourite.setVisibility(View.VISIBLE);
				}
			});
			
			view.btnSetas.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The action is chosen from the button text set in getView, so these strings
					// must match "Buy" and "Select" above.
					if (view.btnSetas.getText().toString().equals("Buy")) {
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx ,android.R.style.Theme_Holo_Dialog);
						alt_bld.setMessage(
								"Do you want to unlock all themes?").setCancelable(
										false).setPositiveButton("  Buy  ",
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												if (cd
														.isConnectingToInternet()) {

													// Opens the store page of the pro package; this is
													// only attempted when ConnectionDetector reports a
													// connection.
													Intent i3 = new Intent(
															Intent.ACTION_VIEW, Uri
															.parse("market://details?id=com.ixdanex.caller.screen.pro"));
													ctx.startActivity(i3);
												} else {
													Toast.makeText(
															ctx,
															Common.INTERNET_MSG,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}).setNegativeButton("  Cancel  ",
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
						alt_bld.show();
					} else {
						
					

						// Integer division: with 10 stored contact themes, 10/2 = 5 reaches the
						// limit, while 9 gives 4 and allows another.
						if (objDb.getContactThemeAll().size() / 2 >= 5) {
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx ,android.R.style.Theme_Holo_Dialog);
							alt_bld.setMessage(
									"Your limit is over. Do you want purchase pro version?")
									.setCancelable(false)
									.setPositiveButton("  Yes  ",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.cancel();
													if (cd
															.isConnectingToInternet()) {

														Intent i3 = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("market://details?id=com.ixdanex.caller.screen.pro"));
														ctx.startActivity(i3);
													} else {
														Toast.makeText(ctx,
																Common.INTERNET_MSG,
																Toast.LENGTH_SHORT).show();
													}
												}
											}).setNegativeButton("  No  ",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													});
							AlertDialog alert = alt_bld.show();
							alert.show();
						} else {
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx ,android.R.style.Theme_Holo_Dialog);
							alt_bld.setMessage(
									"Set this theme for " + contactname + "?")
									.setCancelable(false)
									.setPositiveButton("  Yes  ",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.cancel();
													if (cd
															.isConnectingToInternet()) {
														// On this online path, the images are fetched and
														// the contact theme is recorded in the success
														// listener, not here.
														updateDownload(
																arListTheme.get(pos).getId(),
																pos);
													} else {
														// The offline path records the contact theme at once
														// without saving any images. replaceFirst removes
														// the first '0' character wherever it appears in the
														// normalised number, so "0987" becomes "987".
														objDb.addContactTheme(
																arListTheme
																.get(pos)
																.getId(),
																Common.FixPhoneNumber(ctx,
																		contactnumber).replaceFirst("0", ""));
														Log.e("TAG", "add contact number : " + Common.FixPhoneNumber(ctx, contactnumber).replaceFirst("0", ""));

														Intent i = new Intent(ctx,
																Home.class);
														ctx.startActivity(i);
													}
												}
											})
											.setNegativeButton("  No  ",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													});
							AlertDialog alert = alt_bld.show();
							alert.show();
					}
					}
				}
			});
			
			view.btnPreview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Common.resume_flag = 1;
					if (cd.isConnectingToInternet()) {
						pDialog.setMessage("Preparing For Preview...");
						showProgressDialog();
						// start from an empty list so indices 0-5 belong to this theme
						arListpath.clear();
						arListBitmap.clear();
						// The bitmap list built from these paths keeps this order: 0 background, 1
						// call log, 2 end, 3 exit, 4 receive, 5 reject.
						arListpath.add(arListTheme.get(pos).getBgimage());
						arListpath.add(arListTheme.get(pos).getCalllog());
						arListpath.add(arListTheme.get(pos).getEnd());
						arListpath.add(arListTheme.get(pos).getExit());
						arListpath.add(arListTheme.get(pos).getReceive());
						arListpath.add(arListTheme.get(pos).getReject());
						// The shared list in Common is emptied before the chain starts; the task
						// at index 5 later replaces it with this adapter's list.
						Common.arListBitmap.clear();
						// Starts the chain at index cnt; each task starts the next one, so the six
						// downloads run one after another.
						new asyncImageDownloader("", cnt, arListTheme.get(pos).getId()).execute();
					} else {
						Toast.makeText(ctx, Common.INTERNET_MSG,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception ex) {
		}

		return convertView;
	}

	/**
	 * The guard keeps a second call from showing the dialog again while the preview or setup flow
	 * is already running.
	 */
	public void showProgressDialog() {

		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}

	public void hideProgressDialog() {

		if (pDialog.isShowing()) {
			// dismiss() also removes its window, and the same instance can be shown again later.
			pDialog.dismiss();
		}
	}

	/**
	 * Stores themeid and pos in fields for the success listener, so a second tap before the reply
	 * redirects the saved files to the newer row. The request goes to the app's one Volley queue.
	 */
	private void updateDownload(String themeid,int pos) {

		// The shared dialog's message is replaced here and stays until the preview button sets its
		// own text again.
		pDialog.setMessage("We are preparing theme for you, please wait.");
		showProgressDialog();
		this.themeid=themeid;
		position=pos;
		// The service receives the theme id as the only POST parameter, themeid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeid", themeid);
		RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
		jsObjRequest = new CustomJsonPostRequest(
				Request.Method.POST,
				Common.WEBSERVICE_URL + Common.UPDATEDOWNLOAD, params,
				createRequestSuccessListener(), createRequestErrorListener());
		requestQueue.add(jsObjRequest);
	}

	/**
	 * A failed request only hides the dialog; nothing is stored and Home is not opened.
	 */
	private Response.ErrorListener createRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				hideProgressDialog();
			}
		};
	}

	/**
	 * On a reply whose success field is "1", the background task stores the download count, saves
	 * six images and records the contact theme. Any other value does nothing. An exception
	 * silently skips the remaining steps. onPostExecute hides the dialog in every case.
	 */
	private Response.Listener<JSONObject> createRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				// The images are fetched and saved off the UI thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {

							if (response.getString("success").equals("1")) {
								// The download count from the reply is stored against themeid, the
								// field set by updateDownload.
								objDb.updateDownload(themeid, response.getString("download").toString());
								// Each image goes to a folder named "." plus the theme title under
								// Common.CreateDirectory(), as background, receive, reject,
								// endcall, exit and calllog .png files. A failed download gives
								// null, and saveImageToSD then writes nothing for that image.
								saveImageToSD(
										getBitmapFromURL(arListTheme.get(position).getBgimage()),
										"background", "."+arListTheme.get(position).getTitle());
								saveImageToSD(
										getBitmapFromURL(arListTheme.get(position).getReceive()),
										"receive", "."+arListTheme.get(position).getTitle());
								saveImageToSD(
										getBitmapFromURL(arListTheme.get(position).getReject()),
										"reject", "."+arListTheme.get(position).getTitle());
								saveImageToSD(
										getBitmapFromURL(arListTheme.get(position).getEnd()),
										"endcall", "."+arListTheme.get(position).getTitle());
								saveImageToSD(
										getBitmapFromURL(arListTheme.get(position).getExit()),
										"exit", "."+arListTheme.get(position).getTitle());
								saveImageToSD(
										getBitmapFromURL(arListTheme.get(position).getCalllog()),
										"calllog", "."+arListTheme.get(position).getTitle());

								// The contact theme is recorded only after all six saves return,
								// using the same number normalisation as the offline path.
								objDb.addContactTheme(
										arListTheme.get(position).getId(),
										Common.FixPhoneNumber(ctx,contactnumber).replaceFirst("0", ""));
								Log.e("TAG", "add contact number : " + Common.FixPhoneNumber(ctx, contactnumber).replaceFirst("0", ""));
								Intent i = new Intent(ctx, Home.class);
								ctx.startActivity(i);
							}

						} catch (JSONException je) {
						} catch (Exception ex) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						hideProgressDialog();
					}
				}.execute();
			}
		};
	}

	/**
	 * Returns null when the URL is malformed or unreachable, since MalformedURLException is an
	 * IOException, or when the stream is not a decodable image.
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
			// decodeStream returns null for data that is not an image, so null can come back
			// without any exception.
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Encodes the bitmap as PNG in memory before touching the file; the quality argument is
	 * ignored for PNG, which is lossless. Returns the written file's path, or "" when bmp is null,
	 * because compress then throws a NullPointerException that is caught at the end.
	 */
	private String saveImageToSD(Bitmap bmp, String filename, String foldername) {
		FileOutputStream fos = null;
		String imgpath = "";
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			File f = new File(Common.CreateDirectory() + "/" + foldername);
			// mkdirs creates every missing parent, so the theme folder can be created on the first
			// save.
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(f, filename + ".png");
			try {
				// createNewFile does nothing when the file already exists; FileOutputStream then
				// truncates it, so saving the same theme again overwrites each image.
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				// If opening fails, fos stays null, the write below throws a NullPointerException,
				// and the outer catch turns that into an empty return.
				fos = new FileOutputStream(f);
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
			imgpath = f.getPath().toString();
		} catch (NullPointerException npe) {
		}

		return imgpath;
	}

	/**
	 * Downloads the image at arListpath[pos] in the background and appends it to arListBitmap on
	 * the UI thread. pos 5 ends the chain and opens PreviewScreen; any lower pos starts a task for
	 * pos + 1.
	 */
	public class asyncImageDownloader extends AsyncTask<Integer, Integer, Bitmap> {
		String Path,getthemeid;
		int pos;
		Bitmap bmp = null;

		public asyncImageDownloader(String Path, int pos,String theme) {
			this.Path = Path;
			this.pos = pos;
			this.getthemeid=theme;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			try {
				// Reads arListpath when the task runs; an index outside the list throws, the
				// exception is caught, and bmp stays null.
				bmp = getBitmapFromURL(arListpath.get(pos));
			} catch (Exception ex) {
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// null results are appended too, so the list keeps one entry per index.
			arListBitmap.add(result);
			if (pos == 5) {
				try {

					Common.setArListBitmap(arListBitmap);
					hideProgressDialog();
					Intent i = new Intent(ctx, PreviewScreen.class);
					// The extras mark this as a download preview for getthemeid, with no contact
					// name or number.
					i.putExtra("download", "1");
					i.putExtra("themeid", getthemeid);
					i.putExtra("name", "");
					i.putExtra("number", "");
					ctx.startActivity(i);
				} catch (Exception ex) {
				}
			} else {
				try {
					// Started from onPostExecute on the UI thread, so the next download begins
					// only after this result is stored.
					new asyncImageDownloader("", pos + 1,getthemeid)
					.execute();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Holds the row's views; getView builds a fresh holder each time instead of storing it on the
	 * row.
	 */
	public class ViewHolder {
		public ImageView imgTheme, imgFavourite, imgUnFavourite;
		public TextView txtDownloads, txtThemeTitle,lblDownloads;
	    public TextView btnSetas,btnPreview;
	}
}
