/*
 * Carries a resource name and its {md5, timestamp} JSON from Md5Cache.put on one node to
 * Md5Cache.update on the others.
 */
package com.selnotix.kmss.sys.mobile.md5;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import net.sf.json.JSONObject;

public class Md5Message implements IMessage {
	private static final long serialVersionUID = -4869520161346450019L;

	private String name;
	
	private JSONObject message;

	public Md5Message(String name, JSONObject jsonMsg) {
		this.name = name;
		this.message = jsonMsg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getMessage() {
		return message;
	}

	public void setMessage(JSONObject message) {
		this.message = message;
	}
	
}
