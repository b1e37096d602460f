/*
 * Records the closing of a supervision item: who closed it, when it actually finished, why, and
 * which KmSuperviseMain it belongs to. It builds on the shared organisation fields of
 * BaseKmSuperviseModel and takes part in workflow through ISysLbpmMainModel. getFormClass and
 * getToFormPropertyMap tell the form layer which form class to fill and how these fields map to
 * form properties.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainFinishForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 督办结束表
 */
@SuppressWarnings("serial")
public class KmSuperviseMainFinish extends BaseKmSuperviseModel implements ISysLbpmMainModel {
	/**
	 * 文档标题
	 */
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	/**
	 * 文档状态
	 */
	private String docStatus;
	
	@Override
    public String getDocStatus() {
		return this.docStatus;
	}

	@Override
    public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	
	/**
	 * 实际完成时间
	 */
	private Date fdRealFinishTime;

	public Date getFdRealFinishTime() {
		return fdRealFinishTime;
	}

	public void setFdRealFinishTime(Date fdRealFinishTime) {
		this.fdRealFinishTime = fdRealFinishTime;
	}
	/**
	 * 操作人
	 */
	private SysOrgElement fdOperator;

	public SysOrgElement getFdOperator() {
		return fdOperator;
	}
	
	public void setFdOperator(SysOrgElement fdOperator) {
		this.fdOperator = fdOperator;
	}
	
   /**
    *结案原因
    */
	private String fdFinishDesc;

	public String getFdFinishDesc() {
		return fdFinishDesc;
	}

	public void setFdFinishDesc(String fdFinishDesc) {
		this.fdFinishDesc = fdFinishDesc;
	}
	
	/**
	 * 所属督办事项
	 */
	private KmSuperviseMain kmSuperviseMain;

	public KmSuperviseMain getKmSuperviseMain() {
		return kmSuperviseMain;
	}

	public void setKmSuperviseMain(KmSuperviseMain kmSuperviseMain) {
		this.kmSuperviseMain = kmSuperviseMain;
	}
	
	@Override
    public Class<KmSuperviseMainFinishForm> getFormClass() {
		return KmSuperviseMainFinishForm.class;
	}
	
	/**
	 * This map is separate from the base class's static map and is kept for every later call once
	 * it is built.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built on the first call: the base map, with its organisation fields, goes in
		// first, then the closing fields. The nested super call runs under BaseKmSuperviseModel's
		// class lock.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The finish time goes through a converter set to the datetime type instead of a plain
			// copy.
			toFormPropertyMap.put("fdRealFinishTime", new ModelConvertor_Common(
					"fdRealFinishTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdOperator.fdName", "fdOperatorName");
			toFormPropertyMap.put("fdOperator.fdId", "fdOperatorId");
			// The owning supervision item reaches the form only by its id, under the name
			// fdMainId.
			toFormPropertyMap.put("kmSuperviseMain.fdId", "fdMainId");
		}
		return toFormPropertyMap;
	}
	
	/**
	 * 附件模块属性
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}
   
	/**
	 * 工作流 模块属性
	 */
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();
    public LbpmProcessForm getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}
	
	/**
	 * Always returns false, whatever the record's state.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}
}
