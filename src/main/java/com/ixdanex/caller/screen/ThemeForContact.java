/*
 * Lists stored themes for one contact, whose name and number come from the fragment arguments
 * contact_name and contact_number. A sort spinner picks one of five DatabaseAdapter queries, and
 * each selection builds a new ThemeContactAdapter over the result. A banner ad is requested only
 * when online and the in-app pro flag is not set.
 */
package com.ixdanex.caller.screen;

import android.graphics.Typeface;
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

import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.util.ArrayList;

/*
 * This class is to show download themes on contact wise
 */

public class ThemeForContact extends Fragment {

	ListView themeList;
	ArrayList<ThemeBean> arThemeList = new ArrayList<ThemeBean>();
	ThemeContactAdapter objAdapter;
	Spinner spnSortBy;
	String[] sortByArr;
	Bundle bundle;
	String number, contactname;
	TextView contact,lblSortBy;
	LinearLayout spinnerwrap;
	ConnectionDetector cd;
	CallerPrefs objPref;
	Typeface tf;
	DatabaseAdapter objDb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.themelist, container, false);

		themeList = (ListView) view.findViewById(R.id.themelist);
		spnSortBy = (Spinner) view.findViewById(R.id.spnSortby);
		lblSortBy = (TextView) view.findViewById(R.id.lblSortBy);
		spinnerwrap=(LinearLayout) view.findViewById(R.id.spinnerwrap);
		objDb=new DatabaseAdapter(getActivity());
		objPref=new CallerPrefs(getActivity());
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"proximanovalight.ttf");
		cd=new ConnectionDetector(getActivity());
		if (cd.isConnectingToInternet() && !objPref.isIsinapppro()) {
			Home.loadBannerAd();
		}

		// Any exception during setup is swallowed, and the partly prepared view is still returned.
		try {
			
			spinnerwrap.setVisibility(View.VISIBLE);
			lblSortBy.setTypeface(tf);
			// Sets the title text held in Home's static notificationtime view.
			Home.notificationtime.setText("Themes");
			
			sortByArr = getResources().getStringArray(R.array.sortby);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(getActivity(), R.array.sortby,
							R.layout.spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnSortBy.setAdapter(adapter);

			// Positions 0 to 4 map to the all, free, paid, latest and top-downloaded queries. Any
			// other position keeps the previous list but still rebuilds the adapter. The listener
			// reads number and contactname only when a selection arrives.
			spnSortBy
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							if (position == 0) {
								arThemeList = objDb
										.getAllTheme();
							} else if (position == 1) {
								arThemeList = objDb
										.getAllFreeTheme();
							} else if (position == 2) {
								arThemeList = objDb
										.getAllPaidTheme();
							} else if (position == 3) {
								arThemeList = objDb
										.getLatestTheme();
							} else if (position == 4) {
								arThemeList = objDb
										.getAllTopDownloadedTheme();
							}

							objAdapter = new ThemeContactAdapter(getActivity(),
									R.layout.theme_row, arThemeList, number,
									contactname);
							themeList.setAdapter(objAdapter);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			contact = (TextView) view.findViewById(R.id.txtContactName);
			contact.setVisibility(View.VISIBLE);

			bundle = this.getArguments();
			if (bundle != null) {
				contactname = bundle.getString("contact_name");
				number = bundle.getString("contact_number");
			} 
			// Without arguments, contactname stays null and the text reads "Select Theme For
			// null".
			contact.setText("Select Theme For " + contactname);
			contact.setTypeface(tf);
			
			// Fills the list with all themes right away instead of waiting for the spinner's first
			// selection.
			arThemeList =objDb.getAllTheme();
			objAdapter = new ThemeContactAdapter(getActivity(), R.layout.theme_row,
					arThemeList, number, contactname);
			themeList.setAdapter(objAdapter);

		} catch (Exception ex) {
		}

		return view;
	}
}
