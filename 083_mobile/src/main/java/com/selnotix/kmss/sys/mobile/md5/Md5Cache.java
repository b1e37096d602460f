/*
 * Holds a process-wide map from resource name to an {md5, timestamp} JSON entry, shared across
 * cluster nodes. put records a local value stamped with database time and broadcasts it. update
 * applies values received from other nodes, keeping whichever entry has the newer timestamp.
 */
package com.selnotix.kmss.sys.mobile.md5;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.util.DbUtils;

import net.sf.json.JSONObject;

public class Md5Cache {
	
	private static JSONObject cache = new JSONObject();
	
	public static void put(String name, String md5) {
		JSONObject json = new JSONObject();
		json.put("md5", md5);
		synchronized (Md5Cache.class) {
			// Database time gives every node the same clock, so timestamps from different nodes
			// can be compared in update.
			json.put("timestamp", DbUtils.getDbTimeMillis());
			cache.put(name, json);
		}
		// The broadcast happens outside the lock; if it fails, the error is printed and the local
		// entry stays.
		try {
			MessageCenter.getInstance().sendToOther(new Md5Message(name, json));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized String get(String name) {
		String md5 = null;
		if (cache.containsKey(name)) {
			JSONObject json = cache.getJSONObject(name);
			md5 = json.getString("md5");
		}
		return md5;
	}
	
	public static synchronized void update(Md5Message md5Message) {
		String name = md5Message.getName();
		if (cache.containsKey(name)) {
			JSONObject newJson = md5Message.getMessage();
			JSONObject curJson = cache.getJSONObject(name);
			// The comparison is strictly greater, so an equal timestamp keeps the current entry.
			if (newJson.getLong("timestamp") > curJson.getLong("timestamp")) {
				//时间戳较大，更新该key
				cache.put(name, md5Message.getMessage());
			}
		} else {
			cache.put(name, md5Message.getMessage());
		}
	}

}
