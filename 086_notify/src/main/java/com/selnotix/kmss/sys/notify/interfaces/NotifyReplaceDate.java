package com.selnotix.kmss.sys.notify.interfaces;

import java.util.Date;

/**
 * A date replacement: the date and its format type (date, time, datetime, ...), formatted per
 * language when the message is built.
 */
public class NotifyReplaceDate {

	private Date date;

	private String type;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
