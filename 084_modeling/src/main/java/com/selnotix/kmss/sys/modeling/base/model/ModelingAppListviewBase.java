/*
 * Abstract list view definition shared by the PC list view and the mobile converter, holding the
 * name, display and condition settings, where and order clauses, the model, linked views, search
 * readers, statistics and grouping settings. The name is read and written through SysLangUtil.
 * fdDisplayCssSet passes through the lazy field hooks. Several getters (page setting, view flag,
 * auth flag) replace a null with a default and store it, so they never return null. The form
 * mapping is a static map built on first use.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewBaseForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelingAppListviewBase extends BaseCreateInfoModel implements InterceptFieldEnabled {

	public String getFdName() {
		// Returns what SysLangUtil.getPropValue gives for this object's fdName, with the stored
		// field passed in, so the result need not equal the raw field.
		return SysLangUtil.getPropValue(this, "fdName", fdName);
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
		// Stores the raw value and also passes it to SysLangUtil.setPropValue, keeping the field
		// and the language utility in step.
		SysLangUtil.setPropValue(this, "fdName", fdName);
	}

	private String fdDisplayCssSet;

	public String getFdDisplayCssSet() {
		// Read through readLazyField, so lazily loaded content is resolved on access.
		return (String) this.readLazyField("fdDisplayCssSet", fdDisplayCssSet);
	}

	public void setFdDisplayCssSet(String fdDisplayCssSet) {
		// The old and new values go to writeLazyField, and its return value is stored.
		this.fdDisplayCssSet = (String) this.writeLazyField("fdDisplayCssSet", this.fdDisplayCssSet, fdDisplayCssSet);
	}

	private String fdName;

	private String fdDisplay;

	private String fdCondition;

	public String getFdDisplay() {
		return fdDisplay;
	}

	public void setFdDisplay(String fdDisplay) {
		this.fdDisplay = fdDisplay;
	}

	public String getFdCondition() {
		return fdCondition;
	}

	public void setFdCondition(String fdCondition) {
		this.fdCondition = fdCondition;
	}

	/**
	 * 静态条件
	 */
	private String fdWhereBlock;

	/**
	 * 条件类型
	 */
	private String fdWhereType;

	/**
	 * 筛选条件
	 */
	private String fdInWhereType;

	/**
	 * 分页设置
	 */
	private String fdPageSetting;

	private ModelingAppModel fdModel;

	private String fdOrderBy;

	public String getFdWhereBlock() {
		return fdWhereBlock;
	}

	public void setFdWhereBlock(String fdWhereBlock) {
		this.fdWhereBlock = fdWhereBlock;
	}

	public String getFdWhereType() {
		return fdWhereType;
	}

	public void setFdWhereType(String fdWhereType) {
		this.fdWhereType = fdWhereType;
	}

	public String getFdInWhereType() {
		return fdInWhereType;
	}

	public void setFdInWhereType(String fdInWhereType) {
		this.fdInWhereType = fdInWhereType;
	}

	public String getFdPageSetting() {
		// A null page setting becomes "1" and is saved to the field, so the default becomes part
		// of the entity's state after the first read.
		if(fdPageSetting==null){
			fdPageSetting = "1";
		}
		return fdPageSetting;
	}

	public void setFdPageSetting(String fdPageSetting) {
		this.fdPageSetting = fdPageSetting;
	}

	public ModelingAppModel getFdModel() {
		return fdModel;
	}

	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	public String getFdOrderBy() {
		return fdOrderBy;
	}

	public void setFdOrderBy(String fdOrderBy) {
		this.fdOrderBy = fdOrderBy;
	}

	private String fdModelName;

	/**
	 * The mobile converter always sets this flag explicitly, so the getter's default of true
	 * applies only when it was never set.
	 */
	private Boolean fdViewFlag;

	private String fdMobileParentId;

	private ModelingAppView fdView;

	/**
	 * Unlike fdView, the mobile converter never sets this reference.
	 */
	private ModelingAppView fdMobileView;


	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Boolean getFdViewFlag() {
		// Null is replaced by true and stored.
		if(fdViewFlag==null){
			fdViewFlag = true;
		}
		return fdViewFlag;
	}

	public void setFdViewFlag(Boolean fdViewFlag) {
		this.fdViewFlag = fdViewFlag;
	}

	public String getFdMobileParentId() {
		return fdMobileParentId;
	}

	public void setFdMobileParentId(String fdMobileParentId) {
		this.fdMobileParentId = fdMobileParentId;
	}

	public ModelingAppView getFdView() {
		return fdView;
	}

	public void setFdView(ModelingAppView fdView) {
		this.fdView = fdView;
	}

	public ModelingAppView getFdMobileView() {
		return fdMobileView;
	}

	public void setFdMobileView(ModelingAppView fdMobileView) {
		this.fdMobileView = fdMobileView;
	}


	/**
	 * Starts empty so callers can add readers without a null check.
	 */
	private List<SysOrgElement> authSearchReaders = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getAuthSearchReaders() {
		return authSearchReaders;
	}

	public void setAuthSearchReaders(List<SysOrgElement> authSearchReaders) {
		this.authSearchReaders = authSearchReaders;
	}

	//是否需要设置权限，默认需要
	private Boolean fdAuthEnabled;

	public Boolean getFdAuthEnabled() {
		// Null is replaced by true and stored, matching the rule that authorization is on unless
		// switched off.
		if(fdAuthEnabled==null){
			fdAuthEnabled = true;
		}
		return fdAuthEnabled;
	}

	public void setFdAuthEnabled(Boolean fdAuthEnabled) {
		this.fdAuthEnabled = fdAuthEnabled;
	}

	@Override
	public Class getFormClass() {
		return ModelingAppListviewBaseForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Unlike the subclasses, this map is built without calling the parent's
		// getToFormPropertyMap, so it holds only the entries below; subclasses that call super get
		// exactly these.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdModel.fdId", "fdModelId");
			toFormPropertyMap.put("fdModel.fdName", "fdModelShowName");
			toFormPropertyMap.put("fdModel.fdEnableFlow", "fdEnableFlow");
			toFormPropertyMap.put("authSearchReaders",
					new ModelConvertor_ModelListToString("authSearchReaderIds:authSearchReaderNames", "fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}

	private String templatePropertyName;

	public String getTemplatePropertyName() {
		// Defaults to "fdModel" on first read and stores that value.
		if (templatePropertyName == null) {
			this.templatePropertyName = "fdModel";
		}
		return templatePropertyName;
	}

	//数据统计
	private String fdStatistics;

	public String getFdStatistics() {

		return fdStatistics;
	}

	public void setFdStatistics(String fdStatistics) {

		this.fdStatistics = fdStatistics;
	}

	//分组类型
	private String fdGroupType;

	public void setFdGroupType(String fdGroupType) {
		this.fdGroupType = fdGroupType;
	}

	public String getFdGroupType() {
		return fdGroupType;
	}

	//自定义分组配置
	private String fdGroupCustomCfg;

	public void setFdGroupCustomCfg(String fdGroupCustomCfg) {
		this.fdGroupCustomCfg = fdGroupCustomCfg;
	}

	public String getFdGroupCustomCfg() {
		return fdGroupCustomCfg;
	}

	private String fdType;
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	// 底部统计栏
	private String fdFootStatistics;

	public String getFdFootStatistics() {
		return fdFootStatistics;
	}

	public void setFdFootStatistics(String fdFootStatistics) {

		this.fdFootStatistics = fdFootStatistics;
	}

}
