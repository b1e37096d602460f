/*
 * A web form carrying one statistic history entry: an action id, a response id, a question id, an
 * option and a value, all as strings. It is bound to the KmPindagateStatisticHistory model. It
 * adds no conversions of its own, so the fields map to the model through the inherited rules only.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatisticHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmPindagateStatisticHistoryForm extends ExtendForm{

	private String fdActionId;

    private String fdResponseId;

    private String fdQuestionId;

    private String fdOption;

    private String fdValue;

    /**
     * Shared by all instances and created on the first call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

	public String getFdActionId() {
		return fdActionId;
	}

	public void setFdActionId(String fdActionId) {
		this.fdActionId = fdActionId;
	}

	public String getFdResponseId() {
		return fdResponseId;
	}

	public void setFdResponseId(String fdResponseId) {
		this.fdResponseId = fdResponseId;
	}

	public String getFdQuestionId() {
		return fdQuestionId;
	}

	public void setFdQuestionId(String fdQuestionId) {
		this.fdQuestionId = fdQuestionId;
	}

	public String getFdOption() {
		return fdOption;
	}

	public void setFdOption(String fdOption) {
		this.fdOption = fdOption;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * Clears all five fields before the parent reset, so a reused form starts empty.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdActionId = null;
		fdResponseId = null;
		fdQuestionId = null;
		fdOption = null;
		fdValue = null;
		super.reset(mapping, request);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class<KmPindagateStatisticHistory> getModelClass() {
		return KmPindagateStatisticHistory.class;
	}

	/**
	 * The map is created once and holds only the parent's mappings, with nothing added here.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
	
	

}
