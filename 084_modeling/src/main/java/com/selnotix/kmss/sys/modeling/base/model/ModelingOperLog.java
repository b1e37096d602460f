/*
 * Records one operation in the modeling module as a persistent entry and maps it to
 * ModelingOperLogForm. The application, the operation item and the data record are kept as plain
 * id and name strings rather than references. The creator stays a person reference, which the
 * mapping flattens to an id and a name. getFdModuleName turns the stored fdModule value into a
 * display name through OperLogUtil.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingOperLogForm;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * One operation log entry of the modeling module: who did what (fdMethod) on which record of which application and module, from where and when.
 */
public class ModelingOperLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The application's id and name are kept as text, with no link to ModelingApplication.
	 */
	private String fdAppId;

	private String fdAppName;

	private String fdOperItemId;

	private String fdOperItemName;

	/**
	 * Free text; nothing in this class limits which methods may be logged.
	 */
	private String fdMethod;

	private String fdModule;

	/**
	 * Id and name of the record the operation touched, again kept as text.
	 */
	private String fdDataId;

	private String fdDataName;

	/**
	 * Source IP as a string; its format is whatever the code that fills the entry writes.
	 */
	private String fdIp;

	private Date fdCreateTime;

	private SysOrgPerson fdCreator;

	public String getFdAppId() {
		return fdAppId;
	}

	public void setFdAppId(String fdAppId) {
		this.fdAppId = fdAppId;
	}

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdOperItemId() {
		return fdOperItemId;
	}

	public void setFdOperItemId(String fdOperItemId) {
		this.fdOperItemId = fdOperItemId;
	}

	public String getFdOperItemName() {
		return fdOperItemName;
	}

	public void setFdOperItemName(String fdOperItemName) {
		this.fdOperItemName = fdOperItemName;
	}

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	public String getFdModule() {
		return fdModule;
	}

	public void setFdModule(String fdModule) {
		this.fdModule = fdModule;
	}

	public String getFdDataId() {
		return fdDataId;
	}

	public void setFdDataId(String fdDataId) {
		this.fdDataId = fdDataId;
	}

	public String getFdDataName() {
		return fdDataName;
	}

	public void setFdDataName(String fdDataName) {
		this.fdDataName = fdDataName;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	@Override
	public Class getFormClass() {
		return ModelingOperLogForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdCreator.fdId", "fdCreatorId");
			map.put("fdCreator.fdName", "fdCreatorName");
			// The creation time goes to the form with both date and time.
			map.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * Display name of fdModule.
	 */
	public String getFdModuleName() {
		// A null or empty fdModule, as StringUtil.isNull judges it, gives an empty string and
		// skips the OperLogUtil lookup.
		return StringUtil.isNull(fdModule) ? "" : OperLogUtil.getModuleName(fdModule);
	}
}
