/*
 * Links one meeting resource to an item it includes. It holds the included flag and the capability
 * as Long numbers, plus references to the item, an equipment resource and the fdResourceInfo
 * resource. getToFormPropertyMap copies the ids and names of these references into flat fields of
 * KmMeetingresInfoContainsForm.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresInfoContainsForm;

public class KmMeetingresInfoContains extends BaseModel {

    /**
     * fdBoolean 是否包含
     */
    protected Long fdBoolean;

    /**
     * fdCapability 工具类型能力
     */
    protected Long fdCapability;

    /**
     * fdResourceMeetingItem 资源事项
     */
    protected KmMeetingresMeetingItem fdResourceMeetingItem = null;

    /**
     * fdResourceMeetingEquip 资源设备
     */
    protected KmMeetingresInfo fdResourceMeetingEquip = null;

    /**
     * fdResourceInfo 资源信息
     */
    protected KmMeetingresInfo fdResourceInfo = null;

    public Long getFdBoolean() {
        return this.fdBoolean;
    }

    public void setFdBoolean(Long fdBoolean) {
        this.fdBoolean = fdBoolean;
    }

    public Long getFdCapability() {
        return fdCapability;
    }

    public void setFdCapability(Long fdCapability) {
        this.fdCapability = fdCapability;
    }

    public KmMeetingresMeetingItem getFdResourceMeetingItem() {
        return this.fdResourceMeetingItem;
    }

    public void setFdResourceMeetingItem(KmMeetingresMeetingItem kmMeetingresMeetingItem) {
        this.fdResourceMeetingItem = kmMeetingresMeetingItem;
    }

    public KmMeetingresInfo getFdResourceMeetingEquip() {
        return this.fdResourceMeetingEquip;
    }

    /**
     * Takes a KmMeetingresInfo, the same type as fdResourceInfo, so equipment is held as a
     * resource record.
     */
    public void setFdResourceMeetingEquip(KmMeetingresInfo fdResourceMeetingEquip) {
        this.fdResourceMeetingEquip = fdResourceMeetingEquip;
    }

    public KmMeetingresInfo getFdResourceInfo() {
        return this.fdResourceInfo;
    }

    public void setFdResourceInfo(KmMeetingresInfo kmMeetingresInfo) {
        this.fdResourceInfo = kmMeetingresInfo;
    }

    /**
     * 获得form类
     *
     * @return 返回model的相应form类
     */
    public Class getFormClass() {
        return KmMeetingresInfoContainsForm.class;
    }

    /**
     * Shared by all instances. It is built on the first call to getToFormPropertyMap and returned
     * as is afterwards.
     */
    private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap != null) {
            return toFormPropertyMap;
        }
        toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
        // Parent entries go in first, so the entries put below replace any parent entry under the
        // same key.
        toFormPropertyMap.putAll(super.getToFormPropertyMap());
        toFormPropertyMap.put("fdResourceMeetingItem.fdName", "fdItemName");
        toFormPropertyMap.put("fdResourceMeetingItem.fdId", "fdItemId");
        // The item's fdCategory is copied into the form field fdIsBoolean. This is separate from
        // fdBoolean, which belongs to this model.
        toFormPropertyMap.put("fdResourceMeetingItem.fdCategory", "fdIsBoolean");
        toFormPropertyMap.put("fdResourceInfo.fdId", "fdInfoId");
        toFormPropertyMap.put("fdResourceInfo.fdName", "fdInfoName");
        // The equipment reference is flattened the same way as the item, into fdEquipName and
        // fdEquipId.
        toFormPropertyMap.put("fdResourceMeetingEquip.fdName", "fdEquipName");
        toFormPropertyMap.put("fdResourceMeetingEquip.fdId", "fdEquipId");
        return toFormPropertyMap;
    }
}
