/*
 * Holds the settings of a link between two modeling models, `modelMain` and `modelPassive`: its
 * name, linked widget, return, search, output and parameter settings, and optional drill-through
 * list and detail views. The larger text settings are read and written through the inherited
 * `readLazyField`/`writeLazyField` helpers rather than by plain field access.
 * `getToFormPropertyMap` builds one static map on its first call and reuses it afterwards. That
 * map flattens nested properties (creator, both models, four views) into form field names for
 * `SysModelingRelationForm`. `createFieldMapping` passes the whole entity to
 * `MappingRelationUtil`, which derives the field mappings from it.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataAbstract;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingRelationUtil;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingRelationForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 关联关系实体
 *
 */
public class SysModelingRelation extends ModelingFieldMappingDataAbstract
		implements InterceptFieldEnabled {
	private String fdName; // 关联名称
	private String fdWidgetId; // 联动展现
	private String fdWidgetName; // 联动名称
	private String fdType; // 关联类型
	private String fdShowType; // 展现类型
	private String fdReturn; // 返回字段
	private String fdInWhere; // 搜索条件
	private String fdOutSort;//输出结果排序
	private String fdOutSelect;// 输出条件
	private String fdOutSearch;// 过滤条件
	private String fdOutSearchNumber;// 过滤人数
	private String fdOutExtend;//扩展默认值
	private String fdOutParam; // 参数关联
	/**
	 * Only null is replaced by the getter's default; an empty string is kept and returned as is.
	 */
	private String fdSourceType;//来源类型 0普通表单 1子表
	private String fdTargetDetail; //目标表单详细类型
	private String fdDetailWhere; //目标表单过滤
	private Boolean fdListThroughViewDef;// 穿透列表视图是否默认
	private Boolean fdIsListThrough;// 是否配置穿透列表视图
	private String fdListThroughInc;// 穿透列表显示字段
	/**
	 * The list and detail drill-through settings each come in pairs: a plain `ModelingAppView` and
	 * a `ModelingPcAndMobileView` for chart mode, and each is exposed to the form by name and id.
	 */
	private ModelingAppView fdListThroughView;// 穿透列表视图
	private ModelingPcAndMobileView fdListThroughPamView;// 图表模式穿透列表视图
	private Boolean fdThroughViewDef;// 穿透视图是否默认
	private Boolean fdIsThrough;// 是否配置穿透视图
	private String fdThroughInc;// 穿透视图显示字段
	private ModelingAppView fdThroughView;// 穿透视图
	private ModelingPcAndMobileView fdThroughPamView;// 图表模式穿透视图
	private ModelingAppModel modelMain;// 主关联
	private ModelingAppModel modelPassive;// 被动关联
	/**
	 * These creator fields back accessors that override the superclass, so the inherited creator
	 * and creation-time contract reads them.
	 */
	private Date docCreateTime;
	private SysOrgPerson docCreator;
	private String fdInWhereType;
	/**
	 * Boxed `Long`, so it stays null until set; callers that sort on it must allow for null.
	 */
	private Long fdSort;

	public String getFdInWhereType() {
		return fdInWhereType;
	}

	public void setFdInWhereType(String fdInWhereType) {
		this.fdInWhereType = fdInWhereType;
	}

	public String getFdSourceType() {
		// The default "0" is written back into the field, so the first read changes the entity's
		// state; a later `setFdSourceType(null)` clears it again until the next read.
		if(fdSourceType == null){
			fdSourceType = "0";
		}
		return fdSourceType;
	}

	public void setFdSourceType(String fdSourceType) {
		this.fdSourceType = fdSourceType;
	}

	public String getFdTargetDetail() {
		return fdTargetDetail;
	}

	public void setFdTargetDetail(String fdTargetDetail) {
		this.fdTargetDetail = fdTargetDetail;
	}

	public String getFdDetailWhere() {
		// Each lazy text property passes its own field name as the key to the inherited helper,
		// together with the current field value.
		return (String) readLazyField("fdDetailWhere", fdDetailWhere);
	}


	public void setFdDetailWhere(String fdDetailWhere) {
		// The field takes whatever `writeLazyField` returns, given the old and new values, rather
		// than the argument directly.
		this.fdDetailWhere = (String)writeLazyField("fdDetailWhere", this.fdDetailWhere, fdDetailWhere);
	}

	@Override
    public Class<SysModelingRelationForm> getFormClass() {
		return SysModelingRelationForm.class;
	}

	/**
	 * Static, so one map is shared by every instance of this class and is built only once.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied first, so any key put below with the same name
			// replaces the inherited mapping.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The creation time is converted with the "datetime" type, so the form gets both the
			// date and the time part.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// Each nested path maps to one flat form property, e.g. `docCreator.fdName` becomes
			// `docCreatorName` and `docCreator.fdId` becomes `docCreatorId`; the models and views
			// below follow the same name/id pattern.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("modelMain.fdName",
					"modelMainName");
			toFormPropertyMap.put("modelMain.fdId",
					"modelMainId");

			toFormPropertyMap.put("modelPassive.fdName",
					"modelPassiveName");
			toFormPropertyMap.put("modelPassive.fdId",
					"modelPassiveId");
			//关联视图
			toFormPropertyMap.put("fdListThroughView.fdName",
					"fdListThroughViewName");
			toFormPropertyMap.put("fdListThroughView.fdId",
					"fdListThroughViewId");
			toFormPropertyMap.put("fdListThroughPamView.fdName",
					"fdListThroughPamViewName");
			toFormPropertyMap.put("fdListThroughPamView.fdId",
					"fdListThroughPamViewId");
			toFormPropertyMap.put("fdThroughView.fdName",
					"fdThroughViewName");
			toFormPropertyMap.put("fdThroughView.fdId",
					"fdThroughViewId");
			toFormPropertyMap.put("fdThroughPamView.fdName",
					"fdThroughPamViewName");
			toFormPropertyMap.put("fdThroughPamView.fdId",
					"fdThroughPamViewId");

		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Only delegates to the superclass; this entity adds no derived fields of its own.
		super.recalculateFields();
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdWidgetId() {
		return fdWidgetId;
	}

	public void setFdWidgetId(String fdWidgetId) {
		this.fdWidgetId = fdWidgetId;
	}

	public String getFdWidgetName() {
		return fdWidgetName;
	}

	public void setFdWidgetName(String fdWidgetName) {
		this.fdWidgetName = fdWidgetName;
	}

	public String getFdShowType() {
		return fdShowType;
	}

	public void setFdShowType(String fdShowType) {
		this.fdShowType = fdShowType;
	}

	public String getFdReturn() {
		// Return, search, sort, select, filter, parameter and drill-through field settings all go
		// through the lazy helpers, while the flags, types and `fdOutSearchNumber` are plain
		// fields.
		return (String) readLazyField("fdReturn", fdReturn);
	}

	public void setFdReturn(String fdReturn) {
		this.fdReturn = (String)writeLazyField("fdReturn", this.fdReturn, fdReturn);
	}

	public String getFdInWhere() {
		return (String) readLazyField("fdInWhere", fdInWhere);
	}

	public void setFdInWhere(String fdInWhere) {
		this.fdInWhere = (String)writeLazyField("fdInWhere", this.fdInWhere, fdInWhere);
	}

	public String getFdOutSort() {
		return (String) readLazyField("fdOutSort", fdOutSort);
	}

	public void setFdOutSort(String fdOutSort) {
		this.fdOutSort = (String)writeLazyField("fdOutSort", this.fdOutSort, fdOutSort);
	}

	public String getFdOutSelect() {
		return (String) readLazyField("fdOutSelect", fdOutSelect);
	}

	public void setFdOutSelect(String fdOutSelect) {
		this.fdOutSelect =  (String)writeLazyField("fdOutSelect", this.fdOutSelect, fdOutSelect);
	}

	public String getFdOutSearch() {
		return  (String) readLazyField("fdOutSearch", fdOutSearch);
	}

	public void setFdOutSearch(String fdOutSearch) {
		this.fdOutSearch = (String)writeLazyField("fdOutSearch", this.fdOutSearch, fdOutSearch);
	}

	public String getFdOutSearchNumber() {
		// Unlike its neighbouring output settings, this value is held as a plain field without the
		// lazy helper.
		return fdOutSearchNumber;
	}

	public void setFdOutSearchNumber(String fdOutSearchNumber) {
		this.fdOutSearchNumber = fdOutSearchNumber;
	}

	public String getFdOutParam() {
		return (String) readLazyField("fdOutParam", fdOutParam);
	}

	public void setFdOutParam(String fdOutParam) {
		this.fdOutParam = (String)writeLazyField("fdOutParam", this.fdOutParam, fdOutParam);
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	public ModelingAppModel getModelPassive() {
		return modelPassive;
	}

	public void setModelPassive(ModelingAppModel modelPassive) {
		this.modelPassive = modelPassive;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	public Boolean getFdListThroughViewDef() {
		return fdListThroughViewDef;
	}

	public void setFdListThroughViewDef(Boolean fdListThroughViewDef) {
		this.fdListThroughViewDef = fdListThroughViewDef;
	}

	public Boolean getFdIsListThrough() {
		return fdIsListThrough;
	}

	public void setFdIsListThrough(Boolean fdIsListThrough) {
		this.fdIsListThrough = fdIsListThrough;
	}

	public String getFdListThroughInc() {
		return (String) readLazyField("fdListThroughInc", fdListThroughInc);
	}

	public void setFdListThroughInc(String fdListThroughInc) {
		this.fdListThroughInc = (String)writeLazyField("fdListThroughInc", this.fdListThroughInc, fdListThroughInc);
	}

	public ModelingAppView getFdListThroughView() {
		return fdListThroughView;
	}

	public void setFdListThroughView(ModelingAppView fdListThroughView) {
		this.fdListThroughView = fdListThroughView;
	}

	public Boolean getFdThroughViewDef() {
		return fdThroughViewDef;
	}

	public void setFdThroughViewDef(Boolean fdThroughViewDef) {
		this.fdThroughViewDef = fdThroughViewDef;
	}

	public Boolean getFdIsThrough() {
		return fdIsThrough;
	}

	public void setFdIsThrough(Boolean fdIsThrough) {
		this.fdIsThrough = fdIsThrough;
	}

	public String getFdThroughInc() {
		return (String) readLazyField("fdThroughInc", fdThroughInc);
	}

	public void setFdThroughInc(String fdThroughInc) {
		this.fdThroughInc = (String)writeLazyField("fdThroughInc", this.fdThroughInc, fdThroughInc);
	}

	public ModelingPcAndMobileView getFdListThroughPamView() {
		return fdListThroughPamView;
	}

	public void setFdListThroughPamView(
			ModelingPcAndMobileView fdListThroughPamView) {
		this.fdListThroughPamView = fdListThroughPamView;
	}
	public ModelingAppView getFdThroughView() {
		return fdThroughView;
	}

	public void setFdThroughView(ModelingAppView fdThroughView) {
		this.fdThroughView = fdThroughView;
	}
	public ModelingPcAndMobileView getFdThroughPamView() {
		return fdThroughPamView;
	}

	public void setFdThroughPamView(ModelingPcAndMobileView fdThroughPamView) {
		this.fdThroughPamView = fdThroughPamView;
	}

	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	@Override
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdOutExtend() {
		// A value that `StringUtil.isNull` rejects is read as "0", but unlike `getFdSourceType`
		// the field itself is left unchanged.
		if(StringUtil.isNull(fdOutExtend)) {
			return "0";
		}else {
			return fdOutExtend;
		}
	}

	public void setFdOutExtend(String fdOutExtend) {
		this.fdOutExtend = fdOutExtend;
	}

	/**
	 * 创建字段映射
	 */
	@Override
	public List<ModelingFieldMapping> createFieldMapping(){
		// A new `MappingRelationUtil` is built over this entity on every call, so the mappings
		// reflect the current field values and are not cached.
		MappingRelationUtil mappingRelationUtil = new MappingRelationUtil(this);
		return mappingRelationUtil.fieldMappings();
	}

	public Long getFdSort() {
		return fdSort;
	}

	public void setFdSort(Long fdSort) {
		this.fdSort = fdSort;
	}
}
