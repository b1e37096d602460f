/*
 * Holds mobile-channel settings for one notification (extra phone numbers, priority, module source
 * and scene) and converts part of them to and from JSON for the queue. Only type, asynch,
 * extendMobile and priority go into the JSON; moduleSource and scene are not restored by fromJson.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ProviderContext;

import java.util.List;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class MobileContext implements ProviderContext {
	@Override
	public String getType() {
		// "mobile" is the queue entry type and the provider-map key NotifyExecutor uses.
		return "mobile";
	}

	/**
	 * 转化为json对象
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		json.accumulate("type", getType());
		json.accumulate("asynch", isAsynch());
		json.accumulate("extendMobile", getExtendMobile());
		json.accumulate("priority", getPriority());
		return json;
	}

	
	@Override
	public void fromJson(JSONObject json) {
		setAsynch(json.getBoolean("asynch"));
		// A null list is written as JSONNull, so in that case extendMobile stays unset.
		if (!(json.get("extendMobile") instanceof JSONNull))
			setExtendMobile((List)json.get("extendMobile"));
		// priority must be in the JSON, or getInt throws; toJson always writes it.
		setPriority(json.getInt("priority"));
	}

	@Override
	public boolean isAsynch() {
		return asynch;
	}

	private boolean asynch = true;
	private List<String> extendMobile;

	@Override
	public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}

	public List<String> getExtendMobile() {
		return extendMobile;
	}

	public void setExtendMobile(List<String> extendMobile) {
		this.extendMobile = extendMobile;
	}
	
	public void setPriority(int priority){
		this.priority = priority;
	}
	
	public int getPriority(){
		return this.priority;
	}

	/**
	 * Defaults to 0 when never set.
	 */
	private int priority = 0;
	
	private String moduleSource;
	private String scene;
	
	public String getModuleSource() {
		return moduleSource;
	}

	public void setModuleSource(String moduleSource) {
		this.moduleSource = moduleSource;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}
	
}
