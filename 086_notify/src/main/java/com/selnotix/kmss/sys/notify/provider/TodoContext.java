package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ProviderContext;

import net.sf.json.JSONObject;

/**
 * To-do channel options. A context starts synchronous; the provider marks it asynchronous when
 * it moves the sending to the queue, and the flag travels with the queued record.
 */
public class TodoContext implements ProviderContext {

	private boolean asynch = false;

	@Override
	public String getType() {
		return "todo";
	}

	@Override
	public boolean isAsynch() {
		return asynch;
	}

	@Override
	public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.accumulate("type", getType());
		json.accumulate("asynch", isAsynch());
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		setAsynch(json.getBoolean("asynch"));
	}
}
