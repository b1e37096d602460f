/*
 * Form for a single special mapping entry, paired through getModelClass with
 * SysSubordinateMapping. Element ids and names are ";"-joined strings aligned by position, and so
 * are the model names and their labels.
 */
package com.selnotix.kmss.sys.subordinate.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateMapping;

public class SysSubordinateMappingForm extends ExtendForm {

	private String allLeaderSupportModelNames;

	private String allLeaderSupportMessageKeys;

	/**
	 * Matches fdSpecialElementNames by position, e.g. "1;2" with "X;Y".
	 */
	private String fdSpecialElementIds;

	private String fdSpecialElementNames;

	private String fdSpecialModelNames;

	/**
	 * When filled by the action's load step, this holds localized text rather than raw message
	 * keys.
	 */
	private String fdSpecialMessageKeys;

	@Override
	public Class getModelClass() {
		return SysSubordinateMapping.class;
	}


	public String getAllLeaderSupportModelNames() {
		return allLeaderSupportModelNames;
	}

	public void setAllLeaderSupportModelNames(String allLeaderSupportModelNames) {
		this.allLeaderSupportModelNames = allLeaderSupportModelNames;
	}

	public String getAllLeaderSupportMessageKeys() {
		return allLeaderSupportMessageKeys;
	}

	public void setAllLeaderSupportMessageKeys(String allLeaderSupportMessageKeys) {
		this.allLeaderSupportMessageKeys = allLeaderSupportMessageKeys;
	}

	public String getFdSpecialElementIds() {
		return fdSpecialElementIds;
	}

	public void setFdSpecialElementIds(String fdSpecialElementIds) {
		this.fdSpecialElementIds = fdSpecialElementIds;
	}

	public String getFdSpecialElementNames() {
		return fdSpecialElementNames;
	}

	public void setFdSpecialElementNames(String fdSpecialElementNames) {
		this.fdSpecialElementNames = fdSpecialElementNames;
	}

	public String getFdSpecialModelNames() {
		return fdSpecialModelNames;
	}

	public void setFdSpecialModelNames(String fdSpecialModelNames) {
		this.fdSpecialModelNames = fdSpecialModelNames;
	}

	public String getFdSpecialMessageKeys() {
		return fdSpecialMessageKeys;
	}

	public void setFdSpecialMessageKeys(String fdSpecialMessageKeys) {
		this.fdSpecialMessageKeys = fdSpecialMessageKeys;
	}

}
