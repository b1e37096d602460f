/*
 * Builds the iCalendar text of a meeting request from a uid, summary, location, organizer and
 * start and end times set through setters. buildIcsContent writes one VEVENT with CRLF line ends
 * and escapes the free-text fields. toJson and fromJson carry the same values, storing the times
 * as epoch milliseconds, so an invitation can be written out and rebuilt later.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.sf.json.JSONObject;

/**
 * A calendar invitation sent with a mail: the event is added to the message as a text/calendar
 * (iCalendar, METHOD:REQUEST) part.
 */
public class MailIcsInfo {

	private String uid;

	private String summary;

	private String location;

	private String organizer;

	private Date startTime;

	private Date endTime;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The iCalendar text of the event, with the given text as its description.
	 */
	public String buildIcsContent(String description) {
		// An unset start means the time of the call, and an unset end falls back to the start,
		// giving an event of zero length.
		Date start = startTime == null ? new Date() : startTime;
		Date end = endTime == null ? start : endTime;
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCALENDAR\r\n");
		sb.append("PRODID:-//sys-notify//mail//EN\r\n");
		sb.append("VERSION:2.0\r\n");
		sb.append("METHOD:REQUEST\r\n");
		sb.append("BEGIN:VEVENT\r\n");
		// Without a uid, the start's epoch milliseconds as decimal text serve as the UID.
		sb.append("UID:").append(StringUtil.isNull(uid) ? String.valueOf(start.getTime()) : uid)
				.append("\r\n");
		sb.append("DTSTAMP:").append(format(new Date())).append("\r\n");
		sb.append("DTSTART:").append(format(start)).append("\r\n");
		sb.append("DTEND:").append(format(end)).append("\r\n");
		if (StringUtil.isNotNull(organizer)) {
			// The organizer goes in after MAILTO: unescaped, unlike location, summary and
			// description.
			sb.append("ORGANIZER:MAILTO:").append(organizer).append("\r\n");
		}
		if (StringUtil.isNotNull(location)) {
			sb.append("LOCATION:").append(escape(location)).append("\r\n");
		}
		if (StringUtil.isNotNull(summary)) {
			sb.append("SUMMARY:").append(escape(summary)).append("\r\n");
		}
		if (StringUtil.isNotNull(description)) {
			sb.append("DESCRIPTION:").append(escape(description)).append("\r\n");
		}
		sb.append("END:VEVENT\r\n");
		sb.append("END:VCALENDAR\r\n");
		return sb.toString();
	}

	private static String format(Date date) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. With the UTC zone
		// the literal Z suffix is correct, so 14:05:09 UTC prints as the date digits followed by
		// T140509Z.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String escape(String text) {
		// Backslash is doubled first so the backslashes added for ; and , are not doubled again.
		// CRLF is replaced before LF so a CRLF becomes one \n. For example, a;b then CRLF then c
		// yields a\;b\nc.
		return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
				.replace("\r\n", "\\n").replace("\n", "\\n");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("uid", StringUtil.getString(uid));
		json.put("summary", StringUtil.getString(summary));
		json.put("location", StringUtil.getString(location));
		json.put("organizer", StringUtil.getString(organizer));
		// Times are stored only when set, so fromJson leaves a missing one null.
		if (startTime != null) {
			json.put("startTime", startTime.getTime());
		}
		if (endTime != null) {
			json.put("endTime", endTime.getTime());
		}
		return json;
	}

	public static MailIcsInfo fromJson(JSONObject json) {
		MailIcsInfo info = new MailIcsInfo();
		info.setUid(json.optString("uid", null));
		info.setSummary(json.optString("summary", null));
		info.setLocation(json.optString("location", null));
		info.setOrganizer(json.optString("organizer", null));
		// Only keys that are present are read, so JSON without times rebuilds an object whose
		// buildIcsContent uses the current time.
		if (json.containsKey("startTime")) {
			info.setStartTime(new Date(json.getLong("startTime")));
		}
		if (json.containsKey("endTime")) {
			info.setEndTime(new Date(json.getLong("endTime")));
		}
		return info;
	}
}
