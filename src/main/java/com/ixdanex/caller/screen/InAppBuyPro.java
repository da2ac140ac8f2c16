package com.ixdanex.caller.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.BillingService;

/**
 * Buys the pro upgrade, which unlocks every theme and removes the ads; tells the result and closes.
 */
public class InAppBuyPro extends Activity {

	/**
	 * This is the store product id of the pro upgrade and must match the product set up in the
	 * store.
	 */
	static final String PRODUCT_ID = "inapppro";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallerPrefs objPref = new CallerPrefs(this);
		if (BillingService.purchase(this, PRODUCT_ID)) {
			// Pro is kept only in CallerPrefs. No theme rows are written for it.
			objPref.setIsinapppro(true);
			Common.resume_flag = 1;
			Toast.makeText(this, "Thank you, all themes are unlocked.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "The purchase was not completed.", Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
