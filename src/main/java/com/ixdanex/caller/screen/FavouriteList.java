/*
 * Fragment that lists the themes stored as favourites in the local database, using ThemeAdapter
 * with the theme_row layout. It shows an error text instead when there are none. It also sets
 * Home's title text to Favorites and asks Home to load a banner ad when the device is online and
 * the in-app pro flag is not set.
 */
package com.ixdanex.caller.screen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.util.ArrayList;

public class FavouriteList extends Fragment {

	/** Creating Instances. */
	ThemeAdapter objAdapter;
	DatabaseAdapter objDb;
	/**
	 * error and themeList are static, so they refer to the views of the most recently created
	 * instance of this fragment.
	 */
	static TextView error;
	LinearLayout spinnerwrap;
	static ListView themeList;
	CallerPrefs objPref;
	ConnectionDetector cd;
	Typeface tf;

	/** Creating ArrayList. */
	ArrayList<ThemeBean> arThemeList = new ArrayList<ThemeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.themelist, container, false);

		/** Initialize all Components. */
		themeList = (ListView) view.findViewById(R.id.themelist);
		error = (TextView) view.findViewById(R.id.txtError);
		spinnerwrap = (LinearLayout) view.findViewById(R.id.spinnerwrap);
		objDb = new DatabaseAdapter(getActivity());
		cd = new ConnectionDetector(getActivity());
		objPref = new CallerPrefs(getActivity());
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"proximanovalight.ttf");
		error.setTypeface(tf);
		try {
			// The spinner area is not used on this screen.
			spinnerwrap.setVisibility(View.GONE);
			Home.notificationtime.setText("Favorites");

			// The banner ad is requested only when online and only for users without the pro
			// purchase.
			if (cd.isConnectingToInternet()) {
				if (!objPref.isIsinapppro()) {
					Home.loadBannerAd();
				}
			}
			/** Get data */
			
			arThemeList = objDb.getAllFavouriteTheme();
			// With no favourites the list is hidden and the error text shown; any exception leaves
			// the view in whatever state it had reached.
			if (arThemeList.size() > 0) {
				themeList.setVisibility(View.VISIBLE);
				error.setVisibility(View.GONE);
				objAdapter = new ThemeAdapter(getActivity(),
						R.layout.theme_row, arThemeList);
				themeList.setAdapter(objAdapter);
			} else {
				themeList.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
		}
		return view;
	}

}
