/*
 * Inflates the popup option layout and binds its keypad, contacts, speaker and mute images by id;
 * no listeners are set, so the screen only displays them.
 */
package com.ixdanex.caller.screen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

public class PopupOptions extends Activity {

	ImageView keypad, contact, speaker, mute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupoption);
		Log.e("TAG", "popup called...");
		keypad = (ImageView) findViewById(R.id.keypad);
		contact = (ImageView) findViewById(R.id.contacts);
		speaker = (ImageView) findViewById(R.id.loudspeaker);
		mute = (ImageView) findViewById(R.id.mute);

	}

}
