/*
 * Holds one log element for a person: hierarchy id, person id, owning log id, an integer info
 * value, an order, a log time, and the team members linked to it. The team list starts empty and
 * is handed out as the same object, so callers add members to it directly. It names no form class.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmsLogElement extends BaseModel {
	
	/**
     * 层级ID
     */
    private String fdHierarchyId;
	
    /**
     * 人员ID
     */
    private String fdPersonId;
    
    /**
     * 日志总结ID
     */
    private String fdLogId; 
    
    /**
     * 日志信息
     */
    private Integer fdLogInfo;
    
    public String getFdPersonId() {
        return fdPersonId;
    }

    public void setFdPersonId(String fdPersonId) {
        this.fdPersonId = fdPersonId;
    }
    
    public String getFdHierarchyId() {
        return fdHierarchyId;
    }

    public void setFdHierarchyId(String fdHierarchyId) {
        this.fdHierarchyId = fdHierarchyId;
    }
    
    public String getFdLogId() {
        return fdLogId;
    }

    public void setFdLogId(String fdLogId) {
        this.fdLogId = fdLogId;
    }
    
    public Integer getFdLogInfo() {
        return fdLogInfo;
    }

    public void setFdLogInfo(Integer fdLogInfo) {
        this.fdLogInfo = fdLogInfo;
    }
    
    /**
     * Starts at 0, while fdLogInfo and fdLogTime start as null. Until they are set, only the order
     * can be unboxed without a null check.
     */
    private Integer fdOrder = 0;

    public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	private Date fdLogTime;

	public Date getFdLogTime() {
		return fdLogTime;
	}

	public void setFdLogTime(Date fdLogTime) {
		this.fdLogTime = fdLogTime;
	}
	
	/**
     * 人员信息列表
     */
    private List<KmsLogElementTeam> fdTeamList = new ArrayList<KmsLogElementTeam>();
	
	/**
	 * Returns the live list, not a copy. After setFdTeamList(null), this returns null.
	 */
	public List<KmsLogElementTeam> getFdTeamList() {
		return fdTeamList;
	}
	
	public void setFdTeamList(List<KmsLogElementTeam> fdTeamList) {
		this.fdTeamList = fdTeamList;
	}

	public Class getFormClass() {
		return null;
	}

    
    
}
