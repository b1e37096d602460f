/*
 * Holds one log record as eight string fields: time, IP, operator name and id, location, browser,
 * equipment and details. Each field is paired with a getter and setter. reset clears them all and
 * getModelClass returns null.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogChangePwdForm extends ExtendForm {

	// 日志产生时间
	private String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	// IP地址
	private String fdIp = null;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	// 操作人
	private String fdOperator = null;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}
	// 操作人ID
	private String fdOperatorId = null;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	/**
	 * Unlike the application and error log forms, this one has location and details fields and no
	 * URL or method field.
	 */
	private String fdLocation;

    public String getFdLocation() {
        return fdLocation;
    }

    public void setFdLocation(String fdLocation) {
        this.fdLocation = fdLocation;
    }
	
	private String fdBrowser;
	
	public String getFdBrowser() {
        return fdBrowser;
    }

    public void setFdBrowser(String fdBrowser) {
        this.fdBrowser = fdBrowser;
    }

    private String fdEquipment;

    public String getFdEquipment() {
        return fdEquipment;
    }

    public void setFdEquipment(String fdEquipment) {
        this.fdEquipment = fdEquipment;
    }

	private String fdDetails;
	
	public String getFdDetails() {
        return fdDetails;
    }

    public void setFdDetails(String fdDetails) {
        this.fdDetails = fdDetails;
    }
	/**
	 * Nulls all eight fields declared here before handing over to the parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdCreateTime = null;
		this.fdIp = null;
		this.fdOperator = null;
		this.fdOperatorId = null ;
		this.fdLocation = null ;
		this.fdBrowser = null ;
		this.fdEquipment = null ;
		this.fdDetails = null ;
		super.reset(mapping, request);
	}

	/**
	 * Returns null. Unlike SysLogBakForm, this form offers no model class and overrides no
	 * conversion map.
	 */
	@Override
	public Class getModelClass() {
		return null;
	}
}
