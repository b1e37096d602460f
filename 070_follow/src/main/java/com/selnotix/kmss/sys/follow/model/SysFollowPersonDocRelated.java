/*
 * Persistent link between one follow config and one followed document, with a read state and read
 * and creation times. The model-to-form map adds the config's id and followed name and the
 * document's id and subject. It is built once per class and cached in a static volatile field.
 */
package com.selnotix.kmss.sys.follow.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.follow.forms.SysFollowPersonDocRelatedForm;

import java.util.Date;

/**
 * One link between a user's follow config and a followed document, with its read state ("0"
 * unread, "1" read) and times.
 */
public class SysFollowPersonDocRelated extends BaseModel {

	/**
	 * 已读状态
	 */
	protected String isRead;

	/**
	 * A string, not a boolean: "0" for unread and "1" for read. The tests store "0" for new links.
	 */
	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * 读取时间
	 */
	protected Date readTime;

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	/**
	 * 创建时间
	 */
	protected Date createTime;

	/**
	 * The clean-up job in the tests goes by this time: a link created 100 days earlier is deleted,
	 * while one created a day earlier stays.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * 用户关注配置
	 */
	protected SysFollowPersonConfig followConfig;

	public SysFollowPersonConfig getFollowConfig() {
		return followConfig;
	}

	public void setFollowConfig(SysFollowPersonConfig followConfig) {
		this.followConfig = followConfig;
	}

	/**
	 * 关注文档
	 */
	protected SysFollowDoc followDoc;

	public SysFollowDoc getFollowDoc() {
		return followDoc;
	}

	public void setFollowDoc(SysFollowDoc followDoc) {
		this.followDoc = followDoc;
	}

	@Override
	public Class getFormClass() {
		return SysFollowPersonDocRelatedForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built in a local variable and published only when complete. A race on first use only
		// builds the same map twice.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("followConfig.fdId", "followConfigId");
			map.put("followConfig.fdFollowName", "followConfigName");
			map.put("followDoc.fdId", "followDocId");
			map.put("followDoc.docSubject", "followDocName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
