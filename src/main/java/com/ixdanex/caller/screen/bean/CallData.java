package com.ixdanex.caller.screen.bean;

import java.util.Date;

/**
 * One call-log row: direction (INCOMING, OUTGOING, MISSED or null), number, date, duration in
 * seconds, cached name and contact id.
 */
public class CallData {

	/**
	 * Duration holds seconds as a string, and the adapter appends " sec". The call type may be
	 * null.
	 */
	private String calltype, callnumber, callduration, callname, contactid;
	private Date calldatetime;

	/**
	 * The argument order differs from the field order: the date comes third.
	 */
	public CallData(String calltype, String callnumber, Date calldatetime,
			String callduration, String callname, String contactid) {
		this.calltype = calltype;
		this.callnumber = callnumber;
		this.calldatetime = calldatetime;
		this.callduration = callduration;
		this.callname = callname;
		this.contactid = contactid;
	}

	public String getCalltype() {
		return calltype;
	}

	public String getCallnumber() {
		return callnumber;
	}

	public Date getCalldatetime() {
		return calldatetime;
	}

	public String getCallduration() {
		return callduration;
	}

	public String getCallname() {
		return callname;
	}
}
