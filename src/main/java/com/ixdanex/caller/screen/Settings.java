/*
 * A settings fragment with four rows: more apps, rate, unlock pro and disclaimer. onCreateView
 * loads a bundled font, asks Home for a banner ad only when online and pro is not bought, sets
 * Home's header text, and binds the rows to onClick. It relies on Home's static header view
 * already existing. Each click opens a URI, the purchase screen or the terms fragment, and any
 * failure is swallowed.
 */
package com.ixdanex.caller.screen;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Settings extends Fragment implements View.OnClickListener {

	Typeface tf;
	TextView txtRate, txtMoreapp, txtDiscaliner, txtUnlock;
	LinearLayout lMoreApp, lRateme, lDisclaimer, lUnlock;
	ConnectionDetector cd;
	CallerPrefs objPref;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, container, false);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"proximanovalight.ttf");
		cd = new ConnectionDetector(getActivity());
		objPref = new CallerPrefs(getActivity());
		try {
			// The banner is requested only when a connection is available and the in-app pro
			// purchase flag is false.
			if (cd.isConnectingToInternet() && !objPref.isIsinapppro()) {
				Home.loadBannerAd();
			}

			// Home's static header label is reused as this fragment's title; if it is not yet set,
			// the exception skips all binding below and the rows get no listeners.
			Home.notificationtime.setText("Settings");
			txtRate = (TextView) view.findViewById(R.id.txtRatethis);
			txtMoreapp = (TextView) view.findViewById(R.id.txtMoreApps);
			txtUnlock = (TextView) view.findViewById(R.id.txtUnlock);
			txtDiscaliner = (TextView) view.findViewById(R.id.txtDisclaimer);

			txtRate.setTypeface(tf);
			txtMoreapp.setTypeface(tf);
			txtUnlock.setTypeface(tf);
			txtDiscaliner.setTypeface(tf);

			lMoreApp = (LinearLayout) view.findViewById(R.id.lMoreApps);
			lRateme = (LinearLayout) view.findViewById(R.id.lRatethis);
			lUnlock = (LinearLayout) view.findViewById(R.id.lUnlock);
			lDisclaimer = (LinearLayout) view.findViewById(R.id.lDisclaimer);

			lDisclaimer.setOnClickListener(this);
			lMoreApp.setOnClickListener(this);
			lRateme.setOnClickListener(this);
			lUnlock.setOnClickListener(this);
		} catch (Exception e) {
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == lMoreApp) {
			try {
				// Common.MOREAPP is opened as a view URI through showMoreApp.
				showMoreApp(Common.MOREAPP);
			} catch (Exception e) {
			}
		} else if (v == lRateme) {
			try {
				// ---use the Google Play Store app---
				Intent i3 = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ getActivity().getPackageName()));
				startActivity(i3);
			} catch (Exception e) {
			}
		} else if (v == lUnlock) {
			try {
				Intent i3 = new Intent(getActivity(), InAppBuyPro.class);
				startActivity(i3);
			} catch (Exception e) {
			}
		} else if (v == lDisclaimer) {
			try {
				// TermsCondition replaces whatever is in the fragment1 container; the transaction
				// is not added to the back stack.
				Fragment fragment = new TermsCondition();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.fragment1, fragment);
				ft.commit();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Parses the string as a URI and opens it with ACTION_VIEW; exceptions reach the caller, which
	 * catches them.
	 */
	private void showMoreApp(String msg) {
		Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
		startActivity(intent1);
	}

}
