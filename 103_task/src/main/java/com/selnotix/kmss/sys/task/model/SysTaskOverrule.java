/*
 * Record of a task being sent back: the owning task, its creator and time, the progress, a reason
 * and a notify type. The reason is read and written through the lazy-field helpers. fdNotifyType
 * is stored exactly as given, with no rebuilding from a list. The form mapping is built on the
 * first call and kept in a static field shared by all instances; it maps the creator and the task
 * id and subject to flat form fields.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.forms.SysTaskOverruleForm;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 任务打回模型定义
 */
public class SysTaskOverrule extends BaseModel implements ISysNotifyModel,InterceptFieldEnabled {
	/**
	 * 所属任务
	 */
	protected com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain = null;

	/**
	 * 创建人（预留元素）
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement docCreator = null;

	/**
	 * 创建时间
	 */
	protected java.util.Date docCreateTime;

	/**
	 * 进度
	 */
	protected java.lang.String fdProgress;	
	/**
	 * 原因
	 */
	protected java.lang.String fdReason;
	/**
	 * 通知类型
	 */
	protected java.lang.String fdNotifyType;	

	
	public com.selnotix.kmss.sys.task.model.SysTaskMain getSysTaskMain() {
		return this.sysTaskMain;
	}

	public void setSysTaskMain(com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain) {
		this.sysTaskMain = sysTaskMain;
	}	
	
	public com.selnotix.kmss.sys.organization.model.SysOrgElement getDocCreator() {
		return this.docCreator;
	}
	
	public void setDocCreator(com.selnotix.kmss.sys.organization.model.SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}
	
	public java.lang.String getFdProgress() {
		return this.fdProgress;
	}

	public void setFdProgress(java.lang.String fdProgress) {
		this.fdProgress = fdProgress;
	}	
		
	
	public java.util.Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	public java.lang.String getFdReason() {
		// The value comes from readLazyField, given the field name and the current value, not from
		// the field directly.
		return (java.lang.String)readLazyField("fdReason",fdReason);
	}

	public void setFdReason(java.lang.String fdReason) {
		 // The field takes whatever writeLazyField returns for the old and new values, not simply
		 // the argument.
		 this.fdReason=(java.lang.String)writeLazyField("fdReason",this.fdReason,fdReason);
	}	
	
	public java.lang.String getFdNotifyType() {
		return this.fdNotifyType;
	}

	public void setFdNotifyType(java.lang.String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
	@Override
	public Class getFormClass() {
		return SysTaskOverruleForm.class;
	}
	private static ModelToFormPropertyMap toFormPropertyMap=null;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap(){
		// This check and build run without a lock. Unlike the feedback model, no parent mapping is
		// merged in: the map holds only these four entries.
		if(toFormPropertyMap==null){
			toFormPropertyMap=new ModelToFormPropertyMap();
			toFormPropertyMap.put("docCreator.fdId","docCreatorId"); 
			toFormPropertyMap.put("docCreator.fdName","docCreatorName");
			// The task id and subject are copied into flat form fields; there is no nested task
			// form in this mapping.
			toFormPropertyMap.put("sysTaskMain.fdId","fdTaskId");
			toFormPropertyMap.put("sysTaskMain.docSubject","fdTaskName");

		}
		return toFormPropertyMap;
	}

	
}
