package com.ixdanex.caller.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

/**
 * Buys the one theme named by the "theme_id" extra, whose title is in Common.dialog_title; tells
 * the result and closes.
 */
public class InAppBuy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseAdapter objDb = new DatabaseAdapter(this);
		String themeid = getIntent().getStringExtra("theme_id");
		// The theme must already be in the local database. Its first match supplies the store
		// product id.
		String productid = objDb.getThemeById(themeid).get(0).getProductid();
		if (BillingService.purchase(this, productid)) {
			// The purchase is recorded before resume_flag is raised, so whoever reacts to the flag
			// already sees the theme as bought.
			objDb.addPurchaseTheme(themeid);
			Common.resume_flag = 1;
			Toast.makeText(this, Common.dialog_title + " is unlocked.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, Common.dialog_title + " was not purchased.", Toast.LENGTH_LONG).show();
		}
		// This activity has no layout and finishes whatever the outcome.
		finish();
	}
}
