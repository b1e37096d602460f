/*
 * Holds the request values for editing a KmsIntegralServer: name, prefix, update time, database
 * login, type and URL, a start/stop switch and a list of module row forms. The framework fills it
 * through the setters, and reset clears it between requests. getToModelPropertyMap tells the
 * conversion how to copy the module rows into the model, with the flag field deciding whether an
 * empty list counts.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralServerForm extends ExtendForm {
	private String fdName = null;

	private String fdPrefix = null;
	private String fdUpdateTime = null;
	private String fdUserName = null;
	private String fdUserPw = null;
	private String fdDatabaseType = null;
	private String fdDatabaseUrl = null;

	public String getFdDatabaseType() {
		return fdDatabaseType;
	}

	public void setFdDatabaseType(String fdDatabaseType) {
		this.fdDatabaseType = fdDatabaseType;
	}

	public String getFdDatabaseUrl() {
		return fdDatabaseUrl;
	}

	public void setFdDatabaseUrl(String fdDatabaseUrl) {
		this.fdDatabaseUrl = fdDatabaseUrl;
	}

	public String getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(String fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPrefix() {
		return fdPrefix;
	}

	public void setFdPrefix(String fdPrefix) {
		this.fdPrefix = fdPrefix;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdUserPw() {
		return fdUserPw;
	}

	public void setFdUserPw(String fdUserPw) {
		this.fdUserPw = fdUserPw;
	}

	/**
	 * Clears the scalar fields but leaves fdUpdateTime, the module list and its flag as they are.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;

		fdPrefix = null;
		fdUserName = null;
		fdUserPw = null;
		fdDatabaseType = null;
		fdDatabaseUrl = null;
		// After this line fdStartOrStop is null, not the false it starts with, so code reading it
		// after reset must handle null.
		fdStartOrStop = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form is copied to and from.
	 */
	@Override
	public Class getModelClass() {
		return KmsIntegralServer.class;
	}

	/**
	 * Holds one entry per module row. The entry in getToModelPropertyMap below turns this list
	 * into the model's list; an empty list changes the model's list only when
	 * kmsIntegralModuleList_Flag is "1", so a request that sends no module rows keeps them.
	 */
	private List kmsIntegralModuleList = new AutoArrayList(
			KmsIntegralModuleForm.class);

	public List getKmsIntegralModuleList() {
		return kmsIntegralModuleList;
	}

	public void setKmsIntegralModuleList(List kmsIntegralModuleList) {
		this.kmsIntegralModuleList = kmsIntegralModuleList;
	}

	/**
	 * Passed by name to the list convertor below, so renaming this property means changing that
	 * string too.
	 */
	private String kmsIntegralModuleList_Flag = null;

	public String getKmsIntegralModuleList_Flag() {
		return kmsIntegralModuleList_Flag;
	}

	public void setKmsIntegralModuleList_Flag(String kmsIntegralModuleList_Flag) {
		this.kmsIntegralModuleList_Flag = kmsIntegralModuleList_Flag;
	}

	/**
	 * Static, so the map is built once by whichever instance asks first and is then shared by
	 * every instance of the class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * The map gets a single entry, for the module list; it does not start from
	 * super.getToModelPropertyMap().
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();

			// The three strings name the list property, the property name kmsIntegralServer given
			// to the convertor, and the flag field; each must match a real property name exactly.
			toModelPropertyMap.put("kmsIntegralModuleList",
					new FormConvertor_FormListToModelList(
							"kmsIntegralModuleList", "kmsIntegralServer",
							"kmsIntegralModuleList_Flag"));

		}
		return toModelPropertyMap;
	}

	/**
	 * A new form starts with false here, but as a Boolean it can also hold null.
	 */
	protected Boolean fdStartOrStop = new Boolean(false);

	public Boolean getFdStartOrStop() {
		return fdStartOrStop;
	}

	public void setFdStartOrStop(Boolean fdStartOrStop) {
		this.fdStartOrStop = fdStartOrStop;
	}
}
