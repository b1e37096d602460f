/*
 * Holds the string values of a data-validation record posted from a web page, and tells the base
 * form that they map to ModelingAppDataValidate. getToModelPropertyMap adds one rule to the
 * superclass rules: the fdModelId string becomes a ModelingAppModel reference stored under
 * fdModel. reset blanks the editable fields to empty strings and then runs the superclass reset.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppDataValidateForm extends ExtendForm {

	private String fdName;
	private String fdMsg;
	private String fdDesc;
	private String fdCfg;
	private String fdValidateRule;
	private String fdModelId;
	private String fdModelName;

	private String docCreateTime;
	private String docCreatorName;
	private String docCreatorId;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdValidateRule() {
		return fdValidateRule;
	}

	public void setFdValidateRule(String fdValidateRule) {
		this.fdValidateRule = fdValidateRule;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdMsg() {
		return fdMsg;
	}

	public void setFdMsg(String fdMsg) {
		this.fdMsg = fdMsg;
	}

	public String getFdCfg() {
		return fdCfg;
	}

	public void setFdCfg(String fdCfg) {
		this.fdCfg = fdCfg;
	}

	public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		
		// Empty strings rather than null, so a field missing from the next request reads as blank.
		// fdValidateRule and the three doc fields are not cleared here and keep their earlier
		// values.
		fdName = "";
		fdMsg = "";
		fdCfg = "";
		fdModelId = "";
		fdModelName = "";
		fdDesc = "";
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppDataValidate.class;
	}

	/**
	 * Static, so one map is shared by every instance of this form; it stays null until the first
	 * getToModelPropertyMap call fills it.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On first use the map copies the superclass entries and then adds the fdModelId rule.
		// Later calls return the same shared map, so a change made to it by one caller is seen by
		// all forms.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("fdModelId", new FormConvertor_IDToModel(
					"fdModel", ModelingAppModel.class));
			// The field is written only after the map is complete, so a thread reading the
			// volatile field sees either null or the full map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

}
