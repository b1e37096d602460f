/*
 * Holds one error-log record as nine string fields: time, IP, operator name and id, URL, method,
 * error text, browser and equipment. Each field has a getter and setter. reset nulls all nine, and
 * getModelClass returns null.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogErrorForm extends ExtendForm {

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
	// URL地址
	private String fdUrl = null;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}
	
	/**
	 * Only this form carries error text. SysLogAppForm has URL and method fields but no field like
	 * this one.
	 */
	private String fdErrorInfo;
	
	public String getFdErrorInfo() {
        return fdErrorInfo;
    }

    public void setFdErrorInfo(String fdErrorInfo) {
        this.fdErrorInfo = fdErrorInfo;
    }


	// 操作方法
	private String fdMethod = null;

	public String getFdMethod() {
			return fdMethod;
		}

	public void setFdMethod(String fdMethod) {
			this.fdMethod = fdMethod;
		}
		
		/**
		 * Browser and equipment are also captured by SysLogChangePwdForm. Here they sit beside the
		 * URL and method fields.
		 */
		private String fdBrowser;
		private String fdEquipment;
		
		public String getFdBrowser() {
            return fdBrowser;
        }

        public void setFdBrowser(String fdBrowser) {
            this.fdBrowser = fdBrowser;
        }

        public String getFdEquipment() {
            return fdEquipment;
        }

        public void setFdEquipment(String fdEquipment) {
            this.fdEquipment = fdEquipment;
        }

    /**
     * Nulls every field declared here, including the browser and equipment pair declared after the
     * method accessors. It then calls the parent reset.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdCreateTime = null;
		this.fdIp = null;
		this.fdOperator = null;
		this.fdOperatorId = null ;
		this.fdUrl = null ;
		this.fdMethod = null;
		this.fdErrorInfo = null;
		this.fdBrowser = null;
		this.fdEquipment = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns null, as the application, password and job log forms do. No conversion map is
	 * overridden here.
	 */
	@Override
	public Class getModelClass() {
		return null;
	}

}
