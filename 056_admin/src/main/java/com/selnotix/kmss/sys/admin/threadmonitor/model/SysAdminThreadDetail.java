/*
 * A mutable bean filled through its setters and read back either field by field or as a single
 * JSON object from toJson.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.model;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * The request a busy HTTP thread is serving: who asked, from where, for which url and since when.
 */
public class SysAdminThreadDetail {

	/**
	 * Remains 0 until setThreadId is called, so an unset id cannot be told apart from thread id 0.
	 */
	private long threadId;

	private String threadName;

	private String ip;

	private String url;

	private String user;

	private Date time;

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("threadId", threadId);
		json.put("threadName", threadName);
		json.put("ip", ip);
		json.put("url", url);
		json.put("user", user);
		// The time is sent as epoch milliseconds rather than as date text. For example, a Date one
		// second after the epoch becomes 1000. A missing time is passed as null.
		json.put("time", time == null ? null : Long.valueOf(time.getTime()));
		return json;
	}
}
