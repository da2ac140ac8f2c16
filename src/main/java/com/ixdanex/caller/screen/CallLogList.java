/*
 * Shows the newest call-log entries, up to a hundred, in a list with four tabs: all calls,
 * incoming, outgoing and missed. onCreateView binds the tab views and then runs getCallDetails,
 * which reads the call log provider once and fills four in-memory lists. The list view starts on
 * the full list. onClick only swaps which of those lists backs a new adapter and which tab
 * indicator is visible, so the provider is not queried again when tabs change.
 */
package com.ixdanex.caller.screen;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdanex.caller.screen.bean.CallData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogList extends Fragment implements View.OnClickListener {
	private ListView listview = null;
	private String callType = null;
	private String phoneNumber = null;
	private String callDate = null;
	private String callDuration = null;
	private String callname=null;
	private Date callDateTime = null;
	/**
	 * Holds every row read from the call log, in provider order. Rows whose type is none of the
	 * three handled ones land only here, with a null direction.
	 */
	private List<CallData> list = new ArrayList<CallData>();
	/**
	 * Filled alongside list in getCallDetails, and holds only rows of one call type.
	 */
	private List<CallData> outlist = new ArrayList<CallData>();
	private List<CallData> inlist = new ArrayList<CallData>();
	private List<CallData> missedlist = new ArrayList<CallData>();
	
	TextView all,incoming,outgoing,missed;
	View allview,outview,inview,missview;
	ConnectionDetector cd;
	ArrayList<CallData> newoutlist = new ArrayList<CallData>();
	ArrayList<CallData> newinlist = new ArrayList<CallData>();
	ArrayList<CallData> newmissedlist = new ArrayList<CallData>();
	ArrayList<CallData> newalllist = new ArrayList<CallData>();
	int count=0;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	CallerPrefs objPref;
	public CallLogList() {
	}
	
	private Context context=null;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.activity_main, container, false);
		cd = new ConnectionDetector(getActivity());	
		objPref=new CallerPrefs(getActivity());
		listview = (ListView) view.findViewById(R.id.listView_calldata);
		all=(TextView)view.findViewById(R.id.all);
		incoming=(TextView)view.findViewById(R.id.incoming);
		outgoing=(TextView)view.findViewById(R.id.outgoing);
		missed=(TextView)view.findViewById(R.id.missed);
		
		allview=view.findViewById(R.id.allview);
		outview=view.findViewById(R.id.outview);
		inview=view.findViewById(R.id.inview);
		missview=view.findViewById(R.id.missview);
		
		all.setOnClickListener(this);
		incoming.setOnClickListener(this);
		outgoing.setOnClickListener(this);
		missed.setOnClickListener(this);

		// Any failure here, including in getCallDetails or ad loading, is swallowed so the
		// inflated view is still returned, possibly with an empty list.
		try {
			Home.notificationtime.setText("Call Log");
			// The banner is requested only when a connection exists and the stored in-app purchase
			// flag is false.
			if (cd.isConnectingToInternet()) {
				if(!objPref.isIsinapppro()) {
					Home.loadBannerAd();
				}
		    }
			
			// Must run before the adapter is built, since the adapter is handed the list this call
			// fills.
			getCallDetails();
			CustomAdapter adapter = new CustomAdapter(getActivity(), list);
			listview.setAdapter(adapter);
		} catch (Exception e) {
		}
		return view;
	}

	public void getCallDetails() {
		// Sort order with a limit clause appended, so newest calls come first and at most 100 rows
		// are returned.
		String strOrder = android.provider.CallLog.Calls.DATE + " DESC limit 100";
		Uri.parse("content://call_log/calls/");
		Cursor managedCursor=null;
		try {
			managedCursor = getActivity().getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null, strOrder);
			int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
			int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
			// the duration column, in seconds
			int duration = managedCursor
					.getColumnIndex(CallLog.Calls.DURATION);
			int name=managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

			// Each row is read into the shared fields and then copied into a new CallData, so
			// afterwards the fields hold only the last row.
			while (managedCursor.moveToNext()) {
				
				
				phoneNumber = managedCursor.getString(number);
				callType = managedCursor.getString(type);
				callDate = managedCursor.getString(date);
				callname=managedCursor.getString(name);
				// The date column holds epoch milliseconds as text. A non-numeric value throws
				// here, and the outer catch stops reading while keeping rows already added.
				callDateTime = new Date(Long.valueOf(callDate));
				callDuration = managedCursor.getString(duration);
				String dir = null;
				String contactId=null;
				// For example, a type of 1 equals INCOMING_TYPE and goes to inlist, while a type
				// outside the three cases leaves dir null.
				int dircode = Integer.parseInt(callType);
				switch (dircode) {
				case CallLog.Calls.OUTGOING_TYPE:
					dir = "OUTGOING";
					outlist.add(new CallData(dir, phoneNumber, callDateTime,callDuration+"",callname,contactId));
					break;
				case CallLog.Calls.INCOMING_TYPE:
					dir = "INCOMING";
					inlist.add(new CallData(dir, phoneNumber, callDateTime,callDuration,callname,contactId));
					break;
				case CallLog.Calls.MISSED_TYPE:
					dir = "MISSED";
					missedlist.add(new CallData(dir, phoneNumber, callDateTime,callDuration,callname,contactId));
					break;
				
				}

				// A separate CallData object goes into the full list, so the full list and the
				// subset never share an instance.
				CallData calldata = new CallData(dir, phoneNumber, callDateTime,callDuration,callname,contactId);
				list.add(calldata);
			}
		} catch (Exception e) {
		} finally {
			// The cursor is closed even when reading fails partway.
			if (managedCursor != null) {
				managedCursor.close();
			}
		}
	}
	
	
	/**
	 * Looks up the contact whose phone matches the number by URL-encoding it into a filter URI,
	 * and returns the _ID of the first match. It returns null when nothing matches or the query
	 * throws.
	 */
	private String getContactIdFromNumber( String contactNumber){
	     String[] projection = new String[] {
	                    ContactsContract.PhoneLookup._ID               
	  };

	  String contactId=null;
	  try{
	 Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
       Uri.encode(contactNumber));
	  Cursor cursor = getActivity().getContentResolver().query(contactUri,
	                    projection, null, null, null);
	  if (cursor.moveToFirst()) {
	        contactId = cursor.getString(cursor
	                .getColumnIndex(ContactsContract.PhoneLookup._ID));
	  }
	  }catch(Exception e){
		  
	  }
	  return contactId;
	}

	/**
	 * Tabs are told apart by reference equality with the four text views. Each branch shows only
	 * its own indicator view and rebuilds an adapter over the matching prebuilt list.
	 */
	@Override
	public void onClick(View v) {
		
		if(v==all)
		{
			try {
				allview.setVisibility(View.VISIBLE);
				inview.setVisibility(View.GONE);
				outview.setVisibility(View.GONE);	
				missview.setVisibility(View.GONE);		
				CustomAdapter adapter = new CustomAdapter(getActivity(), list);
				listview.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
		else if(v==incoming)
		{
			try {
				allview.setVisibility(View.GONE);
				inview.setVisibility(View.VISIBLE);
				outview.setVisibility(View.GONE);	
				missview.setVisibility(View.GONE);	
				CustomAdapter adapter = new CustomAdapter(getActivity(), inlist);
				listview.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
		else if(v==outgoing)
		{
			try {
				allview.setVisibility(View.GONE);
				inview.setVisibility(View.GONE);
				outview.setVisibility(View.VISIBLE);	
				missview.setVisibility(View.GONE);	
				CustomAdapter adapter = new CustomAdapter(getActivity(), outlist);
				listview.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
		else if(v==missed)
		{
			try {
				allview.setVisibility(View.GONE);
				inview.setVisibility(View.GONE);
				outview.setVisibility(View.GONE);	
				missview.setVisibility(View.VISIBLE);	
				CustomAdapter adapter = new CustomAdapter(getActivity(), missedlist);
				listview.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
		
	}

}
