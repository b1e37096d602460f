/*
 * Extends the system's document base info with a log key, a person id and a month string, so one
 * record carries a person and a month along with the log key. getFormClass names
 * KmsLogDiplomaForm. The shared property map holds only the entries inherited from SysDocBaseInfo.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.log.forms.KmsLogDiplomaForm;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;

public class KmsLogDiploma extends SysDocBaseInfo {
	
	
	/**
     * 日志总结
     */
    protected String fdLogKey;

    public String getFdLogKey() {
        return fdLogKey;
    }

    public void setFdLogKey(String fdLogKey) {
        this.fdLogKey = fdLogKey;
    }

    /**
     * 人员id
     */
    protected String fdPersonId;

    public String getFdPersonId() {
        return fdPersonId;
    }

    public void setFdPersonId(String fdPersonId) {
        this.fdPersonId = fdPersonId;
    }
    
    /**
     * 时间(yyyy-MM)
     */
    protected String fdMonth;
    
    public String getFdMonth() {
        return fdMonth;
    }

    public void setFdMonth(String fdMonth) {
        this.fdMonth = fdMonth;
    }

    public Class getFormClass() {
        return KmsLogDiplomaForm.class;
    }

    /**
     * Static and built once, on first use. Every KmsLogDiploma shares it, so anything added to it
     * shows up for all instances.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

}
