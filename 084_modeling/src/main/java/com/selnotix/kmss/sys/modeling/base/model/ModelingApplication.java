/*
 * Persists an application together with its category, version, models, business admins and licence
 * fields, and maps them to ModelingApplicationForm. The form mapping flattens the category and
 * version to ids, names and status, and joins the admin list into id and name strings. It also
 * converts each model to its own form. getFdName exposes the application name under the common
 * fdName property. getMaturityTime reads the expiry date out of a cd key through ModelingCdKeyUtil
 * and falls back to the epoch when the key yields none.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingApplicationForm;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A modeling (low-code) application: its models, category, version, business admins and licence data (cd key, licence type, self-built flag).
 */
public class ModelingApplication extends BaseAuthTmpModel {

	private static final long serialVersionUID = 1L;

	private String fdAppName;

	private String fdAppDesc;

	private String fdUrl;

	private String fdIcon;

	/**
	 * A new instance starts with fdEnableDbCenter off, fdValid on and fdPublish off, as set by
	 * these three initial values.
	 */
	private Boolean fdEnableDbCenter = Boolean.FALSE;

	private Boolean fdValid = Boolean.TRUE;

	private Boolean fdPublish = Boolean.FALSE;

	private Date docCreateTime;

	private ModelingAppCategory fdCategory;

	private ModelingAppVersion fdVersion;

	private String fdSourceId;

	private String fdCdKey;

	private String fdLicenseType;

	private Boolean fdSelfBuild;

	/**
	 * Starts empty; each entry is converted to its form through the fdModels mapping.
	 */
	private List<ModelingAppModel> fdModels = new ArrayList<ModelingAppModel>();

	/**
	 * Typed as SysOrgElement rather than a person type; the mapping joins the entries into id and
	 * name strings.
	 */
	private List<SysOrgElement> fdBusinessAdmins = new ArrayList<SysOrgElement>();

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdAppDesc() {
		return fdAppDesc;
	}

	public void setFdAppDesc(String fdAppDesc) {
		this.fdAppDesc = fdAppDesc;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdIcon() {
		return fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}

	public Boolean getFdEnableDbCenter() {
		return fdEnableDbCenter;
	}

	public void setFdEnableDbCenter(Boolean fdEnableDbCenter) {
		this.fdEnableDbCenter = fdEnableDbCenter;
	}

	public Boolean getFdValid() {
		return fdValid;
	}

	public void setFdValid(Boolean fdValid) {
		this.fdValid = fdValid;
	}

	public Boolean getFdPublish() {
		return fdPublish;
	}

	public void setFdPublish(Boolean fdPublish) {
		this.fdPublish = fdPublish;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public ModelingAppCategory getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(ModelingAppCategory fdCategory) {
		this.fdCategory = fdCategory;
	}

	public ModelingAppVersion getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(ModelingAppVersion fdVersion) {
		this.fdVersion = fdVersion;
	}

	public String getFdSourceId() {
		return fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	public String getFdCdKey() {
		return fdCdKey;
	}

	public void setFdCdKey(String fdCdKey) {
		this.fdCdKey = fdCdKey;
	}

	public String getFdLicenseType() {
		return fdLicenseType;
	}

	public void setFdLicenseType(String fdLicenseType) {
		this.fdLicenseType = fdLicenseType;
	}

	public Boolean getFdSelfBuild() {
		return fdSelfBuild;
	}

	public void setFdSelfBuild(Boolean fdSelfBuild) {
		this.fdSelfBuild = fdSelfBuild;
	}

	public List<ModelingAppModel> getFdModels() {
		return fdModels;
	}

	public void setFdModels(List<ModelingAppModel> fdModels) {
		this.fdModels = fdModels;
	}

	public List<SysOrgElement> getFdBusinessAdmins() {
		return fdBusinessAdmins;
	}

	public void setFdBusinessAdmins(List<SysOrgElement> fdBusinessAdmins) {
		this.fdBusinessAdmins = fdBusinessAdmins;
	}

	@Override
	public Class getFormClass() {
		return ModelingApplicationForm.class;
	}

	/**
	 * Filled on the first getToFormPropertyMap call and reused by every later call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			map.put("fdCategory.fdId", "fdCategoryId");
			map.put("fdCategory.fdName", "fdCategoryName");
			map.put("fdVersion.fdId", "fdVersionId");
			map.put("fdVersion.fdVersion", "fdVersionName");
			// The version's status travels to the form next to its id and its fdVersion value.
			map.put("fdVersion.fdStatus", "fdVersionStatus");
			// The colon-separated target names line up with the source properties by position:
			// fdId fills fdBusinessAdminIds and deptLevelNames fills fdBusinessAdminNames.
			map.put("fdBusinessAdmins", new ModelConvertor_ModelListToString(
					"fdBusinessAdminIds:fdBusinessAdminNames", "fdId:deptLevelNames"));
			// Each model is turned into its form, and the list is written under the same name,
			// fdModels.
			map.put("fdModels", new ModelConvertor_ModelListToFormList("fdModels"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * The application's name; the stored property is fdAppName.
	 */
	public String getFdName() {
		// Reads through getFdAppName, so a subclass override of that getter is honoured; there is
		// no setFdName, so the name is changed through setFdAppName.
		return getFdAppName();
	}

	/**
	 * The maturity time written in a licence key (cd key) of this application. A key that cannot
	 * be read, or that names no maturity time, counts as long expired.
	 */
	public Date getMaturityTime(String cdKey) {
		try {
			// Any exception from parsing the key or reading the date is caught below rather than
			// thrown to the caller.
			Date maturityTime = ModelingCdKeyUtil.getCdKeyJson(cdKey).getDate("maturityTime");
			if (maturityTime != null) {
				return maturityTime;
			}
		} catch (Exception e) {
			// The warning carries the application id and the exception, and the method then falls
			// through to the epoch default.
			logger.warn("modeling application " + getFdId() + ": unreadable cd key", e);
		}
		// Date(0L) is 1 January 1970 UTC, earlier than any current time, so a test of the form
		// "maturity before now" reports the licence as expired.
		return new Date(0L);
	}

	/**
	 * Static and initialised when the class loads, so it is ready before getMaturityTime first
	 * runs, even though it is declared last.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ModelingApplication.class);
}
