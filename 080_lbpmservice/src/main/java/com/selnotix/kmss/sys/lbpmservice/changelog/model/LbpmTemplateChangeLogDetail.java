/*
 * Persistent model for one change-log detail row, linked to its parent LbpmTemplateChangeLog.
 * getToFormPropertyMap maps the parent's fdId onto the form field lbpmTemplateChangeLogId.
 * fdChangeLog alone goes through readLazyField and writeLazyField for InterceptFieldEnabled, while
 * every other field is a plain get and set.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.changelog.forms.LbpmTemplateChangeLogDetailForm;

public class LbpmTemplateChangeLogDetail extends BaseModel implements InterceptFieldEnabled{

	private static final long serialVersionUID = 1L;

	/**
	 * Static and built on the first call, then shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

    private LbpmTemplateChangeLog lbpmTemplateChangeLog;

    private String fdNodeId;

    private String fdNodeName;

    private String fdChangeType;

    private String fdChangeLog;
    
    private String fdChangeLogDesc;

    @Override
    public Class getFormClass() {
        return LbpmTemplateChangeLogDetailForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Maps the nested path to the flat id field, the reverse of the form's
            // FormConvertor_IDToModel entry.
            toFormPropertyMap.put("lbpmTemplateChangeLog.fdId", "lbpmTemplateChangeLogId");
        }
        return toFormPropertyMap;
    }

    public String getFdChangeType() {
        return fdChangeType;
    }

    public void setFdChangeType(String fdChangeType) {
        this.fdChangeType = fdChangeType;
    }

    public String getFdChangeLog() {
        // Uses the same key string as setFdChangeLog and passes in the current field value; the
        // cast assumes a String comes back.
        return (String) readLazyField("fdChangeLog", fdChangeLog);
    }

    public void setFdChangeLog(String fdChangeLog) {
        // Passes the key, the current value and the new value, and stores whatever writeLazyField
        // returns rather than the argument directly.
        this.fdChangeLog = (String) writeLazyField("fdChangeLog", this.fdChangeLog, fdChangeLog);
    }

    public LbpmTemplateChangeLog getLbpmTemplateChangeLog() {
        return lbpmTemplateChangeLog;
    }

    public void setLbpmTemplateChangeLog(LbpmTemplateChangeLog lbpmTemplateChangeLog) {
        this.lbpmTemplateChangeLog = lbpmTemplateChangeLog;
    }

    public String getFdNodeId() {
        return fdNodeId;
    }

    public void setFdNodeId(String fdNodeId) {
        this.fdNodeId = fdNodeId;
    }

	public String getFdChangeLogDesc() {
		return fdChangeLogDesc;
	}

	public void setFdChangeLogDesc(String fdChangeLogDesc) {
		this.fdChangeLogDesc = fdChangeLogDesc;
	}

	public String getFdNodeName() {
		return fdNodeName;
	}

	public void setFdNodeName(String fdNodeName) {
		this.fdNodeName = fdNodeName;
	}
}
