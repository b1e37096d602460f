/*
 * Links one resource, fdResourceInfo, to one meeting item, fdResourceMeetingItem, and carries two
 * Long values, fdBoolean and fdCapability, for that pairing. For conversion to
 * KmResourceInfoContainsForm, a shared property map built on first use flattens the item and
 * resource references into id and name fields.
 */
package com.selnotix.kmss.km.resource.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoContainsForm;

public class KmResourceInfoContains extends BaseModel {

	protected Long fdBoolean;

	protected Long fdCapability;

	/**
	 * 容纳项
	 */
	protected KmResourceMeetingItem fdResourceMeetingItem = null;
	
	/**
	 * 所属资源
	 */
	protected KmResourceInfo fdResourceInfo = null;
	/**
	 * Static and shared by all instances; it is null until the first getToFormPropertyMap call
	 * builds it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * @return 返回 fdBoolean
	 */
	public Long getFdBoolean() {
		return fdBoolean;
	}

	/**
	 * @param fdBoolean
	 *            要设置的 fdBoolean
	 */
	public void setFdBoolean(Long fdBoolean) {
		this.fdBoolean = fdBoolean;
	}

	/**
	 * @return 返回 fdCapability
	 */
	public Long getFdCapability() {
		return fdCapability;
	}

	/**
	 * @param fdCapability
	 *            要设置的 fdCapability
	 */
	public void setFdCapability(Long fdCapability) {
		this.fdCapability = fdCapability;
	}


	/**
	 * @return 返回 fdResourceMeetingItem
	 */
	public KmResourceMeetingItem getFdResourceMeetingItem() {
		return fdResourceMeetingItem;
	}

	/**
	 * @param fdResourceMeetingItem 要设置的 fdResourceMeetingItem
	 */
	public void setFdResourceMeetingItem(
			KmResourceMeetingItem fdResourceMeetingItem) {
		this.fdResourceMeetingItem = fdResourceMeetingItem;
	}

	/**
	 * @return 返回 fdResourceInfo
	 */
	public KmResourceInfo getFdResourceInfo() {
		return fdResourceInfo;
	}

	/**
	 * @param informationType 要设置的 fdResourceInfo
	 */
	public void setFdResourceInfo(KmResourceInfo informationType) {
		this.fdResourceInfo = informationType;
	}
	
	@Override
	public Class getFormClass() {
		return KmResourceInfoContainsForm.class;
	}
	
	/**
	 * After the inherited entries are copied, the item's fdName and fdId become fdItemName and
	 * fdItemId. The item's fdCategory goes to the form's fdIsBoolean rather than to anything named
	 * after fdBoolean, and the resource's fdId becomes fdInfoId.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdResourceMeetingItem.fdName",
					"fdItemName");
			toFormPropertyMap.put("fdResourceMeetingItem.fdId",
					"fdItemId");
			toFormPropertyMap.put("fdResourceMeetingItem.fdCategory",
			"fdIsBoolean");
			toFormPropertyMap.put("fdResourceInfo.fdId",
					"fdInfoId");
		}
		return toFormPropertyMap;
	}
}
