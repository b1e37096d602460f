/*
 * Describes one tab of a view. It holds the name, order, type, owning view, target list views (PC
 * and mobile), target model and application. It also keeps several settings as strings, such as
 * relation fields, list-view parameters, link parameters, display mode and tab config. getFdIsOpen
 * and getFdIsShow default their flags to "1" on first read. getToFormPropertyMap builds a
 * class-wide map once, turning each related object into a pair of name and ID properties for
 * ModelingAppViewtabForm.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewtabForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;

/**
 * 视图tab页签
 */
public class ModelingAppViewtab extends BaseModel {

	/**
	 * Static cache shared by all tabs, created on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	private String fdName; // tab页名称
	private Integer fdOrder; // 顺序号
	private ModelingAppView fdMain; // Main
	private Integer fdType; // 类型
	private ModelingAppListview fdListview;// 列表视图
	private ModelingAppMobileListView fdMobileListView;// 列表移动视图
	private ModelingApplication fdApplication;
	private ModelingAppModel fdModel;// 查看视图

	private String fdRelationSubField;// 关联创建字段
	private String fdRelationMainField;

	private String fdListviewIncParams;// 列表视图自定义参数对象;

	private String fdConfig;// tab页配置对象;

	private String fdShowType; // 视图显示方式

	private String fdLinkParams;// 查看视图自定义参数对象;

	private String fdIncParamsSubTableId;

	private String fdMobileTabId; // tabid

	public String getFdMobileTabId() {
		return fdMobileTabId;
	}

	public void setFdMobileTabId(String fdMobileTabId) {
		this.fdMobileTabId = fdMobileTabId;
	}

	private String fdIsOpen;

	/**
	 * A null flag is replaced with "1" and written back to the field, so after the first read the
	 * stored value is "1" as well. An explicit value such as "0" is returned unchanged.
	 */
	public String getFdIsOpen() {
		if (fdIsOpen == null) {
			fdIsOpen = "1";
		}
		return fdIsOpen;
	}

	public void setFdIsOpen(String fdIsOpen) {
		this.fdIsOpen = fdIsOpen;
	}

	private String fdIsShow;

	private String fdTabType;
	private String fdIsNewPc;

	// 视图集合id
	private String fdCollectionViewId;

	public String getFdIsNewPc() {
		return fdIsNewPc;
	}

	public void setFdIsNewPc(String fdIsNewPc) {
		this.fdIsNewPc = fdIsNewPc;
	}

	/**
	 * Uses the same default as getFdIsOpen: null becomes "1" and that value stays in the field.
	 */
	public String getFdIsShow() {
		if (fdIsShow == null) {
			fdIsShow = "1";
		}
		return fdIsShow;
	}

	public void setFdIsShow(String fdIsShow) {
		this.fdIsShow = fdIsShow;
	}

	public String getFdTabType() {
		return fdTabType;
	}

	public void setFdTabType(String fdTabType) {
		this.fdTabType = fdTabType;
	}

	public String getFdRelationSubField() {
		return fdRelationSubField;
	}

	public void setFdRelationSubField(String fdRelationSubField) {
		this.fdRelationSubField = fdRelationSubField;
	}

	public String getFdRelationMainField() {
		return fdRelationMainField;
	}

	public void setFdRelationMainField(String fdRelationMainField) {
		this.fdRelationMainField = fdRelationMainField;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<ModelingAppViewtabForm> getFormClass() {
		return ModelingAppViewtabForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Keeps BaseModel's mappings and adds name and ID entries for the owning view, both
			// list views, the model and the application. For example, fdListview.fdId maps to
			// fdListviewId and fdMobileListView.fdName maps to fdMobileListViewName.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdMain.fdName", "fdMainName");
			toFormPropertyMap.put("fdMain.fdId", "fdMainId");
			toFormPropertyMap.put("fdListview.fdName", "fdListviewName");
			toFormPropertyMap.put("fdListview.fdId", "fdListviewId");
			toFormPropertyMap.put("fdMobileListView.fdName",
					"fdMobileListViewName");
			toFormPropertyMap.put("fdMobileListView.fdId",
					"fdMobileListViewId");

			toFormPropertyMap.put("fdModel.fdName", "fdModelName");
			toFormPropertyMap.put("fdModel.fdId", "fdModelId");

			toFormPropertyMap.put("fdApplication.fdName", "fdApplicationName");
			toFormPropertyMap.put("fdApplication.fdId", "fdApplicationId");

		}
		return toFormPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public ModelingAppView getFdMain() {
		return fdMain;
	}

	public void setFdMain(ModelingAppView fdMain) {
		this.fdMain = fdMain;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public ModelingAppListview getFdListview() {
		return fdListview;
	}

	public void setFdListview(ModelingAppListview fdListview) {
		this.fdListview = fdListview;
	}

	public ModelingAppMobileListView getFdMobileListView() {
		return fdMobileListView;
	}

	public void setFdMobileListView(
			ModelingAppMobileListView fdMobileListView) {
		this.fdMobileListView = fdMobileListView;
	}

	public ModelingAppModel getFdModel() {
		return fdModel;
	}

	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	public String getFdListviewIncParams() {
		return fdListviewIncParams;
	}

	public void setFdListviewIncParams(String fdListviewIncParams) {
		this.fdListviewIncParams = fdListviewIncParams;
	}

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		// Stored through writeLazyField with the field name, old value and new value, and the
		// returned value is what the field keeps. The other string settings in this class are
		// assigned directly.
		this.fdConfig = (String) writeLazyField("fdConfig", this.fdConfig,
				fdConfig);
	}

	public String getFdIncParamsSubTableId() {
		return fdIncParamsSubTableId;
	}

	public void setFdIncParamsSubTableId(String fdIncParamsSubTableId) {
		this.fdIncParamsSubTableId = fdIncParamsSubTableId;
	}

	public ModelingApplication getFdApplication() {
		return fdApplication;
	}

	public void setFdApplication(ModelingApplication fdApplication) {
		this.fdApplication = fdApplication;
	}

	public String getFdCollectionViewId() {
		return fdCollectionViewId;
	}

	public void setFdCollectionViewId(String fdCollectionViewId) {
		this.fdCollectionViewId = fdCollectionViewId;
	}

	public String getFdLinkParams() {
		return fdLinkParams;
	}

	public void setFdLinkParams(String fdLinkParams) {
		this.fdLinkParams = fdLinkParams;
	}

	public String getFdShowType() {
		return fdShowType;
	}

	public void setFdShowType(String fdShowType) {
		this.fdShowType = fdShowType;
	}
}
