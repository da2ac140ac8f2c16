/*
 * Backs a list of call-screen themes: each row shows a title, download count, preview image and
 * favourite state, with Buy or Set Default and Preview buttons. Set Default sends a GET to the
 * update-download service on the shared Volley queue, then a background task fetches six images,
 * writes them as PNG files into the default folder and stores the theme id as the default. Preview
 * puts the six image URLs into arListpath and starts a chain of asyncImageDownloader tasks, each
 * starting the next from onPostExecute, until index 5 hands the bitmaps to Common and opens
 * PreviewScreen. The progress dialog, the themeid and position fields and the path and bitmap
 * lists are shared by these flows, so a second run started while one is active overwrites them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeAdapter extends BaseAdapter {

	// All variables of ThemeAdapter
	CallerPrefs objPref;
	Context ctx;
	DatabaseAdapter objDb;
	String themeid;
	/**
	 * Rows are read by index from this list. In the Favourites tab it is replaced with a fresh
	 * favourites query after a removal.
	 */
	ArrayList<ThemeBean> arListTheme = new ArrayList<ThemeBean>();
	/**
	 * Holds six URLs in a fixed order: bgimage, calllog, end, exit, receive, reject.
	 * asyncImageDownloader reads indexes 0 to 5, so PreviewScreen receives bitmaps in this order.
	 */
	ArrayList<String> arListpath = new ArrayList<String>();
	/**
	 * cnt is only read, as the start index of the preview chain, so previews always begin at index
	 * 0. position is the row saved by updateDownload for its response handler.
	 */
	int cnt = 0, position = 0;
	/**
	 * Filled once in the constructor, so purchases recorded later are not reflected until a new
	 * adapter is built.
	 */
	ArrayList<String> arPurchasedThemes = new ArrayList<String>();
	JSONObject jsonObj;
	CustomJsonPostRequest jsObjRequest;
	ConnectionDetector cd;
	Typeface tf;
	private RequestQueue mVolleyQueue;
	JsonObjectRequest jsonObjRequest;
	private final String TAG_REQUEST = "MY_TAG";
	ProgressDialog pDialog;
	/**
	 * Filled in download order by asyncImageDownloader and cleared at the start of each preview.
	 */
	public ArrayList<Bitmap> arListBitmap = new ArrayList<Bitmap>();

	// Theme Adapter Constructor
	public ThemeAdapter(Context con, int rowResId,
			ArrayList<ThemeBean> arListBean) {

		// Initialization of theme array list
		this.arListTheme = arListBean;
		this.ctx = con;
		cd = new ConnectionDetector(con);
		// The typeface is loaded once from assets and applied to every row's text views.
		tf = Typeface.createFromAsset(con.getAssets(), "proximanovalight.ttf");
		mVolleyQueue = GlobalApplication.getInstance().getRequestQueue();
		objDb = new DatabaseAdapter(ctx);
		objPref = new CallerPrefs(ctx);
		// A single dialog is shared by preview and set-default; each sets its own message.
		pDialog = new ProgressDialog(ctx, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
		pDialog.setMessage("Preparing For Preview...");
		pDialog.setCancelable(false);
		// Initialization of all purchased themes
		arPurchasedThemes = objDb.getAllPurchasedThemes();

	}

	@Override
	public int getCount() {
		// To display the size of Theme array list
		return arListTheme.size();
	}

	@Override
	public Object getItem(int item) {
		// To get items
		return arListTheme.get(item);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0.
		return 0;
	}

	public void showProgressDialog() {
		// The guard keeps a second call from showing the shared dialog again while it is already
		// visible.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	public void hideProgressDialog() {
		// dismiss() also removes its window, and the same instance can be shown again later.
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int pos, View vi, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (vi == null) {
			// A recycled row is reused. Its child views are still looked up on every call, because
			// the holder below is never stored as a tag.
			vi = layoutInflater.inflate(R.layout.theme_row, null);
		}
		// A new holder per call. The listeners capture it together with pos, so each click changes
		// only this row's icons and reads this row's theme.
		final ViewHolder view = new ViewHolder();
		try {
			view.imgTheme = (ImageView) vi.findViewById(R.id.imgThemeimage);
			view.imgFavourite = (ImageView) vi.findViewById(R.id.imgFavourite);
			view.imgUnFavourite = (ImageView) vi
					.findViewById(R.id.imgUnFavourite);
			view.txtThemeTitle = (TextView) vi.findViewById(R.id.txtThemename);
			view.txtDownloads = (TextView) vi.findViewById(R.id.txtDownlaods);
			view.btnSetas = (TextView) vi.findViewById(R.id.txtSetdefault);
			view.btnPreview = (TextView) vi.findViewById(R.id.txtPreview);
			view.lblDownloads = (TextView) vi.findViewById(R.id.lblDownloads);

			view.txtThemeTitle.setText(arListTheme.get(pos).getTitle());
			view.txtDownloads.setText(arListTheme.get(pos).getDownloads());

			view.lblDownloads.setTypeface(tf);
			view.txtThemeTitle.setTypeface(tf);
			view.txtDownloads.setTypeface(tf);
			view.btnSetas.setTypeface(tf);
			view.btnPreview.setTypeface(tf);
			view.imgUnFavourite.setTag(pos);

			boolean isPurchased = false;
			// Label rule. A pro purchase shows Set Default for every theme. Otherwise, a price of
			// "0" counts as free. Any other price is matched case-insensitively against purchased
			// ids: for example, price "1.99" with id "12" and purchased ["12"] gives Set Default,
			// and an id that is not listed gives Buy.
			if (objPref.isIsinapppro())
				view.btnSetas.setText("Set Default");
			else {
				if (!arListTheme.get(pos).getPrice().equals("0")) {
					for (int i = 0; i < arPurchasedThemes.size(); i++) {
						if (arPurchasedThemes.get(i).toString()
								.equalsIgnoreCase(arListTheme.get(pos).getId())) {
							isPurchased = true;
							break;
						}
					}
					if (isPurchased) {
						// Purchased Theme
						view.btnSetas.setText("Set Default");
					} else {
						// Not Purchased Theme
						view.btnSetas.setText("Buy");
					}
				} else {
					// Free theme
					view.btnSetas.setText("Set Default");
				}
			}

			Common.makeImageRequest(view.imgTheme,
					arListTheme.get(pos).getPreview());

			// checkFavourite returns 1 for a stored favourite, which shows the filled icon
			// (imgUnFavourite), so tapping it removes the favourite.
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
					// Only the two icons are swapped here. The list is not refreshed, so counts
					// elsewhere update on the next load.
					objDb.addFavourite(arListTheme.get(pos).getId());
					view.imgUnFavourite.setVisibility(View.VISIBLE);
					view.imgFavourite.setVisibility(View.GONE);
				}
			});

			view.imgUnFavourite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					objDb.deleteFavourite(arListTheme.get(pos).getId());
					// In the Favourites tab, the list is reloaded from the favourites table after
					// a favourite is removed; the theme list keeps its rows.
					if (parent == FavouriteList.themeList) {
						arListTheme = objDb.getAllFavouriteTheme();
						notifyDataSetChanged();
					}
					view.imgUnFavourite.setVisibility(View.GONE);
					view.imgFavourite.setVisibility(View.VISIBLE);
					// FavouriteList's views are accessed statically. In the Favourites tab, when
					// no favourites remain, the empty message replaces the list.
					if (parent == FavouriteList.themeList && objDb.getAllFavouriteTheme().size() == 0) {
						FavouriteList.error.setVisibility(View.VISIBLE);
						FavouriteList.themeList.setVisibility(View.GONE);
					}
				}
			});

			view.btnSetas.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The button's own label is the state that is tested. If the "Buy" string set
					// in getView changes, this check must change with it.
					if (view.btnSetas.getText().toString().equals("Buy")) {
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(
								ctx, android.R.style.Theme_Holo_Dialog);
						alt_bld.setMessage(
								"Do you want to unlock all themes?")
								.setCancelable(false)
								.setPositiveButton("  Buy All ",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// Without a connection, Buy All just closes the
												// dialog and opens nothing.
												if (cd.isConnectingToInternet()) {

													Intent i = new Intent(ctx,
															InAppBuyPro.class);
													ctx.startActivity(i);
												}

											}
										})
								.setNegativeButton("  Buy One  ",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();

												// The title goes through the static
												// Common.dialog_title, and the id goes as the
												// theme_id extra, both before InAppBuy starts.
												Common.dialog_title = arListTheme
														.get(pos).getTitle();
												Intent i = new Intent(ctx,
														InAppBuy.class);
												i.putExtra("theme_id",
														arListTheme.get(pos)
																.getId());
												ctx.startActivity(i);
											}
										});
						alt_bld.show();

					} else {

						AlertDialog.Builder alt_bld = new AlertDialog.Builder(
								ctx, android.R.style.Theme_Holo_Dialog);
						alt_bld.setMessage("Set this theme as default theme?")
								.setCancelable(false)
								.setPositiveButton("  Yes  ",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.cancel();
												// Set Default needs a connection. Otherwise only the
												// standard internet message is shown.
												if (cd.isConnectingToInternet()) {
													updateDownload(arListTheme
															.get(pos).getId(),
															pos);
												} else {
													Toast.makeText(
															ctx,
															Common.INTERNET_MSG,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										})
								.setNegativeButton("  No  ",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.cancel();
											}
										});
						final AlertDialog dialog = alt_bld.show();

						dialog.show();
					}
				}
			});

			view.btnPreview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Common.resume_flag = 1;
						if (cd.isConnectingToInternet()) {
							pDialog.setMessage("Preparing For Preview...");
							showProgressDialog();
							// Start from an empty list so the paths belong to this theme only
							arListpath.clear();
							arListBitmap.clear();
							// The order of these adds decides which image each downloaded index
							// becomes. It must match the order PreviewScreen expects from Common.
							arListpath.add(arListTheme.get(pos).getBgimage());
							arListpath.add(arListTheme.get(pos).getCalllog());
							arListpath.add(arListTheme.get(pos).getEnd());
							arListpath.add(arListTheme.get(pos).getExit());
							arListpath.add(arListTheme.get(pos).getReceive());
							arListpath.add(arListTheme.get(pos).getReject());
							Common.arListBitmap.clear();
							// The Path argument is empty and is never read. The task fetches
							// arListpath at its index instead.
							new asyncImageDownloader("", cnt, arListTheme.get(pos).getId())
									.execute();
						} else {
							Toast.makeText(ctx, Common.INTERNET_MSG,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}

				}
			});
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
		}
		// Any exception or OutOfMemoryError while binding is swallowed, and the row is returned
		// with whatever was set before the failure.
		return vi;
	}

	/**
	 * The dialog stays up until the response handler or error listener hides it. The id and row
	 * index are also kept in fields, but the inline handler reads the row from the position field.
	 * For example, a second call before the first response arrives makes both responses save the
	 * second row's images.
	 */
	private void updateDownload(String id, int pos) {

		pDialog.setMessage("We are preparing theme for you, please wait.");
		showProgressDialog();

		themeid = id;
		position = pos;
		// For id "12", the request is WEBSERVICE_URL + UPDATEDOWNLOAD with "?themeid=12" appended.
		String url = Common.WEBSERVICE_URL + Common.UPDATEDOWNLOAD;

		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("themeid", id);

		jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						// The images are fetched and saved off the UI thread. The dialog is
						// hidden once that is done, whether the reply parsed or not.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									// Nothing is saved unless the reply's "success" field is "1".
									// The six files use fixed names, so they replace the previous
									// default's images. Both helpers absorb their own failures, so
									// an image that cannot be fetched does not stop the default
									// theme id from being stored.
									if (response.getString("success").equals("1")) {
										objDb.updateDownload(id, response.getString("download").toString());
										saveImageToSD(getBitmapFromURL(arListTheme.get(position).getBgimage()), "background", Common.DEFAULTFOLDERNAME);
										saveImageToSD(getBitmapFromURL(arListTheme.get(position).getReceive()),"receive", Common.DEFAULTFOLDERNAME);

										saveImageToSD(getBitmapFromURL(arListTheme.get(position).getReject()), "reject", Common.DEFAULTFOLDERNAME);
										saveImageToSD(getBitmapFromURL(arListTheme.get(position).getEnd()), "endcall", Common.DEFAULTFOLDERNAME);
										saveImageToSD(getBitmapFromURL(arListTheme.get(position).getExit()), "exit", Common.DEFAULTFOLDERNAME);
										saveImageToSD(getBitmapFromURL(arListTheme.get(position).getCalllog()), "calllog", Common.DEFAULTFOLDERNAME);
										objPref.setDefault_theme(arListTheme.get(position).getId());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								hideProgressDialog();
							}
						}.execute();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Nothing is saved; the dialog is closed so the list can be used again.
						hideProgressDialog();
						// All branches are empty, so every error type is handled the same way: the
						// dialog is closed and nothing else happens.
						if (error instanceof NetworkError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {

						}

					}
				});
		// The first attempt times out after 5000 ms. Retries and backoff use Volley's defaults.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets requests from this adapter be cancelled together through the queue.
		jsonObjRequest.setTag(TAG_REQUEST);
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Builds a listener that only closes the shared dialog.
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
	 * Builds a listener that does the same success handling as updateDownload's inline handler,
	 * but inside onResponse itself. It uses the themeid and position fields and hides the dialog
	 * whether or not the reply parsed.
	 */
	private Response.Listener<JSONObject> createRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("success").equals("1")) {
						objDb.updateDownload(themeid, response.getString(
								"download").toString());
						saveImageToSD(getBitmapFromURL(arListTheme.get(position)
								.getBgimage()), "background", Common.DEFAULTFOLDERNAME);

						saveImageToSD(getBitmapFromURL(arListTheme.get(position)
								.getReceive()), "receive", Common.DEFAULTFOLDERNAME);

						saveImageToSD(getBitmapFromURL(arListTheme.get(position)
								.getReject()), "reject", Common.DEFAULTFOLDERNAME);

						saveImageToSD(getBitmapFromURL(arListTheme.get(position)
								.getEnd()), "endcall", Common.DEFAULTFOLDERNAME);

						saveImageToSD(getBitmapFromURL(arListTheme.get(position)
								.getExit()), "exit", Common.DEFAULTFOLDERNAME);

						saveImageToSD(getBitmapFromURL(arListTheme.get(position)
								.getCalllog()), "calllog", Common.DEFAULTFOLDERNAME);
						objPref.setDefault_theme(arListTheme.get(position)
								.getId());

					}
				} catch (JSONException e1) {

				} catch (Exception e) {
				}
				hideProgressDialog();
			}
		};
	}

	/**
	 * Fetches and decodes an image over HTTP in one step. It returns null on any IOException
	 * (including a malformed URL) and also when BitmapFactory cannot decode the stream. Callers
	 * must handle null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as PNG to CreateDirectory()/folder/name.png, creating the folder if needed
	 * and overwriting an existing file. It returns that path. A null bitmap, or a stream that
	 * failed to open, ends in a NullPointerException that is caught, and then the method returns
	 * "".
	 */
	private String saveImageToSD(Bitmap finalBitmap, String fileName,
			String fileFolder) {
		String path = "";
		try {

			FileOutputStream out = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			File myDir = new File(Common.CreateDirectory() + "/" + fileFolder);
			if (!myDir.exists()) {
				myDir.mkdirs();
			}

			File file = new File(myDir, fileName + ".png");

			if (!file.exists()) {

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}
			try {
				try {
					out.write(bytes.toByteArray());
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			path = file.getPath().toString();
		} catch (NullPointerException ex) {

		}

		return path;
	}

	/**
	 * Downloads one preview image per task. pos is the index into arListpath, and tasks run one
	 * after another because each starts its successor only when it finishes.
	 */
	public class asyncImageDownloader extends AsyncTask<Integer, Integer, Bitmap> {
		String Path;
		int pos;
		Bitmap bmp = null;
		String getthemeid;

		public asyncImageDownloader(String Path, int pos, String theme) {
			this.Path = Path;
			this.pos = pos;
			this.getthemeid = theme;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			try {
				// A failed fetch leaves bmp null. The null is still added to the list and the
				// chain goes on, so the preview always gets six entries.
				bmp = getBitmapFromURL(arListpath.get(pos));
			} catch (Exception e) {

			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			arListBitmap.add(result);

			// Index 5 is the last of the six paths. It publishes the list, closes the dialog and
			// opens the preview for this theme.
			if (pos == 5) {
				try {
					Common.setArListBitmap(arListBitmap);
					hideProgressDialog();
					Intent i = new Intent(ctx, PreviewScreen.class);
					i.putExtra("download", "1");
					i.putExtra("themeid", getthemeid);
					i.putExtra("name", "");
					i.putExtra("number", "");
					ctx.startActivity(i);
				} catch (Exception e) {
				}
			} else {
				try {
					// The theme id is passed along so the final task can put it in the preview
					// intent.
					new asyncImageDownloader("", pos + 1,getthemeid).execute();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Plain holder for one row's views. It is filled in getView and captured by that row's click
	 * listeners.
	 */
	public class ViewHolder {

		public ImageView imgTheme, imgFavourite, imgUnFavourite;
		public TextView txtThemeTitle, txtDownloads, btnSetas, btnPreview,
				lblDownloads;
	}

}
