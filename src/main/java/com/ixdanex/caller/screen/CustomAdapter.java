/*
 * Adapts a list of CallData to call-log rows. getView inflates calllogrow only when ListView
 * offers no recycled row, then overwrites all five texts from the item at that position, so a
 * reused row keeps no old values.
 */
package com.ixdanex.caller.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdanex.caller.screen.bean.CallData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Call-log rows: the name, or the number when the call has none, then number, type, date and
 * duration.
 */
public class CustomAdapter extends BaseAdapter {

	private List<CallData> listdata;
	private LayoutInflater mInflater;
	/**
	 * Day, short month and year, as in 05 Mar 2024; getView appends the 12-hour time after it.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

	public CustomAdapter(Context context, List<CallData> calldata) {
		listdata = calldata;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list given to the constructor
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calllogrow, parent, false);
		}
		CallData calldata = listdata.get(position);
		String name = calldata.getCallname();
		// A null name and an empty name both fall back to the number.
		if (name == null || name.equals("")) {
			name = calldata.getCallnumber();
		}
		// The time is shown in 12-hour form, for example 3:05 PM.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calldata.getCalldatetime());
		// The minute is zero-padded; CallLogTest expects a call at 0:05 to read 12:05 AM.
		String time = Common.getHourIn12Format(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ String.format("%02d", calendar.get(Calendar.MINUTE)) + " "
				+ Common.getAMPM(calendar);

		((TextView) convertView.findViewById(R.id.textView_callname)).setText(name);
		((TextView) convertView.findViewById(R.id.textView_callnumber)).setText(calldata.getCallnumber());
		((TextView) convertView.findViewById(R.id.textView_calltype)).setText(calldata.getCalltype());
		((TextView) convertView.findViewById(R.id.textView_calldate)).setText(
				sdf.format(calldata.getCalldatetime()) + " " + time);
		((TextView) convertView.findViewById(R.id.textView_callduration)).setText(
				calldata.getCallduration() + " sec");
		return convertView;
	}
}
