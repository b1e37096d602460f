/*
 * Binds calendar settings to a ModelingCalendar and keeps three sets of reader IDs and names in
 * step: a shared set, a pc set and a mobile set. When authSettingType is "0", writing the shared
 * set also writes the pc and mobile sets, and an empty pc or mobile value reads back as the shared
 * one. Under any other type, an empty shared value reads back as the pc one. Conversion to the
 * model goes through a converter map that is built once per class.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingCalendarForm extends ModelingBusinessAbstractForm {

	@Override
	public Class<ModelingCalendar> getModelClass() {
		return ModelingCalendar.class;
	}

	// 日历配置
	private String fdConfig;

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	/**
	 * Only the exact string "0" is tested, so null or any other value takes the other branch in
	 * every accessor below.
	 */
	private String authSettingType;

	public String getAuthSettingType() {
		return authSettingType;
	}

	public void setAuthSettingType(String authSettingType) {
		this.authSettingType = authSettingType;
	}

	private String authReaderIds;
	private String authReaderNames;

	/**
	 * The fallback value is stored in the field, so after it has been filled from the pc IDs,
	 * later changes to the pc IDs do not reach it. Under type "0" it never falls back, which keeps
	 * it from recursing into getPcAuthReaderIds.
	 */
	public String getAuthReaderIds() {
		if (StringUtil.isNull(this.authReaderIds)
				&& !"0".equals(getAuthSettingType())) {
			this.authReaderIds = this.pcAuthReaderIds;
		}
		return authReaderIds;
	}

	/**
	 * The copy happens only if authSettingType is already set when this runs. For example, with
	 * type "0", setAuthReaderIds("a;b") stores "a;b" in the pc, mobile and shared fields. If null
	 * is passed instead, pc and mobile receive the previous shared value, because this field is
	 * assigned only after those setters run.
	 */
	public void setAuthReaderIds(String authReaderIds) {
		if ("0".equals(getAuthSettingType())) {
			this.setPcAuthReaderIds(authReaderIds);
			this.setMobileAuthReaderIds(authReaderIds);
		}
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		if (StringUtil.isNull(this.authReaderNames)
				&& !"0".equals(getAuthSettingType())) {
			this.authReaderNames = this.pcAuthReaderNames;
		}
		return authReaderNames;
	}

	/**
	 * Follows the same copy rule as setAuthReaderIds, applied to names.
	 */
	public void setAuthReaderNames(String authReaderNames) {
		if ("0".equals(getAuthSettingType())) {
			this.setPcAuthReaderNames(authReaderNames);
			this.setMobileAuthReaderNames(authReaderNames);
		}
		this.authReaderNames = authReaderNames;
	}
	private String pcAuthReaderIds;
	private String pcAuthReaderNames;

	/**
	 * An empty pc value is filled from the shared IDs only under type "0", and the result is
	 * stored in the field.
	 */
	public String getPcAuthReaderIds() {
		if (StringUtil.isNull(this.pcAuthReaderIds)
				&& "0".equals(getAuthSettingType())) {
			this.pcAuthReaderIds = this.getAuthReaderIds();
		}
		return pcAuthReaderIds;
	}

	/**
	 * Under type "0", an empty argument is replaced by the current shared IDs before it is stored.
	 */
	public void setPcAuthReaderIds(String pcAuthReaderIds) {
		if (StringUtil.isNull(pcAuthReaderIds)
				&& "0".equals(getAuthSettingType())) {
			pcAuthReaderIds = this.getAuthReaderIds();
		}
		this.pcAuthReaderIds = pcAuthReaderIds;
	}

	public String getPcAuthReaderNames() {
		if (StringUtil.isNull(this.pcAuthReaderNames)
				&& "0".equals(getAuthSettingType())) {
			this.pcAuthReaderNames = this.getAuthReaderNames();
		}
		return pcAuthReaderNames;
	}

	public void setPcAuthReaderNames(String pcAuthReaderNames) {
		if (StringUtil.isNull(pcAuthReaderNames)
				&& "0".equals(getAuthSettingType())) {
			pcAuthReaderNames = this.getAuthReaderNames();
		}
		this.pcAuthReaderNames = pcAuthReaderNames;
	}

	private String mobileAuthReaderIds;
	private String mobileAuthReaderNames;

	/**
	 * The mobile accessors follow the same fill-from-shared rules as the pc ones.
	 */
	public String getMobileAuthReaderIds() {
		if (StringUtil.isNull(this.mobileAuthReaderIds)
				&& "0".equals(getAuthSettingType())) {
			this.mobileAuthReaderIds = this.getAuthReaderIds();
		}
		return mobileAuthReaderIds;
	}

	public void setMobileAuthReaderIds(String mobileAuthReaderIds) {
		if (StringUtil.isNull(mobileAuthReaderIds)
				&& "0".equals(getAuthSettingType())) {
			mobileAuthReaderIds = this.getAuthReaderIds();
		}
		this.mobileAuthReaderIds = mobileAuthReaderIds;
	}

	public String getMobileAuthReaderNames() {
		if (StringUtil.isNull(this.mobileAuthReaderNames)
				&& "0".equals(getAuthSettingType())) {
			this.mobileAuthReaderNames = this.getAuthReaderNames();
		}
		return mobileAuthReaderNames;
	}

	public void setMobileAuthReaderNames(String mobileAuthReaderNames) {
		if (StringUtil.isNull(mobileAuthReaderNames)
				&& "0".equals(getAuthSettingType())) {
			mobileAuthReaderNames = this.getAuthReaderNames();
		}
		this.mobileAuthReaderNames = mobileAuthReaderNames;
	}

	/**
	 * Clears only this form's fields, authSettingType included.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdConfig = null;
		this.authSettingType = null;
		this.pcAuthReaderIds = null;
		this.pcAuthReaderNames = null;
		this.mobileAuthReaderIds = null;
		this.mobileAuthReaderNames = null;
		this.authReaderIds = null;
		this.authReaderNames = null;
		// The parent form's reset is invoked as well, after this form's own fields have been set
		// to null.
		super.reset(mapping, request);
	}
	// 转换器
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {

		// The map is built once and held in a static field, so every instance shares it. It starts
		// from the parent's entries and adds converters only for the pc and mobile ID fields,
		// naming the model properties pcAuthReaders and mobileAuthReaders with SysOrgElement as
		// the element type.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("pcAuthReaderIds",
					new FormConvertor_IDsToModelList("pcAuthReaders",
							SysOrgElement.class));
			toModelPropertyMap.put("mobileAuthReaderIds",
					new FormConvertor_IDsToModelList("mobileAuthReaders",
							SysOrgElement.class));
		}

		return toModelPropertyMap;
	}
}
