/*
 * Holds email-channel settings for one notification (extra recipient addresses, sender, body
 * format, attachments and calendar-invite info) and converts them to and from JSON so a queued
 * email can be rebuilt. toJson and fromJson must use the same keys; attachments are not written to
 * the JSON, so a context restored from it carries none.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.MailAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ProviderContext;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class MailContext implements ProviderContext {
	/**
	 * Value to put in mailFormat for an HTML body.
	 */
	public static String MAIL_FORMAT_HTML="HTML";
	
	@Override
	public String getType() {
		// "email" is the queue entry type and the provider-map key NotifyExecutor uses.
		return "email";
	}

	/**
	 * 转化为json对象
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		json.accumulate("type", getType());
		json.accumulate("asynch", isAsynch());
		json.accumulate("extendEmail", getExtendEmail());
		json.accumulate("mailFrom", StringUtil.getString(getMailFrom()));
		json.accumulate("mailFormat", StringUtil.getString(getMailFormat()));
		// Written only when present, matching fromJson, which reads it only when the key exists.
		if (mailIcsInfo!=null) {
			json.accumulate("mailIcsInfo", mailIcsInfo.toJson());
		}
		return json;
	}
	
	@Override
	public void fromJson(JSONObject json) {
		// asynch, mailFrom and mailFormat must be present in the JSON; json-lib getters throw when
		// a key is missing.
		setAsynch(json.getBoolean("asynch"));
		// A null list is stored as JSONNull by toJson, so in that case extendEmail stays unset.
		if (!(json.get("extendEmail") instanceof JSONNull))
			setExtendEmail((List)json.get("extendEmail"));
		setMailFrom(json.getString("mailFrom"));
		setMailFormat(json.getString("mailFormat"));
		if(json.containsKey("mailIcsInfo")){
			setMailIcsInfo(MailIcsInfo.fromJson(json.getJSONObject("mailIcsInfo")));
		}
	}	

	@Override
	public boolean isAsynch() {
		return asynch;
	}

	/**
	 * Defaults to true until set otherwise.
	 */
	private boolean asynch = true;
	private List<String> extendEmail;
	private String mailFrom;
	MailAttachment[] mailAttachments;
	private String mailFormat;

	@Override
	public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}

	public List<String> getExtendEmail() {
		return extendEmail;
	}

	public void setExtendEmail(List<String> extendEmail) {
		this.extendEmail = extendEmail;
	}
	
	public void setMailFrom(String mailFrom){
		this.mailFrom = mailFrom;
	}

	public String getMailFrom(){
		return mailFrom;
	}
	public void setMailAttachments(MailAttachment[] mailAttachments){
		this.mailAttachments = mailAttachments;
	}
	
	public MailAttachment[] getMailAttachments(){
		return mailAttachments;
	}

	public void setMailFormat(String mailFormat){
		this.mailFormat=mailFormat;
	}
	
	public String getMailFormat(){
		return this.mailFormat;
	}
	
		
	public void setMailIcsInfo(MailIcsInfo mailIcsInfo){
		this.mailIcsInfo=mailIcsInfo;
	}
	
	public MailIcsInfo getMailIcsInfo(){
		return this.mailIcsInfo;
	}
	
	private MailIcsInfo mailIcsInfo=null;	
}
