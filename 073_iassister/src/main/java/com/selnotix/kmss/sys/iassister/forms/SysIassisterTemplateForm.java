/*
 * Holds the submitted fields of a SysIassisterTemplate: a name, a check item id and name, and a
 * list of parameter-mapping subforms. The property map tells the base form how to turn fields into
 * model properties. checkItemId is mapped to the checkItem property as a SysIassisterItem, and
 * paramsMapping_Form is mapped to the paramsMapping list. That list uses "docMain" and the
 * paramsMapping_Flag property. reset clears these fields before each binding, so values from a
 * previous request do not carry over.
 */
package com.selnotix.kmss.sys.iassister.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysIassisterTemplateForm extends BaseCoreInnerForm {

	/**
	 * One map is shared by every instance. volatile lets a thread that sees a non-null value also
	 * see both entries added to it.
	 */
	private static volatile FormToModelPropertyMap toModelMap = null;

	@SuppressWarnings( "unchecked" )
    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelMap == null) {
			// The local variable hides the static field. The map is only published to the field
			// after both entries are in, so other threads never see a half-built map.
			FormToModelPropertyMap toModelMap = super.getToModelPropertyMap();
			toModelMap.put("checkItemId",
					new FormConvertor_IDToModel("checkItem",
                            SysIassisterItem.class));
			toModelMap.put("paramsMapping_Form",
							new FormConvertor_FormListToModelList("paramsMapping",
									"docMain", "paramsMapping_Flag"));
			SysIassisterTemplateForm.toModelMap = toModelMap;
		}
		// Refers to the static field, not to the local variable inside the if block.
		return toModelMap;

	}

	@SuppressWarnings( "unchecked" )
    @Override
	public Class getModelClass() {
		return SysIassisterTemplate.class;
	}

	private String fdName;

	private String checkItemId;

	private String checkItemName;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		checkItemId = null;
		checkItemName = null;
		// A fresh list stops rows bound in an earlier request from remaining in the form.
		paramsMapping_Form = new AutoArrayList(SysIassisterPmForm.class);
		paramsMapping_Flag = "1";
		super.reset(mapping, request);
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getCheckItemId() {
		return checkItemId;
	}

	public void setCheckItemId(String checkItemId) {
		this.checkItemId = checkItemId;
	}

	public String getCheckItemName() {
		return checkItemName;
	}

	public void setCheckItemName(String checkItemName) {
		this.checkItemName = checkItemName;
	}

	/**
	 * Elements are SysIassisterPmForm rows that become the model's paramsMapping list through the
	 * converter above.
	 */
	private AutoArrayList paramsMapping_Form = new AutoArrayList(SysIassisterPmForm.class);

	/**
	 * Defaults to "1". The converter is given the name of this property together with the list.
	 */
	private String paramsMapping_Flag = "1";

	public AutoArrayList getParamsMapping_Form() {
		return paramsMapping_Form;
	}

	public void setParamsMapping_Form(AutoArrayList paramsMapping_Form) {
		this.paramsMapping_Form = paramsMapping_Form;
	}

	public String getParamsMapping_Flag() {
		return paramsMapping_Flag;
	}

	public void setParamsMapping_Flag(String paramsMapping_Flag) {
		this.paramsMapping_Flag = paramsMapping_Flag;
	}
}
