/*
 * Holds a supervision plan that runs as a workflow document. It carries a subject, a status, a
 * back type, a stage type, the supervision it belongs to and a list of tasks. A static property
 * map is built on the first call to getToFormPropertyMap and tells the model-to-form conversion
 * how to fill KmSuperviseMainPlanForm. That map puts the parent supervision's id into fdMainId and
 * turns the task list into fdTaskItems. Attachment forms and the workflow process form are created
 * with each instance, and no setter replaces them.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainPlanForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.List;

/**
 * 督办计划模块表单对象
 */
@SuppressWarnings("serial")
public class KmSuperviseMainPlan extends BaseKmSuperviseModel implements ISysLbpmMainModel {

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

	/**
	 * Names the form class that conversion fills, so the form property names in the map below must
	 * exist on that form.
	 */
	@Override
	public Class<KmSuperviseMainPlanForm> getFormClass() {
		return KmSuperviseMainPlanForm.class;
	}

	/**
	 * 督办类型
	 */
	private String fdBackType;

	public String getFdBackType() {
		return this.fdBackType;
	}

	public void setFdBackType(String fdBackType) {
		this.fdBackType = fdBackType;
	}

	/**
	 * 督办阶段
	 */
	private String fdStageType;

	public String getFdStageType() {
		return this.fdStageType;
	}

	public void setFdStageType(String fdStageType) {
		this.fdStageType = fdStageType;
	}

	/**
	 * 督办
	 */
	private KmSuperviseMain kmSuperviseMain;

	public KmSuperviseMain getKmSuperviseMain() {
		return this.kmSuperviseMain;
	}

	public void setKmSuperviseMain(KmSuperviseMain kmSuperviseMain) {
		this.kmSuperviseMain = kmSuperviseMain;
	}

	// 反馈及任务列表
	private List<KmSuperviseTask> fdTasks;

	public List<KmSuperviseTask> getFdTasks() {
		return this.fdTasks;
	}

	public void setFdTasks(List<KmSuperviseTask> fdTasks) {
		this.fdTasks = fdTasks;
	}

	/**
	 * Creates a new Boolean false on every call and reads no field of this object.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}

	/**
	 * Static, so every plan instance shares one map; it is built on the first call only, and later
	 * calls return it as it is.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the base class mappings first, then adds the ones specific to plans.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// Flattens the related supervision into one form field: a plan whose kmSuperviseMain
			// has fdId "a1" gives fdMainId "a1".
			toFormPropertyMap.put("kmSuperviseMain.fdId", "fdMainId");
			// The task list is not copied by name; a list convertor writes the converted tasks to
			// the form property fdTaskItems.
			toFormPropertyMap.put("fdTasks",
					new ModelConvertor_ModelListToFormList("fdTaskItems"));
		}

		return toFormPropertyMap;
	}

	/**
	 * Built with AttachmentDetailsForm as its element class and never reassigned after
	 * construction.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * A workflow process form exists from construction, so getSysWfBusinessModel does not return
	 * null.
	 */
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();

	public LbpmProcessForm getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

}
