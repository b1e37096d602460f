/*
 * Stores one field-level change within a form modification log (mainFormLog): the change type, the
 * field and parent field ids, and the field's label, type and business type before and after the
 * change. fdChangeLog is read and written only through the base class's lazy-field helpers, with
 * the field name passed as a string, so the value can be loaded separately from the other columns.
 * getToFormPropertyMap adds the parent log's id so that the form converter can copy it.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFieldModifiedLogForm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ModelingFieldModifiedLog extends BaseModel implements
        InterceptFieldEnabled {

    @SuppressWarnings("unused")
	private static Logger logger = LoggerFactory
            .getLogger(ModelingFieldModifiedLog.class);

    /**
     * Built on the first getToFormPropertyMap call and shared by all instances of this class.
     */
    private static ModelToFormPropertyMap toFormPropertyMap = null;

    // 修改分组
    private ModelingFormModifiedLog mainFormLog;
    // 修改类型
    private String fdModifiedType;
    // 字段父ID
    private String fdFieldParentId;
    // 字段ID
    private String fdFieldId;
    // 原字段标签
    private String fdOrgFieldLabel;
    // 原字段类型
    private String fdOrgFieldType;
    // 原字段业务类型
    private String fdOrgBusinessType;
    // 现字段标签
    private String fdFieldLabel;
    // 现字段类型
    private String fdFieldType;
    // 现字段业务类型
    private String fdBusinessType;
    // 变更日志（延迟加载）
    private String fdChangeLog;

    @Override
    public Class getFormClass() {
        return ModelingFieldModifiedLogForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Filled only once: the base mappings first, then the parent log's id path under the form
        // name mainFormLogId, and later calls reuse the same map.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("mainFormLog.fdId", "mainFormLogId");
        }
        return toFormPropertyMap;
    }

    public String getFdModifiedType() {
        return fdModifiedType;
    }

    public void setFdModifiedType(String fdModifiedType) {
        this.fdModifiedType = fdModifiedType;
    }

    public String getFdFieldParentId() {
        return fdFieldParentId;
    }

    public void setFdFieldParentId(String fdFieldParentId) {
        this.fdFieldParentId = fdFieldParentId;
    }

    public String getFdFieldId() {
        return fdFieldId;
    }

    public void setFdFieldId(String fdFieldId) {
        this.fdFieldId = fdFieldId;
    }

    public String getFdOrgFieldLabel() {
        return fdOrgFieldLabel;
    }

    public void setFdOrgFieldLabel(String fdOrgFieldLabel) {
        this.fdOrgFieldLabel = fdOrgFieldLabel;
    }

    public String getFdOrgFieldType() {
        return fdOrgFieldType;
    }

    public void setFdOrgFieldType(String fdOrgFieldType) {
        this.fdOrgFieldType = fdOrgFieldType;
    }

    public String getFdOrgBusinessType() {
        return fdOrgBusinessType;
    }

    public void setFdOrgBusinessType(String fdOrgBusinessType) {
        this.fdOrgBusinessType = fdOrgBusinessType;
    }

    public String getFdFieldLabel() {
        return fdFieldLabel;
    }

    public void setFdFieldLabel(String fdFieldLabel) {
        this.fdFieldLabel = fdFieldLabel;
    }

    public String getFdFieldType() {
        return fdFieldType;
    }

    public void setFdFieldType(String fdFieldType) {
        this.fdFieldType = fdFieldType;
    }

    public String getFdBusinessType() {
        return fdBusinessType;
    }

    public void setFdBusinessType(String fdBusinessType) {
        this.fdBusinessType = fdBusinessType;
    }

    public String getFdChangeLog() {
        // The literal "fdChangeLog" must stay equal to the property name, because the helper uses
        // it to find the field; its result is cast back to String.
        return (String) this.readLazyField("fdChangeLog", this.fdChangeLog);
    }

    public void setFdChangeLog(String fdChangeLog) {
        // The stored value is whatever writeLazyField returns, not the argument itself, so direct
        // assignment to the field would bypass the lazy-field handling.
        this.fdChangeLog = (String) this.writeLazyField("fdChangeLog",
                this.fdChangeLog, fdChangeLog);
    }

    public ModelingFormModifiedLog getMainFormLog() {
        return mainFormLog;
    }

    public void setMainFormLog(ModelingFormModifiedLog mainFormLog) {
        this.mainFormLog = mainFormLog;
    }
}
