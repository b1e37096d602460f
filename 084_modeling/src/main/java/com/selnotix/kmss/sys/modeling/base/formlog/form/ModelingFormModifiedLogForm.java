/*
 * Form for one form change log. It holds the IP, the main model id and name, the creator name and
 * create time, and a list of ModelingFieldModifiedLogForm entries for the changed fields. reset
 * nulls the strings but gives the list a fresh AutoArrayList, so the list is not left null after a
 * reset. On conversion, the list is turned into the model's modifiedLogs, with mainFormLog given
 * as the child-side property name, and modelMainId is resolved into the ModelingAppModel on
 * modelMain.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.form;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a form change log; fdId is the log whose changed fields are listed.
 */
public class ModelingFormModifiedLogForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdIp;

	private String modelMainId;

	private String modelMainName;

	private String docCreatorName;

	private String docCreateTime;

	/**
	 * Created with ModelingFieldModifiedLogForm as its element class, so the entries bound into it
	 * are field log forms.
	 */
	private AutoArrayList modifiedLogs = new AutoArrayList(ModelingFieldModifiedLogForm.class);

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public AutoArrayList getModifiedLogs() {
		return modifiedLogs;
	}

	public void setModifiedLogs(AutoArrayList modifiedLogs) {
		this.modifiedLogs = modifiedLogs;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIp = null;
		modelMainId = null;
		modelMainName = null;
		docCreatorName = null;
		docCreateTime = null;
		// A new empty list rather than null, so getModifiedLogs does not return null after a reset
		// unless the setter is later passed null.
		modifiedLogs = new AutoArrayList(ModelingFieldModifiedLogForm.class);
		// The base reset runs after this form's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingFormModifiedLog.class;
	}

	/**
	 * Static; the first call builds it and every instance shares it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Base mappings are copied before the two entries of this form are added.
			map.putAll(super.getToModelPropertyMap());
			// Converts the list of field log forms into the model's modifiedLogs, with mainFormLog
			// passed as the property name on the child side.
			map.put("modifiedLogs", new FormConvertor_FormListToModelList("modifiedLogs", "mainFormLog"));
			// The main model id string is resolved into the ModelingAppModel set on modelMain.
			map.put("modelMainId", new FormConvertor_IDToModel("modelMain", ModelingAppModel.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
