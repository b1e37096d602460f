/*
 * Extends the modeling document form with a workflow ID, a mobile-approval flag, a process end
 * time and a read count. It also holds workflow-business and read-log sub-forms for the workflow
 * and read-log interfaces it implements. It fixes the model class to ModelingAppModelMain. It adds
 * its own cached property map, built on top of the parent's, that registers fdProcessEndTime as a
 * no-convert property.
 */
package com.selnotix.kmss.sys.modeling.main.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppModelMainForm extends ModelingAppModelMainBaseForm implements ISysWfMainForm, ISysReadLogForm {

	private static final long serialVersionUID = 1L;

	/**
	 * 工作流ID
	 */
	private String fdFlowId;

	public String getFdFlowId() {
		return fdFlowId;
	}

	public void setFdFlowId(String fdFlowId) {
		this.fdFlowId = fdFlowId;
	}


	private String fdIsMobileApprove;

	public String getFdIsMobileApprove() {
		return fdIsMobileApprove;
	}

	public void setFdIsMobileApprove(String fdIsMobileApprove) {
		this.fdIsMobileApprove = fdIsMobileApprove;
	}

	private String fdProcessEndTime;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears the workflow fields first; the parent's reset then clears the shared document
		// fields and the extended-data info.
		this.fdFlowId = null;
		this.fdIsMobileApprove = null;
		this.fdProcessEndTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Always returns ModelingAppModelMain, so any class set through the inherited
		// setModelClass has no effect here.
		return ModelingAppModelMain.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Starts from the parent's full map, including its docCreatorId convertor, so both
			// sets of mappings apply to this form.
			map.putAll(super.getToModelPropertyMap());
			map.addNoConvertProperty("fdProcessEndTime");
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * Separate from the parent's private static cache, so this class's map, with the extra
	 * fdProcessEndTime entry, never replaces the base form's map.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	/**
	 * 文档阅读次数
	 */
	private String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected ReadLogForm readLogForm = new ReadLogForm();

	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	public String getFdProcessEndTime() {
		return this.fdProcessEndTime;
	}

	public void setFdProcessEndTime(String fdProcessEndTime) {
		this.fdProcessEndTime = fdProcessEndTime;
	}
}
