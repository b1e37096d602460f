/*
 * Extends the base notify context with what a send needs: recipients, a message key, optional
 * ready content and text replacements for %key% placeholders in the template. It also holds the
 * document creator, one extra parameter and a press flag. Task-based constructors take the main
 * model; process-based ones pass a null main model to the base. setNotifyMessageKey lets a
 * NotifyMessageKey prepared elsewhere fill the key and replacements in one call.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyContext extends BaseNotifyContext {

	private List<SysOrgElement> notifyTargets;

	private String msgKey;
	
	/**
	 * 消息替换定义
	 * key为消息模板中要替换的占位名(模板中写作%key%),NotifyTextHolder为替换值
	 */
	private Map<String, NotifyTextHolder> replaceHolderMap = null;
	private String content;

	public NotifyContext(IBaseModel mainModel, List<SysOrgElement> notifyTargets, String msgKey, String notifyType,
			int notifyFlag, TaskInstance task, String notifyLevel) {
		super(mainModel, task, notifyType, notifyFlag, notifyLevel);
		this.notifyTargets = notifyTargets;
		this.msgKey = msgKey;
	}

	/**
	 * Shorter constructors leave msgKey null, to be set later with setMsgKey or
	 * setNotifyMessageKey.
	 */
	public NotifyContext(IBaseModel mainModel, List<SysOrgElement> notifyTargets, String notifyType, int notifyFlag,
			TaskInstance task, String notifyLevel) {
		this(mainModel, notifyTargets, null, notifyType, notifyFlag, task, notifyLevel);
	}

	public NotifyContext(List<SysOrgElement> notifyTargets, String msgKey, String notifyType, int notifyFlag,
			ProcessInstance process, String notifyLevel) {
		super(null, process, notifyType, notifyFlag, notifyLevel);
		this.notifyTargets = notifyTargets;
		this.msgKey = msgKey;
	}

	public NotifyContext(List<SysOrgElement> notifyTargets, String notifyType, int notifyFlag, ProcessInstance process, String notifyLevel) {
		this(notifyTargets, null, notifyType, notifyFlag, process, notifyLevel);
	}

	public void setNotifyTargets(List<SysOrgElement> notifyTargets) {
		this.notifyTargets = notifyTargets;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	/**
	 * 设置文本替换的项,例如模板中为%msgReplacedText1%时传入key=msgReplacedText1
	 */
	public void putReplaceText(String key,String value) {
		// A plain string is wrapped in a NotifyTextHolder with empty fdLangs; putting an existing
		// key again replaces its holder.
		getReplaceHolderMap().put(key, new NotifyTextHolder(value));
	}
	
	public void putReplaceText(String key,NotifyTextHolder holder) {
		getReplaceHolderMap().put(key, holder);
	}
	
	/**
	 * Created lazily, so this never returns null and both put methods write into the same map.
	 */
	public Map<String, NotifyTextHolder> getReplaceHolderMap() {
		if(replaceHolderMap == null){
			replaceHolderMap = new HashMap<String, NotifyTextHolder>();
		}
		return replaceHolderMap;
	}
	/**
	 * Unlike getReplaceHolderMap, this is not lazily filled and returns null when the constructor
	 * or setter got null.
	 */
	public List<SysOrgElement> getNotifyTargets() {
		return notifyTargets;
	}

	public String getMsgKey() {
		return msgKey;
	}
	
	/**
	 * Overwrites msgKey but merges the replacements: entries already put here stay unless
	 * messageKey has the same key, in which case its holder wins. messageKey must not be null.
	 */
	public void setNotifyMessageKey(NotifyMessageKey messageKey) {
		this.msgKey = messageKey.getMsgKey();
		this.getReplaceHolderMap().putAll(messageKey.getReplaceHolderMap());
	}
	
	private SysOrgPerson docCreator = null;
	
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}
	
	/**
	 * 可附加的通知参数
	 */
	private String parameter1;

	public String getParameter1() {
		return parameter1;
	}

	public void setParameter1(String parameter1) {
		this.parameter1 = parameter1;
	}
	
	/**
	 * 是否催办
	 */
	private boolean isPress = false;

	public boolean isPress() {
		return isPress;
	}

	public void setPress(boolean isPress) {
		this.isPress = isPress;
	}
	
}
