/*
 * Persistent record of one recycle-bin action on a document: its model name and id, subject,
 * operation code, who acted, when and from which IP, plus creator and creation time. getFormClass
 * and getToFormPropertyMap pair it with SysRecycleLogForm, mapping nested person properties to
 * flat id and name fields and formatting both dates as date-time text.
 */
package com.selnotix.kmss.sys.recycle.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.forms.SysRecycleLogForm;

import java.util.Date;

public class SysRecycleLog extends BaseModel {

	/**
	 * 文档标题
	 */
	private String docSubject;
	
	/**
	 * 文档模块名称
	 */
	private String fdModelName;
	/**
	 * 文档ID
	 */
	private String fdModelId;
	
	/**
	 * 操作类型(0:恢复 1:伪删除 2:实际删除)
	 */
	private int fdOptType;
	
	/**
	 * 操作用户
	 */
	private SysOrgPerson fdOperator;
	
	/**
	 * 操作时间
	 */
	private Date fdOptDate;

	/**
	 * 操作用户IP
	 */
	private String fdOperatorIp;

	@Override
	public Class getFormClass() {
		return SysRecycleLogForm.class;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public int getFdOptType() {
		return fdOptType;
	}

	public void setFdOptType(int fdOptType) {
		this.fdOptType = fdOptType;
	}

	public SysOrgPerson getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(SysOrgPerson fdOperator) {
		this.fdOperator = fdOperator;
	}

	public Date getFdOptDate() {
		return fdOptDate;
	}

	public void setFdOptDate(Date fdOptDate) {
		this.fdOptDate = fdOptDate;
	}

	public String getFdOperatorIp() {
		return fdOperatorIp;
	}

	public void setFdOperatorIp(String fdOperatorIp) {
		this.fdOperatorIp = fdOperatorIp;
	}

	/**
	 * Person and time of the log entry's creation; the form sees them as fdCreatorId,
	 * fdCreatorName and fdCreateTime.
	 */
	private SysOrgPerson fdCreator;
    private Date fdCreateTime;
    
    public SysOrgPerson getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(SysOrgPerson fdCreator) {
        this.fdCreator = fdCreator;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }
    
    /**
     * Shared by all instances and built on first use; volatile so a thread that reads the
     * reference also sees the fully filled map.
     */
    private static volatile ModelToFormPropertyMap modelToFormPropertyMap = null;
    
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Reads the field once so the null check and the return use the same reference. Two
        // threads may both build a map at first; their contents are identical, so whichever write
        // lands last leaves an equivalent map.
        ModelToFormPropertyMap map = modelToFormPropertyMap;
        if (map == null) {
            map = new ModelToFormPropertyMap();
            // Starts from the inherited entries, so mappings the base class defines stay in place
            // and the entries below are added on top of them.
            map.putAll(super.getToFormPropertyMap());
            map.put("fdOperator.fdId", "fdOperatorId");
            map.put("fdOperator.fdName", "fdOperatorName");
            map.put("fdOperator.fdLoginName", "fdOperatorLoginName");
            map.put("fdCreator.fdId", "fdCreatorId");
            map.put("fdCreator.fdName", "fdCreatorName");
            // A datetime converter turns the Date into text, which the form's String field
            // fdOptDate needs; fdCreateTime below is handled the same way.
            map.put("fdOptDate",
                    new ModelConvertor_Common("fdOptDate").setDateTimeType("datetime"));
            map.put("fdCreateTime",
                    new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));
            modelToFormPropertyMap = map;
        }
        return map;
    }
}
