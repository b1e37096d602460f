/*
 * Carrier contract for one notification. It holds the text (subject, self subject JSON, link
 * subject, content) and links for desktop, mobile and pad. It also holds a key with two
 * parameters, a raw target list, bundle and replace text, level, creator, extended content, app
 * type and receiver, and an end time. fromJson and toJson rebuild it from a JSONObject and write
 * it back to one. getExtendContext returns a provider-specific ProviderContext, typed by the class
 * passed in.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface NotifyContext {

	// ----------------------短信内容---------------------------
	public String getSubject();

	public void setSubject(String subject);

	public JSONObject getSelfSubject();

	public void setSelfSubject(JSONObject selfSubject);

	public String getNotifyType();

	public void setNotifyType(String notifyType);

	public String getLinkSubject();

	public void setLinkSubject(String linkSubject);

	public String getContent();

	public void setContent(String content);

	public String getLink();

	public void setLink(String link);

	public String getMobileLink();

	public void setMobileLink(String mobileLink);

	public String getPadLink();

	public void setPadLink(String padLink);

	public int getFlag();

	public void setFlag(int flag);

	public String getKey();

	public void setKey(String key);

	public String getParameter1();

	public void setParameter1(String parameter1);

	public String getParameter2();

	public void setParameter2(String parameter2);

	/**
	 * The target list is raw, so element types are not enforced by the compiler.
	 */
	public List getNotifyTarget();

	public void setNotifyTarget(List notifyTarget);

	public String getFdBundle();

	public void setFdBundle(String fdBundle);
	
	public String getFdReplaceText();

	public void setFdReplaceText(String replaceText);

	public <T extends ProviderContext> T getExtendContext(Class<T> provider);

	public void fromJson(JSONObject jsonObject);

	public JSONObject toJson();

	public Integer getFdLevel();

	public void setFdLevel(Integer fdLevel);

	public SysOrgPerson getDocCreator();

	public void setDocCreator(SysOrgPerson docCreator);

	public JSONArray getFdExtendContent();

	public void setFdExtendContent(JSONArray jsonArray);

	/**
	 * Adds one extended entry, whereas setFdExtendContent replaces the whole JSONArray.
	 */
	public void addFdExtendContent(NotifyExtendContent content);

	public void setNotAsynchProviderKey(String key);

	public String getNotAsynchProviderKey();

	public String getFdAppType();

	public void setFdAppType(String fdAppType);

	public String getFdAppReceiver();

	public void setFdAppReceiver(String fdAppReceiver);
	
	/**
	 * Returns a boxed Boolean rather than a primitive.
	 */
	public Boolean isFdNotifyEKP();
	
	public void setFdNotifyEKP(Boolean fdNotifyEKP);

	public void setFdAnonymous(Boolean fdAnonymous);

	/**
	 * The end time is passed in and returned as a Long timestamp.
	 */
	public void setFdEndTime(Long timestamp);

	public Long getFdEndTime();

}
