/*
 * Content of a timed reminder kept per main document: recipient ids, subject, content, link,
 * bundle, replacement text and creation time. The three-argument constructor sets the inherited
 * model id, model name and key and stamps the creation time. `getFormClass` returns null, so no
 * form class is linked to this model.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;

import java.util.Date;

/**
 * 定时提醒的消息内容：接收者ID（分号分隔）、主题、内容、链接、资源包与替换文本，按主文档保存。
 */
public class SysNotifyRemindCommon extends BaseCoreInnerModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 提醒接收者ID，以分号分隔
	 */
	private String fdNotifyMemberIds;

	/**
	 * 消息主题
	 */
	private String subject;

	/**
	 * 消息内容
	 */
	private String content;

	/**
	 * 消息链接
	 */
	private String link;

	/**
	 * 消息资源包
	 */
	private String fdBundle;

	/**
	 * 替换文本
	 */
	private String fdReplaceText;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	/**
	 * All recipient ids are held in one string, separated by semicolons.
	 */
	public String getFdNotifyMemberIds() {
		return fdNotifyMemberIds;
	}

	public void setFdNotifyMemberIds(String fdNotifyMemberIds) {
		this.fdNotifyMemberIds = fdNotifyMemberIds;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getFdBundle() {
		return fdBundle;
	}

	public void setFdBundle(String fdBundle) {
		this.fdBundle = fdBundle;
	}

	public String getFdReplaceText() {
		return fdReplaceText;
	}

	public void setFdReplaceText(String fdReplaceText) {
		this.fdReplaceText = fdReplaceText;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * Leaves every field null, including fdCreateTime.
	 */
	public SysNotifyRemindCommon() {
	}

	/**
	 * Ties the reminder to its main document through the inherited fields.
	 */
	public SysNotifyRemindCommon(String fdModelId, String fdModelName, String fdKey) {
		this.fdModelId = fdModelId;
		this.fdModelName = fdModelName;
		this.fdKey = fdKey;
		// Taken when the object is built, not when it is stored.
		this.fdCreateTime = new Date();
	}

	@Override
	public Class getFormClass() {
		// No form class is linked to this model.
		return null;
	}
}
