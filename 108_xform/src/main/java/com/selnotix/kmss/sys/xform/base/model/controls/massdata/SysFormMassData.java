/*
 * A stored record that keeps one large data string for a single control of one main model
 * instance. The record is located by main model name, main model id and control id.
 */
package com.selnotix.kmss.sys.xform.base.model.controls.massdata;

import com.selnotix.kmss.common.model.BaseModel;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysFormMassData extends BaseModel implements InterceptFieldEnabled{

	private String fdMainModelName;
	private String fdMainModelId;
	private String fdControlId;

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	public String getFdMainModelId() {
		return fdMainModelId;
	}

	public void setFdMainModelId(String fdMainModelId) {
		this.fdMainModelId = fdMainModelId;
	}

	public String getFdControlId() {
		return fdControlId;
	}

	public void setFdControlId(String fdControlId) {
		this.fdControlId = fdControlId;
	}

	private String fdMassData;

	public String getFdMassData() {
		// The value goes through readLazyField and writeLazyField instead of the plain field, so
		// lazy loading applies; reading the field directly would skip it.
		return (String) readLazyField("fdMassData", fdMassData);
	}

	public void setFdMassData(String fdMassData) {
		this.fdMassData = (String) writeLazyField("fdMassData", this.fdMassData, fdMassData);
	}

	@Override
	public Class getFormClass() {
		// No form class is tied to this model.
		return null;
	}

}
