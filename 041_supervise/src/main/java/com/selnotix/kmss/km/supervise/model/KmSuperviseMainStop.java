/*
 * Records the stopping of a supervision as a workflow document. It holds when the supervision was
 * stopped, a description, the operator and the supervision it belongs to. As in the plan model, a
 * static property map is built on first use and drives conversion into KmSuperviseMainStopForm.
 * That map formats the stop time as a date-time and flattens the operator and the parent
 * supervision into plain name and id fields. Attachment forms and the workflow process form are
 * instance fields created at construction.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainStopForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 督办终止模块表单对象
 */
@SuppressWarnings("serial")
public class KmSuperviseMainStop extends BaseKmSuperviseModel implements
		ISysLbpmMainModel {
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}
	
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	private String docStatus;
	@Override
	public String getDocStatus() {
		return this.docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	@Override
	public Class<KmSuperviseMainStopForm> getFormClass() {
		return KmSuperviseMainStopForm.class;
	}

	/**
	 * 终止时间
	 */
	private Date fdStopTime;

	public Date getFdStopTime() {
		return this.fdStopTime;
	}

	public void setFdStopTime(Date fdStopTime) {
		this.fdStopTime = fdStopTime;
	}

	/**
	 * 终止描述
	 */
	private String fdStopDesc;

	public String getFdStopDesc() {
		return this.fdStopDesc;
	}

	public void setFdStopDesc(String fdStopDesc) {
		this.fdStopDesc = fdStopDesc;
	}

	/**
	 * 操作人员
	 */
	private SysOrgElement fdOperator;

	public SysOrgElement getFdOperator() {
		return this.fdOperator;
	}

	public void setFdOperator(SysOrgElement fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 督办
	 */
	private KmSuperviseMain kmSuperviseMain;

	public KmSuperviseMain getKmSuperviseMain() {
		return this.kmSuperviseMain;
	}

	public void setKmSuperviseMain(
			KmSuperviseMain kmSuperviseMain) {
		this.kmSuperviseMain = kmSuperviseMain;
	}

	/**
	 * Returns a new Boolean false on every call, whatever the object's state.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}

	/**
	 * One map is shared by all stop instances; the null check means it is filled once, on the
	 * first call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());


			// Converted with the datetime type rather than copied as a raw Date.
			toFormPropertyMap.put("fdStopTime",
					new ModelConvertor_Common("fdStopTime")
							.setDateTimeType("datetime"));

			// Splits the operator into two form fields: an operator with fdName "Ops Dept" and
			// fdId "o9" gives fdOperatorName "Ops Dept" and fdOperatorId "o9".
			toFormPropertyMap.put("fdOperator.fdName", "fdOperatorName");
			toFormPropertyMap.put("fdOperator.fdId", "fdOperatorId");
			// Only the parent supervision's id reaches the form, under fdMainId.
			toFormPropertyMap.put("kmSuperviseMain.fdId", "fdMainId");
		}

		return toFormPropertyMap;
	}

	/**
	 * Created per instance with AttachmentDetailsForm as its element class; there is no setter.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Present from construction, so callers can use it without a null check.
	 */
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();

	public LbpmProcessForm getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

}
