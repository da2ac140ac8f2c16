/*
 * Shows a fixed disclaimer text with two buttons. Agree stores the flag "true" through
 * CallerPrefs, opens Splash and finishes this screen, so Back does not return to it. Exit only
 * finishes this screen without storing anything.
 */
package com.ixdanex.caller.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Disclaimer extends Activity {

	Button agree, exit;
	TextView text;
	CallerPrefs objPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Remove Title bar
		setContentView(R.layout.disclaimer);
		objPref = new CallerPrefs(this);

		agree = (Button) findViewById(R.id.btnAgree);
		exit = (Button) findViewById(R.id.btnExit);
		text = (TextView) findViewById(R.id.textDesc);

		/** Set Description. */
		text.setText(""
				+ "We provides you better quality data which are actually design and developed by us. Contents which are provided by us are stored somewhere on internet."
				+ "\n\n"
				+ "We does NOT carry ANY responsibility for them. The content in this app is determined entirely by us. we makes those files available on the internet and those files are solely responsible for such content."
				+ "\n\n"
				+ "We expects all who use the internet to abide by all laws, including all COPYRIGHT and other intellectual property laws. This app will not accessible without internet connection. This app contains Advertisements.");

		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The flag is stored as the string true, not as a boolean.
				objPref.setDisclaimer_flag("true");

				Intent i = new Intent(Disclaimer.this, Splash.class);
				startActivity(i);
				// Removes the disclaimer from the back stack once Splash is open.
				finish();

			}
		});

		/**
		 * Close Disclaimer screen.
		 */
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});

	}
}
