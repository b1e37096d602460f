/*
 * Holds everything needed to send one to-do item: where it comes from (app, model and record id),
 * what it shows (subject plus web, mobile and pad links), how it is handled (type, key, level, two
 * free parameters), who created it and when, who receives it, and a JSON array of extension info.
 * The class does no work itself; a caller fills it through the setters and a sender reads it back
 * through the getters, so anything never set stays null, or 0 for the two int fields.
 */
package com.selnotix.kmss.sys.notify.util;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * 待办构造<br>
 */
public class SysNotifySendTodoContext {

	/**
	 * 应用名称
	 */
	private String fdAppName;
	/**
	 * 模块名称
	 */
	private String fdModelName;
	/**
	 * 流程ID
	 */
	private String fdModelId;
	/**
	 * 待办标题
	 */
	private String fdSubject;
	/**
	 * 待办链接（web端）
	 */
	private String fdLink;
	/**
	 * 待办移动链接（移动端）
	 */
	private String fdMobileLink;
	/**
	 * 待办Pad链接（Pad端）
	 */
	private String fdPadLink;
	/**
	 * 待办处理类型
	 */
	private int fdType;
	/**
	 * 流程PK，SysNotifyTodo对象中的keyType属性值
	 */
	private String fdKey;
	/**
	 * 参数1
	 */
	private String param1;
	/**
	 * 参数2
	 */
	private String param2;
	/**
	 * 创建人称谓
	 */
	private String docCreatorName;
	/**
	 * 创建人
	 */
	private SysOrgPerson docCreator;
	/**
	 * 创建时间
	 */
	private Long docCreateTime;
	/**
	 * 处理等级
	 */
	private int fdLevel;
	/**
	 * 发送目标（其它应用可用此传递userNames）
	 */
	private List<SysOrgElement> targets;
	/**
	 * 待办扩展信息：url类型的{\"url-type\":\"download\"}
	 */
	private JSONArray fdExtendContent;

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdLink() {
		return fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	public String getFdMobileLink() {
		return fdMobileLink;
	}

	public void setFdMobileLink(String fdMobileLink) {
		this.fdMobileLink = fdMobileLink;
	}
	
	public String getFdPadLink() {
		return fdPadLink;
	}

	public void setFdPadLink(String fdPadLink) {
		this.fdPadLink = fdPadLink;
	}

	/**
	 * fdType is a primitive int, so a context whose type was never set reports 0, and a reader
	 * cannot tell that apart from an explicit 0; fdLevel below behaves the same way.
	 */
	public int getFdType() {
		return fdType;
	}

	public void setFdType(int fdType) {
		this.fdType = fdType;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * The time is a boxed Long and stays null until set, so unboxing it into a long without a null
	 * check throws NullPointerException.
	 */
	public Long getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Long docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public int getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(int fdLevel) {
		this.fdLevel = fdLevel;
	}

	/**
	 * The JSON array is stored and returned by reference, so edits a caller makes to it after
	 * setting it are seen by every later reader.
	 */
	public JSONArray getFdExtendContent() {
		return fdExtendContent;
	}

	public void setFdExtendContent(JSONArray fdExtendContent) {
		this.fdExtendContent = fdExtendContent;
	}

	/**
	 * Returns the stored list itself rather than a copy, and it is null until setTargets is
	 * called, so iterate only after a null check.
	 */
	public List<SysOrgElement> getTargets() {
		return targets;
	}

	public void setTargets(List<SysOrgElement> targets) {
		this.targets = targets;
	}

	/**
	 * The creator object and docCreatorName are set separately, and nothing here keeps the two
	 * consistent.
	 */
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

}
