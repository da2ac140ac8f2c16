/*
 * Builds the Contacts tab when its view is created: it sets Home's heading, asks Home for a banner
 * ad, loads the phone numbers into Common's shared contact list and binds a ContactAdapter over
 * that list. After that, each edit of the search box calls the adapter's filter with the whole
 * current text. getContacts must run before the adapter is made, because the adapter is built from
 * Common.getArListContact.
 */
package com.ixdanex.caller.screen;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdanex.caller.screen.bean.ContactBean;

import java.util.ArrayList;

/**
 * Contacts tab: the phone's contacts with the theme each one has; the search box filters them by
 * name.
 */
public class ContactList extends Fragment {

	ListView contactList;
	EditText search;
	ContactAdapter objAdapter;
	ConnectionDetector cd;
	CallerPrefs objPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contactlist, container, false);
		contactList = (ListView) view.findViewById(R.id.contactlist);
		search = (EditText) view.findViewById(R.id.edtSearch);
		cd = new ConnectionDetector(getActivity());
		objPref = new CallerPrefs(getActivity());
		try {
			Home.notificationtime.setText("Contacts");
			// Both checks must pass: an offline device, or one whose CallerPrefs flag records the
			// pro upgrade, gets no ad.
			if (cd.isConnectingToInternet() && !objPref.isIsinapppro()) {
				Home.loadBannerAd();
			}
			// The list is stored in Common and then read back from it for the adapter, so the tab
			// shows exactly what Common holds after this load.
			Common.setArListContact(getContacts());
			objAdapter = new ContactAdapter(getActivity(), Common.getArListContact());
			contactList.setAdapter(objAdapter);

			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// afterTextChanged is used so the filter gets the finished text; clearing the
					// box passes an empty string.
					objAdapter.filter(s.toString());
				}
			});
		} catch (Exception e) {
		}
		return view;
	}

	/**
	 * Reads every phone number of the phone's contacts, sorted by name, with the contact's Uri for
	 * its photo.
	 */
	private ArrayList<ContactBean> getContacts() {
		ArrayList<ContactBean> arList = new ArrayList<ContactBean>();
		// Phone.CONTENT_URI has one row per number, so a contact with two numbers gives two beans.
		Cursor cursor = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		try {
			int name = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int number = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			while (cursor.moveToNext()) {
				arList.add(new ContactBean(cursor.getString(name), cursor.getString(number),
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
								cursor.getLong(id))));
			}
		} finally {
			cursor.close();
		}
		return arList;
	}
}
