/*
 * Form bean linking a meeting resource to a meeting item and to equipment, with all values held as
 * strings. getToModelPropertyMap maps the three id properties onto references of
 * KmMeetingresInfoContains and caches the result in a volatile static field shared by every
 * instance. reset nulls the id, name and flag fields before the superclass reset.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfoContains;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMeetingItem;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 会议资源信息 Form
 */
@SuppressWarnings("serial")
public class KmMeetingresInfoContainsForm extends ExtendForm {

	/**
	 * Plain string property with no convertor entry, so it is copied as it is rather than resolved
	 * to an entity.
	 */
	private String fdEnabled = null;

	public String getFdInfoId() {
		return fdInfoId;
	}

	public void setFdInfoId(String fdInfoId) {
		this.fdInfoId = fdInfoId;
	}

	public String getFdBoolean() {
		return fdBoolean;
	}

	public void setFdBoolean(String fdBoolean) {
		this.fdBoolean = fdBoolean;
	}

	public String getFdCapability() {
		return fdCapability;
	}

	public void setFdCapability(String fdCapability) {
		this.fdCapability = fdCapability;
	}

	public String getFdInfoName() {
		return fdInfoName;
	}

	public void setFdInfoName(String fdInfoName) {
		this.fdInfoName = fdInfoName;
	}

	private String fdInfoId = null;

	private String fdInfoName = null;

	private String fdItemId = null;

	private String fdItemName = null;

	private String fdIsBoolean = null;

	private String fdBoolean = null;

	private String fdCapability = null;

	private String fdEquipId;

	public String getFdEquipId() {
		return fdEquipId;
	}

	public void setFdEquipId(String fdEquipId) {
		this.fdEquipId = fdEquipId;
	}

	public String getFdEquipName() {
		return fdEquipName;
	}

	public void setFdEquipName(String fdEquipName) {
		this.fdEquipName = fdEquipName;
	}

	private String fdEquipName;

	public KmMeetingresInfoContainsForm() {
		super();
	}

	/**
	 * Nulls the id, name, flag and capability fields, then calls the superclass reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdInfoId = null;
		fdInfoName = null;
		fdItemId = null;
		fdItemName = null;
		fdBoolean = null;
		fdCapability = null;
		fdIsBoolean = null;
		fdEquipId = null;
		fdEquipName = null;
		super.reset(mapping, request);
	}

	/**
	 * Volatile and assigned only after the local map is complete, so any thread sees either null
	 * or a fully built map; two first calls at once may each build one, and the last assignment
	 * stays.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// fdItemId resolves to the fdResourceMeetingItem reference of type
			// KmMeetingresMeetingItem.
			map.put("fdItemId", new FormConvertor_IDToModel(
					"fdResourceMeetingItem", KmMeetingresMeetingItem.class));
			map.put("fdInfoId", new FormConvertor_IDToModel(
					"fdResourceInfo", KmMeetingresInfo.class));
			// fdEquipId targets the fdResourceMeetingEquip property but is bound to
			// KmMeetingresInfo, the same entity class used for fdInfoId.
			map.put("fdEquipId", new FormConvertor_IDToModel(
					"fdResourceMeetingEquip", KmMeetingresInfo.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * Raw Class return naming KmMeetingresInfoContains as the model this form converts to.
	 */
	public Class getModelClass() {
		return KmMeetingresInfoContains.class;
	}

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

	public String getFdIsBoolean() {
		return fdIsBoolean;
	}

	public void setFdIsBoolean(String fdIsBoolean) {
		this.fdIsBoolean = fdIsBoolean;
	}

	public String getFdEnabled() {
		return fdEnabled;
	}

	public void setFdEnabled(String fdEnabled) {
		this.fdEnabled = fdEnabled;
	}

}
