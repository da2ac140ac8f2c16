/*
 * Shows a list of themes read from a local database in a fragment, with a spinner choosing which
 * query fills the list. View creation wires the spinner, shows the full list, requests a banner ad
 * when online and not pro, and, if no default theme is stored yet, downloads the first theme's six
 * images in a background task. It saves those images as PNGs in a default folder and then records
 * that theme's id. onResume reloads the full list whenever a shared flag equals 1.
 */
package com.ixdanex.caller.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

public class ThemeList extends Fragment{
	
	ListView themeList;
	Typeface tf;
	TextView lblSortBy;
	Spinner spnSortBy;
	String sortByArr[];
	/**
	 * Read by the spinner listener, the default-theme task and onResume; each reload replaces the
	 * reference with a new list instead of changing the old one.
	 */
	ArrayList<ThemeBean> arThemeList=new ArrayList<ThemeBean>();
	ThemeAdapter objAdapter;
	DatabaseAdapter objDb;
	LinearLayout spinnerwrap;
	private RequestQueue mVolleyQueue;
	JSONObject jsonObj;
	JsonObjectRequest jsonObjectRequest;
	CallerPrefs objPref;
	ConnectionDetector cd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.themelist, container,false);

		mVolleyQueue = GlobalApplication.getInstance().getRequestQueue();
		
		themeList=(ListView)view.findViewById(R.id.themelist);
		spnSortBy=(Spinner)view.findViewById(R.id.spnSortby);
		lblSortBy=(TextView)view.findViewById(R.id.lblSortBy);
		spinnerwrap=(LinearLayout)view.findViewById(R.id.spinnerwrap);
		tf=Typeface.createFromAsset(getActivity().getAssets(),"proximanovalight.ttf");
		
		objDb=new DatabaseAdapter(getActivity());
		objPref=new CallerPrefs(getActivity());
		cd=new ConnectionDetector(getActivity());

		try
		{
			// The banner is requested only when both hold: a connection is available and the
			// in-app pro flag is not set.
			if(cd.isConnectingToInternet() && !objPref.isIsinapppro())
			{
				Home.loadBannerAd();
			}
			spinnerwrap.setVisibility(View.VISIBLE);
			Home.notificationtime.setText("Themes");
			lblSortBy.setTypeface(tf);
			sortByArr = getResources().getStringArray(R.array.sortby);
			
			// Spinner positions index the entries of R.array.sortby, so the branches in the
			// listener below depend on that array's order.
			ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getActivity(), R.array.sortby,R.layout.spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnSortBy.setAdapter(adapter);

			spnSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// Positions 0 to 4 pick all, free, paid, latest and top-downloaded themes; any
					// other position keeps the previous list but still rebuilds the adapter.
					if(position==0)
					{
						arThemeList=objDb.getAllTheme();
					}
					else if(position==1)
					{
						arThemeList=objDb.getAllFreeTheme();						
					}
					else if(position==2)
					{
						arThemeList=objDb.getAllPaidTheme();						
					}
					else if(position==3)
					{
						arThemeList=objDb.getLatestTheme();						
					}
					else if(position==4)
					{
						arThemeList=objDb.getAllTopDownloadedTheme();						
					}

					// A fresh adapter is built each time rather than notifying the old one, so the
					// ListView always reflects the newest list reference.
					objAdapter=new ThemeAdapter(getActivity(), R.layout.theme_row, arThemeList);
					themeList.setAdapter(objAdapter);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
			
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; on either
			// failure the list keeps its earlier contents, which start as an empty ArrayList.
			try
			{
				arThemeList=objDb.getAllTheme();
				objAdapter=new ThemeAdapter(getActivity(), R.layout.theme_row, arThemeList);
				themeList.setAdapter(objAdapter);
			}
			catch(OutOfMemoryError e){}
			catch(Exception e){}
					
			// No default theme yet: store the first theme's images as the default
			if (objPref.getDefault_theme().toString().equals("0"))
			{
				// Runs only while the stored default theme is "0". If the list is empty, get(0)
				// throws and the outer catch swallows it, so no default is stored and this is
				// retried on the next view creation. The images are fetched off the UI thread.
				final ThemeBean objTheme=arThemeList.get(0);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Tasks run one at a time; an earlier one may have stored the default.
						if (!objPref.getDefault_theme().toString().equals("0"))
							return null;
						// The id is stored only after all six saves return; a download that yields
						// null makes that save return an empty path without writing, yet the id is
						// still stored.
						saveImageToSD(getBitmapFromURL(objTheme.getBgimage()),"background",Common.DEFAULTFOLDERNAME);
						saveImageToSD(getBitmapFromURL(objTheme.getReceive()),"receive",Common.DEFAULTFOLDERNAME);
						saveImageToSD(getBitmapFromURL(objTheme.getReject()),"reject",Common.DEFAULTFOLDERNAME);
						saveImageToSD(getBitmapFromURL(objTheme.getEnd()),"endcall",Common.DEFAULTFOLDERNAME);
						saveImageToSD(getBitmapFromURL(objTheme.getExit()),"exit",Common.DEFAULTFOLDERNAME);
						saveImageToSD(getBitmapFromURL(objTheme.getCalllog()),"calllog",Common.DEFAULTFOLDERNAME);
						objPref.setDefault_theme(objTheme.getId());
						return null;
					}
				}.execute();
			}
		}
		catch(Exception e){}
		
		return view;
	}
	
	/**
	 * Static and free of fragment state; a malformed link or failed connection is an IOException
	 * and yields null, as does a stream BitmapFactory cannot decode.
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
			// Log exception
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Encodes the whole bitmap as PNG in memory first and then writes it to the folder under
	 * Common.CreateDirectory(). For example, filename "receive" and folder F give F/receive.png,
	 * replacing any earlier file. A null bitmap, or a stream that could not be opened, ends in a
	 * NullPointerException caught below, and "" is returned.
	 */
	private String saveImageToSD(Bitmap bmp,String filename,String foldername)
	{
		String imagepath="";
		try
		{
			FileOutputStream fos = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG,100, bytes);
			File cDir=new File(Common.CreateDirectory()+"/"+foldername);
			if (!cDir.exists())
				cDir.mkdirs();

			File f = new File(cDir,filename+".png");
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}			

			try {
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
			// The path is returned even if the write above threw; callers here ignore the result.
			imagepath=f.getPath().toString();				
		}
		catch (NullPointerException e) {}
		return imagepath;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The flag is not reset here, so every resume reloads the list while it stays 1. The
		// reload always shows all themes, whatever the spinner shows.
		if(Common.resume_flag==1)
		{
			arThemeList=objDb.getAllTheme();
			objAdapter=new ThemeAdapter(getActivity(), R.layout.theme_row, arThemeList);
			themeList.setAdapter(objAdapter);			
		}
	}
	
}
