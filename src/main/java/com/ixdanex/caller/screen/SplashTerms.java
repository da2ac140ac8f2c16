/*
 * Shows the terms as formatted text in two asset fonts and lets the user continue to Home only
 * after ticking the agreement box. Accepting stores the splash flag as "1", opens Home and
 * finishes this activity. Tapping continue without the box ticked shows a toast and stays here.
 * All view setup, including attaching the click listener, sits in one try block.
 */
package com.ixdanex.caller.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SplashTerms extends Activity {
	CheckBox chkAgree;
	ImageView imgContinue;
	CallerPrefs objPref;
	TextView label, termstext;
	/**
	 * The blessed font styles the label and the checkbox; the Helvetica font styles the terms
	 * body.
	 */
	Typeface tfhelvetica, tfblessed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashterms);
		objPref = new CallerPrefs(SplashTerms.this);
		// The fonts load before the try, so a missing asset file fails onCreate instead of
		// reaching the catch.
		tfhelvetica = Typeface.createFromAsset(this.getAssets(),"helveticaneue.otf");
		tfblessed = Typeface.createFromAsset(this.getAssets(), "blessedday.otf");
		label = (TextView) findViewById(R.id.label);
		termstext=(TextView)findViewById(R.id.terms);
		chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		imgContinue = (ImageView) findViewById(R.id.imgcontinue);
		// If any step in this block throws, the click listener below is never attached and tapping
		// continue does nothing.
		try {
			label.setTypeface(tfblessed);
			termstext.setTypeface(tfhelvetica);
			chkAgree.setTypeface(tfblessed);
			

			// Html.fromHtml turns each <br/> into a line break and each <b> into bold text. The
			// body is one concatenation of the terms sections.
			termstext.setText(
					Html.fromHtml("<br/>All the Images and pictures are created by our designer and developers there is not usage of any copyrighted designs that available in our application. All the caller screen designs are picked and designed by our research center and designers. If you have any question with this then feel free to approach us. you can mail us at contact@themes.example<br/><br/>" +
					  "In this app you can set theme particular contacts but limit is five. if you want to go with unlimited contacts theme assignment then you can buy our pro version with unlocked this feature.<br/><br/>" +
					  "This app Wants to access your contact detail to set theme for particular contacts.<br/><br/>" +
					  "This app contains some ads. If you want to remove that ads please buy our pro version with all unlocked themes and without advertisements.<br/><br/>" +
					  "If you are a minor under 12, you are prohibited from submitting any personal information to us.<br/><br/>" +
					  "If you have any questions about this privacy statement, the practices of this App, or your dealings with this Web App, you can contact: contact@themes.example<br/><br/>" +
					  "By using the App, you signify your acceptance of this Privacy Statement. If you are not comfortable with any policy described in this Privacy Statement, you may feel free to e-mail us with questions or concerns, but your only remedy is to discontinue use of the App. We reserve the right to modify this Privacy Statement at any time.<br/><br/>" +
					  "<b>Material Copyright</b><br/><br/>" +
					  "We are not using any copyrighted material in our any application. the wallpapers used in our applications are designed by our developers. Our research team will take care of it to not usage of any copyrighted material at any place of our application. So still if you have questions related to copyright of any material than drop a mail to us. we will sort out as per DMCA law.<br/><br/>" +
					  "<b>Third Party Advertising</b><br/><br/>" +
					  "We use third-party advertising companies to serve ads when you visit our applications. These companies may use information (not including your name, address, email address, or telephone number) about your visits to this and other applications in order to provide advertisements about goods and services of interest to you. If you would like more information about this practice and to know your choices about not having this information used by these companies," +
					  "<br/><br/><b> Acceptance of Terms of Use.</b><br/><br/>" +							
					  "Thank you for download this application. Access to the App is offered to you by Example Studio Ltd. subject to your acceptance of these Terms of Use. Please read these Terms of Use carefully before using or registering for the application, as your use of the application will constitute your agreement to be legally bound by and to comply with these Terms of Use.<br/> " +
					  "<br/><b> Access and Registration.</b><br/><br/>" +
					  "In order to use this App, you need the equipment necessary to connect to the World Wide Web (WWW), and the connection necessary to access the WWW. You are responsible for any fees associated with such connection or access (such as those charged by an Internet Service Provider (ISP) or telephone company). In order to make a purchase at the App or take advantage of some of the services and interactive features offered in the App, you will need to agreed with Example Studio Ltd. You agree that if you choose to register, you will: (a) provide accurate and complete information when prompted to do so by any registration form, and (b) maintain and update such information so it remains accurate and complete.<br/><br/>" +
					  "<b> Privacy.</b><br/><br/>" +
					  "Your privacy is important to Example Studio Ltd. All information gathered from you in connection with your use of Applications will be governed by the provisions of the Example Studio Ltd. Privacy Policy, which are incorporated into these Terms of Use by this reference.<br/><br/>" +
					  "<b>1. Intellectual Property and Rights to Access App.</b><br/><br/>" +
					  "<b>1.1 </b>Ownership. Example Studio Ltd. is the exclusive owner and proprietor of the all the web and mobile applications. This App Content and Code are owned by Example Studio Ltd. and/or its licensors and are protected by applicable domestic and international copyright and other intellectual property and proprietary rights and laws, and are offered to you, as they exist on the App, for limited use pursuant to these Terms of Use. You shall not copy, distribute, publish, perform, modify download, transmit, transfer, sell, or license, create derivative works from or based on, publicly display, frame, link, or in any other way exploit any of the Content or Code, in whole or in part, without the prior written permission of Example Studio Ltd. or the respective copyright holder.<br/><br/>"+
					  "<b>1.2 </b>Permitted Use. Example Studio Ltd. grants you a non-exclusive, non-transferable, limited right and license to access and use applications for your personal, non-commercial and recreational or informational purposes. You may view and privately display the Content on one device, and you may cache pages for the sole purpose of increasing the speed and efficiency with which you view. Except as expressly stated above, you are not conveyed any right or license by implication, otherwise in or under any patent, trademark, copyright, or proprietary right of Example Studio Ltd. or any third party. This license is limited to personal use only. No business entity is licensed to use this applications for any purpose.<br/><br/>"+
					  "<b>1.3 </b>Copyright Complaint. If you feel that any Content on the App infringes your copyrights, you may contact Example Studio Ltd. via mail.<br/><br/>"+
					  "<br/>Please be sure to include the following information: (a) a description of the copyrighted work you allege is being infringed upon (and registration information if such work is registered with the copyright office); (b) the location (including URL addresses where possible) of the allegedly infringing material on the App, (c) your signature (digital or hard-copy), (d) your address, telephone number, and e-mail address, and (e) a statement (notarized if possible and made under penalty of perjury that): (i) you are the copyright owner or are authorized to act on the copyright owner's behalf; (ii) you believe in good faith that the rights of the copyright owner are being infringed, and that the uses of the allegedly infringing material are not authorized (either by the copyright owner, its agents, or applicable law).")
);			
			imgContinue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The checkbox is read at tap time, so ticking and unticking before tapping
					// has no lasting effect.
					if (chkAgree.isChecked()) {
						// The flag is saved as the string "1" before Home starts.
						objPref.setSplash_flag("1");
						Intent i = new Intent(SplashTerms.this, Home.class);
						startActivity(i);
						// Finishing removes the terms screen, so Back from Home does not return
						// here.
						finish();
					} else {
						Toast.makeText(SplashTerms.this,
								"Please accept our terms and condition to continue.",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		} catch (Exception e) {
		}
	}
}
