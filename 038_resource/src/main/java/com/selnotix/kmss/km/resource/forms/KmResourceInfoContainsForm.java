/*
 * Holds one detail row of an item as request strings: parent item id, meeting item id and name, a
 * boolean flag pair, a capacity and an enabled flag. Only the two ids get converters here:
 * fdItemId becomes a KmResourceMeetingItem and fdInfoId a KmResourceInfo, added on top of the
 * superclass mapping, with KmResourceInfoContains as the target model. Rows of this form fill
 * KmResourceInfoForm's fdInfoContainFormList.
 */
package com.selnotix.kmss.km.resource.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.model.KmResourceInfoContains;
import com.selnotix.kmss.km.resource.model.KmResourceMeetingItem;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 物品内容明细，表单对象
 */
@SuppressWarnings("serial")
public class KmResourceInfoContainsForm extends ExtendForm {
	/**
	 * 物品内容明细有效性选择按钮
	 */
	private String fdEnabled = null;

	public String getFdEnabled() {
		return fdEnabled;
	}

	public void setFdEnabled(String fdEnabled) {
		this.fdEnabled = fdEnabled;
	}

	/**
	 * 物品
	 */
	private String fdInfoId = null;

	public String getFdInfoId() {
		return fdInfoId;
	}

	public void setFdInfoId(String fdInfoId) {
		this.fdInfoId = fdInfoId;
	}

	/**
	 * 物品项
	 */
	private String fdItemId = null;

	private String fdItemName = null;

	public String getFdItemId() {
		return fdItemId;
	}

	public void setFdItemId(String fdItemId) {
		this.fdItemId = fdItemId;
	}

	public String getFdItemName() {
		return fdItemName;
	}

	public void setFdItemName(String fdItemName) {
		this.fdItemName = fdItemName;
	}

	/**
	 * 是否布尔
	 */
	private String fdIsBoolean = null;

	public String getFdIsBoolean() {
		return fdIsBoolean;
	}

	public void setFdIsBoolean(String fdIsBoolean) {
		this.fdIsBoolean = fdIsBoolean;
	}

	/**
	 * 项值
	 */
	private String fdBoolean = null;

	public String getFdBoolean() {
		return fdBoolean;
	}

	public void setFdBoolean(String fdBoolean) {
		this.fdBoolean = fdBoolean;
	}

	/**
	 * 容量
	 */
	private String fdCapability = null;

	public String getFdCapability() {
		return fdCapability;
	}

	public void setFdCapability(String fdCapability) {
		this.fdCapability = fdCapability;
	}

	/**
	 * Nulls the row's text fields and then lets the superclass reset its own state, so a reused
	 * instance does not carry values over from an earlier row.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdInfoId = null;
		fdItemId = null;
		fdItemName = null;
		fdBoolean = null;
		fdCapability = null;
		fdIsBoolean=null;
		super.reset(mapping, request);
	}

	/**
	 * Shared by every instance of this form and filled on first use, so the converters are not
	 * rebuilt for each request.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Superclass entries are copied first, so the two puts override any same-named keys. If two
	 * threads see null at once, each builds an equal map and the last write wins; volatile makes
	 * the finished map visible to other threads.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// 物品项
			map.put("fdItemId", new FormConvertor_IDToModel(
					"fdResourceMeetingItem", KmResourceMeetingItem.class));
			// 物品
			map.put("fdInfoId", new FormConvertor_IDToModel(
					"fdResourceInfo", KmResourceInfo.class));	
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public Class getModelClass() {
		return KmResourceInfoContains.class;
	}
}
