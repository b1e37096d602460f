/*
 * Binds the link between one person's follow configuration and one followed document, with its
 * read state and times, to SysFollowPersonDocRelated. The two id fields are converted into model
 * references through a property map that all instances share and that is built once on first use.
 * The name fields only carry text for display, and reset clears every field this class declares.
 */
package com.selnotix.kmss.sys.follow.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFollowPersonDocRelatedForm extends ExtendForm {

	/**
	 * 已读状态
	 */
	protected String isRead = null;

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * 读取时间
	 */
	protected String readTime = null;

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	/**
	 * 创建时间
	 */
	protected String createTime = null;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * 用户关注配置
	 */
	protected String followConfigId = null;

	public String getFollowConfigId() {
		return followConfigId;
	}

	public void setFollowConfigId(String followConfigId) {
		this.followConfigId = followConfigId;
	}

	/**
	 * 用户关注配置
	 */
	protected String followConfigName = null;

	public String getFollowConfigName() {
		return followConfigName;
	}

	public void setFollowConfigName(String followConfigName) {
		this.followConfigName = followConfigName;
	}

	/**
	 * 关注文档
	 */
	protected String followDocId = null;

	public String getFollowDocId() {
		return followDocId;
	}

	public void setFollowDocId(String followDocId) {
		this.followDocId = followDocId;
	}

	/**
	 * 关注文档
	 */
	protected String followDocName = null;
	
    /**
     * A static cache shared by all instances of this form. It is volatile so a map published by
     * one thread is visible complete to the others.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

	public String getFollowDocName() {
		return followDocName;
	}

	public void setFollowDocName(String followDocName) {
		this.followDocName = followDocName;
	}

	/**
	 * Nulls all seven declared fields, createTime included, before the parent clears its own
	 * state. Any field added to this class must also be nulled here, or its value would survive
	 * into the next binding of a reused form.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		isRead = null;
		readTime = null;
		followConfigId = null;
		followConfigName = null;
		followDocId = null;
		followDocName = null;
		createTime = null;
		super.reset(mapping, request);
	}

	@Override
    public Class getModelClass() {
		return SysFollowPersonDocRelated.class;
	}

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// The same unlocked lazy build as in the person-config form. A racing first call can only
		// build an identical map twice, and the volatile write publishes only a finished one.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// followConfigId becomes the model's followConfig, loaded as a SysFollowPersonConfig
			// by that id. followConfigName has no converter entry here.
			map
					.put("followConfigId", new FormConvertor_IDToModel(
							"followConfig", SysFollowPersonConfig.class));
			// followDocId likewise becomes followDoc, loaded as a SysFollowDoc. followDocName is
			// not mapped in this override.
			map.put("followDocId", new FormConvertor_IDToModel(
					"followDoc", SysFollowDoc.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
