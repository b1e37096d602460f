/*
 * Form for the KmsLogSysConfig model: module, business and item keys and names, a key prefix, a
 * show flag, creator, create time, operation method and content, plus startTime and endTime
 * values. reset clears the model-backed fields before the base reset. The conversion map adds a
 * single entry, turning the creator id string into a SysOrgPerson reference on the model's
 * fdCreator property. The map is built once and shared statically by all instances.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogSysConfigForm extends ExtendForm {

    /**
     * startTime and endTime are package-private and, unlike the fd fields, are not cleared by
     * reset, so they keep whatever was last set on this instance.
     */
    String startTime = null;

    String endTime = null;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    private String fdModuleKey;

    public String getFdModuleKey() {
        return fdModuleKey;
    }

    public void setFdModuleKey(String fdModuleKey) {
        this.fdModuleKey = fdModuleKey;
    }

    private String fdBusiKey;

    public String getFdBusiKey() {
        return fdBusiKey;
    }

    public void setFdBusiKey(String fdBusiKey) {
        this.fdBusiKey = fdBusiKey;
    }

    private String fdKeyPrefix;

    public String getFdKeyPrefix() {
        return fdKeyPrefix;
    }

    public void setFdKeyPrefix(String fdKeyPrefix) {
        this.fdKeyPrefix = fdKeyPrefix;
    }

    private String fdLogShow;

    public String getFdLogShow() {
        return fdLogShow;
    }

    public void setFdLogShow(String fdLogShow) {
        this.fdLogShow = fdLogShow;
    }

    private String fdModuleName;

    public String getFdModuleName() {
        return fdModuleName;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    private String fdItemKey;

    public String getFdItemKey() {
        return fdItemKey;
    }

    public void setFdItemKey(String fdItemKey) {
        this.fdItemKey = fdItemKey;
    }

    private String fdItemName;

    public String getFdItemName() {
        return fdItemName;
    }

    public void setFdItemName(String fdItemName) {
        this.fdItemName = fdItemName;
    }

    private String fdCreatorName;

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    private String fdCreateTime;

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    private String fdOprateMethod;

    public String getFdOprateMethod() {
        return fdOprateMethod;
    }

    public void setFdOprateMethod(String fdOprateMethod) {
        this.fdOprateMethod = fdOprateMethod;
    }

    private String fdContent;

    public String getFdContent() {
        return fdContent;
    }

    public void setFdContent(String fdContent) {
        this.fdContent = fdContent;
    }

    /**
     * Only the person id is held here; the person object itself is resolved during conversion
     * through the fdCreatorId entry of the property map.
     */
    private String fdCreatorId;

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    private static final long serialVersionUID = 1918627477946383685L;
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Every fd field is nulled before super.reset so values bound in a previous request do not
        // leak into the next one.
        this.fdModuleKey = null;
        this.fdBusiKey = null;
        this.fdKeyPrefix = null;
        this.fdLogShow = null;
        this.fdModuleName = null;
        this.fdItemKey = null;
        this.fdItemName = null;
        this.fdCreatorId = null;
        this.fdCreatorName = null;
        this.fdCreateTime = null;
        this.fdOprateMethod = null;
        this.fdContent = null;
        super.reset(mapping, request);
    }

    /**
     * Declared with a concrete generic return type, narrower than the raw Class the sibling forms
     * return.
     */
    public Class<KmsLogSysConfig> getModelClass() {
        return KmsLogSysConfig.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The id entry is put before the inherited entries are copied in, so with map
            // semantics an inherited entry under the key fdCreatorId would replace it.
            toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator", SysOrgPerson.class));
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
