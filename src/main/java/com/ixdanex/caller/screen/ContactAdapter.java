/*
 * Backs a contact list whose rows show number, name, photo and the theme stored for that number in
 * the local database. Tapping a row or its theme label does one of two things. If the label still
 * reads Select Theme, it opens Home to pick a theme. Otherwise it fetches the stored theme's six
 * images one after another through chained asyncImageDownloader tasks and opens PreviewScreen once
 * the last one arrives. The shared arListpath and arListBitmap fields carry paths and results
 * between those tasks, and a progress dialog covers the whole download. filter narrows the shown
 * rows by name, using a backup copy of the full list.
 */
package com.ixdanex.caller.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdanex.caller.screen.bean.ContactBean;
import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class ContactAdapter extends BaseAdapter {

	static final String[] labels_array = new String[] { "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private List<ContactBean> listdata = null;
	private LayoutInflater mInflater = null;
	private AlphabetIndexer mIndexer;
	Context ctx;
	DatabaseAdapter objDb;
	/**
	 * Overwritten by every getView and every click, so it only holds the theme rows of the number
	 * looked up last.
	 */
	ArrayList<ThemeBean> contList = new ArrayList<ThemeBean>();
	ConnectionDetector cd;
	InputStream photo_stream;
	private List<ContactBean> origContactList;
	Typeface tf;
	/**
	 * Holds the six image URLs of the theme being previewed; the download chain reads them by
	 * index 0 to 5.
	 */
	ArrayList<String> arListpath = new ArrayList<String>();
	/**
	 * Stays 0 in this class, so every download chain starts with the first path.
	 */
	int cnt = 0;
	ProgressDialog pDialog;
	String last_item = "A";

	public ArrayList<Bitmap> arListBitmap = new ArrayList<Bitmap>();

	public ContactAdapter(Activity context,List<ContactBean> calldata) {
		// listdata keeps the caller's own list object, so filter() changes the caller's list as
		// well; origContactList is the separate copy.
		listdata = calldata;
		this.ctx = context;
		this.cd = new ConnectionDetector(ctx);
		this.mInflater = context.getLayoutInflater();
		objDb = new DatabaseAdapter(context);
		/** Arraylist to Store backup */
		origContactList = new ArrayList<ContactBean>();
		origContactList.addAll(listdata);
		tf = Typeface.createFromAsset(ctx.getAssets(), "proximanovalight.ttf");
		// The dialog cannot be cancelled by the user, so it only goes away through
		// hideProgressDialog, after the last download or when a click handler fails.
		pDialog = new ProgressDialog(ctx, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
		pDialog.setMessage("Preparing For Preview...");
		pDialog.setCancelable(false);

	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listdata.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			final ViewHolder holder;
			// A recycled row is reused only if it carries a tag, and the tag is always the
			// ViewHolder set below, so the findViewById lookups run once per inflated row.
			if ((convertView == null) || (convertView.getTag() == null)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.contactrow, null);
				holder.rowclick = (LinearLayout) convertView
						.findViewById(R.id.subrow);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.callnumber = (TextView) convertView
						.findViewById(R.id.textView_callnumber);
				holder.calltype = (TextView) convertView
						.findViewById(R.id.textView_calltype);
				holder.select = (TextView) convertView.findViewById(R.id.txtSelect);

				Log.e("TAG", "LAST : " + last_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.callnumber.setTypeface(tf);
			holder.calltype.setTypeface(tf);
			holder.select.setTypeface(tf);
			
			final String callnumber = listdata.get(position).getNumber();
			final String callname = listdata.get(position).getName();
			Uri photouri = listdata.get(position).getPhotouri();

			// The number is normalized by Common.FixPhoneNumber, then its first zero character is
			// removed wherever it sits, so a normalized 0987654 is looked up as 987654; the first
			// matching theme's title becomes the label.
			contList = objDb.getContactTheme(Common.FixPhoneNumber(ctx,
					callnumber).replaceFirst("0", ""));
			if(contList.size() >0){
				holder.select.setText(contList.get(0).getTitle());
			}else{
				// This exact text is also the marker both click handlers test to choose between
				// picking a theme and previewing one.
				holder.select.setText("Select Theme");
			}
			holder.callnumber.setText(callnumber);
			// Some names arrive as the literal text null, which is treated the same as a missing
			// name.
			if ((callname != null) && !(callname.equals("null"))) {
				holder.calltype.setText(callname);
			} else {
				holder.calltype.setText("unknown");
			}

			// Listeners are set again on every bind because a recycled holder may have served
			// another position; each closure captures this position's callnumber.
			holder.rowclick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (holder.select.getText().toString()
								.equals("Select Theme")) {
							Intent i = new Intent(ctx, Home.class);
							i.putExtra("activity", "contact");
							i.putExtra("contact_name", holder.calltype.getText()
									.toString());
							i.putExtra("contact_number", callnumber);
							ctx.startActivity(i);
						} else {
							// The theme is read again at click time, so the preview uses what is
							// stored now rather than what the row showed when it was drawn.
							contList = objDb.getContactTheme(Common
									.FixPhoneNumber(ctx, callnumber)
									.replaceFirst("0", ""));

							
							if (!cd.isConnectingToInternet()) {
								Toast.makeText(ctx,Common.INTERNET_MSG,Toast.LENGTH_SHORT).show();
								
							} else{
								showProgressDialog();
								// The order of these six adds must match the downloader indices: 0
								// background, 1 call log, 2 end, 3 exit, 4 receive, 5 reject.
								arListpath.clear();
								arListpath.add(contList.get(0).getBgimage());
								arListpath.add(contList.get(0).getCalllog());
								arListpath.add(contList.get(0).getEnd());
								arListpath.add(contList.get(0).getExit());
								arListpath.add(contList.get(0).getReceive());
								arListpath.add(contList.get(0).getReject());
								
								
								
								// Results of the new chain collect in this adapter's arListBitmap,
								// which is handed to Common when the chain ends.
								Common.arListBitmap.clear();
								try{
									new asyncImageDownloader(
											"",
											cnt,
											contList.get(0).getId(),
											callnumber,
											holder.calltype.getText()
													.toString())
											.execute();
								}catch (Exception e) {
								}
							}
							
							
						}


					} catch (Exception e) {
						// The theme may be gone since the row was drawn; the dialog must not stay.
						hideProgressDialog();
					}

				}
			});

			// Runs the same flow as the row click, so touching the theme label behaves like
			// touching the row.
			holder.select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						
						if (holder.select.getText().toString()
								.equals("Select Theme")) {
							Intent i = new Intent(ctx, Home.class);
							i.putExtra("activity", "contact");
							i.putExtra("contact_name", holder.calltype.getText()
									.toString());
							i.putExtra("contact_number", callnumber);
							ctx.startActivity(i);
						} else {
							contList = objDb.getContactTheme(Common
									.FixPhoneNumber(ctx, callnumber)
									.replaceFirst("0", ""));


							if (!cd.isConnectingToInternet()) {
								Toast.makeText(ctx,Common.INTERNET_MSG,Toast.LENGTH_SHORT).show();
								
							} else{
								showProgressDialog();
								arListpath.clear();
								arListpath.add(contList.get(0).getBgimage());
								arListpath.add(contList.get(0).getCalllog());
								arListpath.add(contList.get(0).getEnd());
								arListpath.add(contList.get(0).getExit());
								arListpath.add(contList.get(0).getReceive());
								arListpath.add(contList.get(0).getReject());
								
								Common.arListBitmap.clear();
								try{
									new asyncImageDownloader(
											"",
											cnt,
											contList.get(0).getId(),
											callnumber,
											holder.calltype.getText()
													.toString())
											.execute();
								}catch (Exception e) {
								}
								
							}

						}


					} catch (Exception e) {
						hideProgressDialog();
					}
					
				}
			});

			// The contact photo is decoded on the calling thread each time a row is bound.
			setPhoto(photouri, holder.photo);

		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView callnumber;
		TextView calltype, select;
		LinearLayout mainrow, rowclick;
		ImageView photo;

	}

	public void setPhoto(Uri photo, ImageView img) {

		try {

			// From API 14 on, the third argument asks for the high-resolution photo when one
			// exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(
						ctx.getContentResolver(), photo, true);
			} else {
				photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(
						ctx.getContentResolver(), photo);
			}
			if (photo_stream != null) {

				BufferedInputStream buf = new BufferedInputStream(photo_stream);
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);
				buf.close();
				img.setImageBitmap(my_btmp);

			} else {
				// Contacts without a photo get the launcher icon, so a recycled row never keeps
				// another contact's picture.
				img.setImageResource(R.drawable.ic_launcher);
			}
		} catch (Exception e) {
		}

	}

	public void setIndexer(AlphabetIndexer indexer) {
		mIndexer = indexer;
	}

	/**
	 * Each task downloads one theme image, the one at index pos of arListpath. Its onPostExecute,
	 * which runs on the main thread, starts the task for pos + 1. The six downloads therefore run
	 * strictly one after another, and results are appended in path order.
	 */
	public class asyncImageDownloader
	extends AsyncTask<Integer, Integer, Bitmap> {
		String Path;
		int pos;
		Bitmap bmp = null;
		String getthemeid, name, number;

		public asyncImageDownloader(String Path, int pos, String getthemeid,
				String name, String number) {
			this.Path = Path;
			this.pos = pos;
			this.getthemeid = getthemeid;
			this.name = name;
			this.number = number;


		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			try {
				/* Open a new URL and get the InputStream to load data from it. */
				bmp = getBitmapFromURL(arListpath.get(pos));

			} catch (Exception e) {
			}
			return bmp;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A failed download adds null here, so index i of arListBitmap still matches path i.
			arListBitmap.add(result);

			// Index 5 is the last of the six paths; a chain started from cnt 0 runs tasks 0, 1, 2,
			// 3, 4 and 5, and only the sixth opens the preview.
			if (pos == 5) {

				try {

					Common.setArListBitmap(arListBitmap);
					
					hideProgressDialog();
					
					Intent i = new Intent(ctx, PreviewScreen.class);
					i.putExtra("download", "1");
					i.putExtra("name", name);
					i.putExtra("number", number);
					i.putExtra("themeid", getthemeid);
					ctx.startActivity(i);

				} catch (Exception e) {
				}
			} else {

				new asyncImageDownloader("", pos + 1, getthemeid, name, number)
				.execute();
			}

		}

	}


	public void showProgressDialog() {
		// Both guards let the clicks and the chain call these methods repeatedly without showing
		// the dialog twice or dismissing a hidden one.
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
	 * Does a blocking network read, so it is called from doInBackground; any failure, such as a
	 * malformed URL or undecodable data, yields null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = null;
			java.net.URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("getBmpFromUrl error: ", e.getMessage().toString());
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Encodes the bitmap as PNG at quality 100 in memory and writes it as pathwallpaper.png inside
	 * foldername under Common.CreateDirectory(), creating folders as needed. It returns the file
	 * path. A null bitmap throws at compress, which the outer catch handles, so the result is then
	 * the empty string.
	 */
	private String saveImageToSD(Bitmap bmp, String pathwallpaper,
			String foldername) {

		String path = "";
		try {
			FileOutputStream fos = null;

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			File sdCard = new File(Common.CreateDirectory() + "/" + foldername);
			if (!sdCard.exists()) {
				sdCard.mkdirs();
			}

			File file = new File(sdCard, pathwallpaper + ".png");

			try {
				file.createNewFile();

			} catch (IOException e) {

				e.printStackTrace();
			}

			try {
				fos = new FileOutputStream(file);

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}
			try {
				fos.write(bytes.toByteArray());
				fos.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			path = file.getPath().toString();

		} catch (NullPointerException e) {

		}
		return path;
	}


	/**
	 * This method is used to filter the original array as per input text
	 */
	public void filter(String charText) {

		try {
			// The query and each name are lowercased with the default locale, so matching is
			// case-insensitive: jo keeps both John and Marjorie.
			charText = charText.toLowerCase(Locale.getDefault());

			// listdata is cleared in place because it is the same list the adapter shows;
			// origContactList is a separate copy, so the full data stays available.
			listdata.clear();
			// An empty query restores every contact from the backup.
			if (charText.length() == 0) {
				listdata.addAll(origContactList);
			} else {
				/** text-title */
				for (ContactBean contact : origContactList) {
					// A contact without a name cannot match a typed name.
					if (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						listdata.add(contact);
					}
				}
			}
			// Makes the ListView rebind its rows to the new contents of listdata.
			notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

}
